/*
 * Holds the same eight fields as VbookListWithStatus_Get plus an int uid, nine values in all, each
 * behind a getter and setter with no checks. Int fields default to 0 and the three Strings to
 * null. The two classes share no supertype, so one cannot be passed where the other is expected
 * and copying between them goes field by field.
 */
package cn.galvetor.mec.bean;

public class VbookRecommendRand_GET {
    /**
     * uid defaults to 0, so an object whose uid was never set cannot be told apart from one set to
     * 0.
     */
    private int uid;
    private int vbid;
    private int cid;
    private int cost;
    private String title;
    private String pic;
    private int age_level;
    private String is_locked;
    private int ios_order_id;

    public void setUid(int uid) {
        this.uid = uid;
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

    public int getUid() {
        return uid;
    }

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
}
