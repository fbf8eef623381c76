/*
 * Binds template entries to grid cells that show a thumbnail and download state, and starts
 * downloads. Each template holds a reference to the progress bar of the cell currently showing it,
 * and TemplateDownloader updates that bar; bind moves this reference when a cell is recycled.
 * Tapping a downloaded template reports it to the listener. Tapping one that is not downloaded, or
 * tapping its download button, starts a TemplateDownloader; when that finishes, the entry at that
 * position is replaced with the returned template, the cell is rebound and the listener is told.
 * The list is the caller's own object, so items the caller appends appear once the caller notifies
 * the adapter.
 */
package com.km.animatetextutil.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.km.animatetextutil.jsonunit.TemplateStyles;
import com.km.animatetextutil.listener.TemplateCallback;
import com.km.animatetextutil.listener.TemplateSelectionListener;
import com.km.textoverphotp.R;
import com.km.textoverphotp.features.webcategoryimages.NetworkChecker;

import java.util.List;

public class TemplateAdapter extends RecyclerView.Adapter {

    private final List<TemplateStyles> templates;
    private final TemplateSelectionListener listener;
    private final Context context;
    /**
     * Thumbnails show the loader image while loading and on failure, are cut to a centred 240 by
     * 240 bitmap before display, and are cached on disk.
     */
    private final DisplayImageOptions displayOptions;
    private ImageLoader imageLoader;

    public TemplateAdapter(Context context, List<TemplateStyles> templates, TemplateSelectionListener listener) {
        this.templates = templates;
        this.listener = listener;
        this.context = context;
        this.imageLoader = ImageLoader.getInstance();
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_loader)
                .showImageOnFail(R.drawable.ic_loader)
                .preProcessor(new com.nostra13.universalimageloader.core.process.BitmapProcessor() {
                    @Override
                    public Bitmap process(Bitmap bitmap) {
                        return ThumbnailUtils.extractThumbnail(bitmap, 240, 240);
                    }
                })
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns this adapter's ViewHolder.
        bind((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    public ViewHolder newViewHolder(ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_grid_item, parent, false);
        return new ViewHolder(v);
    }

    public void bind(final ViewHolder holder, final int position) {
        // A recycled cell's old template lets go of its bar, so its progress stays off this cell.
        if (holder.template != null && holder.template.getProgressBar() == holder.progressBar) {
            holder.template.setProgressBar(null);
        }
        holder.template = templates.get(position);
        // Progress is a percentage from 0 to 100, matching what TemplateDownloader publishes.
        holder.progressBar.setProgress(holder.template.getProgress());
        holder.progressBar.setMax(100);
        // From here on, download progress for this template goes straight into this cell's bar.
        holder.template.setProgressBar(holder.progressBar);

        // There are three display states. DOWNLOADING shows only the bar. Not downloaded and
        // neither QUEUED nor COMPLETE shows the bar area and the download button. Any other case
        // hides all three, so a queued item shows nothing until it is rebound after its status
        // changes.
        if (holder.template.getStatus() == TemplateStyles.DownloadStatus.DOWNLOADING) {
            holder.downloadButton.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressContainer.setVisibility(View.VISIBLE);
        } else if (!holder.template.isDownloaded()
                && (holder.template.getStatus() != TemplateStyles.DownloadStatus.QUEUED)
                && (holder.template.getStatus() != TemplateStyles.DownloadStatus.COMPLETE)
                ) {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressContainer.setVisibility(View.VISIBLE);
            holder.downloadButton.setVisibility(View.VISIBLE);
        } else {
            holder.progressBar.setVisibility(View.GONE);
            holder.progressContainer.setVisibility(View.GONE);
            holder.downloadButton.setVisibility(View.GONE);
        }
        holder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (NetworkChecker.isConnected(context)) {
                    // QUEUED is set at once and the button is hidden, so the cell no longer offers
                    // a download for this template.
                    holder.template.setStatus(TemplateStyles.DownloadStatus.QUEUED);
                    String url;
                    // position is the one captured at bind time; the callback writes the result
                    // back to that same index.
                    url = templates.get(position).getDownloadUrl();
                    holder.downloadButton.setVisibility(View.GONE);
                    new TemplateDownloader(holder.template, context, url, new TemplateCallback() {
                        @Override
                        public void onTemplateDownloaded(TemplateStyles template) {
                            if (listener != null) {
                                listener.onTemplateSelected(template);
                            }
                            // The list entry is replaced because the downloader may hand back a
                            // different object, built by loadTemplateDetails. notifyItemChanged
                            // rebinds this cell with the new entry.
                            templates.set(position, template);
                            notifyItemChanged(position);
                        }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    Toast.makeText(context, "Please check network conection", Toast.LENGTH_SHORT).show();
                }

            }
        });
        // Loads the thumbnail URL into this cell's image view using the options built in the
        // constructor.
        imageLoader.displayImage(templates.get(position).getThumbnailUrl(), holder.thumbnail, displayOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
            }
        });
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A downloaded template is selected directly; otherwise the same download path
                // runs, but here the list is updated before the listener is told.
                if (listener != null && holder.template.isDownloaded()) {
                    listener.onTemplateSelected(holder.template);
                } else {
                    if (NetworkChecker.isConnected(context)) {
                        holder.template.setStatus(TemplateStyles.DownloadStatus.QUEUED);
                        String url;
                        url = templates.get(position).getDownloadUrl();
                        holder.downloadButton.setVisibility(View.GONE);
                        new TemplateDownloader(holder.template, context, url, new TemplateCallback() {
                            @Override
                            public void onTemplateDownloaded(TemplateStyles template) {
                                templates.set(position, template);
                                notifyItemChanged(position);
                                if (listener != null) {
                                    listener.onTemplateSelected(template);
                                }
                            }
                        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        Toast.makeText(context, "Please check network conection", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count follows the shared list, so templates the activity appends are counted once it
        // notifies the adapter.
        return templates.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;

        public ImageView thumbnail;
        public ProgressBar progressBar;
        public ImageView downloadButton;
        public LinearLayout progressContainer;

        public TemplateStyles template;

        public ViewHolder(View view) {
            super(view);
            rootView = view;
            thumbnail = (ImageView) view.findViewById(R.id.imageView);
            progressBar = (ProgressBar) view.findViewById(R.id.downloadProgressBar);
            downloadButton = (ImageView) view.findViewById(R.id.imgStartDownloading);
            progressContainer = (LinearLayout) view.findViewById(R.id.downloadProgressBarContainer);
            // ViewHolder is an inner class, so it reads the adapter's context here to tint the bar
            // with the accent colour.
            progressBar.getProgressDrawable().setColorFilter(context.getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        }
    }
}
