/*
 * Holds one row of a book list with the user's score: ids, title, pic, lock and cost state,
 * ordering index, stars and score text. Plain getters and setters over fields named like the keys
 * of the sample record.
 */
package cn.galvetor.mec.bean;

public class BookListwithscore_Get{

	/**"bookid":"1","cid":"18","title":"姓氏起源(1)",
	 * "pic":"10","is_locked":"0","cost":"0","is_buy":0,"ios_order_id":"0",
	 * "indexs":0,"stars":"0","scores":"未测评","local_cid":"0","uid":"1"}
	 */
	private String bookid;
	private String cid;
	private String title;
	private String pic;
	/**
	 * is_locked and cost arrive quoted in the sample, e.g. "0", so they stay Strings and must be
	 * compared as text.
	 */
	private String is_locked;
	private String cost;
    private String ios_order_id;
	/**
	 * indexs is the only int field; in the sample it arrives unquoted.
	 */
	private int indexs;
	private String stars;
	/**
	 * May hold non-numeric text when the book has not been evaluated, as in the sample, so it is
	 * not parsed here.
	 */
	private String scores;
	private String local_cid;
	private String uid;
	public String getUid() {
		return uid;
	}
	public String getLocal_cid() {
		return local_cid;
	}
	public int getIndexs() {
		return indexs;
	}
	public String getBookid() {
		return bookid;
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
	public String getScores() {
		return scores;
	}
	public String getStars() {
		return stars;
	}
	public String getTitle() {
		return title;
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
	public void setBookid(String bookid) {
		this.bookid = bookid;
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
	public void setScores(String scores) {
		this.scores = scores;
	}
	public void setStars(String stars) {
		this.stars = stars;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
}
