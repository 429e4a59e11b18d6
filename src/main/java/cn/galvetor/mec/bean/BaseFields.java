/*
 * Each instance copies MyApplication's token and uid when constructed, so later changes to them
 * are not picked up.
 */
package cn.galvetor.mec.bean;

import cn.galvetor.mec.MyApplication;

public class BaseFields {
    public String token = MyApplication.token;
    public String uid = MyApplication.uid;
}
