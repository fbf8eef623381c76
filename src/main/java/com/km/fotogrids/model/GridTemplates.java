/*
 * Maps a photo count to the thumbnail drawables of its three grid templates.
 */
package com.km.fotogrids.model;

import com.km.textoverphotp.R;

/**
 * The thumbnails of the grid layouts for each number of photos, in the order of their layouts in
 * assets/grids/rectangle.json.
 */
public class GridTemplates {

    public static int[] getTemplates(int imageCount) {
        switch (imageCount) {
            case 3:
                return new int[]{R.drawable.grid_collage_3_1, R.drawable.grid_collage_3_2, R.drawable.grid_collage_3_3};
            case 4:
                return new int[]{R.drawable.grid_collage_4_1, R.drawable.grid_collage_4_2, R.drawable.grid_collage_4_3};
            // Any count other than 3 or 4, including counts below 3 or above 5, gets the
            // five-photo thumbnails.
            default:
                return new int[]{R.drawable.grid_collage_5_1, R.drawable.grid_collage_5_2, R.drawable.grid_collage_5_3};
        }
    }
}
