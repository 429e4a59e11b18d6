/*
 * Pairs eight String fields with one int, indexs, each behind a plain getter and setter that store
 * and return the value as given. The Strings start as null while indexs starts at 0, so an index
 * never set cannot be told apart from one set to 0. No method reads another field, so there is no
 * required call order.
 */
package cn.galvetor.mec.bean;

public class MovieListWithstatus_Get {

    private String movieid;
    private String cid;
    private String cost;
    private String title;
    private String pic;
    /**
     * The only int field; setIndexs accepts any int, negative values included, with no range
     * check.
     */
    private int indexs;
    private String is_locked;
    private String ios_order_id;
    private String local_cid;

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

    public String getMovieid() {
        return movieid;
    }

    public String getPic() {
        return pic;
    }

    public String getTitle() {
        return title;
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

    public void setMovieid(String movieid) {
        this.movieid = movieid;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
