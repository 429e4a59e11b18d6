/*
 * Fills maps supplied by the caller, which the spelling game looks up by piece number. Piece n
 * gets the n-th letter of the alphabet, its image, its drag animation and its sound, all taken
 * from parallel arrays kept in letter order. initWord adds entries to the given maps in place and
 * does not clear them first.
 */
package cn.galvetor.mec.tool.words;

import cn.galvetor.mec.R;

import java.util.Map;

/**
 * 拼词游戏（GuessActivity）的拼块表。拼块号即 /v1/words/has 里 structs 的数字：
 * 1..26 依次为字母 a..z，例如 "3|1|20" 拼成 cat
 */
public class InitWords {

    /**
     * The order of these letters fixes the numbering. Index i of every array below must belong to
     * LETTERS.charAt(i); an array shorter than 26 would make initWord throw
     * ArrayIndexOutOfBoundsException.
     */
    private static final String LETTERS = "abcdefghijklmnopqrstuvwxyz";

    // 拼块图片（槽位与拖动块的前景，宽度决定排列）
    private static final int[] IMAGES = {
            R.drawable.core_word_a, R.drawable.core_word_b, R.drawable.core_word_c, R.drawable.core_word_d,
            R.drawable.core_word_e, R.drawable.core_word_f, R.drawable.core_word_g, R.drawable.core_word_h,
            R.drawable.core_word_i, R.drawable.core_word_j, R.drawable.core_word_k, R.drawable.core_word_l,
            R.drawable.core_word_m, R.drawable.core_word_n, R.drawable.core_word_o, R.drawable.core_word_p,
            R.drawable.core_word_q, R.drawable.core_word_r, R.drawable.core_word_s, R.drawable.core_word_t,
            R.drawable.core_word_u, R.drawable.core_word_v, R.drawable.core_word_w, R.drawable.core_word_x,
            R.drawable.core_word_y, R.drawable.core_word_z
    };

    // 拖动时的背景（animation-list）
    private static final int[] ANIMS = {
            R.drawable.core_word_anim_a, R.drawable.core_word_anim_b, R.drawable.core_word_anim_c, R.drawable.core_word_anim_d,
            R.drawable.core_word_anim_e, R.drawable.core_word_anim_f, R.drawable.core_word_anim_g, R.drawable.core_word_anim_h,
            R.drawable.core_word_anim_i, R.drawable.core_word_anim_j, R.drawable.core_word_anim_k, R.drawable.core_word_anim_l,
            R.drawable.core_word_anim_m, R.drawable.core_word_anim_n, R.drawable.core_word_anim_o, R.drawable.core_word_anim_p,
            R.drawable.core_word_anim_q, R.drawable.core_word_anim_r, R.drawable.core_word_anim_s, R.drawable.core_word_anim_t,
            R.drawable.core_word_anim_u, R.drawable.core_word_anim_v, R.drawable.core_word_anim_w, R.drawable.core_word_anim_x,
            R.drawable.core_word_anim_y, R.drawable.core_word_anim_z
    };

    // 拼块的声音：按住时循环播放，放进槽位时播放一次
    private static final int[] SOUNDS = {
            R.raw.core_word_a, R.raw.core_word_b, R.raw.core_word_c, R.raw.core_word_d,
            R.raw.core_word_e, R.raw.core_word_f, R.raw.core_word_g, R.raw.core_word_h,
            R.raw.core_word_i, R.raw.core_word_j, R.raw.core_word_k, R.raw.core_word_l,
            R.raw.core_word_m, R.raw.core_word_n, R.raw.core_word_o, R.raw.core_word_p,
            R.raw.core_word_q, R.raw.core_word_r, R.raw.core_word_s, R.raw.core_word_t,
            R.raw.core_word_u, R.raw.core_word_v, R.raw.core_word_w, R.raw.core_word_x,
            R.raw.core_word_y, R.raw.core_word_z
    };

    /**
     * 以拼块号为键填表
     *
     * @param map       拼块号 -> 字母
     * @param imgMap    拼块号 -> 图片
     * @param animMap   拼块号 -> 拖动背景
     * @param musicMap  拼块号 -> 按住时的声音
     * @param musicSMap 拼块号 -> 放对时的声音
     */
    public static void initWord(Map<Integer, String> map, Map<Integer, Integer> imgMap, Map<Integer, Integer> animMap,
                                Map<Integer, Integer> musicMap, Map<Integer, Integer> musicSMap) {
        for (int i = 0; i < LETTERS.length(); i++) {
            // Pieces count from 1, so i is shifted by one: i = 2 gives piece 3, letter c,
            // core_word_c and core_word_anim_c.
            int id = i + 1;
            // put replaces an existing key, so calling initWord twice on the same maps still
            // leaves the same 26 piece entries; other keys already in the maps stay.
            map.put(id, String.valueOf(LETTERS.charAt(i)));
            imgMap.put(id, IMAGES[i]);
            animMap.put(id, ANIMS[i]);
            musicMap.put(id, SOUNDS[i]);
            // For every letter, the sound played while holding and the sound played when placed
            // are the same raw resource.
            musicSMap.put(id, SOUNDS[i]);
        }
    }
}
