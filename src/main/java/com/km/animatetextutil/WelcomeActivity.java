/*
 * Shows a grid of text-animation templates and leads the user to the animation screen in one of
 * two ways: by picking a template, or by choosing a photo and cropping it first. Templates from a
 * bundled asset file appear at once, then a background task appends templates fetched from a
 * server URL and refreshes the grid. Both paths pass through handleStoragePermission, with request
 * code 101 for the gallery and 102 for a template. The same codes come back in
 * onRequestPermissionsResult, so the action that was held up resumes after a grant. A gallery
 * result (101) opens the cropper (150), and a successful crop opens the animation screen.
 */
package com.km.animatetextutil;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ads.core.AdHelper;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.km.animatetextutil.config.AnimationConfig;
import com.km.animatetextutil.jsonunit.TemplateJsonUtil;
import com.km.animatetextutil.jsonunit.TemplateStyles;
import com.km.animatetextutil.listener.TemplateSelectionListener;
import com.km.animatetextutil.template.TemplateAdapter;
import com.km.cropperlibrary.CropperLibMainActivity;
import com.km.cropperlibrary.CropResult;
import com.km.gallerywithstickerlibrary.gallery.GalleryConstants;
import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;
import com.km.textoverphotp.R;

import java.io.File;
import java.util.List;

public class WelcomeActivity extends AppCompatActivity implements View.OnClickListener, TemplateSelectionListener {
    static {
        // Runs once when the class loads, before any layout is inflated, so AppCompat can load
        // vector drawables from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * The adapter holds this same list object, so appending server templates here and then calling
     * notifyDataSetChanged is how the grid grows.
     */
    List<TemplateStyles> templates = null;
    private FloatingActionButton composeButton;
    private RecyclerView recyclerView;
    /**
     * Keeps the template passed to onTemplateSelected until the 102 path, either at once or after
     * a permission grant, hands it to AnimationActivity.
     */
    private TemplateStyles selectedTemplate;
    private TemplateAdapter adapter;
    /**
     * True only between onResume and onPause or onDestroy; onTemplateSelected ignores selections
     * that arrive while it is false, such as a download finishing while the activity is not in
     * front.
     */
    private boolean resumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);

        composeButton = (FloatingActionButton) findViewById(R.id.composeFab);
        composeButton.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.list);
        // The column count is chosen once per creation: two columns in portrait, four in any other
        // orientation.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        }
        // Must come after the layout manager is set, because loadTemplates creates the adapter and
        // attaches it to recyclerView.
        loadTemplates();

        // create the output directory if it is missing
        File f = new File(AnimationConfig.basePath);
        if (!f.exists()) {
            f.mkdirs();
        }

        if (AdHelper.isAdAvailable(this.getApplication())) {
            AdHelper.showAd();
        }

    }


    @Override
    public void onBackPressed() {
        // An ad is shown first when AdHelper reports one available; the normal back handling still
        // runs afterwards.
        if (AdHelper.isAdAvailable(this.getApplication())) {
            AdHelper.showAd();
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // There is no break, so after finish() control falls through to the superclass call,
            // whose result is returned.
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        resumed = true;
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        resumed = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    private void loadTemplates() {
        // Local templates load synchronously so the grid has content straight away; the adapter
        // receives this same list object.
        templates = TemplateJsonUtil.loadTemplates(this, "texttemplates.txt");
        adapter = new TemplateAdapter(this, templates, WelcomeActivity.this);
        recyclerView.setAdapter(adapter);
        AsyncTask t;
        // doInBackground runs on a worker thread and onPostExecute on the main thread, so the
        // shared list is changed only on the main thread, where the adapter reads it.
        t = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                return fetchTemplates((String[]) params);
            }

            @Override
            protected void onPostExecute(Object o) {
                addServerTemplates((List) o);
            }

            protected List<TemplateStyles> fetchTemplates(String... params) {
                return TemplateJsonUtil.loadServerTemplates(WelcomeActivity.this, getString(R.string.template_preview_json_url), "texttemplates_for_server.txt");
            }

            protected void addServerTemplates(List<TemplateStyles> serverTemplates) {
                super.onPostExecute(serverTemplates);
                // A null or empty server result leaves the grid as it is; otherwise server entries
                // are appended after the local ones, so positions of items already shown do not
                // shift.
                if (serverTemplates != null && serverTemplates.size() > 0) {
                    if (templates != null) {
                        if (serverTemplates != null) {
                            templates.addAll(serverTemplates);
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        };
        // The empty String array becomes params, which fetchTemplates ignores.
        t.execute(new String[0]);
    }


    @Override
    public void onTemplateSelected(final TemplateStyles template) {
        if (resumed) {
            selectedTemplate = template;
            handleStoragePermission(102);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled; a cancelled gallery or cropper does nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 101:
                    // The gallery returns the chosen file path in the "path" extra; openCropper
                    // wraps it in a file Uri.
                    String imgPath = data.getStringExtra("path");
                    openCropper(imgPath);
                    break;
                case 150:
                    // The cropped image is read from the static CropResult.croppedImage rather
                    // than from data. The animation screen opens only when it is set.
                    if (CropResult.croppedImage != null) {
                        if (resultCode == RESULT_OK) {
                            Intent intent = new Intent(this, AnimationActivity.class);
                            // Unlike the 102 path, no template extra is added here.
                            intent.putExtra("title", getString(R.string.txt_popular_animations));
                            startActivity(intent);
                        }
                    }
                    break;
            }

        }
    }

    private void openCropper(String imgPath) {
        Intent intent;
        Uri uri = Uri.fromFile(new File(imgPath));
        intent = new Intent(this, CropperLibMainActivity.class);
        // These extras give the cropper its back icon and top bar colour; its result comes back
        // under request code 150.
        intent.putExtra("icon for back button", R.drawable.ic_back);
        intent.putExtra("top bar background", getResources().getColor(R.color.colorPrimary));
        intent.setData(uri);
        startActivityForResult(intent, 150);
    }

    private void handleStoragePermission(final int requestCode) {
        // With both permissions already granted, the action for requestCode runs immediately and
        // the method returns: 101 opens the gallery, 102 opens the animation screen with
        // selectedTemplate.
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) == PackageManager.PERMISSION_GRANTED &&
                (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case 101:
                    openGallery(101);
                    break;
                case 102:
                    Intent intent = new Intent(this, AnimationActivity.class);
                    intent.putExtra("title", getString(R.string.txt_popular_animations));
                    intent.putExtra(AnimationActivity.EXTRA_TEMPLATE, selectedTemplate);
                    startActivity(intent);
                    break;
            }
            return;
        } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Reached when no rationale is due for either permission, as before the first request.
            // The outer check failed, so this condition holds, and both permissions are requested
            // together; the answer arrives in onRequestPermissionsResult with the same
            // requestCode.
            if ((ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) != PackageManager.PERMISSION_GRANTED ||
                    (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) != PackageManager.PERMISSION_GRANTED) {
                // No explanation needed -- request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestCode);
            }
        } else {
            // When a rationale is due, an indefinite snackbar is shown whose action repeats the
            // request with the same code.
            Snackbar.make(findViewById(android.R.id.content), R.string.permissions_not_granted_rw,
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.done, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Request permission
                            ActivityCompat.requestPermissions(WelcomeActivity.this,
                                    new String[]{
                                            Manifest.permission.READ_EXTERNAL_STORAGE,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    requestCode);
                        }
                    }).show();
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Each case resumes the action that made the request; on denial, a snackbar offers to open
        // the app's settings page.
        switch (requestCode) {
            case 101: {
                // The grant is judged by hasStoragePermission, not by the grantResults array.
                if (hasStoragePermission()) {
                    openGallery(101);
                } else {
                    Snackbar.make(findViewById(android.R.id.content), R.string.permissions_not_granted_rw,
                            Snackbar.LENGTH_INDEFINITE).setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openAppSettings(WelcomeActivity.this);
                        }
                    }).show();
                }
                break;
            }
            case 102: {
                if (hasStoragePermission()) {
                    Intent intent = new Intent(this, AnimationActivity.class);
                    intent.putExtra("title", getString(R.string.txt_popular_animations));
                    intent.putExtra(AnimationActivity.EXTRA_TEMPLATE, selectedTemplate);
                    startActivity(intent);
                } else {
                    Snackbar.make(findViewById(android.R.id.content), R.string.permissions_not_granted_rw,
                            Snackbar.LENGTH_INDEFINITE).setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openAppSettings(WelcomeActivity.this);
                        }
                    }).show();
                }
                break;
            }
            // Code 103 only reports a denial; nothing runs when it is granted.
            case 103: {
                if (!hasStoragePermission()) {
                    Snackbar.make(findViewById(android.R.id.content), R.string.permissions_not_granted_rw,
                            Snackbar.LENGTH_INDEFINITE).setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openAppSettings(WelcomeActivity.this);
                        }
                    }).show();
                }
                break;
            }
            default: {
                break;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private boolean hasStoragePermission() {
        // Reports the current grant state of the write permission alone.
        return checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Opens the system details page for this package, where the user can grant permissions they
     * denied; the NEW_TASK flag starts it in its own task.
     */
    public static void openAppSettings(final Activity context) {
        Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    @Override
    public void onClick(View v) {
        // Only the compose button is handled, and it starts the gallery path under code 101.
        switch (v.getId()) {
            case R.id.composeFab:
                handleStoragePermission(101);
                break;
        }
    }

    /**
     * Configures the gallery to select a single image with no sticker or camera tabs; the chosen
     * path returns to onActivityResult under code.
     */
    private void openGallery(int code) {
        Intent intent = new Intent(this, GalleryTabActivity.class);
        intent.putExtra(GalleryConstants.KEY_TITLE, getString(R.string.select_image));
        intent.putExtra(GalleryConstants.KEY_SHOW_STICKERS, false);
        intent.putExtra(GalleryConstants.KEY_SHOW_CAMERA, false);
        intent.putExtra(GalleryConstants.KEY_SUB_TAB_SELECTED_BACKGROUND, R.drawable.text_art_lib_sub_tab_selected_background);
        intent.putExtra(GalleryConstants.KEY_UPPER_TAB_BACKGROUND, R.drawable.text_art_lib_upper_tab);
        intent.putExtra(GalleryConstants.KEY_MULTI_SELECT, false);
        startActivityForResult(intent, code);
    }
}
