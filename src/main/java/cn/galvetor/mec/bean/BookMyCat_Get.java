/*
 * Data holder for a user's own book categories, built on the subcategory fields. It adds local_pid
 * with a getter and setter, and uid with a setter only.
 */
package cn.galvetor.mec.bean;

/**
 * 个人创作分类（表 BookMyCatGet）：CatSubV2_Get 的字段加上本地上级分类 local_pid 与用户 uid
 */
public class BookMyCat_Get extends CatSubV2_Get {

    private String local_pid;
    private String uid;

    public String getLocal_pid() {
        return local_pid;
    }

    public void setLocal_pid(String local_pid) {
        this.local_pid = local_pid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
