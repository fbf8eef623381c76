/*
 * Lets the user pick one image from one of three sources and returns its file path. AlbumLoader
 * fills the gallery page and calls onImageSelected when a photo is tapped. The camera tab writes a
 * photo into a fresh DCIM file and reports it from onActivityResult. The search tab runs
 * SearchTask and then SaveTask, which copies a web image into the cache directory. Every source
 * ends in onImageSelected, which sets the result and finishes. capturedImagePath is the state that
 * openCamera and onActivityResult share.
 */
package com.km.gallerywithstickerlibrary.gallery;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.km.textoverphotp.R;
import com.km.textoverphotp.features.gallery.AlbumLoader;
import com.km.textoverphotp.features.gallery.OnImageSelectedListener;
import com.km.textoverphotp.features.network.ServiceHandler;
import com.km.textoverphotp.features.webcategoryimages.NetworkChecker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.IoUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Single-image picker: the device gallery, the camera and a web image search, the last two only
 * when the caller's flags allow them. Returns RESULT_OK with "path" (a file) and, for a web
 * image, "licence".
 */
public class GalleryTabActivity extends AppCompatActivity implements View.OnClickListener, OnImageSelectedListener {

    /**
     * Tells the camera's result apart from other results in onActivityResult.
     */
    private static final int REQUEST_CAMERA = 1;
    /**
     * The index of web images with their licences, which the server cuts to the entries that
     * hold the query.
     */
    private static final String SEARCH_URL = "https://cdn3.appmaker.example/WebImages/index.json?q=";
    private View galleryLayout;
    private View searchLayout;
    private TextView galleryTab;
    private TextView searchTab;
    /**
     * Holds the caller's drawable id or the library default; passing 0 to setBackgroundResource
     * clears a tab's background.
     */
    private int selectedTabBackground;
    /**
     * openCamera sets this before the camera starts, and onActivityResult reads it when the camera
     * returns.
     */
    private String capturedImagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_tab);
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.textview_title)).setText(intent.getStringExtra(GalleryConstants.KEY_TITLE));
        // Defaults apply when the caller leaves out an extra; absent booleans keep the camera and
        // search tabs visible.
        findViewById(R.id.layout_tabs).setBackgroundResource(intent.getIntExtra(GalleryConstants.KEY_UPPER_TAB_BACKGROUND,
                R.drawable.text_art_lib_upper_tab));
        selectedTabBackground = intent.getIntExtra(GalleryConstants.KEY_SUB_TAB_SELECTED_BACKGROUND,
                R.drawable.text_art_lib_sub_tab_selected_background);
        galleryLayout = findViewById(R.id.layoutGalleryPhoto);
        searchLayout = findViewById(R.id.layout_search);
        galleryTab = (TextView) findViewById(R.id.tab_gallery);
        searchTab = (TextView) findViewById(R.id.tab_search);
        View cameraTab = findViewById(R.id.tab_camera);
        cameraTab.setVisibility(intent.getBooleanExtra(GalleryConstants.KEY_SHOW_CAMERA, true) ? View.VISIBLE : View.GONE);
        searchTab.setVisibility(intent.getBooleanExtra(GalleryConstants.KEY_SHOW_SEARCH, true) ? View.VISIBLE : View.GONE);
        galleryTab.setOnClickListener(this);
        cameraTab.setOnClickListener(this);
        searchTab.setOnClickListener(this);
        findViewById(R.id.imageview_back).setOnClickListener(this);
        findViewById(R.id.button_search).setOnClickListener(this);
        // AlbumLoader builds the album pages into galleryLayout and calls back onImageSelected.
        // With no albums a toast is shown, but the activity stays open for the camera or search.
        if (new AlbumLoader(this, (LinearLayout) galleryLayout, this).getAlbumCount() == 0) {
            Toast.makeText(this, R.string.msg_no_album_found, Toast.LENGTH_LONG).show();
        }
        // The gallery is the first page shown, whichever tabs are visible.
        selectTab(galleryTab);
    }

    @Override
    public void onClick(View view) {
        // The camera is an action rather than a page, so tapping it leaves the selected tab
        // unchanged.
        switch (view.getId()) {
            case R.id.tab_gallery:
            case R.id.tab_search:
                selectTab((TextView) view);
                break;
            case R.id.tab_camera:
                openCamera();
                break;
            case R.id.button_search:
                // Each tap starts a new task, and an empty query is still sent.
                new SearchTask().execute(((EditText) findViewById(R.id.edittext_search)).getText().toString().trim());
                break;
            case R.id.imageview_back:
                finish();
                break;
        }
    }

    /**
     * Shows the page of the tab, which takes the selected background.
     */
    private void selectTab(TextView tab) {
        // Only the tab passed in gets the selected background and shows its page; any other view
        // hides both pages.
        galleryTab.setBackgroundResource(tab == galleryTab ? selectedTabBackground : 0);
        searchTab.setBackgroundResource(tab == searchTab ? selectedTabBackground : 0);
        galleryLayout.setVisibility(tab == galleryTab ? View.VISIBLE : View.GONE);
        searchLayout.setVisibility(tab == searchTab ? View.VISIBLE : View.GONE);
    }

    /**
     * The camera app writes the photo into a new DCIM file, shared through the FileProvider.
     */
    private void openCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With no camera app on the device, nothing happens and no message is shown.
        if (takePictureIntent.resolveActivity(getPackageManager()) == null) {
            return;
        }
        try {
            File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            // The result of mkdirs is ignored; if the folder is missing, createTempFile throws and
            // the camera is not opened.
            storageDir.mkdirs();
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
            // createTempFile inserts a unique number between prefix and suffix, so two photos
            // taken in the same second get different names.
            File photoFile = File.createTempFile("Photo_" + timeStamp + "_", ".jpg", storageDir);
            capturedImagePath = photoFile.getAbsolutePath();
            // The authority must match a configured FileProvider authority, or getUriForFile
            // throws.
            Uri photoUri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", photoFile);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            // Grants the camera app read and write access to the content URI it writes into.
            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(takePictureIntent, REQUEST_CAMERA);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The photo is already in the file, so data is not read.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            onImageSelected(capturedImagePath, null);
        } else if (requestCode == REQUEST_CAMERA) {
            // The file made for a photo that was not taken stays empty.
            new File(capturedImagePath).delete();
        }
    }

    /**
     * Fetches the index entries that match the query and shows their thumbnails; a tapped one is
     * saved to a file and picked with its licence.
     */
    private class SearchTask extends AsyncTask<String, Void, JSONObject> {

        /**
         * These views are looked up when the task is built, which happens on the main thread
         * inside onClick.
         */
        private final TextView messageView = (TextView) findViewById(R.id.textview_msg);
        private final GridView resultGrid = (GridView) findViewById(R.id.gridview_search);

        @Override
        protected void onPreExecute() {
            messageView.setText(R.string.msg_searching);
            // Clears the previous results before the new search runs.
            resultGrid.setAdapter(null);
        }

        @Override
        protected JSONObject doInBackground(String... query) {
            try {
                // Offline, the task returns null, and onPostExecute reports that as a failed
                // search.
                if (NetworkChecker.isConnected(GalleryTabActivity.this)) {
                    // The query is URL-encoded as UTF-8, so "red car" becomes red+car. Any
                    // exception, including a reply that is not valid JSON, ends in null.
                    return new JSONObject(new ServiceHandler().makeServiceCall(SEARCH_URL + URLEncoder.encode(query[0], "UTF-8"), 1));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // Reads an object with "images", an array of objects with "thumbnail", "image" and an
            // optional "licence", plus "base", which is prefixed to both paths.
            final JSONArray images = result == null ? null : result.optJSONArray("images");
            if (images == null) {
                messageView.setText(R.string.msg_search_failed);
                return;
            }
            // Passing null clears the message when there are results.
            messageView.setText(images.length() == 0 ? getString(R.string.msg_no_image_found) : null);
            final String base = result.optString("base");
            final ArrayList<JSONObject> items = new ArrayList<JSONObject>();
            for (int i = 0; i < images.length(); i++) {
                // The items are copied into one list so the adapter and the click handler address
                // the same entries by position.
                items.add(images.optJSONObject(i));
            }
            resultGrid.setAdapter(new ArrayAdapter<JSONObject>(GalleryTabActivity.this, R.layout.item_gallery_photo, items) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Rows are reused, and displayImage replaces whatever image a recycled row was
                    // showing.
                    if (convertView == null) {
                        convertView = getLayoutInflater().inflate(R.layout.item_gallery_photo, parent, false);
                    }
                    ImageView photoView = (ImageView) convertView.findViewById(R.id.imageview_photo);
                    // The thumbnail address is base followed by the entry's path, for example base
                    // "imgs/" and thumbnail "t1.jpg" give "imgs/t1.jpg".
                    ImageLoader.getInstance().displayImage(base + getItem(position).optString("thumbnail"), photoView);
                    return convertView;
                }
            });
            resultGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The null default leaves licence null for an entry without one; the full
                    // image address is base plus "image".
                    new SaveTask(items.get(position).optString("licence", null))
                            .execute(base + items.get(position).optString("image"));
                }
            });
        }
    }

    private class SaveTask extends AsyncTask<String, Void, String> {

        private final String licence;

        SaveTask(String licence) {
            this.licence = licence;
        }

        @Override
        protected String doInBackground(String... url) {
            // The file is named after the URL's last path segment, so a later image with the same
            // name overwrites the cached file.
            File file = new File(getCacheDir(), "web_" + Uri.parse(url[0]).getLastPathSegment());
            try {
                InputStream in = new URL(url[0]).openStream();
                OutputStream out = new FileOutputStream(file);
                // A blocking network read, which is why it runs in doInBackground and off the main
                // thread.
                IoUtils.copyStream(in, out, null);
                out.close();
                in.close();
                return file.getAbsolutePath();
            } catch (IOException e) {
                e.printStackTrace();
                // null makes onPostExecute show the failure toast instead of returning a path.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String path) {
            if (path == null) {
                Toast.makeText(GalleryTabActivity.this, R.string.msg_search_failed, Toast.LENGTH_SHORT).show();
            } else {
                onImageSelected(path, licence);
            }
        }
    }

    @Override
    public void onImageSelected(String path, String licence) {
        Intent result = new Intent();
        result.putExtra("path", path);
        result.putExtra("licence", licence);
        setResult(RESULT_OK, result);
        finish();
    }
}
