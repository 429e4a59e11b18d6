/*
 * Holds eleven text values side by side, each behind one setter and one getter that store and
 * return the same String reference. Every field, identifiers and counters included, is a String,
 * so nothing here is parsed, checked or defaulted, and a field never set reads back as null. No
 * method depends on another, so calls may come in any order and an object may be filled only in
 * part.
 */
package cn.galvetor.mec.bean;

public class CatSubV2_Get {
    private String cid;
    private String title;
    private String pic;
    private String type;
    private String parent_id;
    private String level;
    private String organ_id;
    /**
     * order_num is text, so comparing two values as Strings puts "10" before "9"; convert to a
     * number first where numeric order matters.
     */
    private String order_num;
    private String updated_at;
    private String deleted_at;
    private String red_bot;

    /**
     * Setters overwrite with no check, so a later call replaces an earlier value and passing null
     * clears it.
     */
    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setOrgan_id(String organ_id) {
        this.organ_id = organ_id;
    }

    public void setOrder_num(String order_num) {
        this.order_num = order_num;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public void setDeleted_at(String deleted_at) {
        this.deleted_at = deleted_at;
    }

    public void setRed_bot(String red_bot) {
        this.red_bot = red_bot;
    }

    public String getCid() {
        return cid;
    }

    public String getTitle() {
        return title;
    }

    public String getPic() {
        return pic;
    }

    public String getType() {
        return type;
    }

    public String getParent_id() {
        return parent_id;
    }

    public String getLevel() {
        return level;
    }

    public String getOrgan_id() {
        return organ_id;
    }

    public String getOrder_num() {
        return order_num;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public String getDeleted_at() {
        return deleted_at;
    }

    public String getRed_bot() {
        return red_bot;
    }
}
