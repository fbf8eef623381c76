/*
 * Exercises the home screen: its feature buttons and drawer items, the storage-permission flow,
 * the routing of activity results, and the purchase offer driven by launch count, tier and premium
 * state. Each test opens MainActivity through open(), which can grant storage permissions first
 * and runs posted tasks after setup. Navigation is checked through opened(), which takes the next
 * started activity and compares its class and request code. A request code of -1 means a plain
 * startActivity call. A stub billing service is bound for every test, so the store can be asked
 * for prices and purchases.
 */
package com.km.textoverphotp;

import static com.km.gallerywithstickerlibrary.gallery.GalleryTabActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.material.navigation.NavigationView;
import com.km.alphabetpip.AlphabetPIPActivity;
import com.km.animatetextutil.AnimationActivity;
import com.km.animatetextutil.WelcomeActivity;
import com.km.cropperlibrary.CropResult;
import com.km.cropperlibrary.CropperLibMainActivity;
import com.km.fotogrids.GridCollageStickerActivity;
import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;
import com.km.gallerywithstickerlibrary.multiselection.GalleryMultiSelectionActivity;
import com.km.inapppurchase.BillingHelper;
import com.km.inapppurchase.InAppPurchaseOptionScreen;
import com.km.memecreator.utils.Template;
import com.km.peopletext.AlphabetsSelectorActivity;
import com.km.textoverphotp.features.tab.TabActivity;
import com.km.textoverphotp.memecreator.MemeCreatorActivity;
import com.km.textoverphotp.memegenerator.MemeGeneratorScreen;
import com.km.textoverphotp.mixer.freecollage.StickerActivityFreeCollage;
import com.km.textoverphotp.utility.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Handed out as the bound service for the billing bind intent. A fresh one is created for each
     * test instance.
     */
    private final IInAppBillingService.Stub store = new IInAppBillingService.Stub();

    @Before
    public void bindStore() {
        // Maps the billing bind intent, matched by its action and package, to the stub. When the
        // app binds with that same intent it gets this binder back.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "Billing"), store);
    }

    private MainActivity open(boolean storageGranted) {
        if (storageGranted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // Runs the tasks the activity posted during setup, so their effects are in place before
        // any assertion.
        ShadowLooper.idleMainLooper();
        return home;
    }

    private static void opened(MainActivity home, Class<?> screen, int requestCode) {
        // Activity.startActivity goes through startActivityForResult with code -1, so plain starts
        // are recorded here too, with requestCode -1. The call removes the entry, so each check
        // uses up one start, in order.
        IntentForResult next = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(screen.getName(), next.intent.getComponent().getClassName());
        assertEquals(requestCode, next.requestCode);
    }

    @Test
    public void everyHomeButtonOpensItsFeatureAndTheOfferShowsTheStorePrice() throws Exception {
        MainActivity home = open(true);
        TextView trial = home.findViewById(R.id.txt_free_trial);
        // The free-trial text is filled only after the price comes back from the store, so the
        // test waits until it is non-empty.
        waitFor(() -> trial.getText().length() > 0);
        String price = BillingHelper.getPriceInfo(home, "textoverphoto.subsription.onetime01");
        assertFalse(price.isEmpty());
        // The label is the iap_price_free_trail format with the store price as its argument.
        assertEquals(home.getString(R.string.iap_price_free_trail, price), trial.getText().toString());
        // Each row gives the button label, the screen it starts and the request code. Several
        // features start GalleryTabActivity and differ only by request code, which is how
        // onActivityResult tells their picks apart, as eachResultReachesItsFeature shows.
        Object[][] buttons = {
                {R.string.home_text_over_photo, ImageSelectionActivity.class, -1},
                {R.string.home_text_over_background, SearchBackgroundScreen.class, 13},
                {R.string.home_easy_text_over_photo, GalleryTabActivity.class, 199},
                {R.string.home_text_over_emoji, TabActivity.class, 13},
                {R.string.home_text_over_fp, MemeCreatorActivity.class, 229},
                {R.string.home_text_over_grid, GalleryMultiSelectionActivity.class, 300},
                {R.string.home_text_over_collage, StickerActivityFreeCollage.class, -1},
                {R.string.home_text_blend, GalleryTabActivity.class, 400},
                {R.string.home_alphabet_pip, GalleryTabActivity.class, 209},
                {R.string.home_people_text, AlphabetsSelectorActivity.class, -1},
                {R.string.home_text_animation, WelcomeActivity.class, -1},
                {R.string.home_animate_own_photo, GalleryTabActivity.class, 230},
                {R.string.home_meme_generator, GalleryTabActivity.class, 401},
        };
        // The feature buttons are siblings of the go-pro button. They are read from child index 0
        // in table order, so a change to their order in the layout needs the table changed with
        // it.
        ViewGroup list = (ViewGroup) ((TextView) home.findViewById(R.id.button_go_pro)).getParent();
        int row = 0;
        for (Object[] button : buttons) {
            Button view = (Button) list.getChildAt(row++);
            assertEquals(home.getString((Integer) button[0]), view.getText().toString());
            view.performClick();
            opened(home, (Class<?>) button[1], (Integer) button[2]);
        }
    }

    @Test
    public void everyDrawerItemOpensItsFeature() {
        MainActivity home = open(true);
        // Each drawer menu id is listed with the screen it starts and its request code. The codes
        // match those of the corresponding home buttons, so their results go through the same
        // handling.
        Object[][] items = {
                {R.id.ittextoveryourphoto, ImageSelectionActivity.class, -1},
                {R.id.ittextovergrids, GalleryMultiSelectionActivity.class, 300},
                {R.id.ittextovercollage, StickerActivityFreeCollage.class, -1},
                {R.id.italphabetpip, GalleryTabActivity.class, 209},
                {R.id.itpeopletext, AlphabetsSelectorActivity.class, -1},
                {R.id.ittextanimation, WelcomeActivity.class, -1},
                {R.id.itmemegenerator, GalleryTabActivity.class, 401},
                {R.id.nav_privacy_policy, DexatiPrivacyPolicy.class, -1},
        };
        NavigationView drawer = home.findViewById(R.id.nav_view);
        for (Object[] item : items) {
            // performIdentifierAction runs the menu item as a tap would, with flags 0.
            drawer.getMenu().performIdentifierAction((Integer) item[0], 0);
            opened(home, (Class<?>) item[1], (Integer) item[2]);
        }

        drawer.getMenu().performIdentifierAction(R.id.nav_share, 0);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        // Share goes through a chooser, which wraps the ACTION_SEND intent in EXTRA_INTENT. Its
        // text holds share_link followed directly by the package name.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(home.getString(R.string.share_link) + home.getPackageName()));
    }

    @Test
    public void aRefusedStoragePermissionLeadsToTheAppSettings() {
        MainActivity home = open(false);
        // Without storage permission, the click requests permissions instead of starting the
        // screen. WRITE_EXTERNAL_STORAGE is the second permission requested.
        home.onClickTextOverPhoto(null);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(home).getLastRequestedPermission().requestedPermissions[1]);
        int code = shadowOf(home).getLastRequestedPermission().requestCode;
        // The denial is delivered with the request's own code. An empty permissions array is
        // accepted here; only the grant result is supplied.
        home.onRequestPermissionsResult(code, new String[0], new int[]{PackageManager.PERMISSION_DENIED});
        // Idling lets the snackbar be shown before its action view is looked up.
        ShadowLooper.idleMainLooper();
        View snackbar = home.findViewById(com.google.android.material.R.id.snackbar_action);
        // Compared in upper case, so the check holds whether or not the button capitalises its
        // text.
        assertEquals(home.getString(R.string.goToPermissionSetting).toUpperCase(), ((Button) snackbar).getText().toString().toUpperCase());
        snackbar.performClick();
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + home.getPackageName(), settings.getDataString());

        // A later grant, delivered with the same request code, goes on to open the photo selection
        // screen with a plain start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        home.onRequestPermissionsResult(code, new String[0], new int[]{PackageManager.PERMISSION_GRANTED});
        opened(home, ImageSelectionActivity.class, -1);
    }

    @Test
    public void eachResultReachesItsFeature() {
        MainActivity home = open(true);
        CropResult.croppedImage = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ArrayList<String> photos = new ArrayList<>(Arrays.asList("/a.jpg", "/b.jpg", "/c.jpg"));
        // Each row gives the result code, the result data, the expected next screen and its
        // request code. Some results chain. 230 (the own-photo pick) goes to the cropper with 231,
        // and that result opens AnimationActivity. 401 (the meme pick) goes to MemeCreatorActivity
        // with 229, and that template result opens MemeGeneratorScreen. Code 13 serves both the
        // background and the emoji screens.
        Object[][] results = {
                {231, new Intent(), AnimationActivity.class, -1},
                {229, new Intent().putExtra("template", new Template("cat", "cat.png")).putExtra("baseUrl", "https://cdn3.appmaker.example/"), MemeGeneratorScreen.class, -1},
                {230, new Intent().putExtra("path", "/p.jpg"), CropperLibMainActivity.class, 231},
                {401, new Intent().putExtra("path", "/p.jpg"), MemeCreatorActivity.class, 229},
                {209, new Intent().putExtra("path", "/p.jpg"), AlphabetPIPActivity.class, -1},
                {300, new Intent().putExtra("arrayImage", photos), GridCollageStickerActivity.class, -1},
                {199, new Intent().putExtra("path", "/p.jpg"), EasyTextOverPhotoActivity.class, -1},
                {13, new Intent().putExtra("url", "https://cdn.example/x.png").putExtra("licence", "CC BY"), EasyTextOverPhotoActivity.class, -1},
        };
        for (Object[] result : results) {
            // Results are fed straight into onActivityResult with RESULT_OK; the earlier screen is
            // never started.
            home.onActivityResult((Integer) result[0], Activity.RESULT_OK, (Intent) result[1]);
            IntentForResult next = shadowOf(home).getNextStartedActivityForResult();
            assertEquals(((Class<?>) result[2]).getName(), next.intent.getComponent().getClassName());
            assertEquals(result[3], next.requestCode);
            Intent sent = next.intent;
            switch ((Integer) result[0]) {
                case 229: assertEquals("cat.png", ((Template) sent.getSerializableExtra("template")).getTemplateImagePath()); break;
                case 230: assertEquals("file:///p.jpg", sent.getDataString()); break;
                // The meme editor takes the path under imageUrl, not under path.
                case 401: assertEquals("/p.jpg", sent.getStringExtra("imageUrl")); break;
                case 209: assertEquals("/p.jpg", sent.getStringExtra("path")); break;
                case 300: assertEquals(photos, sent.getStringArrayListExtra("arrayImage")); break;
                case 199: assertEquals("/p.jpg", sent.getStringExtra("url")); break;
                case 13: assertEquals("CC BY", sent.getStringExtra("licence")); break;
            }
        }
        // Result code 104 with purcaseType set to restore_click shows the nothing-to-restore
        // toast. The same code without the extra shows the purchase-unavailable toast.
        home.onActivityResult(104, Activity.RESULT_OK, new Intent().putExtra("purcaseType", "restore_click"));
        assertEquals(home.getString(R.string.iap_nothing_to_restore), ShadowToast.getTextOfLatestToast());
        home.onActivityResult(104, Activity.RESULT_OK, new Intent());
        assertEquals(home.getString(R.string.iap_purchase_unavailable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theFourthLaunchOfATierOneUserOffersThePurchaseOnce() {
        // The offer depends on this tier together with the launch count.
        AppPrefs.setTier(RuntimeEnvironment.getApplication(), "tier1");
        for (int launch = 1; launch <= 4; launch++) {
            // Preferences persist across the four activities in one test, so each open raises the
            // stored launch count: 1, 2, 3, then 4.
            MainActivity home = open(true);
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(launch, AppPrefs.getLaunchCount(home));
            // next may be null when nothing is started. Only the fourth launch starts
            // InAppPurchaseOptionScreen.
            assertEquals(launch == 4, next != null && next.getComponent().getClassName().equals(InAppPurchaseOptionScreen.class.getName()));
        }
    }

    @Test
    public void aPremiumUserSeesNoOfferAndLosesPremiumWhenTheStoreOwnsNothing() throws Exception {
        BillingHelper.setPremium(RuntimeEnvironment.getApplication(), true);
        MainActivity home = open(true);
        // A premium user gets neither go-pro entry, and the launch is not counted.
        assertEquals(View.GONE, home.findViewById(R.id.button_go_pro).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.fab_enable_go_pro).getVisibility());
        assertEquals(0, AppPrefs.getLaunchCount(home));
        assertTrue(BillingHelper.isPremiumOrRewarded(home));
        // Runs three seconds of delayed main-thread tasks, then waits until the store check clears
        // the premium flag, because the stub store reports no purchase.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        waitFor(() -> !BillingHelper.isPremiumOrRewarded(home));
        assertFalse(BillingHelper.isPremiumOrRewarded(home));
    }

    @Test
    public void backClosesTheDrawerThenExits() {
        MainActivity home = open(true);
        androidx.drawerlayout.widget.DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // Passing false for animate opens the drawer at once, with no animation to run.
        drawer.openDrawer(home.findViewById(R.id.nav_view), false);
        // With the drawer open, back only closes it and the activity stays.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        drawer.closeDrawer(home.findViewById(R.id.nav_view), false);
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
