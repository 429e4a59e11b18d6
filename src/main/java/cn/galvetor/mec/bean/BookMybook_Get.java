/*
 * Holds one book record tied to a uid: ids, update time, pic, title, score, ordering index and
 * local_cid. Plain getters and setters; id and time fields are Strings, while scores and indexs
 * are ints defaulting to 0.
 */
package cn.galvetor.mec.bean;

public class BookMybook_Get {

	/**
	 * ubid : 1 uid : 1 bookid : 1 cid : 18 scores : 80 updated_at : 2014-10-20
	 * 10:05 pic : * title :
	 */
	private String ubid;
	private String uid;
	private String bookid;
	private String cid;
	private String updated_at;

	private String pic;
	private String title;
	/**
	 * scores is numeric here, e.g. 80 in the sample, so it can be compared directly, unlike the
	 * text scores of the list rows.
	 */
	private int scores;
	private int indexs;
	/**
	 * local_cid sits beside cid and is not in the sample above; it is only stored and returned.
	 */
	private String local_cid;
	public String getLocal_cid() {
		return local_cid;
	}

	public int getIndexs() {
		return indexs;
	}

	public String getUbid() {
		return ubid;
	}

	public String getUid() {
		return uid;
	}

	public String getBookid() {
		return bookid;
	}

	public String getCid() {
		return cid;
	}

	public String getUpdated_at() {
		return updated_at;
	}

	public String getPic() {
		return pic;
	}

	public String getTitle() {
		return title;
	}

	public int getScores() {
		return scores;
	}

	public void setLocal_cid(String local_cid) {
		this.local_cid = local_cid;
	}

	public void setIndexs(int indexs) {
		this.indexs = indexs;
	}

	public void setUbid(String ubid) {
		this.ubid = ubid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setBookid(String bookid) {
		this.bookid = bookid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public void setUpdated_at(String updated_at) {
		this.updated_at = updated_at;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setScores(int scores) {
		this.scores = scores;
	}
}
