/*
 * Hosts the SVG sticker picker. It first makes sure the SVG archive has been extracted to a local
 * directory, and downloads it in the background when that directory is missing or empty. Only then
 * does it build one tab and one SvgStickerFragment page per entry of CATEGORIES. The picked
 * sticker goes back to the caller as a "url" extra with RESULT_OK, while Back or the up arrow
 * returns RESULT_CANCELED. setupToolbar must run before loadSvgs because it binds the progress
 * views that loadSvgs hides or hands to the downloader.
 */
package com.km.svgstickers;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.km.animatetextutil.listener.TemplateCallback;
import com.km.animatetextutil.jsonunit.TemplateStyles;
import com.km.animatetextutil.template.TemplateDownloader;
import com.km.textoverphotp.R;
import com.km.textoverphotp.TabPagerAdapter;
import com.km.textoverphotp.features.webcategoryimages.NetworkChecker;
import com.km.textoverphotp.model.OnPairSelectedListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SvgArtSelectionScreen extends AppCompatActivity implements OnPairSelectedListener {
    /**
     * Tab titles in page order; setupTabs uses the index to pick each page's arguments and passes
     * the name on as the fragment's title, which selects the category inside the sticker JSON.
     */
    public static final String[] CATEGORIES;

    private LinearLayout progressLayout;
    private ProgressBar progressBar;
    private File svgDir;
    static {
        // Turns on AppCompat's loading of vector drawables from resources when the class loads, so
        // it is in place before any instance inflates its layout.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        CATEGORIES = new String[]{"Dividers", "Florals"};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_svg_art_selection_screen);
        setupToolbar();
        loadSvgs();
    }

    private void loadSvgs() {
        // Resolves the directory the archive extracts to; SvgStickerFragment makes the same call
        // to find its SVG files, so tabs are built only once this directory lists at least one
        // entry.
        svgDir = TemplateDownloader.getExtractDir(this, "https://cdn3.example/textover/svgs.zip");
        // File.list() returns null when the path is not a readable directory; both null and a
        // zero-length listing fall through to the download branch.
        if (svgDir != null && svgDir.list() != null && svgDir.list().length > 0) {
            progressLayout.setVisibility(View.GONE);
            setupTabs();
        } else {
            TemplateStyles templateStyles = new TemplateStyles();
            templateStyles.setProgressBar(progressBar);
            templateStyles.setType(TemplateStyles.TemplateType.SVG);
            if (NetworkChecker.isConnected(this)) {
                TemplateDownloader templateDownloader = new TemplateDownloader(templateStyles, this, "https://cdn3.example/textover/svgs.zip", new TemplateCallback() {
                    // Runs when the download finishes; the progress panel is hidden either way,
                    // but tabs are built only for a non-null result, so a null result leaves the
                    // screen without tabs.
                    @Override
                    public void onTemplateDownloaded(TemplateStyles templateStyles) {
                        progressLayout.setVisibility(View.GONE);
                        if (templateStyles != null) {
                            setupTabs();
                        }
                    }
                });
                // The thread-pool executor keeps this download from queueing behind AsyncTasks
                // started with execute(), which share one serial executor.
                templateDownloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } else {
                Toast.makeText(this, "Please check network conection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.actionbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        progressLayout = (LinearLayout) findViewById(R.id.layout_progress);
        progressBar = (ProgressBar) findViewById(R.id.progress_stickers);
    }

    private void setupTabs() {
        TabLayout tabLayout = (TabLayout) findViewById(R.id.category_tab_layout);
        for (int i = 0; i < CATEGORIES.length; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(CATEGORIES[i]));
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        }
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager_background);
        viewPager.setVisibility(View.VISIBLE);
        List<Fragment> fragments = new ArrayList<>();
        for (int i = 0; i < CATEGORIES.length; i++) {
            SvgStickerFragment stickerFragment = null;
            Bundle bundle = new Bundle();
            // Both cases pass the same local JSON file and differ only in title; every index of
            // CATEGORIES needs a case here, since an index without one adds a null entry to
            // fragments.
            switch (i) {
                case 0:
                    bundle.putString("jsonUrl", "svg_sticker.json");
                    bundle.putBoolean("isLocal", true);
                    bundle.putString("title", CATEGORIES[i]);
                    stickerFragment = SvgStickerFragment.newInstance(bundle);
                    break;

                case 1:
                    bundle.putString("jsonUrl", "svg_sticker.json");
                    bundle.putBoolean("isLocal", true);
                    bundle.putString("title", CATEGORIES[i]);
                    stickerFragment = SvgStickerFragment.newInstance(bundle);
                    break;
            }
            fragments.add(stickerFragment);
        }

        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, CATEGORIES);
        viewPager.setAdapter(adapter);
        // setupWithViewPager rebuilds the tab strip from the adapter, replacing the tabs added in
        // the first loop, and with autoRefresh true keeps it in step with adapter changes.
        tabLayout.setupWithViewPager(viewPager, true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow behaves like Back, so it also reports RESULT_CANCELED before the
            // activity finishes.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPairSelected(String url, String title) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("url", url);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The result has to be set before super.onBackPressed() finishes the activity, or the
        // caller would not receive it.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
