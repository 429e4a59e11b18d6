/*
 * Holds uid, cid, title and order_num together with a list of VbookListWithStatus_Get entries;
 * setters store and getters return each value as it is.
 */
package cn.galvetor.mec.bean;

import java.util.ArrayList;
import java.util.List;

public class VbookRecommend_Get {

    private int uid;
    private int cid;
    private String title;
    private int order_num;

    /**
     * Starts as an empty ArrayList, so the getter returns a non-null list until
     * setVbookListWithStatus_gets is given null; the getter hands out this same list, so callers
     * may add entries to it directly.
     */
    private List<VbookListWithStatus_Get> vbookListWithStatus_gets = new ArrayList<>();

    public int getCid() {
        return cid;
    }

    public String getTitle() {
        return title;
    }

    public int getOrder_num() {
        return order_num;
    }

    public List<VbookListWithStatus_Get> getVbookListWithStatus_gets() {
        return vbookListWithStatus_gets;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOrder_num(int order_num) {
        this.order_num = order_num;
    }

    public void setVbookListWithStatus_gets(List<VbookListWithStatus_Get> vbookListWithStatus_gets) {
        this.vbookListWithStatus_gets = vbookListWithStatus_gets;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
}
