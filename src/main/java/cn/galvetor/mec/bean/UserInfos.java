/*
 * Accessor class over UserInfo.BasicInfo's fields plus two long timestamps. Password, login time
 * and platform, created, updated and deleted times, passed_scores and role_id have setters only
 * here, so reading them needs the parent type. Gson serializes fields, so the two longs are part
 * of the saved JSON and stay 0 when an older saved copy lacks them.
 */
package cn.galvetor.mec.bean;

/**
 * 登录用户信息（Gson 存于 SharedPreferences）：与 UserInfo.BasicInfo 同一份数据，加上 get/set、
 * 签到时间 signIn 与微信绑定提醒时间 weChatTime（毫秒，0 为从未）
 */
public class UserInfos extends UserInfo.BasicInfo {

    private long signIn;
    private long weChatTime;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Write-only here: this class has no password getter.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    /**
     * stars is a String, so star arithmetic must parse it first.
     */
    public String getStars() {
        return stars;
    }

    public void setStars(String stars) {
        this.stars = stars;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public void setLast_login_at(String last_login_at) {
        this.last_login_at = last_login_at;
    }

    public void setLast_login_platform(String last_login_platform) {
        this.last_login_platform = last_login_platform;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public void setDeleted_at(String deleted_at) {
        this.deleted_at = deleted_at;
    }

    public void setPassed_scores(String passed_scores) {
        this.passed_scores = passed_scores;
    }

    public void setRole_id(int role_id) {
        this.role_id = role_id;
    }

    /**
     * Unlike stars, goods is a plain int.
     */
    public int getGoods() {
        return goods;
    }

    public void setGoods(int goods) {
        this.goods = goods;
    }

    public long getSignIn() {
        return signIn;
    }

    public void setSignIn(long signIn) {
        this.signIn = signIn;
    }

    public long getWeChatTime() {
        return weChatTime;
    }

    public void setWeChatTime(long weChatTime) {
        this.weChatTime = weChatTime;
    }
}
