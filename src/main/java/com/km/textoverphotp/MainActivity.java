/*
 * Serves as the app's home screen. Every feature button or drawer item passes a request code to
 * checkPermissionsThen, which makes sure storage permission is held, asking for it if needed, and
 * then hands the same code to dispatchAction to open a picker or editor. Pickers started for a
 * result come back through onActivityResult, whose switch on the request code forwards the chosen
 * path, licence and flags to the matching editor. Alongside this, onCreate binds the Play billing
 * service; once it connects, prices are loaded into the subscription text, and the shared
 * billingService field is later used to buy, restore or re-check purchases.
 */
package com.km.textoverphotp;

import android.Manifest.permission;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.ads.core.AdHelper;
import com.ads.core.AdPreloader;
import com.android.vending.billing.IInAppBillingService;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.km.alphabetpip.AlphabetPIPActivity;
import com.km.animatetextutil.AnimationActivity;
import com.km.animatetextutil.WelcomeActivity;
import com.km.cropperlibrary.CropResult;
import com.km.cropperlibrary.CropperLibMainActivity;
import com.km.fotogrids.GridCollageStickerActivity;
import com.km.gallerywithstickerlibrary.gallery.GalleryConstants;
import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;
import com.km.textoverphotp.features.webcategoryimages.NetworkChecker;
import com.km.gallerywithstickerlibrary.multiselection.GalleryMultiSelectionActivity;
import com.km.inapppurchase.BillingHelper;
import com.km.inapppurchase.InAppPurchaseOptionScreen;
import com.km.inapppurchase.SkuDetailsTask;
import com.km.memecreator.utils.Template;
import com.km.peopletext.AlphabetsSelectorActivity;
import com.km.textoverphotp.features.tab.TabActivity;
import com.km.textoverphotp.memecreator.MemeCreatorActivity;
import com.km.textoverphotp.memegenerator.MemeGeneratorScreen;
import com.km.textoverphotp.mixer.freecollage.StickerActivityFreeCollage;
import com.km.textoverphotp.api.FirstTimeUserTask;
import com.km.textoverphotp.api.model.FirstTimeUserResponse;
import com.km.textoverphotp.utility.AnimationHelper;
import com.km.textoverphotp.utility.AppPrefs;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen with the navigation drawer; lets the user open the text-over-photo features
 * and handles the in-app purchase results.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Each request code is a key in three places: checkPermissionsThen passes it through the
     * permission request, dispatchAction maps it to a screen, and onActivityResult maps the result
     * back, so every value, including the literal 300 used for the multi-select gallery, must stay
     * distinct.
     */
    private final static int REQUEST_IMAGE_GALLERY = 200;
    /**
     * onActivityResult reads the result for this code as a billing response, taking a
     * RESPONSE_CODE int and INAPP_PURCHASE_DATA JSON, on both the success and failure paths.
     */
    private final static int REQUEST_TEXT_ON_CAMERA_IMAGE = 2001;
    private final static int REQUEST_TEXT_ON_IMGAE = 12;
    private final static int REQUEST_TEXT_ON_BG = 13;
    private final static int REQUEST_TEXT_EASY = 199;
    private final static int REQUEST_TEXT_BLEND = 400;
    /**
     * The purchase option screen returns with this code, and its purcaseType extra chooses between
     * restoring purchases and the SKU to buy.
     */
    private final static int REQUEST_GO_PRO = 104;
    private final static int REQUEST_CODE_IMAGE_FOR_TEXT = 191;
    private final static int REQUEST_CODE_BACKGROUND_FOR_TEXT = 192;
    private final static int REQUEST_CODE_IMAGE_FOR_FP = 193;
    private final static int REQUEST_CODE_IMAGE_FOR_GRIDS = 194;
    private final static int REQUEST_CODE_IMAGE_FOR_COLLAGE = 195;
    private final static int REQUEST_CODE_IMAGE_FOR_TEXT_EMOJI = 196;
    private final static int REQUEST_CODE_IMAGE_FOR_TEXT_BLEND = 197;
    private final static int REQUEST_CODE_IMAGE_FOR_PIP = 209;
    private final static int REQUEST_CODE_IMAGE_FOR_PEOPLE_TEXT = 219;
    private final static int REQUEST_CODE_IMAGE_FOR_MEME_GENERATOR = 220;
    private final static int REQUEST_CODE_IMAGE_FOR_TEXT_ANIMATION = 230;
    private final static int REQUEST_CODE_MEME_TEMPLATE = 229;
    private final static int REQUEST_CODE_EDIT_IMAGE_FOR_ANIMATION = 231;
    private final static int REQUEST_CODE_IMAGE_PICK_FOR_MEME_CREATION = 401;
    /**
     * Static, so the value is shared by every instance in the process. For non-subscribed launches
     * it holds the stored count after onCreate. For subscribed launches it keeps its last value,
     * which is 0 in a fresh process. It is sent as launchNumber with each purchase report.
     */
    public static int launchCount;
    private AppCompatImageView fabGoPro;
    private TextView goProButton;
    private LinearLayout purchaseLayout;
    /**
     * Path of the most recently picked image; each result branch overwrites it before building the
     * next intent.
     */
    private String imagePath;
    /**
     * Reset to null at the start of every onActivityResult, so a licence from an earlier pick is
     * never forwarded with a later one.
     */
    private String licence;
    /**
     * Read once in onCreate. It hides the purchase UI and suppresses the exit ad in onBackPressed.
     */
    private boolean isSubscribed;
    /**
     * Null until billingConnection's onServiceConnected runs and again after a disconnect, so code
     * that uses it before the bind completes receives null.
     */
    private IInAppBillingService billingService;
    private DrawerLayout drawerLayout;
    private TextView privacyText, termsText, cancelSubscriptionText;

    static {
        // Runs once when the class loads, before any layout is inflated, so that AppCompat can
        // resolve vector drawables referenced from resources on older platform versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Reads the stored count, adds one and writes it back. For example, a stored 3 becomes 4,
     * which is the first value to pass the launchCount > 3 checks in onCreate.
     */
    private void incrementLaunchCount() {
        launchCount = AppPrefs.getLaunchCount(this);
        launchCount++;
        AppPrefs.setLaunchCount(this, launchCount);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_with_nav);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        goProButton = findViewById(R.id.button_go_pro);
        purchaseLayout = findViewById(R.id.purcahselayout);
        fabGoPro = findViewById(R.id.fab_enable_go_pro);

        // The bind is asynchronous; billingService is filled in later by billingConnection.
        // Setting the package makes this an explicit intent, which newer Android versions require
        // for binding to a service.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        bindService(intent, billingConnection, BIND_AUTO_CREATE);
        checkFirstTimeUser();
        // This single stored flag decides the whole branch below: ads and launch counting for free
        // users, and a delayed ownership re-check for subscribers.
        isSubscribed = BillingHelper.isPremiumOrRewarded(this);

        if (isSubscribed) {
            AdHelper.configure(this, getApplication(), true);
            goProButton.setVisibility(View.GONE);
            purchaseLayout.setVisibility(View.GONE);
            // The three-second delay gives the bind started above time to connect, because
            // CheckSubscriptionTask reads billingService, which stays null until
            // onServiceConnected runs.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new CheckSubscriptionTask().execute();
                }
            }, 3000);

            fabGoPro.setVisibility(View.GONE);
        } else {
            AdHelper.initAds(getApplication());
            AdPreloader.preload(this, null, 1);
            // Launches are counted only while the user is not subscribed.
            incrementLaunchCount();
            launchCount = AppPrefs.getLaunchCount(this);
            // After the third launch, tier1 users are sent to the purchase screen instead of an
            // ad. For example, a stored count of 3 becomes 4 here and takes this branch. Other
            // tiers see an interstitial only if one is already loaded.
            if (launchCount > 3 && AppPrefs.getTier(this).equals("tier1")) {
                startActivityForResult(new Intent(this, InAppPurchaseOptionScreen.class), REQUEST_GO_PRO);
            } else {
                if (launchCount > 3) {
                    if (AdHelper.isAdReady(getApplication()))
                        AdHelper.showAd();
                }
            }
        }

        drawerLayout = findViewById(R.id.drawer_layout);

        // The toggle links the toolbar's navigation icon to the drawer, and syncState makes the
        // icon match whether the drawer is currently open.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {
                        // The item is marked checked and the drawer closed before the action
                        // starts, so the drawer is not left open behind the next screen.
                        item.setChecked(true);
                        drawerLayout.closeDrawers();
                        int id = item.getItemId();

                        // Image-based features go through the same permission gate as the home
                        // buttons. Text animation, share and the privacy screen open directly.
                        if (id == R.id.italphabetpip) {
                            checkPermissionsThen(REQUEST_CODE_IMAGE_FOR_PIP);
                        } else if (id == R.id.itpeopletext) {
                            checkPermissionsThen(REQUEST_CODE_IMAGE_FOR_PEOPLE_TEXT);
                        } else if (id == R.id.ittextanimation) {

                            // onPopularAnimationClick ignores its view argument, so passing null
                            // is enough.
                            onPopularAnimationClick(null);

                        } else if (id == R.id.itmemegenerator) {

                            // onClickMemeGenerator also ignores its view and only routes through
                            // the permission gate.
                            onClickMemeGenerator(null);

                        } else if (id == R.id.ittextovercollage) {
                            checkPermissionsThen(REQUEST_CODE_IMAGE_FOR_COLLAGE);
                        } else if (id == R.id.ittextovergrids) {
                            checkPermissionsThen(REQUEST_CODE_IMAGE_FOR_GRIDS);
                        } else if (id == R.id.ittextoveryourphoto) {
                            checkPermissionsThen(REQUEST_CODE_IMAGE_FOR_TEXT);
                        } else if (id == R.id.nav_share) {
                            shareApp();
                        } else if (id == R.id.nav_privacy_policy) {
                            startActivity(new Intent(MainActivity.this, DexatiPrivacyPolicy.class));

                        }
                        // Returning true reports the item as handled, which keeps it shown as the
                        // selected entry.
                        return true;
                    }
                });

        // The pulsing animation is started even for subscribers, whose button was already hidden
        // above.
        AnimationHelper.startAnimation(this, fabGoPro, R.anim.zoom_in_out, null);
        fabGoPro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, InAppPurchaseOptionScreen.class);
                startActivityForResult(intent, REQUEST_GO_PRO);
            }
        });

        AppPrefs.initialize(this);
        privacyText = findViewById(R.id.txt_privacy);
        termsText = findViewById(R.id.txt_terms);
        cancelSubscriptionText = (TextView) findViewById(R.id.txt_cancel_subscription);

        privacyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An ACTION_VIEW intent with an http URI lets the system pick the app that shows
                // the page; the terms and cancel links below follow the same pattern.
                String privacyPolicy = "https://appmaker.example/privacycutpaste.html";
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(privacyPolicy));
                startActivity(intent);
            }
        });

        cancelSubscriptionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String cancel_subscription = "https://support.google.com/googleplay/answer/7018481?co=GENIE.Platform%3DAndroid";
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(cancel_subscription));
                startActivity(intent);
            }
        });

        termsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String termsAndCondition = "https://www.appmaker.example/iosterms.html";
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(termsAndCondition));
                startActivity(intent);
            }
        });
    }

    /**
     * Formats the weekly subscription SKU's price into both the free-trial label and the
     * scrollable subscription info text. It runs only from the SKU details callback, after prices
     * have been loaded.
     */
    private void showPrices() {
        TextView freetrial = (TextView) findViewById(R.id.txt_free_trial);
        freetrial.setText(String.format(getString(R.string.iap_price_free_trail), BillingHelper.getPriceInfo(this, "textoverphoto.subsription.onetime01")));

        TextView subscriptionInfo = (TextView) findViewById(R.id.tv_subscription_info);
        // Lets the info TextView scroll when the formatted text is taller than the view.
        subscriptionInfo.setMovementMethod(new ScrollingMovementMethod());
        subscriptionInfo.setText(String.format(getString(R.string.week_subscription_info), BillingHelper.getPriceInfo(this, "textoverphoto.subsription.onetime01")));
    }

    /**
     * Loads SKU details on the thread-pool executor instead of AsyncTask's default serial
     * executor, so this request does not wait behind other AsyncTasks. It is started only from
     * onServiceConnected, once billingService is non-null.
     */
    private void queryInventory() {
        new SkuDetailsTask(this, billingService, new SkuDetailsTask.SkuDetailsCallback() {
            @Override
            public void onSkuDetailsLoaded() {
                showPrices();
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The first back press closes an open drawer. Otherwise a non-subscriber with a loaded exit ad
     * sees that ad instead of leaving. Subscribers, or users with no ad ready, get the normal
     * finish.
     */
    @Override
    public void onBackPressed() {
        View navigationView = findViewById(R.id.nav_view);
        if (drawerLayout.isDrawerOpen(navigationView)) {
            drawerLayout.closeDrawers();
        } else {
            if (AdHelper.hasExitAd(getApplication()) && !isSubscribed) {
                AdHelper.showExitAd(this);
            } else
                super.onBackPressed();
        }
    }

    /**
     * Like the other public onClick methods, this only passes its feature's request code to the
     * permission gate; the screen itself is opened by dispatchAction.
     */
    public void onClickTextOverPhoto(View view) {
        checkPermissionsThen(REQUEST_CODE_IMAGE_FOR_TEXT);
    }

    private void openImageSelection() {
        startActivity(new Intent(MainActivity.this, ImageSelectionActivity.class));
    }

    public void onClickTextOverBG(View view) {
        checkPermissionsThen(REQUEST_CODE_BACKGROUND_FOR_TEXT);
    }

    private void openSearchBackground() {
        Intent tosearch = new Intent(MainActivity.this, SearchBackgroundScreen.class);
        startActivityForResult(tosearch, REQUEST_TEXT_ON_BG);
    }

    public void onClickTextOverGrid(View view) {
        checkPermissionsThen(REQUEST_CODE_IMAGE_FOR_GRIDS);
    }

    /**
     * Asks the multi-select gallery for between 3 and 5 images. The result returns under the
     * literal code 300, which onActivityResult forwards to the grid collage editor.
     */
    private void openMultiSelectionGallery() {
        Intent intent = new Intent().setClass(this, GalleryMultiSelectionActivity.class);
        intent.putExtra(GalleryConstants.KEY_TITLE, getString(R.string.maximum_n_minimum_range));
        intent.putExtra(GalleryConstants.KEY_DONE_ICON, R.drawable.ic_done);
        intent.putExtra(GalleryConstants.KEY_MULTI_SELECT, true);
        intent.putExtra(GalleryConstants.KEY_MIN_SELECTION, 3);
        intent.putExtra(GalleryConstants.KEY_MAX_SELECTION, 5);
        startActivityForResult(intent, 300);
    }

    /**
     * The FP code is mapped by dispatchAction to openMemeCreator.
     */
    public void onClickTextOverFp(View view) {
        checkPermissionsThen(REQUEST_CODE_IMAGE_FOR_FP);
    }

    /**
     * The meme creator returns a template and base URL under REQUEST_CODE_MEME_TEMPLATE, which
     * onActivityResult passes on to MemeGeneratorScreen.
     */
    private void openMemeCreator() {
        Intent intent = new Intent(MainActivity.this, MemeCreatorActivity.class);
        startActivityForResult(intent, REQUEST_CODE_MEME_TEMPLATE);
    }

    public void onClickTextOverCollage(View view) {
        checkPermissionsThen(REQUEST_CODE_IMAGE_FOR_COLLAGE);
    }

    /**
     * Starts the collage editor with an empty url and iscollage set to true. No result is
     * requested, so nothing comes back through onActivityResult.
     */
    private void openFreeCollage() {
        Intent intent = new Intent();
        intent.setClass(this, StickerActivityFreeCollage.class);
        intent.putExtra("url", "");
        intent.putExtra("titleKey", getString(R.string.create_collage_title));
        intent.putExtra("iscut", false);
        intent.putExtra("iscollage", true);
        startActivity(intent);
    }

    public void onClickTextBlend(View view) {
        checkPermissionsThen(REQUEST_CODE_IMAGE_FOR_TEXT_BLEND);
    }

    /**
     * The picker runs with camera, search and stickers turned off. Its REQUEST_TEXT_BLEND result
     * only stores imagePath and licence; it starts no editor.
     */
    private void openGalleryForBlend() {
        Intent intent = new Intent(this, GalleryTabActivity.class);
        intent.putExtra(GalleryConstants.KEY_TITLE,
                getString(R.string.select_image));
        intent.putExtra(GalleryConstants.KEY_SHOW_CAMERA, false);
        intent.putExtra(GalleryConstants.KEY_SHOW_SEARCH, false);
        intent.putExtra(GalleryConstants.KEY_SHOW_STICKERS, false);
        startActivityForResult(intent, REQUEST_TEXT_BLEND);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        licence = null;
        // Only RESULT_OK results reach the feature switch. Every other result goes to the second
        // switch, which handles only the purchase-failure report.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_EDIT_IMAGE_FOR_ANIMATION:
                    try {
                        // Continues to the animation editor only when the cropper has left an
                        // image in the static CropResult.croppedImage field; no image is passed in
                        // the intent itself.
                        if (CropResult.croppedImage != null && resultCode == RESULT_OK) {
                            Intent intent = new Intent(MainActivity.this, AnimationActivity.class);
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case REQUEST_CODE_MEME_TEMPLATE:
                    try {
                        // Both the serialized template and baseUrl must be present, or nothing is
                        // opened.
                        if (data != null) {
                            Template memeTemplate = (Template) data.getSerializableExtra("template");
                            String baseUrl = data.getStringExtra("baseUrl");
                            if (memeTemplate != null && baseUrl != null) {
                                Log.e("rkt", "memeTemplate :" + memeTemplate.toString());
                                Intent intent = new Intent(MainActivity.this, MemeGeneratorScreen.class);
                                intent.putExtra("template", memeTemplate);
                                intent.putExtra("baseUrl", baseUrl);
                                startActivity(intent);
                            }
                        } else {
                            // This sets MainActivity's own result, which has effect only for a
                            // caller that started it for a result.
                            setResult(RESULT_CANCELED);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case REQUEST_CODE_IMAGE_FOR_TEXT_ANIMATION:
                    try {
                        // Second step of the text-animation chain: gallery pick, then a square
                        // crop, then AnimationActivity. A missing intent or path throws and ends
                        // in the catch below, so nothing opens.
                        openCropper(data.getStringExtra("path"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case REQUEST_CODE_IMAGE_PICK_FOR_MEME_CREATION:
                    try {
                        // The picked image is handed to the meme creator, whose result loops back
                        // to REQUEST_CODE_MEME_TEMPLATE. Both meme entry paths therefore end in
                        // MemeGeneratorScreen.
                        imagePath = data.getStringExtra("path");
                        Intent intent = new Intent(MainActivity.this, MemeCreatorActivity.class);
                        intent.putExtra("imageUrl", imagePath);
                        startActivityForResult(intent, REQUEST_CODE_MEME_TEMPLATE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case REQUEST_CODE_IMAGE_FOR_PIP:

                    try {
                        String path = data.getStringExtra("path");
                        Intent intent = new Intent(MainActivity.this, AlphabetPIPActivity.class);
                        intent.putExtra("path", path);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Matches the literal request code used by openMultiSelectionGallery.
                case 300:
                    try {
                        ArrayList<String> selectedImages = new ArrayList<>();
                        if (data != null) {
                            selectedImages = data.getStringArrayListExtra("arrayImage");
                            Intent intent = new Intent(MainActivity.this, GridCollageStickerActivity.class);
                            intent.putExtra("arrayImage", selectedImages);
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case REQUEST_TEXT_BLEND:
                    try {
                        Log.e("test", "REQUEST_TEXT_BLEND " + data);
                        if (data != null) {
                            imagePath = data.getStringExtra("path");
                            if (data.getStringExtra("licence") != null) {
                                licence = data.getStringExtra("licence");
                            }
                            Log.e("GalleryImagePath", imagePath);
                        } else {
                            setResult(RESULT_CANCELED);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Opens the easy editor with the app name as title. REQUEST_TEXT_EASY below does
                // the same without a title extra.
                case REQUEST_IMAGE_GALLERY:
                    try {
                        Log.e("test", "REQUEST_IMAGE_GALLERY " + data);
                        if (data != null) {
                            imagePath = data.getStringExtra("path");
                            if (data.getStringExtra("licence") != null) {
                                licence = data.getStringExtra("licence");
                            }
                            Log.e("GalleryImagePath", imagePath);

                            Intent intent = new Intent();
                            intent.setClass(this, EasyTextOverPhotoActivity.class);
                            intent.putExtra("url", imagePath);
                            intent.putExtra("iscut", false);
                            intent.putExtra("licence", licence);
                            intent.putExtra("iscollage", false);
                            intent.putExtra("title", getString(R.string.app_name));
                            startActivity(intent);
                        } else {
                            setResult(RESULT_CANCELED);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case REQUEST_TEXT_EASY:
                    try {
                        if (data != null) {
                            imagePath = data.getStringExtra("path");
                            if (data.getStringExtra("licence") != null) {
                                licence = data.getStringExtra("licence");
                            }
                            Intent intent = new Intent();
                            intent.setClass(this, EasyTextOverPhotoActivity.class);
                            intent.putExtra("url", imagePath);
                            intent.putExtra("iscut", false);
                            intent.putExtra("licence", licence);
                            intent.putExtra("iscollage", false);
                            startActivity(intent);
                        } else {
                            setResult(RESULT_CANCELED);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case REQUEST_TEXT_ON_CAMERA_IMAGE:
                    try {
                        Log.v("KM", "Second Purchase result :" + data);
                        if (data != null) {
                            // The response code defaults to 0 when absent. The purchase JSON must
                            // parse and contain productId; otherwise the JSONException is logged
                            // and premium is not set.
                            int response = data.getIntExtra("RESPONSE_CODE", 0);
                            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                            data.getStringExtra("INAPP_DATA_SIGNATURE");
                            try {
                                JSONObject jo = new JSONObject(purchaseData);
                                String sku = jo.getString("productId");
                                // Premium is stored locally before the report is posted, so the
                                // restart below already sees the user as subscribed.
                                BillingHelper.setPremium(getApplicationContext(), true);
                                // The posted report is the purchase JSON plus three keys, for
                                // example {"productId": sku, "RESULT": "SUCCESS", "RESPONSE_CODE":
                                // 0, "launchNumber": 4}.
                                jo.put("RESULT", "SUCCESS");
                                jo.put("RESPONSE_CODE", response);
                                jo.put("launchNumber", launchCount);
                                new BillingHelper.ServerPostTask(jo).execute();
                                // Restarting this activity makes onCreate read the premium flag
                                // again, which hides the purchase UI and stops the ads.
                                startActivity(new Intent(MainActivity.this, MainActivity.class));
                                finish();
                                Log.v("KM", "Success in purcahsing :" + sku);
                            } catch (JSONException e) {
                                Log.v("KM", "Error finishing purchase", e);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case REQUEST_GO_PRO:
                    try {
                        if (data != null) {
                            String purchaseData = data.getStringExtra("purcaseType");
                            // A missing purcaseType falls back to the textoverphoto.onetime02 SKU.
                            // The value restore_click triggers a restore instead of a purchase.
                            purchaseData = purchaseData != null ? purchaseData : "textoverphoto.onetime02";
                            if (purchaseData.equals("restore_click")) {
                                BillingHelper.restorePurchases(billingService, MainActivity.this);
                            } else {
                                BillingHelper.startPurchase(billingService, MainActivity.this, purchaseData);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case REQUEST_TEXT_ON_BG:
                    try {
                        if (data != null) {
                            // Background and emoji pickers return the image under "url" rather
                            // than "path".
                            imagePath = data.getStringExtra("url");
                            Log.e("rkt", "background url:" + imagePath);
                            if (data.getStringExtra("licence") != null) {
                                licence = data.getStringExtra("licence");
                            }
                            Intent editorIntent = new Intent(MainActivity.this, EasyTextOverPhotoActivity.class);
                            editorIntent.putExtra("url", imagePath);
                            editorIntent.putExtra("licence", licence);
                            // openEmojiTabs also uses REQUEST_TEXT_ON_BG, so emoji quote picks
                            // arrive here with isEmojiQuotes set; both flags default to false.
                            editorIntent.putExtra("isFPQuotes", data.getBooleanExtra("isFPQuotes", false));
                            editorIntent.putExtra("isEmojiQuotes", data.getBooleanExtra("isEmojiQuotes", false));
                            // licence is reused here to hold quoteUrl. The licence extra was
                            // already put above, and Java strings are immutable, so the editor
                            // still receives the earlier licence value.
                            licence = data.getStringExtra("quoteUrl");
                            editorIntent.putExtra("quoteUrl", licence);
                            editorIntent.putExtra("title", getString(R.string.text_on_background));
                            startActivity(editorIntent);
                        } else {
                            setResult(RESULT_CANCELED);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        } else {
            // Failed or cancelled purchases are reported with RESULT set to FAIL. If data or its
            // extras are null, the Throwable catch logs the error and no report is sent.
            switch (requestCode) {
                case REQUEST_TEXT_ON_CAMERA_IMAGE:
                    try {
                        Log.v("KM", "Second Purchase failed result :" + resultCode + ", data=" + data.getExtras());
                        JSONObject jo = new JSONObject();
                        // Bundle.getInt returns 0 when RESPONSE_CODE is absent.
                        jo.put("RESPONSE_CODE", data.getExtras().getInt("RESPONSE_CODE"));
                        jo.put("RESULT", "FAIL");
                        jo.put("launchNumber", launchCount);
                        new BillingHelper.ServerPostTask(jo).execute();
                    } catch (Throwable t) {
                        Log.v("KM", "Error finishing purchase", t);
                    }
                    break;
            }
        }
    }

    /**
     * Starts the cropper on a file URI with a fixed 1:1 ratio. Its result returns under
     * REQUEST_CODE_EDIT_IMAGE_FOR_ANIMATION.
     */
    private void openCropper(String imagePath) {
        Uri uri = Uri.fromFile(new File(imagePath));
        Intent intent = new Intent(MainActivity.this, CropperLibMainActivity.class);
        intent.putExtra("icon for back button", R.drawable.ic_back);
        intent.putExtra("top bar background", getResources().getColor(R.color.colorPrimary));
        intent.putExtra("extra_cropper_ratio", "1:1");
        intent.setData(uri);
        startActivityForResult(intent, REQUEST_CODE_EDIT_IMAGE_FOR_ANIMATION);
    }

    @Override
    protected void onDestroy() {
        // Removes the TextArt folder under external storage each time this activity is destroyed.
        String temp = Environment.getExternalStorageDirectory().toString();
        deleteRecursively(new File(temp + "/TextArt/"));
        // Paired with the bindService call in onCreate, so the connection is released with the
        // activity.
        unbindService(billingConnection);
        super.onDestroy();
    }

    /**
     * Deletes depth first and returns whether the directory itself was removed. For example, a
     * directory holding a.png and sub/b.png loses a.png, then b.png and sub, and finally itself,
     * returning true. A directory that does not exist returns false from delete. If listFiles
     * returns null, the method returns true without deleting anything.
     */
    public static boolean deleteRecursively(File directory) {
        if (directory.exists()) {
            File[] files = directory.listFiles();
            if (null == files) {
                return true;
            }
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    // The nested call's result is not checked; a child that could not be deleted
                    // makes the final delete of this directory return false.
                    deleteRecursively(files[i]);
                } else {
                    files[i].delete();
                }
            }
        }
        return (directory.delete());
    }

    public void onClickTextOverEmoji(View view) {
        checkPermissionsThen(REQUEST_CODE_IMAGE_FOR_TEXT_EMOJI);
    }

    /**
     * Opens the tab screen in emoji-quote mode. Because it shares the REQUEST_TEXT_ON_BG code, the
     * result is handled by the background branch of onActivityResult.
     */
    private void openEmojiTabs() {
        Intent intent = new Intent(this, TabActivity.class);
        intent.putExtra("onlyGallery", false);
        intent.putExtra("isFPQuotes", false);
        intent.putExtra("isEmojiQuotes", true);
        intent.putExtra("msg", getString(R.string.emoji));
        startActivityForResult(intent, REQUEST_TEXT_ON_BG);
    }

    /**
     * Starts in-app purchase process---- For go Pro Option
     *
     * @param view enable go pro button view
     */
    public void onClickgoPro(View view) {
        // Does nothing for users who are already premium or rewarded. Otherwise it buys the weekly
        // subscription SKU directly, the same SKU whose price showPrices displays.
        if (!BillingHelper.isPremiumOrRewarded(getApplicationContext())) {
            BillingHelper.startPurchase(billingService, MainActivity.this,
                    "textoverphoto.subsription.onetime01");
        }
    }

    /**
     * Has three outcomes: both permissions held, so the action runs at once; a rationale is due,
     * so a snackbar asks first; or the system request dialog is shown directly. In the last two
     * cases the feature resumes from onRequestPermissionsResult under the same request code.
     */
    private void checkPermissionsThen(final int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (ContextCompat.checkSelfPermission(this, permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                dispatchAction(requestCode);
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission.READ_EXTERNAL_STORAGE)
                    || ActivityCompat.shouldShowRequestPermissionRationale(this, permission.WRITE_EXTERNAL_STORAGE)) {
                // The indefinite snackbar stays until the user taps Done, which repeats the
                // request with the original code so the chosen feature can still open.
                Snackbar.make(findViewById(R.id.LinearLayout1), R.string.permissions_not_granted_rw, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.done, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ActivityCompat.requestPermissions(MainActivity.this, new String[]{
                                        permission.READ_EXTERNAL_STORAGE,
                                        permission.WRITE_EXTERNAL_STORAGE,
                                }, requestCode);
                            }
                        }).show();
            } else if (ContextCompat.checkSelfPermission(this, permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Taken on the first request and after the user has chosen not to be asked again.
                // In the second case the system denies at once, which leads to the settings
                // snackbar in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{
                        permission.READ_EXTERNAL_STORAGE,
                        permission.WRITE_EXTERNAL_STORAGE,
                }, requestCode);
            }
        }
    }

    /**
     * Maps each feature code to the screen that starts it. Codes not listed here, such as the
     * purchase codes, do nothing.
     */
    private void dispatchAction(int requestCode) {
        switch (requestCode) {
            case REQUEST_TEXT_EASY:
                openEasyGallery();
                break;
            case REQUEST_CODE_IMAGE_FOR_TEXT:
                openImageSelection();
                break;
            case REQUEST_CODE_IMAGE_FOR_TEXT_BLEND:
                openGalleryForBlend();
                break;
            case REQUEST_CODE_BACKGROUND_FOR_TEXT:
                openSearchBackground();
                break;
            case REQUEST_CODE_IMAGE_FOR_FP:
                openMemeCreator();
                break;
            case REQUEST_CODE_IMAGE_FOR_GRIDS:
                openMultiSelectionGallery();
                break;
            case REQUEST_CODE_IMAGE_FOR_COLLAGE:
                openFreeCollage();
                break;
            case REQUEST_CODE_IMAGE_FOR_TEXT_EMOJI:
                openEmojiTabs();
                break;
            case REQUEST_CODE_IMAGE_FOR_PIP:
                openGalleryForPip();
                break;
            case REQUEST_CODE_IMAGE_FOR_PEOPLE_TEXT:
                openAlphabetsSelector();
                break;
            case REQUEST_CODE_IMAGE_FOR_MEME_GENERATOR:
                openMemeImagePicker();
                break;
            case REQUEST_CODE_IMAGE_FOR_TEXT_ANIMATION:
                // First step of the text-animation chain. The picked path returns under this code
                // and is sent to openCropper.
                Intent intent = new Intent(this, GalleryTabActivity.class);
                intent.putExtra(GalleryConstants.KEY_TITLE, getString(R.string.select_image));
                intent.putExtra(GalleryConstants.KEY_SHOW_CAMERA, false);
                intent.putExtra(GalleryConstants.KEY_SHOW_SEARCH, false);
                intent.putExtra(GalleryConstants.KEY_SUB_TAB_SELECTED_BACKGROUND, R.drawable.text_art_lib_sub_tab_selected_background);
                intent.putExtra(GalleryConstants.KEY_UPPER_TAB_BACKGROUND, R.drawable.text_art_lib_upper_tab);
                intent.putExtra(GalleryConstants.KEY_SHOW_STICKERS, false);
                startActivityForResult(intent, REQUEST_CODE_IMAGE_FOR_TEXT_ANIMATION);
                break;
        }
    }

    /**
     * grantResults is not inspected; the permission is checked again instead. When it is held, the
     * feature tied to requestCode continues, and when it is denied, a snackbar offers the app's
     * settings page.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (hasStoragePermission()) {
            dispatchAction(requestCode);
        } else {
            Snackbar.make(findViewById(R.id.LinearLayout1), R.string.permissions_not_granted_rw, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.goToPermissionSetting, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            openAppSettings(MainActivity.this);
                        }
                    }).show();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Tests only the write permission, while checkPermissionsThen requires both read and write
     * before it dispatches directly.
     */
    private boolean hasStoragePermission() {
        return checkCallingOrSelfPermission(permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Opens this app's details page in system settings, identified by its package URI.
     * FLAG_ACTIVITY_NEW_TASK starts settings in its own task, so it works with any Activity passed
     * in.
     */
    public static void openAppSettings(final Activity context) {
        Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    public void onClickEasyTextOverPhoto(View view) {
        checkPermissionsThen(REQUEST_TEXT_EASY);
    }

    /**
     * The only picker here that enables both camera and search. Its result returns under
     * REQUEST_TEXT_EASY and opens the easy editor.
     */
    private void openEasyGallery() {
        Intent intent = new Intent(this, GalleryTabActivity.class);
        intent.putExtra(GalleryConstants.KEY_TITLE, getString(R.string.select_image));
        intent.putExtra(GalleryConstants.KEY_SHOW_CAMERA, true);
        intent.putExtra(GalleryConstants.KEY_SHOW_SEARCH, true);
        intent.putExtra(GalleryConstants.KEY_SUB_TAB_SELECTED_BACKGROUND, R.drawable.text_art_lib_sub_tab_selected_background);
        intent.putExtra(GalleryConstants.KEY_UPPER_TAB_BACKGROUND, R.drawable.text_art_lib_upper_tab);
        intent.putExtra(GalleryConstants.KEY_SHOW_STICKERS, false);
        startActivityForResult(intent, REQUEST_TEXT_EASY);
    }

    public void onClickAlphabetPIP(View view) {
        checkPermissionsThen(REQUEST_CODE_IMAGE_FOR_PIP);
    }

    /**
     * Single-select gallery; the path comes back under REQUEST_CODE_IMAGE_FOR_PIP and goes to
     * AlphabetPIPActivity.
     */
    private void openGalleryForPip() {
        Intent intent = new Intent().setClass(this, GalleryTabActivity.class);
        intent.putExtra(GalleryConstants.KEY_TITLE, getString(R.string.select_image));
        intent.putExtra(GalleryConstants.KEY_MULTI_SELECT, false);
        startActivityForResult(intent, REQUEST_CODE_IMAGE_FOR_PIP);
    }

    public void onClickPeopleText(View view) {
        checkPermissionsThen(REQUEST_CODE_IMAGE_FOR_PEOPLE_TEXT);
    }

    private void openAlphabetsSelector() {
        startActivity(new Intent(MainActivity.this, AlphabetsSelectorActivity.class));
    }

    private void shareApp() {

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        // The share text joins two string resources, the package name and a fixed referrer query,
        // so the link points at this app's own listing.
        String shareBody = getString(R.string.shared_by_dexati_app) + " " + getString(R.string.share_link) + getPackageName() + "&referrer=utm_source%3Dsocialsharehome%26utm_medium%3Dgenericshare";
        sharingIntent.putExtra(Intent.EXTRA_TEXT, " " + shareBody);
        startActivity(Intent.createChooser(sharingIntent, getString(R.string.lbl_share_app)));

    }

    /**
     * Opens the animation welcome screen directly, without the storage permission gate.
     */
    public void onPopularAnimationClick(View view) {
        Intent intent = new Intent(this, WelcomeActivity.class);
        startActivity(intent);

    }

    public void onClickMemeGenerator(View view) {
        checkPermissionsThen(REQUEST_CODE_IMAGE_FOR_MEME_GENERATOR);
    }

    /**
     * Its result returns under REQUEST_CODE_IMAGE_PICK_FOR_MEME_CREATION, which passes the image
     * on to the meme creator.
     */
    private void openMemeImagePicker() {
        Intent intent = new Intent(this, GalleryTabActivity.class);
        intent.putExtra(GalleryConstants.KEY_TITLE, getString(R.string.select_image));
        intent.putExtra(GalleryConstants.KEY_SHOW_CAMERA, false);
        intent.putExtra(GalleryConstants.KEY_SHOW_SEARCH, false);
        intent.putExtra(GalleryConstants.KEY_SHOW_STICKERS, false);
        startActivityForResult(intent, REQUEST_CODE_IMAGE_PICK_FOR_MEME_CREATION);
    }

    // Reports the first launch to the ad server once, when a network is available.
    private void checkFirstTimeUser() {
        // The callback body is empty, so this method never records the report as sent itself. The
        // check runs again on every launch until AppPrefs says the report has been sent.
        if (!AppPrefs.isFirstTimeUserSent(this) && NetworkChecker.isConnected(this)) {
            new FirstTimeUserTask(this,
                    new FirstTimeUserTask.FirstTimeUserCallback() {
                        @Override
                        public void onResult(FirstTimeUserResponse response) {
                        }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    "https://bond.appmaker.example/adserver/api/2/firsttimeuser");
        }
    }

    /**
     * Created as a field initializer, so it already exists when onCreate passes it to bindService,
     * and the same instance is given to unbindService in onDestroy.
     */
    ServiceConnection billingConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the field makes later purchase calls receive null instead of a dead binder.
            billingService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface wraps the raw binder in the billing interface. Prices are queried only
            // once that wrapper is non-null.
            billingService = IInAppBillingService.Stub.asInterface(service);
            if (billingService != null) {
                queryInventory();
            }
        }
    };

    public void onClickTextAnimation(View view) {
        checkPermissionsThen(REQUEST_CODE_IMAGE_FOR_TEXT_ANIMATION);
    }

    /**
     * Re-checks ownership for users stored as subscribed, running the billing query on a
     * background thread and returning to the main thread with the result.
     */
    private class CheckSubscriptionTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void[] params) {
            return checkActiveSubscription(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onSubscriptionChecked(result);
        }

        /**
         * If no SKU is owned, the premium flag is cleared, so the next launch shows ads and the
         * purchase UI again.
         */
        protected Boolean checkActiveSubscription(Void... params) {
            Log.v("KM", "Checking if subscription is still active");
            boolean subscriptionActive = BillingHelper.isAnySkuOwned(billingService, MainActivity.this);
            if (!subscriptionActive) {
                BillingHelper.setPremium(MainActivity.this, false);
                Log.v("KM", "Subscription no longer Active");
                return false;
            }
            Log.v("KM", "Subscription still Active");
            return true;
        }

        /**
         * Runs on the main thread with the check result but has no body, so the current screen
         * keeps its subscribed layout until onCreate runs again.
         */
        protected void onSubscriptionChecked(Boolean isSubscribed) {
        }
    }
}
