/*
 * A holder of constants only; every path derives from SAVE_DIR, so moving that folder moves the
 * temp folder and the effect prefix with it. effectIcons and effectNames are parallel arrays in
 * the same order as ImageEffects's methods.
 */
package com.km.textoverphotp.mixer;

import android.os.Environment;

import com.km.textoverphotp.R;

/**
 * The free collage's folders and textures, and the colour effects that EffectsActivity offers.
 * The photos that an effect changes are written to TEMP_DIR, which the collage deletes when it
 * closes.
 */
public class AppPaths {

    public static final String SAVE_DIR = Environment.getExternalStorageDirectory() + "/TextOverPhoto/FreeCollage";
    public static final String TEMP_DIR = SAVE_DIR + "/temp";
    /**
     * Prefix of the effect output files, which therefore live in TEMP_DIR.
     */
    public static final String SAVE_PREFIX = TEMP_DIR + "/effect_";
    /**
     * The cache and output paths both point at TEMP_DIR.
     */
    public static final String cacheDirPath = TEMP_DIR;
    public static final String outputDirPath = TEMP_DIR;

    /** Bitmaps, tiled over the collage's background. */
    public static final int[] TEXTURE_IDS = {R.drawable.free_collage_texture_1, R.drawable.free_collage_texture_2,
            R.drawable.free_collage_texture_3, R.drawable.free_collage_texture_4};

    public static final int[] effectIcons = {R.drawable.selector_effect_sepia, R.drawable.selector_effect_blackwhite,
            R.drawable.selector_effect_blue, R.drawable.selector_effect_green, R.drawable.selector_effect_red};
    public static final int[] effectNames = {R.string.effect_sepia, R.string.effect_blackwhite,
            R.string.effect_blue, R.string.effect_green, R.string.effect_red};
}
