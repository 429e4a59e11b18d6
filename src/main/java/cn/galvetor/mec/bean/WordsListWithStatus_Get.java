/*
 * Holds eleven fields, ten Strings and one int, each behind a getter and a setter that pass the
 * value through unchanged. The Strings start as null and indexs starts at 0. Unlike
 * RobotModelBean_Item, where stars and ios_order_id are int, here they are Strings, so moving
 * values between the two needs parsing and a plan for null or non-numeric text.
 */
package cn.galvetor.mec.bean;

public class WordsListWithStatus_Get {

    private String wordsid;
    private String uid;
    private String cid;
    private String cost;
    private String title;
    private String pic;
    /**
     * stars is text, so comparing two values as Strings puts "10" before "9" unless they are
     * converted to numbers first.
     */
    private String stars;
    /**
     * indexs is the only primitive field, so it is never null and reads 0 when unset.
     */
    private int indexs;
    private String is_locked;
    private String ios_order_id;
    private String local_cid;

    public String getUid() {
        return uid;
    }

    public String getLocal_cid() {
        return local_cid;
    }

    public int getIndexs() {
        return indexs;
    }

    public String getCid() {
        return cid;
    }

    public String getCost() {
        return cost;
    }

    public String getIos_order_id() {
        return ios_order_id;
    }

    public String getIs_locked() {
        return is_locked;
    }

    public String getPic() {
        return pic;
    }

    public String getStars() {
        return stars;
    }

    public String getTitle() {
        return title;
    }

    public String getWordsid() {
        return wordsid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setLocal_cid(String local_cid) {
        this.local_cid = local_cid;
    }

    public void setIndexs(int indexs) {
        this.indexs = indexs;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public void setIos_order_id(String ios_order_id) {
        this.ios_order_id = ios_order_id;
    }

    public void setIs_locked(String is_locked) {
        this.is_locked = is_locked;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setStars(String stars) {
        this.stars = stars;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWordsid(String wordsid) {
        this.wordsid = wordsid;
    }
}
