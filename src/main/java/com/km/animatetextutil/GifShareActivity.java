/*
 * Shows a finished GIF from the path passed in the "videopath" extra and lets the user send it to
 * other apps, through a row of per-app buttons and matching menu items that appear only for apps
 * found installed. Each share method wraps the GIF file in an ACTION_SEND intent, as a
 * FileProvider content URI on API levels above M or a file URI below that, then pins the intent to
 * the first matching activity whose package starts with the target prefix. onCreate also binds the
 * in-app billing service; once it connects, SKU details are loaded to fill the upgrade price text,
 * and purchase results come back through onActivityResult. Ad and upgrade views are shown or
 * hidden from purchase state and the stored tier, and the close, home and back paths show an ad,
 * if one is available, before finishing.
 */
package com.km.animatetextutil;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.ads.core.AdHelper;
import com.android.vending.billing.IInAppBillingService;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.km.animatetextutil.bitmap.BitmapLoader;
import com.km.theme.ThemeHelper;
import com.km.inapppurchase.BillingHelper;
import com.km.inapppurchase.SkuDetailsTask;
import com.km.textoverphotp.MainActivity;
import com.km.textoverphotp.R;
import com.km.textoverphotp.utility.AppPrefs;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class GifShareActivity extends AppCompatActivity {

    /**
     * Measures the display into a new Point, using getSize where it exists and falling back to the
     * older getWidth and getHeight when the runtime throws NoSuchMethodError; for example, a 1080
     * by 1920 display yields x=1080, y=1920 either way.
     */
    @SuppressLint("NewApi")
    @Deprecated
    private static Point getDisplaySize(final Display display) {
        final Point point = new Point();
        try {
            display.getSize(point);
        } catch (java.lang.NoSuchMethodError ignore) {
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        return point;
    }

    /**
     * Filled once in onCreate and used only there, halved to size the still frame loaded from the
     * GIF.
     */
    private Point screenSize;
    private Toolbar toolbar;
    private Bitmap overlayBitmap;
    /**
     * Still frame decoded from the GIF in onCreate; it is inserted into the media store by some
     * share methods and recycled in onDestroy.
     */
    private Bitmap shareBitmap;
    private Bitmap thumbnailBitmap;
    private FrameLayout adContainer;
    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected, so every user must
     * allow for it being unset.
     */
    private IInAppBillingService billingService;
    private RelativeLayout upgradeLayout;
    private GifImageView gifView;
    /**
     * Path string taken from the launching intent; it is read both as a Uri and as a File path,
     * and every share method builds its stream from it.
     */
    private String videoPath;

    private FloatingActionButton facebookButton;
    private LinearLayout facebookLayout;
    private FloatingActionButton instagramButton;
    private LinearLayout instagramLayout;
    private FloatingActionButton twitterButton;
    private LinearLayout twitterLayout;
    private FloatingActionButton whatsappButton;
    private LinearLayout whatsappLayout;
    private FloatingActionButton snapchatButton;
    private LinearLayout snapchatLayout;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set first, because every findViewById below and the
        // updateShareButtons call depend on its views existing.
        setContentView(R.layout.activity_gif_share);

        final WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        gifView = this.findViewById(R.id.drawingView);
        screenSize = getDisplaySize(wm.getDefaultDisplay());
        toolbar = findViewById(R.id.sticker_action_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        // The toolbar title is the share label wrapped in an HTML font tag, so the color comes
        // from the markup rather than from a theme attribute.
        getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#ffffff\">" + getString(R.string.share_label) + "</font>"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        videoPath = getIntent().getStringExtra("videopath");
        // With a 1080 by 1920 screen this asks BitmapLoader for a frame bounded by 540 by 960; the
        // result becomes shareBitmap.
        shareBitmap = BitmapLoader.loadVideoFrame(this, screenSize.x / 2, screenSize.y / 2, false, Uri.parse(videoPath), null);
        gifView.setImageURI(Uri.fromFile(new File(videoPath)));

        facebookButton = this.findViewById(R.id.imgView_facebook);
        facebookLayout = this.findViewById(R.id.layout_facebook);
        instagramButton = this.findViewById(R.id.imgView_instagram);
        instagramLayout = this.findViewById(R.id.layout_instagram);
        twitterButton = this.findViewById(R.id.imgView_twitter);
        twitterLayout = this.findViewById(R.id.layout_twitter);
        whatsappButton = this.findViewById(R.id.imgView_whatsapp);
        whatsappLayout = this.findViewById(R.id.layout_whatsapp);
        snapchatButton = this.findViewById(R.id.imgView_snapchat);
        snapchatLayout = this.findViewById(R.id.layout_snapchat);

        // Must come after the layout lookups above, since it writes visibility on those
        // LinearLayout fields and would fail on unset ones.
        updateShareButtons();

        ThemeHelper.applyTheme(this, R.style.Theme_AppCompat_Light_Dialog);

        // 获取服务接口
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE);

        adContainer = this.findViewById(R.id.adViewBottom);
        upgradeLayout = this.findViewById(R.id.layout_upgrade);
        // adContainer and upgradeLayout must be looked up before this call, which sets their
        // visibility.
        updateAdVisibility();

        // This runs after updateAdVisibility, so for a purchased user it overrides that method's
        // VISIBLE with GONE and gives the share area a layout weight of 5.0 to take the freed
        // space.
        if (BillingHelper.isPurchased(this)) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 5.0f);
            adContainer.setVisibility(View.GONE);
            View shareLayout = findViewById(R.id.rl_share);
            shareLayout.setLayoutParams(lp);
        }
        if (AdHelper.isAdAvailable(getApplication())) {
            AdHelper.showAd();
        }
    }

    /**
     * Formats the free-trial price string with the price BillingHelper reports for the
     * subscription SKU; it is only reached from the SKU details callback, after the details have
     * been loaded.
     */
    private void showPrice() {
        TextView tvPrice = findViewById(R.id.tv_price);
        tvPrice.setText(String.format(getString(R.string.iap_price_free_trail), BillingHelper.getPriceInfo(this, "textoverphoto.subsription.onetime01")));
    }

    /**
     * Runs SkuDetailsTask on the shared thread pool with the current billingService; it is only
     * called from onServiceConnected, once that service is non-null.
     */
    private void loadPriceInfo() {
        new SkuDetailsTask(this, billingService, new SkuDetailsTask.SkuDetailsCallback() {
            @Override
            public void onSkuDetailsLoaded() {
                showPrice();
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Purchased users get the ad container and no upgrade prompt; unpurchased users on "tier1" get
     * the upgrade prompt and no ad container; all other unpurchased users get the ad container.
     */
    private void updateAdVisibility() {
        if (!BillingHelper.isPurchased(this)) {
            if (AppPrefs.getTier(this).equals("tier1")) {
                upgradeLayout.setVisibility(View.VISIBLE);
                adContainer.setVisibility(View.GONE);
            } else {
                upgradeLayout.setVisibility(View.GONE);
                adContainer.setVisibility(View.VISIBLE);
            }
        } else {
            upgradeLayout.setVisibility(View.GONE);
            adContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Install state can change while the activity is in the background, so the share row is
        // rebuilt on every resume, not only in onCreate.
        updateShareButtons();
    }

    @Override
    protected void onDestroy() {
        // Each bitmap is recycled and cleared only if set, so a screen that never filled a field
        // skips it.
        if (overlayBitmap != null) {
            overlayBitmap.recycle();
            overlayBitmap = null;
        }
        if (shareBitmap != null) {
            shareBitmap.recycle();
            shareBitmap = null;
        }
        if (thumbnailBitmap != null) {
            thumbnailBitmap.recycle();
            thumbnailBitmap = null;
        }
        // The service is unbound only while billingService is non-null; once onServiceDisconnected
        // has cleared it, unbindService is not called here.
        if (billingService != null) {
            unbindService(billingConnection);
        }
        super.onDestroy();
    }


    private Bitmap getShareBitmap() {
        return shareBitmap;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share_activity, menu);

        if (menu != null) {
            if (isFacebookInstalled()) {
                menu.findItem(R.id.share_facebook).setVisible(true);
            } else {
                menu.findItem(R.id.share_facebook).setVisible(false);
            }
            if (isWhatsappInstalled()) {
                menu.findItem(R.id.share_whatsapp).setVisible(true);
            } else {
                menu.findItem(R.id.share_whatsapp).setVisible(false);
            }
            if (isInstagramInstalled()) {
                menu.findItem(R.id.share_insta).setVisible(true);
            } else {
                menu.findItem(R.id.share_insta).setVisible(false);
            }
            if (isSnapchatInstalled()) {
                menu.findItem(R.id.share_snap).setVisible(true);
            } else {
                menu.findItem(R.id.share_snap).setVisible(false);
            }
            if (isTwitterInstalled()) {
                menu.findItem(R.id.share_twitter).setVisible(true);
            } else {
                menu.findItem(R.id.share_twitter).setVisible(false);
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // action_close and the home button both end the activity, each showing an ad first when
        // one is available.
        switch (item.getItemId()) {
            case R.id.action_close:
                if (AdHelper.isAdAvailable(getApplication())) {
                    AdHelper.showAd();
                }
                finish();
                break;
            case R.id.share_whatsapp:
                shareToWhatsapp();
                break;
            case R.id.share_facebook:
                shareToFacebook();
                break;
            case R.id.share_twitter:
                shareToTwitter();
                break;
            case R.id.share_insta:
                shareToInstagram();
                break;
            case R.id.share_snap:
                shareToSnapchat();
                break;
            case R.id.share_all:
                shareToAll();
                break;
            case android.R.id.home:
                exitActivity();
                break;
        }

        return false;
    }


    @Override
    public void onBackPressed() {
        exitActivity();
    }

    /**
     * Click handler for the share row; it maps each button id to the same share methods that the
     * menu uses, and ids not listed are ignored.
     */
    public void onShareClick(final View view) {
        switch (view.getId()) {
            case R.id.imgView_facebook:
                shareToFacebook();
                break;
            case R.id.imgView_instagram:
                shareToInstagram();
                break;
            case R.id.imgView_share:
                shareToAll();
                break;
            case R.id.imgView_snapchat:
                shareToSnapchat();
                break;
            case R.id.imgView_twitter:
                shareToTwitter();
                break;
            case R.id.imgView_whatsapp:
                shareToWhatsapp();
                break;
        }
    }

    /**
     * getPackageInfo throws when the package is absent, so reaching the assignment means it is
     * installed; any exception leaves the boxed result false, and a null application context also
     * returns false.
     */
    public Boolean isFacebookInstalled() {
        Boolean installed = false;

        if (getApplicationContext() != null) {
            PackageManager pm = getApplicationContext().getPackageManager();
            try {
                pm.getPackageInfo("com.facebook.katana",
                        PackageManager.GET_ACTIVITIES);
                installed = true;
            } catch (Exception ignored) {
            }
        }

        return installed;
    }

    /**
     * Shares the GIF, not the still frame: on API levels above M the stream is a FileProvider
     * content URI for videoPath, below that a file URI, and the frame inserted into the media
     * store only supplies the path string.
     */
    public void shareToFacebook() {
        Log.e("Inside", "Facebook Intent");

        Bitmap imageBitmap = getShareBitmap();
        // Writes shareBitmap into the media store as an image titled with the app name; the
        // returned path is used only by the branch below M.
        final String path = MediaStore.Images.Media.insertImage(getContentResolver(), imageBitmap, getString(R.string.app_name), null);

        final Intent intent = new Intent(Intent.ACTION_SEND);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            try {
                // If getUriForFile throws, for instance when the file is outside the provider's
                // paths, the exception is printed and the intent is still sent, without a stream
                // extra.
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.km.textoverphotp.fileProvider", new File(videoPath)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Uri.parse(path);
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(videoPath)));
        }
        // Grants the receiving app read access to the content URI; it is added on both branches,
        // though a file URI below M does not use it.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        intent.setType("text/plain");
        // setType replaces the earlier value, so the intent goes out as image/gif.
        intent.setType("image/gif");

        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.shared_by_dexati) + " : "
                + getString(R.string.app_name) + " https://play.google.com/store/apps/details?id="
                + getApplicationContext().getPackageName());

        final PackageManager pm = getPackageManager();
        // Queries with the finished intent, so only activities that accept an image/gif
        // ACTION_SEND are listed.
        final List<ResolveInfo> matches = pm.queryIntentActivities(intent, 0);

        for (final ResolveInfo info : matches) {
            // The first match whose lowercased package starts with the target prefix pins the
            // intent; with no match it stays implicit and the system resolves it among any capable
            // app.
            if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
                intent.setPackage(info.activityInfo.packageName);
                break;
            }
        }
        // If no activity at all accepts the intent, startActivity throws
        // ActivityNotFoundException, which nothing here catches.
        startActivity(intent);
    }

    /**
     * Same check as isFacebookInstalled, keyed on a different package name.
     */
    public Boolean isTwitterInstalled() {
        Boolean installed = false;

        if (getApplicationContext() != null) {
            PackageManager pm = getApplicationContext().getPackageManager();
            try {
                pm.getPackageInfo("com.twitter.android", PackageManager.GET_ACTIVITIES);
                installed = true;
            } catch (Exception ignored) {
            }
        }

        return installed;
    }

    /**
     * Follows the same steps as shareToFacebook, but inserts no frame into the media store and
     * pins to the "com.twitter.android" prefix.
     */
    public void shareToTwitter() {

        final Intent intent = new Intent(Intent.ACTION_SEND);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            try {
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.km.textoverphotp.fileProvider", new File(videoPath)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Uri.parse(videoPath);
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(videoPath)));
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        final String appPackageName = getPackageName();
        intent.setType("text/plain");
        intent.setType("image/gif");

        // This string is built but never placed on the intent; EXTRA_TEXT below carries the app
        // name and store address instead.
        String shareText = getString(R.string.shared_by_dexati) + " "
                + getString(R.string.share_link)
                + appPackageName;

        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.shared_by_dexati) + " : "
                + getString(R.string.app_name) + " https://play.google.com/store/apps/details?id="
                + getApplicationContext().getPackageName());

        final PackageManager pm = getPackageManager();
        final List<ResolveInfo> matches = pm.queryIntentActivities(intent, 0);

        for (final ResolveInfo info : matches) {
            if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter.android")) {
                intent.setPackage(info.activityInfo.packageName);
                break;
            }
        }
        startActivity(intent);
    }

    public Boolean isInstagramInstalled() {
        Boolean installed = false;

        if (getApplicationContext() != null) {
            PackageManager pm = getApplicationContext().getPackageManager();
            try {
                pm.getPackageInfo("com.instagram.android", PackageManager.GET_ACTIVITIES);
                installed = true;
            } catch (Exception ignored) {
            }
        }

        return installed;
    }

    /**
     * Follows shareToFacebook step for step, including the media-store insert, but pins the intent
     * to the "com.instagram.android" prefix.
     */
    public void shareToInstagram() {

        Bitmap imageBitmap = getShareBitmap();
        final String path = MediaStore.Images.Media.insertImage(getContentResolver(), imageBitmap, getString(R.string.app_name), null);

        final Intent intent = new Intent(Intent.ACTION_SEND);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            try {
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.km.textoverphotp.fileProvider", new File(videoPath)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Uri.parse(path);
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(videoPath)));
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        final String appPackageName = getPackageName();
        intent.setType("text/plain");
        intent.setType("image/gif");

        String shareText = getString(R.string.shared_by_dexati) + " "
                + getString(R.string.share_link)
                + appPackageName + "&referrer=utm_source%3Dsocialshare%26utm_medium%3Dinstagram";

        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.shared_by_dexati) + " : "
                + getString(R.string.app_name) + " https://play.google.com/store/apps/details?id="
                + getApplicationContext().getPackageName());

        final PackageManager pm = getPackageManager();
        final List<ResolveInfo> matches = pm.queryIntentActivities(intent, 0);

        for (final ResolveInfo info : matches) {
            if (info.activityInfo.packageName.toLowerCase().startsWith("com.instagram.android")) {
                intent.setPackage(info.activityInfo.packageName);
                break;
            }
        }
        startActivity(intent);
    }

    /**
     * Only consulted by the menu and by updateShareButtons below M; on higher API levels the share
     * row hides this entry without calling it.
     */
    public Boolean isWhatsappInstalled() {
        Boolean installed = false;

        if (getApplicationContext() != null) {
            PackageManager pm = getApplicationContext().getPackageManager();
            try {
                pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
                installed = true;
            } catch (Exception ignored) {
            }
        }

        return installed;
    }

    /**
     * Same intent building as shareToTwitter, pinned to the "com.whatsapp" prefix; the menu still
     * offers it on any API level when the app is installed.
     */
    public void shareToWhatsapp() {

        final Intent intent = new Intent(Intent.ACTION_SEND);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            try {
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.km.textoverphotp.fileProvider", new File(videoPath)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Uri.parse(videoPath);
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(videoPath)));
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        final String appPackageName = getPackageName();
        intent.setType("text/plain");
        intent.setType("image/gif");

        String shareText = getString(R.string.shared_by_dexati) + " "
                + getString(R.string.share_link)
                + appPackageName + "&referrer=utm_source%3Dsocialshare%26utm_medium%3Dwhatsapp";
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.shared_by_dexati) + " : "
                + getString(R.string.app_name) + " https://play.google.com/store/apps/details?id="
                + getApplicationContext().getPackageName());

        final PackageManager pm = getPackageManager();
        final List<ResolveInfo> matches = pm.queryIntentActivities(intent, 0);

        for (final ResolveInfo info : matches) {
            if (info.activityInfo.packageName.toLowerCase().startsWith("com.whatsapp")) {
                intent.setPackage(info.activityInfo.packageName);
                break;
            }
        }
        startActivity(intent);
    }

    public Boolean isSnapchatInstalled() {
        Boolean installed = false;

        if (getApplicationContext() != null) {
            PackageManager pm = getApplicationContext().getPackageManager();
            try {
                pm.getPackageInfo("com.snapchat.android", PackageManager.GET_ACTIVITIES);
                installed = true;
            } catch (Exception ignored) {
            }
        }

        return installed;
    }

    /**
     * Same steps as shareToInstagram, pinned to the "com.snapchat.android" prefix.
     */
    public void shareToSnapchat() {

        Bitmap imageBitmap = getShareBitmap();
        final String path = MediaStore.Images.Media.insertImage(getContentResolver(), imageBitmap, getString(R.string.app_name), null);

        final Intent intent = new Intent(Intent.ACTION_SEND);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            try {
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.km.textoverphotp.fileProvider", new File(videoPath)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Uri.parse(path);
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(videoPath)));
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        final String appPackageName = getPackageName();
        intent.setType("text/plain");
        intent.setType("image/gif");

        String shareText = getString(R.string.shared_by_dexati) + " "
                + getString(R.string.share_link)
                + appPackageName + "&referrer=utm_source%3Dsocialshare%26utm_medium%3Dsnapchat";

        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.shared_by_dexati) + " : "
                + getString(R.string.app_name) + " https://play.google.com/store/apps/details?id="
                + getApplicationContext().getPackageName());

        final PackageManager pm = getPackageManager();
        final List<ResolveInfo> matches = pm.queryIntentActivities(intent, 0);

        for (final ResolveInfo info : matches) {
            if (info.activityInfo.packageName.toLowerCase().startsWith("com.snapchat.android")) {
                intent.setPackage(info.activityInfo.packageName);
                break;
            }
        }
        startActivity(intent);
    }

    /**
     * Shows each app's row only when its package is installed, hiding the rest with GONE so they
     * take no space in the row.
     */
    public void updateShareButtons() {
        if (isFacebookInstalled()) {
            facebookLayout.setVisibility(View.VISIBLE);
        } else {
            facebookLayout.setVisibility(View.GONE);
        }

        if (isInstagramInstalled()) {
            instagramLayout.setVisibility(View.VISIBLE);
        } else {
            instagramLayout.setVisibility(View.GONE);
        }

        if (isTwitterInstalled()) {
            twitterLayout.setVisibility(View.VISIBLE);
        } else {
            twitterLayout.setVisibility(View.GONE);
        }

        // Above API level M this row is hidden whatever the install state; only below that does
        // isWhatsappInstalled decide.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            whatsappLayout.setVisibility(View.GONE);
        } else if (isWhatsappInstalled()) {
            whatsappLayout.setVisibility(View.VISIBLE);
        } else {
            whatsappLayout.setVisibility(View.GONE);
        }

        if (isSnapchatInstalled()) {
            snapchatLayout.setVisibility(View.VISIBLE);
        } else {
            snapchatLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shared by the home button and the back key, so both show an ad, when one is available,
     * before closing.
     */
    private void exitActivity() {
        if (AdHelper.isAdAvailable(getApplication())) {
            AdHelper.showAd();
        }
        finish();
    }

    /**
     * Generic share with no package pinned, so the system lets the user pick a target; it does
     * nothing when videoPath is null, and any exception, such as a failing URI lookup, is printed
     * and dropped.
     */
    public void shareToAll() {
        if (videoPath != null) {
            try {
                final File file = new File(videoPath);
                final Intent intent = new Intent(
                        Intent.ACTION_SEND);
                // setFlags replaces all flags, so it must run before the grant flag is added;
                // swapping the two lines would drop the read permission.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The provider authority here is built from the running package name plus
                // ".fileProvider", whereas the per-app methods use a fixed authority string.
                Uri uri = FileProvider.getUriForFile(this, getApplicationContext()
                        .getPackageName() + ".fileProvider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_activity_shared_via_app_prefix) + " : "
                        + getString(R.string.app_name) + " https://play.google.com/store/apps/details?id="
                        + getApplicationContext().getPackageName());
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.setType("image/gif");
                startActivity(intent);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps billingService in step with the binding: set and used to load prices on connect,
     * cleared on disconnect so onDestroy skips unbinding.
     */
    ServiceConnection billingConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            GifShareActivity.this.billingService = null;
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // asInterface may return null, so the price lookup starts only after a non-null
            // service is obtained.
            GifShareActivity.this.billingService = IInAppBillingService.Stub.asInterface(iBinder);
            if (GifShareActivity.this.billingService != null) {
                loadPriceInfo();
            }
        }
    };

    /**
     * Starts the subscription purchase only for users who are neither premium nor rewarded;
     * billingService is passed as it stands and is null if the service has not connected yet.
     */
    public void onStartFreeTrial(View view) {
        if (!BillingHelper.isPremiumOrRewarded(getApplicationContext())) {
            BillingHelper.startPurchase(billingService, this, "textoverphoto.subsription.onetime01");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, and unknown request codes, skip straight to the super
        // call.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 104:
                    if (data != null) {
                        String purcaseType = data.getStringExtra("purcaseType");
                        // A result with no "purcaseType" extra falls back to the one-time SKU, so
                        // the next check always has a non-null string.
                        if (purcaseType == null) {
                            purcaseType = "textoverphoto.onetime02";
                        }
                        // The "restore_click" marker asks for a restore of earlier purchases; any
                        // other value is treated as a SKU and a purchase is started for it.
                        if (purcaseType.equals("restore_click")) {
                            BillingHelper.restorePurchases(billingService, this);
                        } else {
                            BillingHelper.startPurchase(billingService, this, purcaseType);
                        }
                    }
                    break;
                case 2001:
                    Log.v("KM", "Second Purchase result :" + data);
                    if (data != null) {
                        // A result with no RESPONSE_CODE extra gets 0 from the default argument.
                        int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                        try {
                            JSONObject jo = new JSONObject(purchaseData);
                            // getString throws JSONException when "productId" is missing; that
                            // happens before the flag is saved, so such a result leaves the
                            // purchase flag unchanged and the activity open.
                            String sku = jo.getString("productId");
                            // The flag is stored before the JSON is annotated, so a later
                            // JSONException from put would still leave it set.
                            BillingHelper.saveInAppPurchaseFlag(getApplicationContext(), true);
                            jo.put("RESULT", "SUCCESS");
                            jo.put("RESPONSE_CODE", responseCode);
                            // Adds RESULT, RESPONSE_CODE and the current MainActivity.launchCount
                            // to the parsed purchase JSON before ServerPostTask posts it, then
                            // this screen finishes.
                            jo.put("launchNumber", MainActivity.launchCount);
                            new BillingHelper.ServerPostTask(jo).execute();
                            finish();
                            Log.v("KM", "Success in purcahsing :" + sku);
                        } catch (JSONException e) {
                            Log.v("KM", "Error finishing purchase", e);
                        }
                    }
                    break;
            }
        }
        // Always called last, on every result code, after any local handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
