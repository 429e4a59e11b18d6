/*
 * Groups five String values with a list of RobotModelBean_Item entries; setters store what they
 * are given and getters return it unchanged. The list field starts as null, not empty, so code
 * that calls getRobotModelBean_items before any set call must check for null before iterating.
 */
package cn.galvetor.mec.bean;

import java.util.List;

public class RobotModelBean {

    private String cancel_recommend;
    private String continue_recommend;
    private String finish_recommend;
    private String reward;
    private String welcome;

    private List<RobotModelBean_Item> robotModelBean_items;

    public void setCancel_recommend(String cancel_recommend) {
        this.cancel_recommend = cancel_recommend;
    }

    public void setContinue_recommend(String continue_recommend) {
        this.continue_recommend = continue_recommend;
    }

    public void setFinish_recommend(String finish_recommend) {
        this.finish_recommend = finish_recommend;
    }

    /**
     * Stores the caller's list reference itself, so later changes the caller makes to that list
     * show through the getter, and changes made through the getter reach the caller's list.
     */
    public void setRobotModelBean_items(List<RobotModelBean_Item> robotModelBean_items) {
        this.robotModelBean_items = robotModelBean_items;
    }

    public void setReward(String reward) {
        this.reward = reward;
    }

    public void setWelcome(String welcome) {
        this.welcome = welcome;
    }

    public String getCancel_recommend() {
        return cancel_recommend;
    }

    public String getContinue_recommend() {
        return continue_recommend;
    }

    public String getFinish_recommend() {
        return finish_recommend;
    }

    public List<RobotModelBean_Item> getRobotModelBean_items() {
        return robotModelBean_items;
    }

    public String getReward() {
        return reward;
    }

    public String getWelcome() {
        return welcome;
    }


}
