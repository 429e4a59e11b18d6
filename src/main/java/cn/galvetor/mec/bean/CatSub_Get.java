/*
 * Inherits every CatMain_Get accessor and adds one string field, pid, so a subcategory is stored
 * and read like a main category.
 */
package cn.galvetor.mec.bean;

/**
 * 子分类（表 CatSubGet）：主分类的字段加上所属主分类 pid
 */
public class CatSub_Get extends CatMain_Get {

    private String pid;

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }
}
