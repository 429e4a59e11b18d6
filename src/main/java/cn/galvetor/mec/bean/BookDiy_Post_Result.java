/*
 * Carries the four int results per, rank, stars and ubid; each setter stores its value unchanged
 * and any field never set reads 0.
 */
package cn.galvetor.mec.bean;

public class BookDiy_Post_Result {
	private int per;
	private int rank;
	private int stars;
	private int ubid;
	public void setPer(int per) {
		this.per = per;
	}
	public void setRank(int rank) {
		this.rank = rank;
	}
	public void setStars(int stars) {
		this.stars = stars;
	}
	public void setUbid(int ubid) {
		this.ubid = ubid;
	}
	public int getPer() {
		return per;
	}
	public int getRank() {
		return rank;
	}
	public int getStars() {
		return stars;
	}
	public int getUbid() {
		return ubid;
	}
	
}
