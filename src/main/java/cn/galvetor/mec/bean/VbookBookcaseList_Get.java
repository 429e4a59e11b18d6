/*
 * Holds fourteen fields for one record, eight int and six String, behind getters and setters that
 * store and return values without checks. Int fields default to 0 and String fields to null, so
 * only for the Strings can one tell whether a value was ever set. No method touches more than one
 * field, so there is no required call order.
 */
package cn.galvetor.mec.bean;

public class VbookBookcaseList_Get {

    private int vbid;
    private int cid;
    private int cost;
    private int order_num;
    private String title;
    /**
     * is_recommend is an int, not a boolean, so any integer is accepted; code testing it has to
     * decide how values other than 0 and 1 are treated.
     */
    private int is_recommend;
    private String desc;
    private String pic;
    private String images;
    /**
     * images and videos are each a single String; this class neither splits nor checks their
     * content.
     */
    private String videos;
    private int age_level;
    private int updated_at;
    /**
     * created_at is a String while updated_at and deleted_at are int, so the three cannot be
     * compared directly without converting created_at first.
     */
    private String created_at;
    private int deleted_at;

    public void setVbid(int vbid) {
        this.vbid = vbid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public void setCost(int cost) {
        this.cost = cost;
    }

    public void setOrder_num(int order_num) {
        this.order_num = order_num;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIs_recommend(int is_recommend) {
        this.is_recommend = is_recommend;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public void setVideos(String videos) {
        this.videos = videos;
    }

    public void setAge_level(int age_level) {
        this.age_level = age_level;
    }

    public void setUpdated_at(int updated_at) {
        this.updated_at = updated_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setDeleted_at(int deleted_at) {
        this.deleted_at = deleted_at;
    }

    public int getVbid() {
        return vbid;
    }

    public int getCid() {
        return cid;
    }

    public int getCost() {
        return cost;
    }

    public int getOrder_num() {
        return order_num;
    }

    public String getTitle() {
        return title;
    }

    public int getIs_recommend() {
        return is_recommend;
    }

    public String getDesc() {
        return desc;
    }

    public String getPic() {
        return pic;
    }

    public String getImages() {
        return images;
    }

    public String getVideos() {
        return videos;
    }

    public int getAge_level() {
        return age_level;
    }

    public int getUpdated_at() {
        return updated_at;
    }

    public String getCreated_at() {
        return created_at;
    }

    public int getDeleted_at() {
        return deleted_at;
    }
}
