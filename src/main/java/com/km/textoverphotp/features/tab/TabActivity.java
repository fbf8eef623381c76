/*
 * onCreate reads the launch extras, builds one tab in setupTabs, sizes the pager adapter from the
 * tabCount that setup produced, styles the tab strip and then wires the pager, so those steps must
 * stay in that order. The tab and the page are kept in step both ways: onTabChanged moves the
 * pager and onPageScrolled moves the tab. Fragments reach onImageSelected through
 * ImageSelectionListener. The choice is then either returned as this activity's result or sent to
 * the editor under request code 2030, whose result onActivityResult relays back. AdHelper is
 * checked on creation and before each back exit.
 */
package com.km.textoverphotp.features.tab;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.ads.core.AdHelper;
import com.km.textoverphotp.R;
import com.km.textoverphotp.EasyTextOverPhotoActivity;

/**
 * Image picker screen with one TabHost tab mirrored by a ViewPager. It shows the device gallery or
 * web categories, then returns the chosen image to the caller or opens it in the editor.
 */
public class TabActivity extends FragmentActivity implements TabHost.OnTabChangeListener,
        ViewPager.OnPageChangeListener, ImageSelectionListener {

    private TabHost tabHost;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    /**
     * Overwritten with 1 by setupTabs in both branches, then read by the adapter for getCount.
     */
    private int tabCount = 1;
    /**
     * Kept true when no extras arrive, so an outside launch shows the Gallery tab; with extras, a
     * missing "onlyGallery" key reads as false and the Categories tab is used.
     */
    private boolean onlyGallery = true;
    /**
     * Set only when the intent carries no extras; it switches onImageSelected to opening the
     * editor.
     */
    private boolean fromOtherApp;

    static {
        // Runs once when the class is loaded, before any instance exists, enabling vector
        // drawables referenced from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    TextView titleText;
    LinearLayout titleBar;
    View tabView;
    TextView tabTitleView;
    private boolean fpQuotes;
    private boolean emojiQuotes;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_tab);
        titleBar = (LinearLayout) findViewById(R.id.titleBar);
        titleBar.setVisibility(View.VISIBLE);
        ImageView imgBack = (ImageView) findViewById(R.id.imgViewBack);
        imgBack.setVisibility(View.VISIBLE);
        titleText = (TextView) findViewById(R.id.txtViewTitle);
        titleText.setText(R.string.add_text_on_bg);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        Bundle extras = getIntent().getExtras();
        // No extras marks a launch from outside this flow: the gallery is shown and a picked image
        // goes to the editor instead of being returned.
        if (extras == null) {
            fromOtherApp = true;
        } else {
            onlyGallery = extras.getBoolean("onlyGallery");
            fpQuotes = extras.getBoolean("isFPQuotes", false);
            emojiQuotes = extras.getBoolean("isEmojiQuotes", false);
            // A missing "msg" gives null, which leaves the title empty and replaces the default
            // string set above.
            String text = extras.getString("msg");
            titleText.setText(text);
        }
        // Tab Initialization
        setupTabs();

        // Fragments and ViewPager Initialization
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), this, tabCount, onlyGallery, fpQuotes, emojiQuotes);
        // Relies on setupTabs having assigned tabHost; the adapter above also reads tabCount only
        // after setupTabs set it.
        tabHost.getTabWidget().setDividerDrawable(null);
        styleTabs();

        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        // An ad is shown at creation only when AdHelper reports one ready; the same check runs
        // before leaving by the back arrow or the system back action.
        if (AdHelper.isAdReady(getApplication())) {
            AdHelper.showAd();
        }
    }

    /**
     * Public with a single View parameter, the signature a layout onClick handler needs; it
     * finishes directly instead of going through onBackPressed.
     */
    public void onClickBack(View view) {
        if (AdHelper.isAdReady(getApplication())) {
            AdHelper.showAd();
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        if (AdHelper.isAdReady(getApplication())) {
            AdHelper.showAd();
        }
        super.onBackPressed();
    }

    /**
     * Called from onCreate before the pager has its adapter. Example of the height step: a tab 96
     * pixels tall becomes (int) (96 / 1.6) = 60.
     */
    private void styleTabs() {
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            // Shrink each tab to a lower height
            tabHost.getTabWidget().getChildAt(i).getLayoutParams().height = (int) (tabHost.getTabWidget()
                    .getChildAt(i).getLayoutParams().height / 1.6);

            tabHost.getTabWidget().getChildAt(i)
                    .setBackgroundColor(getResources().getColor(R.color.transparent));

            final TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i)
                    .findViewById(android.R.id.title);
            // The two gravity constants use separate bits, so adding them gives the same value as
            // combining them with |.
            tv.setGravity(Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL);
            tv.getLayoutParams().height = LayoutParams.FILL_PARENT;
            tv.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
            TextView tabTitle = (TextView) tabHost.getTabWidget().getChildTabViewAt(i).findViewById(android.R.id.title);
            // Both branches set the same color, so every title gets it whatever its index.
            switch (i) {
                case 0:
                    tabTitle.setTextColor(getResources().getColor(R.color.backgound_text_color_selected));
                    break;

                default:
                    tabTitle.setTextColor(getResources().getColor(R.color.backgound_text_color_selected));
                    break;
            }
        }

        // Hides the indicator of the current tab; with the single tab, no tab indicator stays
        // visible.
        tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab())
                .setVisibility(View.GONE);

        viewPager.setCurrentItem(1);
    }

    /**
     * TabHost rejects a spec without content, so each spec gets a MyTabFactory for the activity
     * before it is added.
     */
    private static void addTab(TabActivity activity, TabHost tabHost, TabHost.TabSpec tabSpec) {
        tabSpec.setContent(new MyTabFactory(activity));
        tabHost.addTab(tabSpec);
    }

    @Override
    public void onTabChanged(String s) {
        // Every title is restyled on each change, then the current indicator is hidden again and
        // the pager is moved to the same index.
        int pos = this.tabHost.getCurrentTab();

        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            tabHost.getTabWidget().getChildAt(i)
                    .setBackgroundColor(getResources().getColor(R.color.transparent));

            final TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i)
                    .findViewById(android.R.id.title);
            tv.setGravity(Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL);
            tv.getLayoutParams().height = LayoutParams.FILL_PARENT;
            tv.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
            tabView = tabHost.getTabWidget().getChildTabViewAt(i);
            tabTitleView = (TextView) tabView.findViewById(android.R.id.title);
            switch (pos) {
                case 0:
                    tabTitleView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                    break;

                default:
                    tabTitleView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                    break;
            }
        }

        tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab())
                .setVisibility(View.GONE);

        viewPager.setCurrentItem(pos);
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
        // Reads the pager's selected item rather than the position argument, which is the leftmost
        // page in view, so the tab follows the selection during a drag.
        int pos = this.viewPager.getCurrentItem();
        this.tabHost.setCurrentTab(pos);
    }

    // Tabs Creation
    private void setupTabs() {
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabHost.setup(); // you must call this before adding your tabs!
        // Either branch adds exactly one tab, tagged and labelled "Gallery" or "Categories", so
        // tabCount is 1 whichever branch runs.
        if (onlyGallery) {
            addTab(this, this.tabHost, this.tabHost.newTabSpec("Gallery").setIndicator("Gallery"));
            tabCount = 1;
        } else {
            addTab(this, this.tabHost, this.tabHost.newTabSpec("Categories").setIndicator("Categories"));
            tabCount = 1;
        }
        // Registered after the tab is added, so the first-tab selection TabHost makes inside
        // addTab does not call onTabChanged while the pager has no adapter.
        tabHost.setOnTabChangedListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results, other request codes and a null data intent all leave this activity
        // open.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 2030 matches the editor launch in onImageSelected. Its result URI is
                // passed on as this activity's result.
                case 2030:
                    if (data != null) {
                        Intent returnIntent = new Intent();
                        returnIntent.setData(data.getData());
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    }
                    break;
                default:
                    break;
            }

        }
    }

    @Override
    public void onImageSelected(String path, String licence, String quoteUrl) {
        // From outside, the picked image opens in the editor and its result returns through
        // onActivityResult.
        if (fromOtherApp) {
            Intent returnIntent = new Intent(this, EasyTextOverPhotoActivity.class);
            returnIntent.putExtra("url", path);
            returnIntent.putExtra("isIntentFromOtherApp", true);
            startActivityForResult(returnIntent, 2030);
        } else {
            // The picked path goes back as "url", with the licence, the quote link and both quote
            // flags echoed for the caller.
            Intent returnIntent = new Intent();
            returnIntent.putExtra("url", path);
            returnIntent.putExtra("licence", licence);
            returnIntent.putExtra("isFPQuotes", fpQuotes);
            returnIntent.putExtra("isEmojiQuotes", emojiQuotes);
            returnIntent.putExtra("quoteUrl", quoteUrl);
            setResult(RESULT_OK, returnIntent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Page changes are followed through onPageScrolled, so this method and
     * onPageScrollStateChanged do nothing.
     */
    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
