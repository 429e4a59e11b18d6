/*
 * Holds three plain string fields for a word card and has no logic.
 */
package cn.galvetor.mec.bean;

public class WordCardListenLookBean {

    public String diy_audio;
    public String texts;
    public String images;

}
