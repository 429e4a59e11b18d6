/*
 * Holds one word entry for review: its key and id, the word itself, image, audio, structs text,
 * timestamps, and local copies of the image and audio. Plain getters and setters, every field a
 * String.
 */
package cn.galvetor.mec.bean;

/** 字词 */
public class BookMyreview_Get_A {
	/**
	 * key: 1, wordid: 12, word : '早', image: 'a.jpg',
	 * audio: ['a.mp3'], structs: 'xxxxxxx'
	 * updated_at":"2014-12-04 02:13:56","deleted_at":"2014-12-04 02:13:56"}
	 */
	private String key;
	private String wordid;
	private String word;
	private String image;
	/**
	 * audio is a list in the sample but is held as one String, so splitting is left to the caller.
	 */
	private String audio;
	private String structs;
	private String updated_at;
	private String deleted_at;
	/**
	 * local_audio and local_img sit beside audio and image; this class never fills them, so they
	 * stay null until set.
	 */
	private String local_audio;
	private String local_img;
	public String getKey() {
		return key;
	}

	public String getWordid() {
		return wordid;
	}

	public String getWord() {
		return word;
	}

	public String getImage() {
		return image;
	}

	public String getAudio() {
		return audio;
	}

	public String getStructs() {
		return structs;
	}

	public String getUpdated_at() {
		return updated_at;
	}

	public String getDeleted_at() {
		return deleted_at;
	}
	public String getLocal_audio() {
		return local_audio;
	}
	public String getLocal_img() {
		return local_img;
	}
	public void setKey(String key) {
		this.key = key;
	}

	public void setWordid(String wordid) {
		this.wordid = wordid;
	}

	public void setWord(String word) {
		this.word = word;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}

	public void setStructs(String structs) {
		this.structs = structs;
	}

	public void setUpdated_at(String updated_at) {
		this.updated_at = updated_at;
	}
	public void setDeleted_at(String deleted_at) {
		this.deleted_at = deleted_at;
	}
	public void setLocal_audio(String local_audio) {
		this.local_audio = local_audio;
	}
	public void setLocal_img(String local_img) {
		this.local_img = local_img;
	}
}
