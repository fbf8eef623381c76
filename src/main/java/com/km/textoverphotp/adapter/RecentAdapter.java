/*
 * Feeds a RecyclerView with two fixed action tiles followed by recent image files. Each row
 * inflates one layout that holds camera, gallery and recent sections, and binding shows only the
 * section that matches the position. Positions 0 and 1 are the camera and gallery tiles. From
 * position 2 on, the position minus fixedCount indexes imagePaths, and the image is loaded through
 * the shared ImageLoader singleton. Taps go to the single OnItemClickListener with the position
 * and, for recent images, the image path.
 */
package com.km.textoverphotp.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.textoverphotp.R;

import java.util.ArrayList;

public class RecentAdapter extends RecyclerView.Adapter<RecentAdapter.RecentViewHolder> {
    private Context context;
    private final ImageLoader imageLoader;
    /**
     * Defaults to 3; the constructor passes this default into configureColumns, which stores it
     * back.
     */
    private int columnCount = 3;
    /**
     * Number of leading tiles before the recent images; it offsets both getItemCount and the index
     * into imagePaths.
     */
    private int fixedCount = 2;
    /**
     * May be null; getItemCount treats null like an empty list, so no position ever indexes it
     * then.
     */
    private ArrayList<String> imagePaths;
    private OnItemClickListener listener;
    private LayoutInflater inflater;

    public RecentAdapter(Context context, ArrayList<String> imagePathList) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        configureColumns(this.context, columnCount);
        imageLoader = ImageLoader.getInstance();
        imagePaths = imagePathList;
    }

    /**
     * Stores the given column count in the field.
     */
    private void configureColumns(Context context, int columnCount) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);
        int width = metrics.widthPixels;
        this.columnCount = columnCount;
    }

    @Override
    public RecentAdapter.RecentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.layout_recent_item, parent, false);
        return new RecentViewHolder(view);
    }

    /**
     * The listener is read at click time, so one set after binding still receives taps on rows
     * already bound; with null, taps are ignored.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecentAdapter.RecentViewHolder holder, final int position) {
        // Position 0 is the camera entry, position 1 the gallery entry, the rest are recent images.
        if (position == 0) {
            // Every branch sets all three sections' visibility because holders are recycled across
            // positions; otherwise a camera row reused for a recent image would keep showing the
            // camera section.
            holder.galleryView.setVisibility(View.GONE);
            holder.recentView.setVisibility(View.GONE);
            holder.cameraView.setVisibility(View.VISIBLE);
            holder.cameraView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // Camera and gallery tiles report a null photo, so the listener tells them
                        // apart only by position.
                        listener.onItemClick(position, null);
                    }
                }
            });
        } else if (position == 1) {
            holder.galleryView.setVisibility(View.VISIBLE);
            holder.recentView.setVisibility(View.GONE);
            holder.cameraView.setVisibility(View.GONE);

            holder.galleryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemClick(position, null);
                    }
                }
            });
        } else {
            holder.galleryView.setVisibility(View.GONE);
            holder.cameraView.setVisibility(View.GONE);
            holder.recentView.setVisibility(View.VISIBLE);

            imageLoader.displayImage("file://" + imagePaths.get(position - fixedCount), holder.coverImage);

            holder.coverImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // The path is looked up again at click time, using the position captured
                        // when the row was bound.
                        listener.onItemClick(position, imagePaths.get(position - fixedCount));
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Example: 5 recent paths give 7 items, while a null or empty list still gives the 2 fixed
        // tiles.
        if (imagePaths != null && imagePaths.size() > 0)
            return imagePaths.size() + fixedCount;
        else
            return fixedCount;
    }

    @Override
    public void onViewRecycled(RecentAdapter.RecentViewHolder holder) {
        onRecycleHolder(holder);
    }

    /**
     * Forwards the holder to the base adapter's onViewRecycled.
     */
    public void onRecycleHolder(RecentViewHolder holder) {
        super.onViewRecycled(holder);
    }


    /**
     * Looks up the four views by id once per inflated row, so binding only toggles visibility and
     * sets listeners.
     */
    public static class RecentViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverImage;
        private LinearLayout galleryView, cameraView, recentView;

        public RecentViewHolder(View itemView) {
            super(itemView);

            coverImage = (ImageView) itemView.findViewById(R.id.image_cover_recent);
            galleryView = (LinearLayout) itemView.findViewById(R.id.gallery_view);
            recentView = (LinearLayout) itemView.findViewById(R.id.recent_view);
            cameraView = (LinearLayout) itemView.findViewById(R.id.camera_view);
        }
    }

    public interface OnItemClickListener {
        /**
         * position is the adapter position; photo is the image path, or null for the camera and
         * gallery tiles.
         */
        public void onItemClick(int position, String photo);
    }
}
