/*
 * Shows background sources as swipeable tabs and returns the picked image to the caller. By
 * default there are four tabs: search, popular, emoji and famous. A tab_name extra cuts them to
 * that one tab and hides the tab strip. Each tab name is turned into an index and then into a
 * fragment; the fragments are built once and handed to TabPagerAdapter in tab order. A pick comes
 * back through onPairSelected as RESULT_OK with url and licence, while back and home return
 * RESULT_CANCELED.
 */
package com.km.textoverphotp;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ads.core.AdHelper;
import com.google.android.material.tabs.TabLayout;
import com.km.textoverphotp.fragment.ImageListFragment;
import com.km.textoverphotp.fragment.PopularBackgroundFragment;
import com.km.textoverphotp.model.OnPairSelectedListener;
import com.km.textoverphotp.web.search.SearchBackgroundFragment;

import java.util.ArrayList;
import java.util.List;

public class SearchBackgroundScreen extends AppCompatActivity implements OnPairSelectedListener {
    /**
     * The order here is the tab order; the names also choose the fragment in setupTabs and become
     * the page titles.
     */
    private String[] tabNames = {"Search", "Popular", "Emoji", "Famous"};

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_background_selection_screen);

        setupTabs();

        if (AdHelper.shouldShowAd(getApplication())) {
            AdHelper.showAd();
        }
    }

    private void setupTabs() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.actionbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        getSupportActionBar().setTitle(getString(R.string.text_on_photos));
        // A given tab name limits the screen to that single tab
        if (getIntent() != null && getIntent().getExtras() != null) {
            String selectedTab = getIntent().getExtras().getString("tab_name");
            if (!TextUtils.isEmpty(selectedTab)) {
                tabNames = new String[]{selectedTab};
            }
        }

        TabLayout tabLayout = (TabLayout) findViewById(R.id.category_tab_layout);
        for (int i = 0; i < tabNames.length; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(tabNames[i]));
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        }
        // A single tab needs no strip to switch between, so the strip is hidden; the pager still
        // shows the page.
        if (tabNames.length == 1) {
            tabLayout.setVisibility(View.GONE);
        }

        ViewPager popularPager = (ViewPager) findViewById(R.id.viewpager_background);
        List<Fragment> fragmentList = new ArrayList<>();
        for (int i = 0; i < tabNames.length; i++) {
            Fragment fragment = null;
            final String tab = tabNames[i];
            // Any name outside the four keeps -1, matches no case below and leaves the fragment
            // null.
            int tabIndex = -1;
            switch (tab) {
                case "Emoji":
                    tabIndex = 2;
                    break;
                case "Popular":
                    tabIndex = 1;
                    break;
                case "Famous":
                    tabIndex = 3;
                    break;
                case "Search":
                    tabIndex = 0;
                    break;

            }
            switch (tabIndex) {
                case 0:
                    String searchText = null;
                    if (getIntent() != null && getIntent().getExtras() != null) {
                        // search_text is the text typed on ImageSelectionActivity and may be null
                        // or empty.
                        searchText = getIntent().getExtras().getString("search_text");
                    }

                    fragment = SearchBackgroundFragment.newInstance(this, searchText);
                    break;
                case 1:
                    Bundle bundle1 = new Bundle();
                    String popularJsonUrl = null;
                    if (getIntent() != null && getIntent().getExtras() != null) {
                        popularJsonUrl = getIntent().getExtras().getString("jsonUrl");
                    }


                    bundle1.putString("jsonUrl",popularJsonUrl);
                    fragment = ImageListFragment.newInstance(bundle1);
                    // Without it, the page lists the popular categories of the bundled asset.
                    if (popularJsonUrl == null) {
                        fragment = new PopularBackgroundFragment();
                    }
                    break;
                case 2:
                    Bundle bundle = new Bundle();
                    // The Emoji and Famous tabs use fixed index files and ignore the jsonUrl
                    // extra.
                    bundle.putString("jsonUrl",
                            "https://cdn3.appmaker.example/PictureQuotes/Emoji/index.json");
                    fragment = ImageListFragment.newInstance(bundle);
                    break;
                case 3:
                    Bundle bundle3 = new Bundle();
                    bundle3.putString("jsonUrl",
                            "https://cdn3.appmaker.example/PictureQuotes/FamousPeople/index2.json");
                    fragment = ImageListFragment.newInstance(bundle3);
                    break;
            }

            fragmentList.add(fragment);
        }
        popularPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(),
                fragmentList, tabNames));
        // setupWithViewPager rebuilds the tab strip from the adapter's page titles, replacing the
        // tabs added above; true keeps the strip in step if the adapter changes.
        tabLayout.setupWithViewPager(popularPager, true);





    }

    /**
     * Returns the picked image's URL and its licence.
     */
    @Override
    public void onPairSelected(String url, String licence) {
        // ImageSelectionActivity reads these two extras under request 300.
        Intent intent = new Intent();
        intent.putExtra("url", url);
        intent.putExtra("licence", licence);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // A non-null PopularBackgroundFragment decides: if hideImageList returns true the screen
        // closes, and if it returns false the screen stays open.
        PopularBackgroundFragment popularBackgroundFragment = PopularBackgroundFragment.getInstance();
        if (popularBackgroundFragment != null) {
            if (popularBackgroundFragment.hideImageList()) {
                if (AdHelper.shouldShowAd(getApplication())) {

                    AdHelper.showAd();

                }
                // The result is set before super finishes the activity, so the caller receives it.
                setResult(RESULT_CANCELED);
                super.onBackPressed();
            }
        } else {
            if (AdHelper.shouldShowAd(getApplication())) {
                AdHelper.showAd();
            }

            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            setResult(RESULT_CANCELED);
            if (AdHelper.shouldShowAd(getApplication())) {
                AdHelper.showAd();
            }
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
