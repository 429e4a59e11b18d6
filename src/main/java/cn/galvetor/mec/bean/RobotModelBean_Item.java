/*
 * Holds one entry of twelve int fields and three String fields, read and written through plain
 * getters and setters with no checks or links between them. Because most fields are primitive int,
 * a value never set reads as 0 rather than null, so 0 cannot be told apart from an absent value
 * for the ids, cost or created_at. Only title, pic and is_locked can be null.
 */
package cn.galvetor.mec.bean;

public class RobotModelBean_Item {
    /**
     * content_type is a bare int with no constants or check here, so setContent_type accepts any
     * value, negative ones included.
     */
    private int content_type;
    private int cid;
    private int cost;
    private String title;
    private int age_level;
    private String pic;
    private int ios_order_id;
    private String is_locked;
    /**
     * created_at is an int, so it holds at most 2147483647; a larger number must be narrowed by
     * the caller before it can be stored.
     */
    private int created_at;
    /**
     * vbid, wordsid, bookid and movieid are all present on every item together, each reading 0
     * when not set.
     */
    private int vbid;
    private int stars;
    private int wordsid;
    private int bookid;
    private int scores;
    private int movieid;

    public void setContent_type(int content_type) {
        this.content_type = content_type;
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

    public void setCreated_at(int created_at) {
        this.created_at = created_at;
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

    public void setStars(int stars) {
        this.stars = stars;
    }

    public void setWordsid(int wordsid) {
        this.wordsid = wordsid;
    }

    public void setBookid(int bookid) {
        this.bookid = bookid;
    }

    public void setScores(int scores) {
        this.scores = scores;
    }

    public void setMovieid(int movieid) {
        this.movieid = movieid;
    }

    public int getContent_type() {
        return content_type;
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

    public int getCreated_at() {
        return created_at;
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

    public int getStars() {
        return stars;
    }

    public int getWordsid() {
        return wordsid;
    }

    public int getBookid() {
        return bookid;
    }

    public int getScores() {
        return scores;
    }

    public int getMovieid() {
        return movieid;
    }
}
