/*
 * Holds one book record: texts, images, audio list, pic, title, stars, rank, update time, nickname
 * and goods, keyed by ubid, bookid, cid and uid. Plain getters and setters; nothing is parsed or
 * validated here.
 */
package cn.galvetor.mec.bean;

public class BookDiySingle_Get {

	/**
	 * ubid : 1 bookid : 1 cid : 1 uid : 1 texts : ["苹果","苹果","苹果"] images :
	 * [...] pic : "apple.png" title : "我爱跳舞吃水果" diy_audio : ["2.mp3","3.mp3","4.mp3"] stars :
	 * "80%" rank : 20 updated_at : "2014-10-20 10:05" nickname : ...
	 * goods : 0
	 */
	private String ubid;
	private String bookid;
	private String cid;
	/**
	 * uid alone among the ids is an int; the others stay Strings.
	 */
	private int uid;
	/**
	 * texts, images and diy_audio are arrays in the sample but are stored as one String each, so
	 * any splitting into items is left to the caller.
	 */
	private String texts;
	private String images;
	private String pic;
	private String title;
	private String diy_audio;
	/**
	 * Kept as text with its percent sign, so numeric use needs parsing first.
	 */
	private String stars;
	private int rank;
	private String updated_at;
	private String nickname;
	private int goods;

	public void setUbid(String ubid) {
		this.ubid = ubid;
	}

	public void setBookid(String bookid) {
		this.bookid = bookid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public void setTexts(String texts) {
		this.texts = texts;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDiy_audio(String diy_audio) {
		this.diy_audio = diy_audio;
	}

	public void setStars(String stars) {
		this.stars = stars;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setUpdated_at(String updated_at) {
		this.updated_at = updated_at;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setGoods(int goods) {
		this.goods = goods;
	}

	public String getUbid() {
		return ubid;
	}

	public String getBookid() {
		return bookid;
	}

	public String getCid() {
		return cid;
	}

	public int getUid() {
		return uid;
	}

	public String getTexts() {
		return texts;
	}

	public String getImages() {
		return images;
	}

	public String getPic() {
		return pic;
	}

	public String getTitle() {
		return title;
	}

	public String getDiy_audio() {
		return diy_audio;
	}

	public String getStars() {
		return stars;
	}

	public int getRank() {
		return rank;
	}

	public String getUpdated_at() {
		return updated_at;
	}

	public String getNickname() {
		return nickname;
	}

	public int getGoods() {
		return goods;
	}
}
