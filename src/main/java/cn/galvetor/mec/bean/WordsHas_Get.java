/*
 * Holds sixteen String fields in two groups, each with a getter that returns it and a setter that
 * stores it. The first nine start as null and the last seven start as the empty string, so an
 * unset value reads as null in the first group and as "" in the second. Code that tests whether a
 * field was filled must use the check that matches its group. No method touches more than one
 * field.
 */
package cn.galvetor.mec.bean;

public class WordsHas_Get {
    private String wordsid;
    private String cid;
    private String cost;
    private String title;
    private String pic;
    /**
     * words is one String kept apart from word, wordid and the related fields below; the class
     * does not tie the two together or keep them in step.
     */
    private String words;
    private String order_num;
    private String updated_at;
    private String deleted_at;
    /**
     * Fields from here on start as "" instead of null; calling a setter with null still makes the
     * getter return null afterwards.
     */
    private String wordid = "";
    private String word = "";
    private String image = "";
    private String audio = "";
    private String structs = "";
    /**
     * updated_ats and deleted_ats are separate from updated_at and deleted_at above; setting one
     * pair leaves the other unchanged.
     */
    private String updated_ats = "";
    private String deleted_ats = "";

    public String getWordsid() {
        return wordsid;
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

    public String getWords() {
        return words;
    }

    public String getOrder_num() {
        return order_num;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public String getDeleted_at() {
        return deleted_at;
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

    public String getUpdated_ats() {
        return updated_ats;
    }

    public String getDeleted_ats() {
        return deleted_ats;
    }

    public void setWordsid(String wordsid) {
        this.wordsid = wordsid;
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

    public void setWords(String words) {
        this.words = words;
    }

    public void setOrder_num(String order_num) {
        this.order_num = order_num;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public void setDeleted_at(String deleted_at) {
        this.deleted_at = deleted_at;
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

    public void setUpdated_ats(String updated_ats) {
        this.updated_ats = updated_ats;
    }

    public void setDeleted_ats(String deleted_ats) {
        this.deleted_ats = deleted_ats;
    }
}
