/*
 * Holds one recommendation group: its id, age, content type and title, plus the
 * CatRecommend_Item_Get entries it contains. Plain getters and setters.
 */
package cn.galvetor.mec.bean;

import java.util.ArrayList;
import java.util.List;

public class CatRecommend_Get {
    private int indexs;
    private String uid;
	private int recommend_id;
	private int age;
	private int content_type;
	private String title;
	/**
	 * Starts as an empty list, so callers can add items without a setter; getter and setter hand
	 * over the same list reference, and setting null makes getCatRecommend_item_gets return null.
	 */
	private List<CatRecommend_Item_Get> catRecommend_item_gets = new ArrayList<CatRecommend_Item_Get>();
	public int getIndexs() {
		return indexs;
	}
	public String getUid() {
		return uid;
	}
	public int getRecommend_id() {
		return recommend_id;
	}
	public int getAge() {
		return age;
	}
	public int getContent_type() {
		return content_type;
	}
	public String getTitle() {
		return title;
	}
	public List<CatRecommend_Item_Get> getCatRecommend_item_gets() {
		return catRecommend_item_gets;
	}
	public void setIndexs(int indexs) {
		this.indexs = indexs;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public void setRecommend_id(int recommend_id) {
		this.recommend_id = recommend_id;
	}
	public void setAge(int age) {
		this.age = age;
	}
	public void setContent_type(int content_type) {
		this.content_type = content_type;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setCatRecommend_item_gets(
			List<CatRecommend_Item_Get> catRecommend_item_gets) {
		this.catRecommend_item_gets = catRecommend_item_gets;
	}
	
	
}
