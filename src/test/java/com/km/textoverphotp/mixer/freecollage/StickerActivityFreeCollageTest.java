/*
 * Exercises the free collage screen and its StickerViewFreeCollage through the screens it starts:
 * gallery multi-selection, effects, text art, in-app purchase and the SVG sticker picker. setUp
 * opens the screen with the extras MainActivity passes and keeps the sticker view; touch, tap,
 * photos and savedPixel let tests act on the view and read the collage as it would be saved.
 * Results from other screens are fed back with receiveResult, and inBackgroundAlone runs any
 * background task such a result starts on its own executor, so a test can check that the view
 * changes only after the main looper is idled.
 */
package com.km.textoverphotp.mixer.freecollage;

import static com.km.gallerywithstickerlibrary.gallery.GalleryTabActivityTest.photo;
import static com.km.textoverphotp.memecreator.MemeCreatorActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.km.alphabetpip.ShareActivity;
import com.km.animatetextutil.template.TemplateDownloader;
import com.km.drawonphotolib.ColorPicker;
import com.km.gallerywithstickerlibrary.multiselection.GalleryMultiSelectionActivity;
import com.km.inapppurchase.InAppPurchaseOptionScreen;
import com.km.svgstickers.SvgArtSelectionScreen;
import com.km.svgstickers.svg.SvgSticker;
import com.km.textartlib.AddTextActivityNew;
import com.km.textartlib.InputTextActivity;
import com.km.textartlib.TextArtLibActivity;
import com.km.textoverphotp.DeviceStorage;
import com.km.textoverphotp.R;
import com.km.textoverphotp.mixer.EffectsActivity;
import com.km.textoverphotp.mixer.freecollage.model.CollageItem;
import com.km.textoverphotp.mixer.freecollage.model.ImageSticker;
import com.km.textoverphotp.utility.TextSticker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerActivityFreeCollageTest {

    /**
     * Rebuilt by setUp before each test; the restore test calls setUp again after binding its
     * billing stub.
     */
    private StickerActivityFreeCollage screen;
    private StickerViewFreeCollage view;

    @Before
    public void setUp() {
        DeviceStorage.useOneRoot();
        // As MainActivity opens the free collage
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StickerActivityFreeCollage.class)
                .putExtra("url", "").putExtra("titleKey", "Create a collage").putExtra("iscut", false).putExtra("iscollage", true);
        screen = Robolectric.buildActivity(StickerActivityFreeCollage.class, intent).setup().get();
        // Idles the looper so anything posted during creation has run before the view is read.
        shadowOf(Looper.getMainLooper()).idle();
        view = screen.findViewById(R.id.sticker);
    }

    private void touch(int action, float x, float y) {
        long time = SystemClock.uptimeMillis();
        // Down time and event time are the same instant, and metaState is 0.
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Events come from a pool, so each is recycled once it has been dispatched.
        event.recycle();
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    private List<ImageSticker> photos() {
        List<ImageSticker> photos = new ArrayList<>();
        // getImages holds every item type; only ImageSticker entries are kept, in list order.
        for (Object item : view.getImages()) {
            if (item instanceof ImageSticker) photos.add((ImageSticker) item);
        }
        return photos;
    }

    /** The collage as it is saved, read at a point of the view. */
    private int savedPixel(float x, float y) {
        // Subtracts imageRect's top-left to turn a view point into one in the texture bitmap; for
        // example, view point (120, 300) with imageRect at (0, 100) reads texture pixel (120,
        // 200).
        return view.getTextureBitmap().getPixel((int) x - view.imageRect.left, (int) y - view.imageRect.top);
    }

    private static boolean near(int expected, int actual) {
        // Each channel must differ by less than 12, which allows for JPEG loss and scaling.
        return Math.abs(Color.red(expected) - Color.red(actual)) < 12 && Math.abs(Color.green(expected) - Color.green(actual)) < 12
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 12;
    }

    /** Runs the background task that start begins to its end while the UI thread stands still. */
    public static void inBackgroundAlone(Runnable start) throws InterruptedException {
        ExecutorService worker = Executors.newSingleThreadExecutor();
        // A single worker makes the task really run off the UI thread; its onPostExecute is only
        // queued on the main looper, so nothing reaches the view until a test idles it.
        ShadowPausedAsyncTask.overrideExecutor(worker);
        start.run();
        worker.shutdown();
        // shutdown then awaitTermination waits up to 30 seconds for the task's background part to
        // end.
        worker.awaitTermination(30, TimeUnit.SECONDS);
        // null restores the default executor so later tests are unaffected.
        ShadowPausedAsyncTask.overrideExecutor(null);
    }

    private Intent started(Class<?> expected) {
        // Takes the oldest started intent off the queue, so calls must follow the order in which
        // the screen starts activities.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void photosPickedInTheGalleryJoinAndATapOnOneAppliesAnEffectOrDeletesIt() throws Exception {
        // The newest two, ahead of the photos that other tests leave there
        long now = System.currentTimeMillis();
        // Timestamps far ahead of now put these two first in the gallery's newest-first order, red
        // before blue.
        photo(Environment.DIRECTORY_DCIM + "/Camera", "red.jpg", Color.RED).setLastModified(now + 20000000);
        photo(Environment.DIRECTORY_DCIM + "/Camera", "blue.jpg", Color.BLUE).setLastModified(now + 10000000);
        screen.findViewById(R.id.imageViewOpenImage).performClick();
        Intent pick = started(GalleryMultiSelectionActivity.class);
        GalleryMultiSelectionActivity gallery = Robolectric.buildActivity(GalleryMultiSelectionActivity.class, pick).setup().get();
        GridView grid = gallery.findViewById(R.id.gridview_photos);
        // Selects the first two cells, red then blue.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 0);
        gallery.findViewById(R.id.imageview_done).performClick();
        inBackgroundAlone(() -> shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(gallery).getResultIntent()));
        // They join the view on the UI thread alone.
        assertTrue(photos().isEmpty());
        // waitFor idles the looper, which adds them; the loading dialog must also have closed.
        waitFor(() -> photos().size() == 2 && !ShadowDialog.getLatestDialog().isShowing());

        // Photos keep the order they were selected in.
        ImageSticker red = photos().get(0), blue = photos().get(1);
        assertTrue(red.getImagePath().endsWith("red.jpg"));
        // Side by side in the top half, the later one partly over the first
        assertTrue(near(Color.RED, savedPixel(red.getCenterX() - 40, red.getCenterY())));
        assertTrue(near(Color.BLUE, savedPixel(blue.getCenterX(), blue.getCenterY())));

        // A tap on a photo opens its options dialog.
        tap(blue.getCenterX(), blue.getCenterY());
        Dialog options = ShadowDialog.getLatestDialog();
        options.findViewById(R.id.imageViewFilterPhoto).performClick();
        Intent effects = started(EffectsActivity.class);
        // The effects screen gets the photo's own path as its input.
        assertEquals(blue.getImagePath(), effects.getStringExtra("inputpath"));
        EffectsActivity effectsScreen = Robolectric.buildActivity(EffectsActivity.class, effects).setup().get();
        LinearLayout effectRow = effectsScreen.findViewById(R.id.containerCategory);
        assertEquals("Sepia", ((TextView) effectRow.getChildAt(0).findViewById(R.id.textView_cat_name)).getText().toString());
        effectRow.getChildAt(0).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        effectsScreen.findViewById(R.id.imageButtonActivityEffectsDone).performClick();
        // The effects screen's code and intent are handed back as the result the collage receives.
        shadowOf(screen).receiveResult(effects, shadowOf(effectsScreen).getResultCode(), shadowOf(effectsScreen).getResultIntent());
        // Blue in sepia: (0.189, 0.168, 0.131) of full blue, a dark brown, in the photo's place
        assertEquals(effects.getStringExtra("savepath"), blue.getImagePath());
        // 255 × 0.189 ≈ 48, 255 × 0.168 ≈ 43, 255 × 0.131 ≈ 33.
        assertTrue(near(Color.rgb(48, 43, 33), savedPixel(blue.getCenterX(), blue.getCenterY())));

        // The red photo is tapped outside the overlap so its own options open, then deleted,
        // leaving blue alone.
        tap(red.getCenterX() - 40, red.getCenterY());
        ShadowDialog.getLatestDialog().findViewById(R.id.imageViewDeletePhoto).performClick();
        assertEquals(1, photos().size());
        assertEquals(blue, photos().get(0));
    }

    @Test
    public void theTextureChangesAStrokeIsDrawnUndoneAndRedoneAndTheCollageIsShared() throws Exception {
        // Opens the texture strip; child 1 and child 2 each repaint the whole background.
        screen.findViewById(R.id.imageViewTexture).performClick();
        LinearLayout textures = screen.findViewById(R.id.containerTexturesFreeForm);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.teture_option).getVisibility());
        textures.getChildAt(1).performClick();
        assertEquals(0xFFB3E5FC, savedPixel(20, 20));
        textures.getChildAt(2).performClick();
        assertEquals(0xFFC8E6C9, savedPixel(20, 20));

        new ColorPicker(screen, 0, true, null, null, null).hide();
        screen.findViewById(R.id.imageViewDrawFreehand).performClick();
        // The freehand tool shows its own top bar.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layouttopBarFreeHand).getVisibility());
        assertEquals(1, ((ViewGroup) screen.findViewById(R.id.colorRelative)).getChildCount());
        float y = view.getHeight() / 2f;
        // A horizontal stroke across the middle of the view, passing through x 120.
        touch(MotionEvent.ACTION_DOWN, 40, y);
        touch(MotionEvent.ACTION_MOVE, 120, y);
        touch(MotionEvent.ACTION_UP, 200, y);
        // The screen's first brush: red, 15 px wide
        assertEquals(Color.RED, savedPixel(120, y));
        // Undo removes the stroke so the texture shows again; redo puts it back.
        screen.findViewById(R.id.imageViewUndoClick).performClick();
        assertEquals(0xFFC8E6C9, savedPixel(120, y));
        screen.findViewById(R.id.imageViewRedoClick).performClick();
        assertEquals(Color.RED, savedPixel(120, y));

        // Saving works in the background and then starts the share screen.
        screen.findViewById(R.id.imageViewSave).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Bitmap saved = BitmapFactory.decodeFile(started(ShareActivity.class).getStringExtra("savedImagePath"));
        // The saved image spans only imageRect, so its pixel is read with the rect's offset
        // removed.
        assertEquals(view.imageRect.width(), saved.getWidth());
        assertTrue(near(Color.RED, saved.getPixel(120 - view.imageRect.left, (int) y - view.imageRect.top)));
    }

    @Test
    public void aTextIsAddedThenEditedInTheTextArtScreen() {
        screen.findViewById(R.id.imageViewAddText).performClick();
        // The text screen starts the input screen at once; the typed text comes back as the
        // content extra.
        AddTextActivityNew adding = Robolectric.buildActivity(AddTextActivityNew.class, started(AddTextActivityNew.class)).setup().get();
        Intent typing = shadowOf(adding).getNextStartedActivity();
        assertEquals(InputTextActivity.class.getName(), typing.getComponent().getClassName());
        shadowOf(adding).receiveResult(typing, Activity.RESULT_OK, new Intent().putExtra("content", "Hi"));
        adding.findViewById(R.id.textart_done).performClick();
        // After Done the text is already the collage's item 0, without a result being relayed to
        // the collage screen.
        TextSticker text = (TextSticker) view.getImages().get(0);
        assertEquals("Hi", text.getEditText().getText().toString());

        // Selected by a tap, then its edit control on its top-left corner
        tap(text.getCenterX(), text.getCenterY());
        assertTrue(text.isSelected());
        // Walks left, then up, one pixel at a time while still inside the sticker, reaching its
        // top-left corner.
        float left = text.getCenterX(), top = text.getCenterY();
        while (text.containsPoint(left - 1, top)) left--;
        while (text.containsPoint(left, top - 1)) top--;
        // The tap on that corner hits the edit control, which opens the text art screen.
        tap(left, top);
        Intent editing = started(TextArtLibActivity.class);
        TextArtLibActivity artScreen = Robolectric.buildActivity(TextArtLibActivity.class, editing).setup().get();
        TextView shown = artScreen.findViewById(R.id.textart_text);
        assertEquals("Hi", shown.getText().toString());
        shown.setText("Bye");
        artScreen.findViewById(R.id.textart_done).performClick();
        shadowOf(screen).receiveResult(editing, Activity.RESULT_OK, shadowOf(artScreen).getResultIntent());

        assertEquals(1, view.getImages().size());
        TextSticker edited = (TextSticker) view.getImages().get(0);
        // Editing replaces the sticker with a new object instead of changing the old one, and the
        // item count stays 1.
        assertFalse(edited == text);
        assertEquals("Bye", edited.getEditText().getText().toString());
    }

    @Test
    public void theStickersNeedAPurchaseAndAnEmptyOrFullCollageIsRefused() {
        screen.findViewById(R.id.imageViewSticker).performClick();
        // Without a purchase, the sticker button leads to the purchase options.
        started(InAppPurchaseOptionScreen.class);

        screen.findViewById(R.id.imageViewSave).performClick();
        // Saving an empty collage shows a toast and starts no screen.
        assertEquals(screen.getString(R.string.toast_msg_save_clicked), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // Fifteen stickers reach the limit, so opening the gallery is then refused with a toast.
        for (int i = 0; i < 15; i++) {
            view.addSticker(new ImageSticker(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), screen.getResources()));
        }
        screen.findViewById(R.id.imageViewOpenImage).performClick();
        assertEquals("The collage holds at most 15 photos", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aStickerPickedAfterARestoreJoinsTheCollageOnTheUiThread() throws Exception {
        // The stub billing service reports the weekly subscription as owned and answers the bind
        // to the billing intent.
        IInAppBillingService.Stub store = new IInAppBillingService.Stub();
        store.own("subs", "textoverphoto.subscription.weekly01");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "Billing"), store);
        // setUp runs again so the new screen binds to the stub from its start.
        setUp();
        screen.findViewById(R.id.imageViewSticker).performClick();
        // A restore result makes the screen look up owned items, after which the sticker button
        // opens the picker.
        shadowOf(screen).receiveResult(started(InAppPurchaseOptionScreen.class), Activity.RESULT_OK, new Intent().putExtra("purcaseType", "restore_click"));
        screen.findViewById(R.id.imageViewSticker).performClick();
        Intent picker = started(SvgArtSelectionScreen.class);
        // Places the SVG in the downloader's extract folder for that zip, so the name divider_wave
        // resolves to a file.
        File svgs = TemplateDownloader.getExtractDir(screen, "https://cdn.example/files/svgs.zip");
        svgs.mkdirs();
        Files.copy(new File("stubs/server-data/textover/svgs/divider_wave.svg").toPath(), new File(svgs, "divider_wave.svg").toPath(), StandardCopyOption.REPLACE_EXISTING);

        // The sticker is built in the background; it joins the view only when the main looper is
        // idled.
        inBackgroundAlone(() -> shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("url", "divider_wave")));
        assertTrue(view.getImages().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        SvgSticker sticker = (SvgSticker) view.getImages().get(0);
        // The sticker is placed at the view's horizontal centre, within a pixel.
        assertEquals(view.getWidth() / 2f, sticker.getCenterX(), 1f);
    }

    @Test
    public void aWideBackgroundAfterATallOneIsDrawnAndSavedFromTheLeftEdge() {
        // Extreme shapes: the tall one fits by height, the wide one by width.
        Bitmap tall = Bitmap.createBitmap(10, 1000, Bitmap.Config.ARGB_8888), wide = Bitmap.createBitmap(1000, 10, Bitmap.Config.ARGB_8888);
        Canvas shown = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.setBackgroundBitmap(tall);
        view.draw(shown);
        view.setBackgroundBitmap(wide);
        view.draw(shown);
        // After the tall background, the wide one must be laid out from x 0.
        assertEquals(0, view.imageRect.left);
        view.setBackgroundBitmap(tall);
        // Builds the texture for the tall background, so the next call must build it again for the
        // wide one.
        view.getTextureBitmap();
        view.setBackgroundBitmap(wide);
        // The texture for the wide background spans the full view width.
        assertEquals(view.getWidth(), view.getTextureBitmap().getWidth());
    }

    @Test
    public void aTapOnNoControlIsReportedOnceWhateverTheNumberOfItems() {
        for (int i = 0; i < 3; i++) {
            view.addSticker(new ImageSticker(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), screen.getResources()));
        }
        final int[] touches = {0};
        // Only onStickerTouch is counted; the other callbacks do nothing.
        view.setOnTapListener(new StickerViewFreeCollage.StickerListener() {
            public void onStickerTouch(Object sticker, CollageItem.ActionCallback callback) {
                touches[0]++;
            }

            public void onStickerLongPress(Object sticker, boolean removable) {
            }

            public void onStickerTap(Object sticker, boolean tap) {
            }

            public void onStickerPress(Object sticker, CollageItem.ActionCallback callback) {
            }
        });
        // A tap in the far corner, on no control, must reach onStickerTouch once, not once per
        // item.
        tap(view.getWidth() - 1, view.getHeight() - 1);
        assertEquals(1, touches[0]);
    }
}
