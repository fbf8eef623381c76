/*
 * Loading runs in two stages. load starts a background task that downloads and parses the list,
 * and the result comes back on the UI thread to show. show either explains why nothing came or
 * fills the grid with an adapter over the images. The shown list is kept in a field so that a
 * later tap on a cell can turn its position back into an item.
 */
package com.km.textoverphotp.features.webcategoryimages;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.textoverphotp.R;
import com.km.textoverphotp.features.gallery.OnImageSelectedListener;
import com.km.textoverphotp.features.network.ServiceHandler;
import com.km.textoverphotp.fragment.ImageListFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Fetches a list of web images (a category feed of the server, or any list in the same format),
 * shows their thumbnails in the grid of the given layout, and hands a tapped image's URL and
 * licence to the listener.
 */
public class WebImageLoader implements AdapterView.OnItemClickListener {

    private static final String CATEGORY_URL = "https://cdn3.appmaker.example/WebCategories/";
    private final Activity activity;
    private final OnImageSelectedListener listener;
    private final GridView grid;
    private final TextView messageView;
    /**
     * Set only when a non-empty list is shown; onItemClick reads it, and positions match because
     * the grid's adapter is built from this same list.
     */
    private WebCategory category;

    public WebImageLoader(Activity activity, RelativeLayout remoteLayout, OnImageSelectedListener listener) {
        this.activity = activity;
        this.listener = listener;
        grid = (GridView) remoteLayout.findViewById(R.id.gridview_web_images);
        messageView = (TextView) remoteLayout.findViewById(R.id.textview_msg);
        grid.setOnItemClickListener(this);
    }

    /**
     * The name becomes the file name under CATEGORY_URL: "nature" fetches "nature.json".
     */
    public void loadCategory(String category) {
        load(CATEGORY_URL + category + ".json");
    }

    public void load(final String url) {
        messageView.setText(R.string.fetching_image);
        // The network call and the parsing run on a background thread; onPostExecute then runs on
        // the UI thread, where the views may be touched.
        new AsyncTask<Void, Void, WebCategory>() {
            @Override
            protected WebCategory doInBackground(Void... params) {
                try {
                    return ImageListFragment.parseJson(new ServiceHandler().makeServiceCall(url, 1));
                } catch (Exception e) {
                    // A failed download or parse becomes null, which show treats like an empty
                    // list.
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(WebCategory result) {
                show(result);
            }
        }.execute();
    }

    private void show(final WebCategory result) {
        if (result == null || result.images == null || result.images.isEmpty()) {
            // An empty result is explained by connectivity: with a network up the list simply had
            // nothing to show, otherwise the user is told to check the connection.
            messageView.setText(NetworkChecker.isConnected(activity) ? R.string.no_backgrounds_found : R.string.lable_check_internet);
            messageView.setVisibility(View.VISIBLE);
            grid.setVisibility(View.GONE);
            return;
        }
        category = result;
        messageView.setVisibility(View.GONE);
        grid.setVisibility(View.VISIBLE);
        // The adapter wraps result.images itself, so grid position i is images index i.
        grid.setAdapter(new ArrayAdapter<WebImageItem>(activity, R.layout.item_web_image, result.images) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows are reused as they are; only new rows are inflated.
                if (convertView == null) {
                    convertView = activity.getLayoutInflater().inflate(R.layout.item_web_image, parent, false);
                }
                ((TextView) convertView.findViewById(R.id.textview_name)).setText(getItem(position).name);
                // The thumbnail URL is the list's base URL plus the item's thumbPath; the image
                // loader fetches it off the UI thread.
                ImageLoader.getInstance().displayImage(result.baseUrl + getItem(position).thumbPath,
                        (ImageView) convertView.findViewById(R.id.imageview_web_image));
                return convertView;
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the same list the adapter wraps; the full image path, not the
        // thumbnail, goes to the listener.
        WebImageItem item = category.images.get(position);
        listener.onImageSelected(category.baseUrl + item.imagePath, item.licence);
    }
}
