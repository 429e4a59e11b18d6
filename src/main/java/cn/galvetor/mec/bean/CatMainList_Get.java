/*
 * Pairs a list of CatMain_Get entries, which starts empty, with a main_bg string.
 */
package cn.galvetor.mec.bean;

import java.util.ArrayList;
import java.util.List;

public class CatMainList_Get {
    public List<CatMain_Get> catMain_gets = new ArrayList<>();
    public String main_bg;
}
