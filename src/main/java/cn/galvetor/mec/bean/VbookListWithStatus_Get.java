/*
 * Holds eight fields, five int and three String, each behind a getter and setter that pass the
 * value through unchanged. The int fields start at 0 and the Strings at null. VbookRecommend_Get
 * keeps a list of these objects, so changes made through these setters on a listed object show
 * through that list.
 */
package cn.galvetor.mec.bean;

public class VbookListWithStatus_Get {

    private int vbid;
    private int cid;
    private int cost;
    private String title;
    private String pic;
    private int age_level;
    /**
     * is_locked is text, not a boolean, so "0", "false", an empty string and null are all distinct
     * values here.
     */
    private String is_locked;
    private int ios_order_id;

    public int getAge_level() {
        return age_level;
    }

    public int getCid() {
        return cid;
    }

    public int getCost() {
        return cost;
    }

    public int getIos_order_id() {
        return ios_order_id;
    }

    public String getIs_locked() {
        return is_locked;
    }

    public String getPic() {
        return pic;
    }

    public String getTitle() {
        return title;
    }

    public int getVbid() {
        return vbid;
    }

    public void setAge_level(int age_level) {
        this.age_level = age_level;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public void setCost(int cost) {
        this.cost = cost;
    }

    public void setIos_order_id(int ios_order_id) {
        this.ios_order_id = ios_order_id;
    }

    public void setIs_locked(String is_locked) {
        this.is_locked = is_locked;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVbid(int vbid) {
        this.vbid = vbid;
    }
}
