/*
 * Holds plain public string fields for a book record and has no logic.
 */
package cn.galvetor.mec.bean;

public class BookDiy_Post {
    public String cid;
    public String bookid;
    public String stars;
    public String scores;
    public String diy_scores;
    public String uid;
    public String diy_audios;
}
