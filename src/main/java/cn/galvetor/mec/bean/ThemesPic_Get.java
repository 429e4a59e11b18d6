/*
 * Keeps seven String values side by side, each with a setter that stores the given reference and a
 * getter that returns it. Nothing is validated or defaulted, so a value never set reads as null
 * and any caller using one must handle that case. Setters and getters are independent, so they can
 * be called in any order.
 */
package cn.galvetor.mec.bean;

public class ThemesPic_Get {

    private String level2_bg;
    private String level3_bg;
    private String login_bg;
    private String login_logo;
    private String main_bg;
    private String recommend_bg;
    private String vbook_bg;

    /**
     * Each setter replaces any earlier value; calling it with null clears the value.
     */
    public void setLevel2_bg(String level2_bg) {
        this.level2_bg = level2_bg;
    }

    public void setLevel3_bg(String level3_bg) {
        this.level3_bg = level3_bg;
    }

    public void setLogin_bg(String login_bg) {
        this.login_bg = login_bg;
    }

    public void setLogin_logo(String login_logo) {
        this.login_logo = login_logo;
    }

    public void setMain_bg(String main_bg) {
        this.main_bg = main_bg;
    }

    public void setRecommend_bg(String recommend_bg) {
        this.recommend_bg = recommend_bg;
    }

    public void setVbook_bg(String vbook_bg) {
        this.vbook_bg = vbook_bg;
    }

    public String getLevel2_bg() {
        return level2_bg;
    }

    public String getLevel3_bg() {
        return level3_bg;
    }

    public String getLogin_bg() {
        return login_bg;
    }

    public String getLogin_logo() {
        return login_logo;
    }

    public String getMain_bg() {
        return main_bg;
    }

    public String getRecommend_bg() {
        return recommend_bg;
    }

    public String getVbook_bg() {
        return vbook_bg;
    }
}
