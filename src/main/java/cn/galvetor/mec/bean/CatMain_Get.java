/*
 * Adds getters and setters for fields declared in CatMain_Get_Parcelable, which this class can
 * reach because they are not private. CatSub_Get builds on it. Every value is a String, including
 * level, order_num and the timestamps, so numeric use needs parsing first.
 */
package cn.galvetor.mec.bean;

/**
 * 主分类（表 CatMainGet）：CatMain_Get_Parcelable 的字段加上 get/set
 */
public class CatMain_Get extends CatMain_Get_Parcelable {

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getOrgan_id() {
        return organ_id;
    }

    public void setOrgan_id(String organ_id) {
        this.organ_id = organ_id;
    }

    /**
     * order_num is a String, so sorting on it directly compares text: "10" comes before "9".
     */
    public String getOrder_num() {
        return order_num;
    }

    public void setOrder_num(String order_num) {
        this.order_num = order_num;
    }

    /**
     * The timestamp is kept as raw text, with no parsing.
     */
    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getDeleted_at() {
        return deleted_at;
    }

    public void setDeleted_at(String deleted_at) {
        this.deleted_at = deleted_at;
    }
}
