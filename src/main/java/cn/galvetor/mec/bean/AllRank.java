/*
 * Holds one entry of a ranking list: who read which book and page, their avatar and nickname, the
 * score text and the goods and is_gooded numbers. Getters and setters only; unset Strings read
 * null and the int fields read 0.
 */
package cn.galvetor.mec.bean;

public class AllRank {
	//"muid":"1","bookid":"1","page":"1","goods":1,"ids":"1,2",
	//"is_gooded":0,"uid":"1","ubid":"1","avatar":"1","nickname":"超级管理员","scores":"90分"}]}
	private String muid;
	/**
	 * Ids arrive quoted in the sample record, so they are kept as Strings rather than numbers.
	 */
	private String bookid;
	private String page;
	private String avatar;
	/**
	 * goods and is_gooded arrive unquoted in the sample, hence int.
	 */
	private int goods;
	private String ids;
	private int is_gooded;
	private String uid;
	private String ubid;
	private String nickname;
	/**
	 * Score as display text with a unit suffix, per the sample; parse it before comparing
	 * numerically.
	 */
	private String scores;
	public void setMuid(String muid) {
		this.muid = muid;
	}
	public void setBookid(String bookid) {
		this.bookid = bookid;
	}
	public void setPage(String page) {
		this.page = page;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public void setGoods(int goods) {
		this.goods = goods;
	}
	public void setIds(String ids) {
		this.ids = ids;
	}
	public void setIs_gooded(int is_gooded) {
		this.is_gooded = is_gooded;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public void setScores(String scores) {
		this.scores = scores;
	}
	public void setUbid(String ubid) {
		this.ubid = ubid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getMuid() {
		return muid;
	}
	public String getBookid() {
		return bookid;
	}
	public String getPage() {
		return page;
	}
	public String getAvatar() {
		return avatar;
	}
	public int getGoods() {
		return goods;
	}
	public String getIds() {
		return ids;
	}
	public int getIs_gooded() {
		return is_gooded;
	}
	public String getNickname() {
		return nickname;
	}
	public String getScores() {
		return scores;
	}
	public String getUbid() {
		return ubid;
	}
	public String getUid() {
		return uid;
	}
	
}
