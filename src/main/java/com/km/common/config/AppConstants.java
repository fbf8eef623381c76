/*
 * Shared constants: the app's storage folders and the list of texture drawables.
 */
package com.km.common.config;

import android.os.Environment;

import com.km.textoverphotp.R;

/**
 * The app's folders on the external storage, and the tiled textures behind the grid collage.
 */
public class AppConstants {

    /**
     * Built once, when the class loads, from the external storage root.
     */
    public static final String APP_DIR = Environment.getExternalStorageDirectory() + "/TextOverPhoto";

    /** Working files of an editor, deleted when it closes. */
    public static final String TEMP_DIR = APP_DIR + "/.temp";

    public static final int[] TEXTURES = {R.drawable.grid_collage_texture_1, R.drawable.grid_collage_texture_2,
            R.drawable.grid_collage_texture_3, R.drawable.grid_collage_texture_4};
}
