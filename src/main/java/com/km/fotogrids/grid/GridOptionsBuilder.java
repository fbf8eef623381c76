/*
 * Rebuilds the container with one inflated item for each drawable resource id, each reporting its
 * index when tapped.
 */
package com.km.fotogrids.grid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.km.textoverphotp.R;

/**
 * Fills the grid editor's row of layouts with one thumbnail a layout; a tap reports its index.
 */
public class GridOptionsBuilder {

    public static void populate(Context context, LinearLayout container, final OnItemSelectedListener listener, int[] thumbnails) {
        // Earlier items are removed first, so repeated calls do not pile up.
        container.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < thumbnails.length; i++) {
            final int index = i;
            // Not attached on inflation, so the container's layout params apply; it is added
            // below, after its image and click handler are set.
            View item = inflater.inflate(R.layout.grid_collage_layout_category, container, false);
            ((ImageView) item.findViewById(R.id.imageViewCategoryIcon)).setImageResource(thumbnails[i]);
            item.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The index is the position in thumbnails, captured through the final copy.
                    listener.onItemSelected(index);
                }
            });
            container.addView(item);
        }
    }
}
