/*
 * Builds a scrolling row of filter items. loadFilters and setFeatures each wrap their own loader
 * in a Display, and addItems builds the views and then hands every thumbnail to it. Each call to
 * either method replaces the row. Taps go to the listener set at that time, by index.
 */
package com.km.fotogrids.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.km.alphabetpip.filter.FilterOptions;
import com.km.alphabetpip.filter.ImageFilterLoader;

import java.util.ArrayList;

/**
 * The row of filter thumbnails under a photo editor (id scrlView): one item per filter, showing the
 * thumbnail filtered by its loader, labelled with the filter's name. A tap reports the item's index.
 * The grid editor fills it through loadFilters, the alphabet editor through setFeatures.
 */
public class HomeFeatureLayout extends HorizontalScrollView {

    /**
     * Receives the tapped item's index, which is its position in the names list.
     */
    public interface OnItemLockedListener {
        void onFilterSelected(int index);
    }

    /**
     * Lets addItems start loading without knowing which loader type is behind it.
     */
    private interface Display {
        void show(int index, ImageView thumbnail, View progress);
    }

    /**
     * The scroll view's single child, holding the items.
     */
    private final LinearLayout row;
    private OnItemLockedListener listener;

    public HomeFeatureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        addView(row);
    }

    public void setOnItemLockedListener(OnItemLockedListener listener) {
        this.listener = listener;
    }

    /**
     * The thumbnail is tagged with its filter type, and the loader is asked for that filter with
     * the argument "0".
     */
    public void loadFilters(Context context, final FilterImageLoader loader, Bitmap thumb, Bitmap placeholder,
                            ArrayList<String> names, Point screenSize, final Filters.FilterType[] types) {
        addItems(thumb, placeholder, names, screenSize, new Display() {
            public void show(int index, ImageView thumbnail, View progress) {
                thumbnail.setTag(types[index]);
                loader.displayFiltered(types[index], "0", getContext(), thumbnail, progress);
            }
        });
    }

    public void setFeatures(Context context, final ImageFilterLoader loader, Bitmap thumb, Bitmap placeholder,
                            ArrayList<String> names, Point displaySize, final FilterOptions.FilterType[] types) {
        addItems(thumb, placeholder, names, displaySize, new Display() {
            public void show(int index, ImageView thumbnail, View progress) {
                thumbnail.setTag(types[index]);
                loader.display(types[index], "0", getContext(), thumbnail, progress);
            }
        });
    }

    /**
     * The items are made with this view's own (Activity) context, since the loaders post their
     * results through the thumbnail's context. The unfiltered thumbnail shows behind the
     * placeholder until the filtered one arrives.
     */
    private void addItems(Bitmap thumb, Bitmap placeholder, ArrayList<String> names, Point size, Display display) {
        // Clears earlier items, so calling again rebuilds the row instead of adding to it.
        row.removeAllViews();
        // Items are a fifth of the screen's shorter side: 216 px on a 1080 x 1920 screen.
        int side = Math.min(size.x, size.y) / 5;
        // names decides how many items there are. types must have at least as many entries, or
        // show fails with an index out of range.
        for (int i = 0; i < names.size(); i++) {
            // A final copy of i for the click listener below.
            final int index = i;
            LinearLayout item = new LinearLayout(getContext());
            item.setOrientation(LinearLayout.VERTICAL);
            item.setPadding(4, 4, 4, 4);
            FrameLayout frame = new FrameLayout(getContext());
            ImageView thumbnail = new ImageView(getContext());
            thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            thumbnail.setBackground(new BitmapDrawable(getResources(), thumb));
            thumbnail.setImageBitmap(placeholder);
            frame.addView(thumbnail, new FrameLayout.LayoutParams(side, side));
            ProgressBar progress = new ProgressBar(getContext());
            // The spinner is half the item's size and centred over the thumbnail.
            frame.addView(progress, new FrameLayout.LayoutParams(side / 2, side / 2, Gravity.CENTER));
            item.addView(frame);
            TextView label = new TextView(getContext());
            label.setText(names.get(i));
            label.setGravity(Gravity.CENTER);
            // The label is as wide as the thumbnail, so it stays centred under it.
            item.addView(label, new LinearLayout.LayoutParams(side, LinearLayout.LayoutParams.WRAP_CONTENT));
            item.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // The listener is read at tap time, so it can be set after the items are
                    // built; taps before that are ignored.
                    if (listener != null) listener.onFilterSelected(index);
                }
            });
            row.addView(item);
            // Loading starts only once the item is in the row.
            display.show(i, thumbnail, progress);
        }
    }
}
