/*
 * Holds a book's ranking page: the user's own rank and score plus the list of AllRank entries for
 * that page.
 */
package cn.galvetor.mec.bean;

import java.util.ArrayList;
import java.util.List;

public class BookRank_Get {
 private String uid;
 private String bookid;
 private String page;
 private String user_rank;
 private String user_scores;
 /**
  * Starts as an empty list, so getList never returns null unless setList(null) is called; getter
  * and setter share the list reference rather than a copy.
  */
 private List<AllRank> list=new ArrayList<>();
public String getUid() {
	return uid;
}
public String getBookid() {
	return bookid;
}
public String getPage() {
	return page;
}
public List<AllRank> getList() {
	return list;
}
public String getUser_rank() {
	return user_rank;
}
public String getUser_scores() {
	return user_scores;
}
public void setUid(String uid) {
	this.uid = uid;
}
public void setBookid(String bookid) {
	this.bookid = bookid;
}
public void setPage(String page) {
	this.page = page;
}
public void setList(List<AllRank> list) {
	this.list = list;
}
public void setUser_rank(String user_rank) {
	this.user_rank = user_rank;
}
public void setUser_scores(String user_scores) {
	this.user_scores = user_scores;
}
 
}
