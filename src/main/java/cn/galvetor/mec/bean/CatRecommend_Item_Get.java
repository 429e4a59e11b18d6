/*
 * Holds one recommended item within a group: indexs, recommend_id, uid, cid, cost, order id, lock
 * state, mold_id, pic, title, stars and score text. Plain getters and setters.
 */
package cn.galvetor.mec.bean;

public class CatRecommend_Item_Get {
	   //"indexs":0,"recommend_id":"22","uid":"1","cid":"12","cost":0,
	   //"ios_order_id":"ad2341isgof","is_locked":0,"pic":"standard;4","title":"1周岁启蒙(1)","mold_id":4
    private int indexs;
    private int recommend_id;
    private String uid;
	private int cid;
	/**
	 * cost is an int while other book records keep cost as a String, so values from the two must
	 * be converted before comparing.
	 */
	private int cost;
	private String ios_order_id;
	/**
	 * is_locked arrives unquoted in the sample yet is held as a String.
	 */
	private String is_locked;
	private int mold_id;
	/**
	 * Kept whole, including any ';'-separated part, and not split here.
	 */
	private String pic;
	private String title;
	/**
	 * stars is an int here, unlike the String stars of the list rows, while scores stays text.
	 */
	private int stars;
	private String scores;
	public int getIndexs() {
		return indexs;
	}
	public int getRecommend_id() {
		return recommend_id;
	}
	public String getUid() {
		return uid;
	}
	public int getCid() {
		return cid;
	}
	public int getCost() {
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
	public String getTitle() {
		return title;
	}
	public int getMold_id() {
		return mold_id;
	}
	public int getStars() {
		return stars;
	}
	public String getScores() {
		return scores;
	}
	public void setIndexs(int indexs) {
		this.indexs = indexs;
	}
	public void setRecommend_id(int recommend_id) {
		this.recommend_id = recommend_id;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public void setCid(int cid) {
		this.cid = cid;
	}
	public void setCost(int cost) {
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
	public void setTitle(String title) {
		this.title = title;
	}
	public void setMold_id(int mold_id) {
		this.mold_id = mold_id;
	}
	public void setStars(int stars) {
		this.stars = stars;
	}
	public void setScores(String scores) {
		this.scores = scores;
	}
	
}
