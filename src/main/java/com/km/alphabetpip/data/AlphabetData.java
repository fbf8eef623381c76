/*
 * Holds static storage paths under one folder on external storage, and builds the table that turns
 * a lower-case letter into the string resource holding its outline. SHAPES must list the letters
 * in alphabetical order, because createLetterIndexMap derives each key from the array index.
 */
package com.km.alphabetpip.data;

import android.os.Environment;

import com.km.textoverphotp.R;

import java.util.HashMap;

/**
 * The alphabet editor's data: the outline of each letter, and its folders on external storage.
 */
public class AlphabetData {

    /**
     * Computed once, when the class is first loaded.
     */
    private static final String ROOT = Environment.getExternalStorageDirectory() + "/TextOverPhoto/AlphabetPIP";
    public static String stickerDir = ROOT + "/stickers";
    /** Deleted with all it holds when the editor closes. */
    public static String outputDir = ROOT + "/output";

    private static final int[] SHAPES = {R.string.alphabet_shape_a, R.string.alphabet_shape_b,
            R.string.alphabet_shape_c, R.string.alphabet_shape_d, R.string.alphabet_shape_e,
            R.string.alphabet_shape_f, R.string.alphabet_shape_g, R.string.alphabet_shape_h,
            R.string.alphabet_shape_i, R.string.alphabet_shape_j, R.string.alphabet_shape_k,
            R.string.alphabet_shape_l, R.string.alphabet_shape_m, R.string.alphabet_shape_n,
            R.string.alphabet_shape_o, R.string.alphabet_shape_p, R.string.alphabet_shape_q,
            R.string.alphabet_shape_r, R.string.alphabet_shape_s, R.string.alphabet_shape_t,
            R.string.alphabet_shape_u, R.string.alphabet_shape_v, R.string.alphabet_shape_w,
            R.string.alphabet_shape_x, R.string.alphabet_shape_y, R.string.alphabet_shape_z};

    /** Maps each lower-case letter, "a" to "z", to the resource of its outline (see ShapeFactory). */
    public static HashMap<String, Integer> createLetterIndexMap() {
        HashMap<String, Integer> map = new HashMap<>();
        for (int i = 0; i < SHAPES.length; i++) {
            // The key is the letter at offset i from 'a', so i = 2 gives "c". Each call builds a
            // new map with 26 entries.
            map.put(String.valueOf((char) ('a' + i)), SHAPES[i]);
        }
        return map;
    }
}
