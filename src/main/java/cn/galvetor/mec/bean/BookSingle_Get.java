/*
 * Holds one book's content: ids, cost, title, pic, images, audios and texts, timestamps and
 * local_audios. Plain getters and setters with every field a String, so unset ones read null.
 */
package cn.galvetor.mec.bean;

public class BookSingle_Get {

	/**
	 * bookid : 1 cid : 18 title : 姓氏起源(1) pic : 10 images : ["image1.jpg",
	 * "image2.png", "image4.png"] audios : ["2.mp3", "3.mp3", "4.mp3"] texts :
	 * ["His surname is Li.", "The bright moon light has aroused my homesickness."
	 * , null] deleted_at : None updated_at : 2014-10-20 10:05
	 */
	private String bookid;
	private String cid;
	private String cost;
	private String title;
	private String pic;
	/**
	 * images, audios and texts are arrays in the sample, stored as single Strings; texts may
	 * contain null items, so callers splitting them must handle that.
	 */
	private String images;
	private String audios;
	private String texts;
	/**
	 * deleted_at shows None in the sample, so it may carry text rather than a date and is kept
	 * raw.
	 */
	private String deleted_at;
	private String updated_at;
	/**
	 * local_audios is not in the sample and is only stored and returned here.
	 */
	private String local_audios;

	public String getBookid() {
		return bookid;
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

	public String getImages() {
		return images;
	}

	public String getAudios() {
		return audios;
	}

	public String getTexts() {
		return texts;
	}

	public String getUpdated_at() {
		return updated_at;
	}

	public String getDeleted_at() {
		return deleted_at;
	}
	public String getLocal_audios() {
		return local_audios;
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
	public void setTitle(String title) {
		this.title = title;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public void setAudios(String audios) {
		this.audios = audios;
	}

	public void setTexts(String texts) {
		this.texts = texts;
	}

	public void setUpdated_at(String updated_at) {
		this.updated_at = updated_at;
	}

	public void setDeleted_at(String deleted_at) {
		this.deleted_at = deleted_at;
	}
	public void setLocal_audios(String local_audios) {
		this.local_audios = local_audios;
	}
}
