/*
 * Carries eleven text values for one record, each read through a getter and written through a
 * setter that return and store the same String reference. Getters are listed before setters, but
 * no method calls another, so the order of use is free and anything not yet set reads as null.
 * Identifiers, cost and order_num are all Strings, so callers that need numbers must parse them
 * and handle null or non-numeric text themselves.
 */
package cn.galvetor.mec.bean;

public class MovieHas_Get {
    private String movieid;
    private String cid;
    /**
     * cost is text, so null, an empty string and "0" are three different values here; a check
     * against one of them does not cover the others.
     */
    private String cost;
    private String title;
    private String pic;
    private String letv_uv;
    private String video_url;
    private String local_path;
    private String order_num;
    private String updated_at;
    private String deleted_at;

    public String getMovieid() {
        return movieid;
    }

    public String getCid() {
        return cid;
    }

    public String getCost() {
        return cost;
    }

    public String getTitle() {
        return title;
    }

    public String getPic() {
        return pic;
    }

    public String getLetv_uv() {
        return letv_uv;
    }

    public String getVideo_url() {
        return video_url;
    }

    public String getLocal_path() {
        return local_path;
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

    public void setMovieid(String movieid) {
        this.movieid = movieid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setLetv_uv(String letv_uv) {
        this.letv_uv = letv_uv;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public void setLocal_path(String local_path) {
        this.local_path = local_path;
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


}
