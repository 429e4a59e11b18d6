/*
 * Holds plain string fields for an account record; all twelve of its fields also appear in
 * UserInfo.BasicInfo.
 */
package cn.galvetor.mec.bean;

public class Login_Post {
    public String uid;
    public String updated_at;
    public String username;
    public String avatar;
    public String birthday;
    public String nickname;
    public String token;
    public String created_at;
    public String stars;
    public String last_login_at;
    public String last_login_platform;
    public String deleted_at;
}
