/*
 * Describes one recorded reading: user, book, page, audio file name, completion state and score,
 * held in plain fields with getters and setters.
 */
package cn.galvetor.mec.bean;

public class BookAudio {
	/**
	 * uid : 3 bookid : 2 currentPage : 2 audioName : "20150106212033.AAC"
	 * isCompleted : 1 score : 2
	 */
	private int uid;
	private int bookid;
	private int currentPage;
	private String audioName;
	/**
	 * isCompleted and score are Strings although the sample shows numbers, so callers compare text
	 * such as "1", not ints.
	 */
	private String isCompleted;
	private String score;

	public int getUid() {
		return uid;
	}

	public int getBookid() {
		return bookid;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public String getAudioName() {
		return audioName;
	}

	public String getIsCompleted() {
		return isCompleted;
	}

	public String getScore() {
		return score;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public void setBookid(int bookid) {
		this.bookid = bookid;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public void setAudioName(String audioName) {
		this.audioName = audioName;
	}

	public void setIsCompleted(String isCompleted) {
		this.isCompleted = isCompleted;
	}

	public void setScore(String score) {
		this.score = score;
	}
}
