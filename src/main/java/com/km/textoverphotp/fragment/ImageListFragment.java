/*
 * Downloads a JSON list of images from a URL given in the arguments, shows them in a two-column
 * grid and returns the chosen one to the hosting activity. onViewCreated sets up the grid and
 * starts LoadImagesTask. That task shows a fetching message, then fetches and parses the JSON off
 * the main thread through parseJson. Back on the main thread it either installs a WebImageAdapter
 * or shows a no-internet or no-results message. The most recently created fragment sits in a
 * static field, which onDestroy clears while also cancelling a running task.
 */
package com.km.textoverphotp.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.textoverphotp.R;
import com.km.textoverphotp.features.network.ServiceHandler;
import com.km.textoverphotp.features.webcategoryimages.NetworkChecker;
import com.km.textoverphotp.features.webcategoryimages.WebCategory;
import com.km.textoverphotp.features.webcategoryimages.WebImageItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment to browse image list
 */
public class ImageListFragment extends Fragment {

    private RecyclerView recyclerView;
    private TextView messageView;
    /**
     * Read from the "jsonUrl" argument; it is both the download address and, in bindItem, the test
     * for the image scale type.
     */
    private String jsonUrl;
    private LoadImagesTask loadTask;
    /**
     * Set only when a result with at least one image arrives.
     */
    private ArrayList<WebImageItem> webImages;
    /**
     * Refers to the fragment most recently made by newInstance; onDestroy of any instance resets
     * it to null.
     */
    private static ImageListFragment instance;

    public static ImageListFragment newInstance(Bundle args) {
        instance = new ImageListFragment();
        instance.setArguments(args);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments jsonUrl stays null.
        if (getArguments() != null) {
            jsonUrl = getArguments().getString("jsonUrl");
        }
        return inflater.inflate(R.layout.fragment_background_image, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_bg_images);
        messageView = (TextView) view.findViewById(R.id.tv_msg);
        RecyclerView.LayoutManager mLayoutManager =
                new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(mLayoutManager);
        // Loading starts only after the views are looked up, because onPreExecute touches
        // recyclerView and messageView.
        loadImages();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so no result is pushed
        // into a destroyed fragment's views.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
        instance = null;
        super.onDestroy();
    }

    public void loadImages() {
        // A new task is created on each call because an AsyncTask can run only once; the field
        // keeps the latest task so onDestroy can cancel it.
        loadTask = new LoadImagesTask();
        loadTask.execute();
    }

    /**
     * Returns null for null input. Otherwise it returns a WebCategory whose images list holds one
     * item for each array entry that parses.
     */
    public static WebCategory parseJson(String jsonStr) {
        ArrayList<WebImageItem> data = new ArrayList<WebImageItem>();
        WebCategory cat = null;
        Log.e("test", "jsonStr " + jsonStr);
        if (jsonStr != null) {
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                cat = new WebCategory();
                JSONArray categories = null;
                // "base" is required. If it is missing, getString throws to the outer catch, and
                // the partly built category comes back without baseUrl or images set here.
                cat.baseUrl = jsonObj.getString("base");
                Log.e("CategoryPhotosView", "url:" + cat.baseUrl);
                // The first key present among "people", "icons" and "images" names the array. If
                // none is present the loop runs zero times and images becomes an empty list.
                if (jsonObj.has("people")) {
                    categories = jsonObj.getJSONArray("people");
                } else if (jsonObj.has("icons")) {
                    categories = jsonObj.getJSONArray("icons");
                } else if (jsonObj.has("images")) {
                    categories = jsonObj.getJSONArray("images");
                }

                // looping through all image entries
                for (int i = 0; categories != null && i < categories.length(); i++) {
                    JSONObject c = null;
                    try {
                        // A malformed entry throws here or below and is caught for that entry
                        // alone, so only that entry is dropped and parsing continues.
                        c = categories.getJSONObject(i);
                        String path = null, thumbPath = null, quoteUrl = null, catName = "";
                        // The full image path comes from "picture", else "icon", else "image"; if
                        // none is present it stays null.
                        if (c.has("picture")) {
                            path = c.getString("picture");
                        } else if (c.has("icon")) {
                            path = c.getString("icon");
                        } else if (c.has("image")) {
                            path = c.getString("image");
                        }

                        // Example: the entry {"image":"a.jpg"} gives imagePath and thumbPath both
                        // "a.jpg", url null and name "".
                        if (c.has("thumbnail")) {
                            thumbPath = c.getString("thumbnail");
                        } else {
                            thumbPath = path;
                        }

                        if (c.has("url")) {
                            quoteUrl = c.getString("url");
                        }
                        if (c.has("name")) {
                            catName = c.getString("name");
                        }
                        Log.e("test", "quoteUrl " + quoteUrl);
                        Log.e("test", "thumbnail " + thumbPath);
                        WebImageItem previewObj = new WebImageItem();
                        previewObj.imagePath = path;
                        previewObj.thumbPath = thumbPath;
                        previewObj.url = quoteUrl;
                        previewObj.name = catName;
                        // optString with a null fallback leaves licence null when the key is
                        // absent, instead of throwing.
                        previewObj.licence = c.optString("licence", null);
                        data.add(previewObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                cat.images = data;
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e("ServiceHandler", "Couldn't get any data from the url");
        }
        return cat;
    }

    /**
     * onPreExecute and onPostExecute run on the main thread and doInBackground runs off it, so
     * only the first two touch views.
     */
    private class LoadImagesTask extends AsyncTask<Void, Void, WebCategory> {


        @Override
        protected void onPreExecute() {
            recyclerView.setVisibility(View.GONE);
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(getString(R.string.fetching_image));
            super.onPreExecute();
        }

        @Override
        protected WebCategory doInBackground(Void... params) {
            ServiceHandler sh = new ServiceHandler();
            WebCategory category = null;
            // Making a request to url and getting response
            if (NetworkChecker.isConnected(getContext()) && NetworkChecker.hasInternetAccess()) {
                try {
                    // Any exception from the request or from parsing is swallowed and leaves
                    // category null.
                    String jsonStr = sh.makeServiceCall(jsonUrl, 1);
                    if (jsonStr != null)
                        category = parseJson(jsonStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return category;
        }

        @Override
        protected void onPostExecute(WebCategory category) {
            showResult(category);
            super.onPostExecute(category);
        }

        protected void showResult(WebCategory category) {
            // A result is shown only when it has a base URL and at least one image. Every other
            // case, a null category included, falls to the message branch.
            if (category != null && category.baseUrl != null && category.images != null && category.images.size() > 0) {
                String baseUrl = category.baseUrl;
                webImages = category.images;

                WebImageAdapter webImageAdapter = new WebImageAdapter(baseUrl, webImages);
                recyclerView.setAdapter(webImageAdapter);
                recyclerView.setVisibility(View.VISIBLE);
                messageView.setVisibility(View.GONE);
            } else {
                // Picks the message from the platform's active-network state. When a network is
                // connected but nothing loaded, the no-results text is shown.
                if (!isNetworkAvailable()) {
                    messageView.setText(getContext().getString(R.string.lable_check_internet));
                } else {
                    messageView.setText(getString(R.string.no_backgrounds_found));
                }
                messageView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holds the name and image views of one grid cell; setOnClickListener makes both respond to
     * the same tap.
     */
    class WebImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView nameView;

        public WebImageViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.textview_name);
            imageView = (ImageView) view.findViewById(R.id.imageview_web_image);
        }

        public void setOnClickListener(View.OnClickListener listener) {
            nameView.setOnClickListener(listener);
            imageView.setOnClickListener(listener);
        }
    }

    /**
     * Adapter for images loaded from the web
     */
    private class WebImageAdapter extends RecyclerView.Adapter<WebImageViewHolder> {
        /**
         * The same list object as webImages; adapter positions index it directly.
         */
        private List<WebImageItem> items;
        private String baseUrl;

        @Override
        public void onBindViewHolder(WebImageViewHolder holder, int position) {
            bindItem(holder, position);
        }

        @Override
        public WebImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        public WebImageAdapter(String baseUrl, List<WebImageItem> items) {
            this.items = items;
            this.baseUrl = baseUrl;
        }

        public WebImageViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_web_image, parent, false);
            return new WebImageViewHolder(itemView);
        }

        public void bindItem(final WebImageViewHolder holder, final int position) {
            // A null or empty name hides the label, so the cell shows only the image.
            if (TextUtils.isEmpty(items.get(position).name)) {
                holder.nameView.setVisibility(View.GONE);
            } else {
                holder.nameView.setVisibility(View.VISIBLE);
            }
            holder.nameView.setText(items.get(position).name);
            // Center-crop is applied unless the list URL contains "Emoji" (case-sensitive).
            // jsonUrl is fixed for the fragment, so every cell gets the same scaling.
            if (jsonUrl != null && !jsonUrl.contains("Emoji")) {
                holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            // The thumbnail address is the base URL followed by thumbPath; for example "base/" and
            // "t1.jpg" give "base/t1.jpg". The image fades in once loading completes.
            ImageLoader.getInstance().displayImage(baseUrl + items.get(position).thumbPath, holder.imageView, null, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    Animation animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.fade_in);
                    holder.imageView.setAnimation(animation);
                    animation.start();
                }
            });
            holder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent data = new Intent();
                    // Hands the full image URL and its licence back to the hosting activity and
                    // finishes it.
                    data.putExtra("url", baseUrl + items.get(position).imagePath);
                    data.putExtra("licence", items.get(position).licence);
                    getActivity().setResult(Activity.RESULT_OK, data);
                    getActivity().finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            // items is never empty here, since showResult creates this adapter only when at least
            // one image exists.
            return items.size();
        }
    }

    public boolean isNetworkAvailable() {
        // Checks only that an active network reports itself connected, not that the internet is
        // reachable as doInBackground also requires.
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
