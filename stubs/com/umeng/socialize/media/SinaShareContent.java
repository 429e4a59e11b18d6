// Stand-in for the Umeng share SDK (not served by any registry): only what the app calls.
// Content shared to Sina Weibo.
package com.umeng.socialize.media;

public class SinaShareContent {
    public String title;

    public void setTitle(String title) {
        this.title = title;
    }
}
