/*
 * Exposes three public String fields that callers set directly, and toString prints each of them,
 * with a null field appearing as "null".
 */
package cn.galvetor.mec.bean;

public class ShareShareAdd_Request {
    public String type;
    public String channel;
    public String touid;

    @Override
    public String toString() {
        return "ShareShareAdd_Request{type=" + type + ", channel=" + channel + ", touid=" + touid + "}";
    }

}
