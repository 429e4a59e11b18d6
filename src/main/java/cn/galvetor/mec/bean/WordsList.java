/*
 * Holds plain string fields for a word entry and has no behaviour.
 */
package cn.galvetor.mec.bean;

public class WordsList {

        public String updated_at;
        public String audio;
        public String image;
        public String deleted_at;
        public String word;
        public String wordid;
        public String structs;

}
