/*
 * Groups account data into a BasicInfo part of account fields and an ExtInfo part holding one
 * timestamp-like long; it has no logic.
 */
package cn.galvetor.mec.bean;

public class UserInfo {

    public BasicInfo mBasicInfo;
    public ExtInfo mExtInfo;

    /**
     * Holds the account fields; role_id and goods are ints and the rest are strings.
     */
    public static class BasicInfo {
        public String uid;
        public String username;
        public String password;
        public String avatar;
        public String nickname;
        public String birthday;
        public String token;
        public String created_at;
        public String stars;
        public String last_login_at;
        public String last_login_platform;
        public String deleted_at;
        public String updated_at;
        public String unionid;
        public String main_bg;
        public int role_id;
        public String passed_scores;
        public int goods;
        public String tele;
    }

    /**
     * Holds weChatTime as a long, which is 0 until it is set.
     */
    public static class ExtInfo{
        public long weChatTime;
    }
}
