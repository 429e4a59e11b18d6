/*
 * Holds one scored book record for a user: ids, score, rank, update time, pic and title, plus
 * pcid. Plain getters and setters; every numeric field defaults to 0 until set.
 */
package cn.galvetor.mec.bean;

public class BookMyCZ_Get {
	/**
	 * ubid : 1 uid : 1 bookid : 1 cid : 18 scores : 80 rank: 23
	 * updated_at : 2014-10-20 10:05 pic : * title :
	 */
	private int ubid;
	private int uid;
	private int bookid;
	private int cid;
	private int updated_at;
	private int scores;
	private int rank;
	private String pic;
	private String title;
	   /**
	    * pcid has no counterpart in the sample above and is set separately through setPcid.
	    */
	   private int pcid;
	   public void setPcid(int pcid) {
		this.pcid = pcid;
	}
	   public int getPcid() {
		return pcid;
	}
	public int getUbid() {
		return ubid;
	}

	public int getUid() {
		return uid;
	}

	public int getBookid() {
		return bookid;
	}

	public int getCid() {
		return cid;
	}

	public int getUpdated_at() {
		return updated_at;
	}

	public int getScores() {
		return scores;
	}

	public int getRank() {
		return rank;
	}

	public String getPic() {
		return pic;
	}

	public String getTitle() {
		return title;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public void setUbid(int ubid) {
		this.ubid = ubid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public void setBookid(int bookid) {
		this.bookid = bookid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public void setUpdated_at(int updated_at) {
		this.updated_at = updated_at;
	}

	public void setScores(int scores) {
		this.scores = scores;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
