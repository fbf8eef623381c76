/*
 * Lets the user choose the picture to write text on and hands it to EasyTextOverPhotoActivity. A
 * two-column grid lists the fixed Emoji and Famous categories plus popular ones parsed from a
 * bundled JSON file; tapping one, or the search button, opens SearchBackgroundScreen. A
 * four-column grid, rebuilt by a background task on every resume, shows recent image paths, with
 * its first two positions acting as camera and gallery entries. Results come back through
 * onActivityResult by request code: 200 for the gallery, 300 for the background search and 400 for
 * the camera. Gallery picks are prepended to a recent-path string kept in AppPrefs, which
 * getRecentImages splits back into a list.
 */
package com.km.textoverphotp;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ads.core.AdHelper;
import com.km.animatetextutil.jsonunit.JsonFileReader;
import com.km.gallerywithstickerlibrary.gallery.GalleryConstants;
import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;
import com.km.textoverphotp.adapter.RecentAdapter;
import com.km.textoverphotp.model.BackgroundCategory;
import com.km.textoverphotp.utility.AppPrefs;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageSelectionActivity extends AppCompatActivity {
    /**
     * Set by createImageFile before the camera starts and read under request 400; it names the
     * file the camera is asked to write into.
     */
    private String capturedImagePath;
    private RecyclerView recentRecyclerView;
    /**
     * Holds only the latest recent-images task; each resume replaces it, and onDestroy cancels it
     * only while it is still running.
     */
    private AsyncTask<Void, Void, Void> recentLoadTask;
    /**
     * Name handed to JsonFileReader for the popular categories; parseCategories expects an object
     * with an optional base string and a categories array.
     */
    private final String popularJsonName = "popular.json";

    static {
        // Lets AppCompat inflate vector drawables that are referenced from resources on older
        // platform versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_selection);
        setupViews();
        if (AdHelper.shouldShowAd(getApplication())) {
            AdHelper.showAd();
        }
    }

    @Override
    public void onBackPressed() {
        if (AdHelper.shouldShowAd(getApplication())) {
            AdHelper.showAd();
        }

        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate lets a path added from the gallery, or a change
        // in the media store, show up when the user comes back to this screen.
        loadRecentImages();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            if (AdHelper.shouldShowAd(getApplication())) {
                AdHelper.showAd();
            }

            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.actionbar);
        // The toolbar must be installed as the action bar before the getSupportActionBar calls
        // below, which depend on it.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        getSupportActionBar().setTitle(getString(R.string.text_on_photos));

        RecyclerView popularBgRecyclerView = (RecyclerView) findViewById(
                R.id.recycler_view_popular_backgrounds);
        // Two columns for category thumbnails; the recent grid below uses four.
        GridLayoutManager lm = new GridLayoutManager(this, 2);
        popularBgRecyclerView.setLayoutManager(lm);


        // Emoji and Famous are always added first, then any popular categories, so this list has
        // at least two entries.
        ArrayList<BackgroundCategory> categories = buildBackgroundCategories();
        if (categories != null && categories.size() > 0) {
            ThumbnailAdapter categoryThumbnailAdapter = new ThumbnailAdapter(categories);
            popularBgRecyclerView.setAdapter(categoryThumbnailAdapter);
        }

        recentRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_recent);
        // The grid's own size does not change with its contents, so RecyclerView can skip a full
        // layout pass when items change.
        recentRecyclerView.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        recentRecyclerView.setLayoutManager(layoutManager);

        final EditText searchEditText = (EditText)findViewById(R.id.edittext_search);
        ImageView searchImageView = (ImageView)findViewById(R.id.imageview_search);
        searchImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Search uses a category built on the spot. Tag "Search" makes
                // SearchBackgroundScreen show only its search tab.
                BackgroundCategory category = new BackgroundCategory();
                category.setTitle("Search");
                category.setTag("Search");
                category.setThumbResId(R.drawable.ic_search_button);
                // The typed text, which may be empty, is passed on as search_text.
                openSearchScreen(category, searchEditText.getText().toString());
            }
        });
    }

    private void loadRecentImages() {

        startRecentImageTask();
    }

    private void startRecentImageTask() {
        // The task fills paths off the main thread and builds the adapter back on it; paths is
        // created in onPreExecute, which runs on the main thread before doInBackground starts.
        recentLoadTask = new AsyncTask<Void, Void, Void>() {
            ArrayList<String> paths;

            @Override
            protected void onPreExecute() {
                paths = new ArrayList<>();
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                loadRecentPaths();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                buildRecentAdapter(result);
            }

            protected void loadRecentPaths(Void... voids) {
                List<String> recentList = getRecentImages();
                // The saved list is used only when it has at least ten entries; with fewer, or
                // none, the ten newest existing images from the media store are taken instead.
                // Example: three saved paths are ignored and the query result is used.
                if (recentList != null && recentList.size() >= 10) {
                    paths.addAll(recentList);
                } else {
                    // Fall back to the newest images of the media store
                    Cursor cursor;
                    String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.Images.Media._ID};
                    // Rows are sorted by date_added descending, so the first ones are the newest
                    // images; column 0 is DATA, the file path.
                    cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, "date_added DESC");
                    if (cursor != null) {
                        // On an empty cursor getCount is zero, so the loop below never reads a
                        // row.
                        cursor.moveToFirst();

                        for (int count = 0; count < cursor.getCount(); count++) {

                            String path = cursor.getString(0);
                            // Rows whose file no longer exists are skipped but still use up a loop
                            // pass, and the loop visits at most getCount rows.
                            if (new File(path).exists()) {
                                paths.add(path);
                            }

                            // Collection stops at ten paths; fewer come back when the store holds
                            // fewer existing files.
                            if (paths.size() >= 10) {
                                break;
                            } else {
                                cursor.moveToNext();
                            }
                        }
                        cursor.close();
                    }

                }
            }

            protected void buildRecentAdapter(Void result) {
                // Runs on the main thread after doInBackground; RecentAdapter receives the
                // collected list, which may be empty.
                RecentAdapter adapter = new RecentAdapter(ImageSelectionActivity.this, paths);
                recentRecyclerView.setAdapter(adapter);
                adapter.setOnItemClickListener(new RecentAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int pos, String path) {
                        // Positions 0 and 1 start the camera and the gallery regardless of their
                        // path; any other position opens the editor when it has a path.
                        if(pos == 0){
                            openCamera();
                        } else if (pos == 1) {
                            openGalleryPicker();
                        } else if (path != null){
                            openStickerScreen(path);
                            // Only this branch finishes the screen; the camera and gallery
                            // branches keep it open so it can receive their results.
                            ImageSelectionActivity.this.finish();
                        }
                    }
                });
            }

        };
        // The thread pool lets this run alongside other AsyncTasks instead of queuing behind them
        // on the serial executor.
        recentLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Builds the list for the two-column grid: Emoji and Famous come first, with drawable
     * thumbnails and no base, then the popular categories, each tagged Popular.
     */
    private ArrayList<BackgroundCategory> buildBackgroundCategories() {
        ArrayList<BackgroundCategory> categories = new ArrayList<>();
        BackgroundCategory emojiCategory = new BackgroundCategory();
        emojiCategory.setTitle("Emoji");
        emojiCategory.setTag("Emoji");
        emojiCategory.setThumbResId(R.drawable.thumb_emoji);
        categories.add(emojiCategory);

        BackgroundCategory famousCategory = new BackgroundCategory();
        famousCategory.setTitle("Famous");
        famousCategory.setTag("Famous");
        famousCategory.setThumbResId(R.drawable.thumb_famous);
        categories.add(famousCategory);

        // If parsing fails, parseCategories returns null and only the two fixed categories remain.
        String json = JsonFileReader.loadJson(ImageSelectionActivity.this,
                popularJsonName);
        List<BackgroundCategory> popularCategories = parseCategories(json);

        if (popularCategories != null && popularCategories.size() > 0) {
            categories.addAll(popularCategories);
        }

        return categories;
    }

    /**
     * Holds one category cell; both views get the same listener, so a tap on the name or on the
     * thumbnail acts the same way.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView nameTextView;
        ImageView thumbnailImageView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            nameTextView = (TextView) itemView.findViewById(R.id.textview_name);
            thumbnailImageView = (ImageView) itemView.findViewById(R.id.imageview_web_image);
        }

        public void setItemClickListener(View.OnClickListener clickListener) {
            nameTextView.setOnClickListener(clickListener);
            thumbnailImageView.setOnClickListener(clickListener);
        }
    }

    /**
     * Binds BackgroundCategory items to item_web_image cells and opens SearchBackgroundScreen for
     * the tapped category.
     */
    private class ThumbnailAdapter extends RecyclerView.Adapter {
        private List<BackgroundCategory> items;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ItemViewHolder) holder, position);
        }

        public ThumbnailAdapter(List<BackgroundCategory> items) {
            this.items = items;
        }

        public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.item_web_image, parent, false);
            return new ItemViewHolder(v);
        }

        public void bindItem(final ItemViewHolder holder, int position) {
            holder.nameTextView.setText(items.get(position).getTitle());
            holder.thumbnailImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The category is stored as each view's tag so the single click listener can read it
            // from whichever view was tapped.
            holder.nameTextView.setTag(items.get(position));
            holder.thumbnailImageView.setTag(items.get(position));

            // Categories without a base url show a bundled drawable
            if (TextUtils.isEmpty(items.get(position).getBase())) {
                ImageLoader.getInstance().displayImage("drawable://" + items.get(position).getThumbResId(),
                        holder.thumbnailImageView, null, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                // The fade-in starts only once the image has loaded, so cells do
                                // not animate while still empty.
                                Animation anim = AnimationUtils.loadAnimation(
                                        view.getContext(), R.anim.fade_in);
                                holder.thumbnailImageView.setAnimation(anim);
                                anim.start();
                            }
                        });
            } else {
                // Remote thumbnails join base and thumbnail name; with base B/ and thumbnail t.jpg
                // the URL is B/t.jpg.
                ImageLoader.getInstance().displayImage(items.get(position).getBase() +
                                items.get(position).getThumbName(),
                        holder.thumbnailImageView, null, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                Animation anim =
                                        AnimationUtils.loadAnimation(view.getContext(), R.anim.fade_in);
                                holder.thumbnailImageView.setAnimation(anim);
                                anim.start();

                            }
                        });
            }

            holder.setItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No search text is passed; the tapped category's tag alone chooses the tab.
                    openSearchScreen((BackgroundCategory) v.getTag(), null);

                }
            });


        }

        @Override
        public int getItemCount() {
            return items.size();
        }


    }


    /**
     * Opens the library gallery for a single image with camera and stickers turned off; the result
     * arrives under request 200, with the file path in the path extra.
     */
    private void openGalleryPicker(){
        Intent pickIntent = new Intent(ImageSelectionActivity.this, GalleryTabActivity.class);
        pickIntent.putExtra(GalleryConstants.KEY_TITLE, getString(R.string.select_image));
        pickIntent.putExtra(GalleryConstants.KEY_SHOW_CAMERA, false);
        pickIntent.putExtra(GalleryConstants.KEY_SHOW_STICKERS, false);
        pickIntent.putExtra(GalleryConstants.KEY_SUB_TAB_SELECTED_BACKGROUND, R.drawable.text_art_lib_sub_tab_selected_background);
        pickIntent.putExtra(GalleryConstants.KEY_UPPER_TAB_BACKGROUND, R.drawable.text_art_lib_upper_tab);

        pickIntent.putExtra(GalleryConstants.KEY_MULTI_SELECT, false);


        startActivityForResult(pickIntent, 200);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK is handled; a cancelled gallery, search or camera leaves this screen as
        // it is.
        if (resultCode == RESULT_OK) {

            try {
                // Request 200 is the gallery: the picked path is saved to the recent list before
                // the editor opens, so the next resume can show it.
                if (requestCode == 200) {
                    if (data != null) {

                        String imagepath = data.getStringExtra("path");
                        addToRecentList(imagepath);
                        openStickerScreen(imagepath);
                    } else {
                        setResult(RESULT_CANCELED);
                    }
                } else if (requestCode == 300) {
                    // Request 300 is SearchBackgroundScreen returning the chosen background.
                    if (data != null) {
                        applyPickedBackground(data);
                    } else {
                        setResult(RESULT_CANCELED);
                    }
                } else if(requestCode == 400){
                    // Request 400 is the camera: the image is read from the stored path of the
                    // file createImageFile made, not from data.
                    if(!TextUtils.isEmpty(capturedImagePath)){
                        openStickerScreen(capturedImagePath);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Starts the editor on an image path. Unlike applyPickedBackground, it sets iscut and
     * iscollage to false and uses the app name as the title.
     */
    private void openStickerScreen(String url) {
        Intent stickerIntent = new Intent();
        stickerIntent.setClass(this, EasyTextOverPhotoActivity.class);
        stickerIntent.putExtra("url", url);
        stickerIntent.putExtra("iscut", false);
        stickerIntent.putExtra("iscollage", false);

        stickerIntent.putExtra("title",getString(R.string.app_name));
        startActivity(stickerIntent);
    }

    /**
     * Starts SearchBackgroundScreen under request 300. tab_name comes from the category tag and
     * narrows that screen to one tab; jsonUrl joins base and content JSON name, so base B/ and
     * c.json give B/c.json.
     */
    private void openSearchScreen(BackgroundCategory category, String searchText) {

        Intent searchIntent = new Intent(ImageSelectionActivity.this,
                SearchBackgroundScreen.class);
        searchIntent.putExtra("tab_name",category.getTag());
        searchIntent.putExtra("search_text",searchText);
        searchIntent.putExtra("jsonUrl", category.getBase() + category.getJsonName());
        startActivityForResult(searchIntent, 300);

    }

    /**
     * Forwards the search screen's result to the editor with a text-on-background title. A missing
     * licence stays null, quoteUrl becomes null and the two quote flags default to false.
     */
    private void applyPickedBackground(Intent data) {
        if (data != null) {
            String backgroundUrl = data.getStringExtra("url");
            Log.e("rkt", "background url:" + backgroundUrl);
            String lic = null;
            if (data.getStringExtra("licence") != null) {
                lic = data.getStringExtra("licence");
            }
            Intent intent = new Intent(ImageSelectionActivity.this, EasyTextOverPhotoActivity.class);
            intent.putExtra("url",backgroundUrl);
            intent.putExtra("licence", lic);

            intent.putExtra("isFPQuotes", data.getBooleanExtra("isFPQuotes",false));
            intent.putExtra("isEmojiQuotes", data.getBooleanExtra("isEmojiQuotes", false));
            intent.putExtra("quoteUrl",data.getStringExtra("quoteUrl"));
            intent.putExtra("title", getString(R.string.text_on_background));
            startActivity(intent);

        }else{
            setResult(RESULT_CANCELED);
        }
    }

    /**
     * Returns null when nothing is stored; otherwise the split paths come back newest first,
     * because addToRecentList prepends. Arrays.asList gives a fixed-size list.
     */
    private List<String> getRecentImages() {
        // Recent paths are stored as one string joined by "#@"
        String recentListStr = AppPrefs.getRecentImagePaths(this);
        if (!TextUtils.isEmpty(recentListStr)) {
            return Arrays.asList(recentListStr.split("#@"));
        }
        Log.e("test", "getRecentImage after " + recentListStr);
        return null;
    }

    private void addToRecentList(String path) {
        String recentListStr = AppPrefs.getRecentImagePaths(this);
        Log.e("test", "addToRecentList before " + recentListStr);
        if (!TextUtils.isEmpty(recentListStr)) {
            String[] recentList = recentListStr.split("#@");
            Log.e("test", "addToRecentList recentList " + recentList);

            if (recentList == null) {
                AppPrefs.setRecentImagePaths(this, path);
            } else if (recentList != null) {
                AppPrefs.setRecentImagePaths(this, path + "#@" + AppPrefs.getRecentImagePaths(this));
            }
        } else {
            AppPrefs.setRecentImagePaths(this, path);
        }
        Log.e("test", "addToRecentList after " + AppPrefs.getRecentImagePaths(this));
    }

    /**
     * Starts a camera app under request 400 only if one can handle the intent and the output file
     * was created; otherwise nothing starts, and a toast reports a file failure.
     */
    public void openCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                Toast.makeText(this, R.string.msg_savefailed, Toast.LENGTH_SHORT).show();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority must equal the one declared for the FileProvider, here the package
                // name plus .fileProvider; the content URI lets the camera app write the file.
                Uri photoURI = FileProvider.getUriForFile(this,
                        getPackageName() + ".fileProvider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // setFlags replaces any earlier flags, so it has to come first; addFlags then adds
                // the write grant the camera needs.
                takePictureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(takePictureIntent, 400);
            }
        }
    }

    /**
     * Makes an empty file in the public DCIM folder named Photo_, a yyyyMMdd_HHmmss stamp, an
     * underscore, digits chosen by createTempFile, and .jpg. Locale.US keeps the stamp in ASCII
     * digits. It throws IOException if the file cannot be made.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.US).format(new Date());
        String imageFileName = "Photo_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Remember the path to open the photo once the camera returns
        capturedImagePath = image.getAbsolutePath();
        return image;
    }

    /**
     * Reads the popular categories. Every entry gets the top-level base, or null when it is
     * absent, plus the tag Popular; title, thumbnail and content_json are copied only when
     * present. Example: base B/ with one entry t.jpg and c.json yields thumbnail B/t.jpg and
     * jsonUrl B/c.json. A JSONException gives null, not an empty list.
     */
    private List<BackgroundCategory> parseCategories(String json) {
        try {
            List<BackgroundCategory> backgroundCategoryList = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(json);
            String base = null;
            if (jsonObject.has("base")) {
                base = jsonObject.getString("base");
            }
            // Without a categories key the result is an empty list.
            if (jsonObject.has("categories")) {
                JSONArray jsonArray = jsonObject.getJSONArray("categories");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonCategory = jsonArray.getJSONObject(i);
                    BackgroundCategory backgroundCategory = new BackgroundCategory();
                    backgroundCategory.setBase(base);
                    backgroundCategory.setTag("Popular");
                    if (jsonCategory.has("title")) {
                        backgroundCategory.setTitle(jsonCategory.getString("title"));
                    }
                    if (jsonCategory.has("thumbnail")) {
                        backgroundCategory.setThumbName(jsonCategory.getString("thumbnail"));
                    }
                    if (jsonCategory.has("content_json")) {
                        backgroundCategory.setJsonName(jsonCategory.getString("content_json"));
                    }

                    backgroundCategoryList.add(backgroundCategory);

                }
            }
            return backgroundCategoryList;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Only a running task is cancelled. cancel(true) interrupts doInBackground and stops
        // onPostExecute from being called, so no adapter is set on a destroyed screen.
        if (recentLoadTask != null) {
            if (recentLoadTask.getStatus() == AsyncTask.Status.RUNNING) {
                recentLoadTask.cancel(true);
                recentLoadTask = null;
            }
        }
    }
}
