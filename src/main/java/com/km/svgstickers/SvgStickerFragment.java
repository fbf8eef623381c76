/*
 * Shows one sticker category as a two-column grid. A LoadStickersTask reads the sticker list off
 * the main thread, through JsonFileReader when isLocal is set or from jsonUrl over the network
 * otherwise. It parses the list into a WebCategory and passes it to showStickers on the main
 * thread, which installs a StickerAdapter or a status message. The adapter loads thumbnails
 * through ImageLoader when the base URL is a web address, and otherwise draws SVG files from the
 * directory the hosting activity extracts. Tapping a sticker sets RESULT_OK with a "url" extra on
 * the hosting activity and finishes it.
 */
package com.km.svgstickers;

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
import com.km.animatetextutil.jsonunit.JsonFileReader;
import com.km.animatetextutil.template.TemplateDownloader;
import com.km.textoverphotp.R;
import com.km.textoverphotp.features.network.ServiceHandler;
import com.km.textoverphotp.features.webcategoryimages.NetworkChecker;
import com.km.textoverphotp.features.webcategoryimages.WebCategory;
import com.km.textoverphotp.features.webcategoryimages.WebImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SvgStickerFragment extends Fragment {

    /**
     * Overwritten by every newInstance call, so it refers to the most recently created fragment,
     * not to any particular page.
     */
    private static SvgStickerFragment instance;
    private ArrayList<WebImageItem> stickers;
    private RecyclerView recyclerView;
    private TextView messageView;
    private LoadStickersTask loadTask;
    private String jsonUrl;
    private boolean isLocal;
    private String title;
    private File svgDir;

    public static SvgStickerFragment newInstance(Bundle bundle) {
        instance = new SvgStickerFragment();
        instance.setArguments(bundle);
        return instance;

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (getArguments() != null) {
            jsonUrl = getArguments().getString("jsonUrl");
            // isLocal falls back to true when the bundle lacks the key; with no bundle at all the
            // fields keep their defaults, which leaves isLocal false.
            isLocal = getArguments().getBoolean("isLocal", true);
            title = getArguments().getString("title");
        }
        View rootView = inflater.inflate(R.layout.fragment_svg_stickers, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_bg_images);
        messageView = (TextView) view.findViewById(R.id.tv_msg);

        // Uses the same archive address as SvgArtSelectionScreen, so it resolves the directory
        // that activity checked or filled before creating these pages.
        svgDir = TemplateDownloader.getExtractDir(getActivity(), "https://cdn3.example/textover/svgs.zip");
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Loading starts only after the grid and message views are bound, because the task's
        // onPreExecute touches both.
        startLoading();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        // A cancelled AsyncTask skips onPostExecute, so showStickers does not run against this
        // fragment after it is destroyed; passing true also interrupts the worker thread.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }

        super.onDestroy();
    }

    public void startLoading() {
        // Each call creates a fresh task, since an AsyncTask instance runs only once; execute()
        // queues it on AsyncTask's shared serial executor.
        loadTask = new LoadStickersTask();
        loadTask.execute();
    }

    /**
     * Expects an object with a "base" string and a "categories" array of {name, images} entries.
     * Only entries whose name equals category contribute, and each image string becomes both
     * imagePath and thumbPath. Example: categories [{name: Florals, images: [a, b]}] gives two
     * items, a and b, to the Florals page and none to Dividers.
     */
    private WebCategory parseLocalJson(String json, String category) {
        WebCategory webCategory = null;
        JSONArray jimages = new JSONArray();
        ArrayList<WebImageItem> images = new ArrayList<>();
        if (json != null) {
            try {
                JSONObject jObject = new JSONObject(json);
                webCategory = new WebCategory();

                // Without a "base" key, baseUrl keeps the value WebCategory gives it, and
                // showStickers rejects a result whose baseUrl is null.
                if (jObject.has("base")) {
                    webCategory.baseUrl = jObject.getString("base");
                }
                if (jObject.has("categories")) {
                    jimages = jObject.getJSONArray("categories");
                }
                for (int i = 0; i < jimages.length(); i++) {
                    try {
                        JSONObject jo = jimages.getJSONObject(i);
                        String name = null;
                        if (jo.has("name")) {
                            name = jo.getString("name");
                        }
                        if (jo.has("count")) {
                            jo.getInt("count");
                        }

                        // Every entry with a matching name is appended, so repeated category names
                        // merge into one list.
                        if (name != null && name.equals(category) && jo.has("images")) {
                            JSONArray mImages = jo.getJSONArray("images");
                            for (int j = 0; j < mImages.length(); j++) {
                                String mImageName = (String) mImages.get(j);
                                WebImageItem item = new WebImageItem();
                                item.imagePath = mImageName;
                                item.thumbPath = mImageName;
                                // A null name hides the tile's caption in bindStickerView.
                                item.url = null;
                                item.name = null;
                                images.add(item);
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed entry is skipped, and the loop goes on with the next one.
                        e.printStackTrace();
                    }
                }

                webCategory.images = images;
            } catch (JSONException e) {
                // An error at this level returns the WebCategory built so far, without assigning
                // the images list.
                e.printStackTrace();
            }

        } else {
            Log.e("ServiceHandler", "Couldn't get any data from the url");
        }

        return webCategory;
    }


    /**
     * Reads a required "base" string and takes the item array from the first key present among
     * "people", "icons" and "images". Each item's picture comes from the first of "picture",
     * "icon" or "image". The thumbnail defaults to the picture, url to null and name to an empty
     * string.
     */
    private WebCategory parseRemoteJson(String json) {
        WebCategory webCategory = null;
        JSONArray jimages = null;
        ArrayList<WebImageItem> images = new ArrayList<>();
        Log.e("test", "jsonStr " + json);

        if (json != null) {
            try {
                JSONObject jObject = new JSONObject(json);
                webCategory = new WebCategory();
                // getString throws when "base" is missing, which jumps to the outer catch and
                // returns a WebCategory whose images were never assigned.
                webCategory.baseUrl = jObject.getString("base");
                Log.e("CategoryPhotosView", "url:" + webCategory.baseUrl);
                if (jObject.has("people")) {
                    jimages = jObject.getJSONArray("people");
                } else if (jObject.has("icons")) {
                    jimages = jObject.getJSONArray("icons");
                } else if (jObject.has("images")) {
                    jimages = jObject.getJSONArray("images");
                }

                for (int i = 0; i < jimages.length(); i++) {
                    try {
                        JSONObject jo = jimages.getJSONObject(i);
                        String picture = null;
                        if (jo.has("picture")) {
                            picture = jo.getString("picture");
                        } else if (jo.has("icon")) {
                            picture = jo.getString("icon");
                        } else if (jo.has("image")) {
                            picture = jo.getString("image");
                        }

                        // Example: {"image": "x.png"} with no "thumbnail" gives both imagePath and
                        // thumbPath the value x.png.
                        String thumbnail = picture;
                        if (jo.has("thumbnail")) {
                            thumbnail = jo.getString("thumbnail");
                        }
                        String quoteUrl = null;
                        if (jo.has("url")) {
                            quoteUrl = jo.getString("url");
                        }
                        String imageName = "";
                        if (jo.has("name")) {
                            imageName = jo.getString("name");
                        }

                        Log.e("test", "quoteUrl " + quoteUrl);
                        Log.e("test", "thumbnail " + thumbnail);

                        WebImageItem item = new WebImageItem();
                        item.imagePath = picture;
                        item.thumbPath = thumbnail;
                        item.url = quoteUrl;
                        item.name = imageName;
                        images.add(item);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                webCategory.images = images;
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            Log.e("ServiceHandler", "Couldn't get any data from the url");
        }

        return webCategory;
    }

    /**
     * Checks only whether the active network is connected; showStickers uses it to choose between
     * the no-internet and nothing-found messages.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    class StickerViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        SvgCustomImageView imageView;

        public StickerViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.textview_name);
            imageView = (SvgCustomImageView) itemView.findViewById(R.id.imageview_web_image);
        }

        /**
         * Caption and image share the listener, so a tap on either one selects the sticker.
         */
        public void setClickListener(View.OnClickListener clickListener) {
            titleView.setOnClickListener(clickListener);
            imageView.setOnClickListener(clickListener);
        }
    }

    /**
     * baseUrl decides how every tile loads: a value containing "http" means remote thumbnails, and
     * anything else means SVG files under svgDir.
     */
    private class StickerAdapter extends RecyclerView.Adapter {
        private List<WebImageItem> items;
        private String baseUrl;

        public StickerAdapter(String baseUrl, List<WebImageItem> items) {
            this.items = items;
            this.baseUrl = baseUrl;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createStickerView(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindStickerView((StickerViewHolder) holder, position);

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public StickerViewHolder createStickerView(ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_svg_image, viewGroup, false);
            return new StickerViewHolder(itemView);
        }

        public void bindStickerView(final StickerViewHolder holder, final int position) {

            if (TextUtils.isEmpty(items.get(position).name)) {
                holder.titleView.setVisibility(View.GONE);
            } else {
                holder.titleView.setVisibility(View.VISIBLE);
            }
            holder.titleView.setText(items.get(position).name);
            // Tiles crop to fill unless the list's JSON name contains "Emoji".
            if (jsonUrl != null && !jsonUrl.contains("Emoji")) {
                holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            if (baseUrl.contains("http")) {
                // The thumbnail address is baseUrl followed by thumbPath; the fade-in starts only
                // after ImageLoader reports the image loaded.
                ImageLoader.getInstance().displayImage(baseUrl + items.get(position).thumbPath, holder.imageView, null, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        Animation animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.fade_in);
                        holder.imageView.setAnimation(animation);
                        animation.start();
                    }
                });
            } else {
                holder.imageView.setId(position);
                holder.imageView.setTag("" + items.get(position).thumbPath);
                // Icons are drawn at 80% of the color_plate_width dimension, so 100px gives an
                // 80x80 box; resize must come after setSvgResName, since it re-parses the document
                // just loaded.
                float iconWidth = SvgStickerFragment.this.getResources().getDimension(R.dimen.color_plate_width) * 0.80f;
                // SvgCustomImageView appends .svg to this path, so the file loaded is
                // svgDir/thumbPath.svg.
                holder.imageView.setSvgResName(svgDir + File.separator + items.get(position).thumbPath);
                holder.imageView.resize(iconWidth, iconWidth);
                Animation animation = AnimationUtils.loadAnimation(holder.imageView.getContext(), R.anim.fade_in);
                holder.imageView.setAnimation(animation);
                animation.start();
            }

            // position is captured at bind time, and the listener is replaced on each rebind, so a
            // recycled holder reports its current item.
            holder.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent resultIntent = new Intent();
                    // Local items return the bare imagePath, and remote ones prefix baseUrl; the
                    // result is set on the activity directly, not through its
                    // OnPairSelectedListener method.
                    if (isLocal) {
                        resultIntent.putExtra("url", items.get(position).imagePath);
                    } else {
                        resultIntent.putExtra("url", baseUrl + items.get(position).imagePath);
                    }
                    SvgStickerFragment.this.getActivity().setResult(Activity.RESULT_OK, resultIntent);
                    SvgStickerFragment.this.getActivity().finish();
                }
            });
        }

    }

    private class LoadStickersTask extends AsyncTask<Void, Void, WebCategory> {
        @Override
        protected WebCategory doInBackground(Void... params) {
            return fetchStickers(params);
        }

        @Override
        protected void onPostExecute(WebCategory result) {
            showStickers(result);
        }

        @Override
        protected void onPreExecute() {
            // The grid stays hidden behind a "fetching" message until showStickers decides what to
            // show.
            recyclerView.setVisibility(View.GONE);
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(getString(R.string.fetching_image));
            super.onPreExecute();
        }

        protected WebCategory fetchStickers(Void... params) {
            WebCategory result = null;
            // Remote mode needs both a connected network and confirmed internet access; if either
            // is missing, or the download or parse throws, the result stays null.
            if (!isLocal) {
                ServiceHandler jsonDownloader = new ServiceHandler();
                if (NetworkChecker.isConnected(getContext()) && NetworkChecker.hasInternetAccess()) {
                    try {
                        String jsonStr = jsonDownloader.makeServiceCall(jsonUrl, 1);
                        if (jsonStr != null) {
                            result = parseRemoteJson(jsonStr);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // jsonUrl is a file name here; it is read through JsonFileReader and filtered by
                // this page's title as the category.
                String jsonStr = JsonFileReader.loadJson(getContext(), jsonUrl);
                if (jsonStr != null) {
                    result = parseLocalJson(jsonStr, title);
                }
            }
            return result;
        }

        protected void showStickers(WebCategory result) {
            // A result counts only with a non-null baseUrl and at least one image; an empty
            // category falls to the message branch.
            if (result != null && result.baseUrl != null && result.images != null && result.images.size() > 0) {
                String baseUrl = result.baseUrl;
                stickers = result.images;
                StickerAdapter adapter = new StickerAdapter(baseUrl, stickers);
                recyclerView.setAdapter(adapter);
                recyclerView.setVisibility(View.VISIBLE);
                messageView.setVisibility(View.GONE);
            } else {
                // The no-internet message is chosen by network state alone, in local mode too.
                if (!isNetworkAvailable()) {
                    messageView.setText(getContext().getString(R.string.lable_check_internet));
                } else {
                    messageView.setText(getString(R.string.no_backgrounds_found));
                }
                messageView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
            super.onPostExecute(result);
        }
    }

}
