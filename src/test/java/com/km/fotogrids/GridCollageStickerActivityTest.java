/*
 * Drives the grid collage screen end to end under Robolectric. Each test calls open, which writes
 * solid-colour PNG photos, starts GridCollageStickerActivity with their paths and waits until the
 * StickerView holds one frame per photo. The helpers then read that view's texture bitmap and
 * inject touches into it, so results are checked as pixel colours at frame positions rather than
 * through internal state. The fields controller, activity and view are replaced by every open and
 * shared by all helpers, so open must run before any of them.
 */
package com.km.fotogrids;

import static com.km.textoverphotp.memecreator.MemeCreatorActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.km.alphabetpip.ShareActivity;
import com.km.animatetextutil.template.TemplateDownloader;
import com.km.common.config.AppConstants;
import com.km.drawonphotolib.ColorPicker;
import com.km.fotogrids.filter.Filters;
import com.km.fotogrids.view.StickerItem;
import com.km.fotogrids.view.StickerView;
import com.km.inapppurchase.BillingHelper;
import com.km.inapppurchase.InAppPurchaseOptionScreen;
import com.km.svgstickers.SvgArtSelectionScreen;
import com.km.svgstickers.svg.SvgSticker;
import com.km.textartlib.AddTextActivityNew;
import com.km.textartlib.TextArtLibActivity;
import com.km.textoverphotp.DeviceStorage;
import com.km.textoverphotp.R;
import com.km.textoverphotp.utility.TextSticker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Native graphics mode makes bitmaps hold real pixels, which every pixel check below depends on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GridCollageStickerActivityTest {

    /**
     * Colour of the photo at each index; open reads it by index, so open can build at most five
     * photos.
     */
    private static final int[] PHOTOS = {Color.BLUE, Color.GREEN, Color.YELLOW, Color.CYAN, Color.MAGENTA};

    /**
     * Set by each open call; the last test also uses the controller to run the rest of the
     * lifecycle.
     */
    private ActivityController<GridCollageStickerActivity> controller;
    private GridCollageStickerActivity activity;
    private StickerView view;

    @Before
    public void setUp() {
        // Runs before every test, so storage is prepared before open starts the activity.
        DeviceStorage.useOneRoot();
    }

    /** Opens the grid as MainActivity does with the gallery's photos, one colour each. */
    private void open(int count) throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Each photo is a 400 by 600 PNG in the cache directory filled with PHOTOS[i], so a
            // frame's centre pixel tells which photo it shows.
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + i + ".png");
            Bitmap photo = Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888);
            photo.eraseColor(PHOTOS[i]);
            FileOutputStream out = new FileOutputStream(file);
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            paths.add(file.getPath());
        }
        // The path list goes in the "arrayImage" extra, the same key under which the
        // multi-selection gallery returns its picks.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GridCollageStickerActivity.class).putExtra("arrayImage", paths);
        // setup runs create, start and resume, so the views exist for findViewById.
        controller = Robolectric.buildActivity(GridCollageStickerActivity.class, intent).setup();
        activity = controller.get();
        view = activity.findViewById(R.id.filmstrip_view);
        // The photos reach the view after setup returns; waiting until there are count images
        // means frame(0) to frame(count - 1) exist for the test.
        waitFor(() -> view.getImages().size() == count);
    }

    /**
     * Photo frames come first in getImages, in photo order, and stickers added later sit after
     * them; the sticker test finds its sticker at index 3.
     */
    private StickerItem frame(int index) {
        return (StickerItem) view.getImages().get(index);
    }

    /**
     * Reads the view's texture bitmap, not a screenshot; float coordinates are truncated, so a
     * centre of 150.5 reads pixel 150.
     */
    private int pixel(float x, float y) {
        return view.getTextureBitmap().getPixel((int) x, (int) y);
    }

    /**
     * Builds a single-pointer event with zero down time, event time and meta state and hands it to
     * the view as a real touch.
     */
    private void touch(int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * A down then an up at the same point with no move in between, so nothing is dragged.
     */
    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so successive calls step through the
     * started screens in order.
     */
    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void everyPhotoShowsInItsFrame() throws Exception {
        // Each pass opens a fresh activity with a different photo count; collecting centre colours
        // in a set checks that every photo appears in some frame without fixing which frame holds
        // it.
        for (int count = 3; count <= 5; count++) {
            open(count);
            Set<Integer> shown = new HashSet<>();
            for (int i = 0; i < count; i++) {
                shown.add(pixel(frame(i).getFrameRect().centerX(), frame(i).getFrameRect().centerY()));
            }
            for (int i = 0; i < count; i++) {
                assertTrue(shown.contains(PHOTOS[i]));
            }
        }
    }

    @Test
    public void anotherLayoutKeepsThePhotosStickersAnd3D() throws Exception {
        open(3);
        SvgSticker sticker = new SvgSticker(50, 50, new ArrayList<>(), activity.getResources());
        view.addImage(sticker);
        // 3D is switched on and a sticker added before the layout changes, so the test shows that
        // photos, sticker and 3D all survive the switch.
        click(R.id.imageView3DOption);
        click(R.id.imageView_change_grid);
        ViewGroup thumbnails = activity.findViewById(R.id.linearLayout_grid_thumbnail);
        // Three photos offer three layout thumbnails.
        assertEquals(3, thumbnails.getChildCount());
        // The third layout: three columns
        thumbnails.getChildAt(2).performClick();

        // Three frames plus the sticker.
        assertEquals(4, view.getImages().size());
        assertTrue(view.getImages().contains(sticker));
        for (int i = 0; i < 3; i++) {
            RectF rect = frame(i).getFrameRect();
            // In three columns each frame is a third of the view's width, within 1 pixel for
            // rounding.
            assertEquals(view.getWidth() / 3f, rect.width(), 1);
            int center = pixel(rect.centerX(), rect.centerY());
            assertEquals(PHOTOS[i], center);
            // Still in 3D: the rim at the top left is lit
            assertNotEquals(center, pixel(rect.left + 14, rect.top + 14));
        }
    }

    @Test
    public void cornerPaddingAndZoomChangeTheFrames() throws Exception {
        open(4);
        // A copy of the first frame's rectangle, so every later check reads the same points even
        // after the sliders move the frames.
        RectF first = new RectF(frame(0).getFrameRect());
        // Five pixels in from the right edge lies in the padding, where the background texture
        // shows instead of the photo; that colour is kept for the comparisons below.
        int texture = pixel(first.right - 5, first.centerY());
        assertNotEquals(PHOTOS[0], texture);
        // Fourteen pixels in from the bottom-right corner is still inside the photo while the
        // corners are square.
        int nearInnerCorner = pixel(first.right - 14, first.bottom - 14);
        assertEquals(PHOTOS[0], nearInnerCorner);

        ((android.widget.SeekBar) activity.findViewById(R.id.seekbar_adjust_corner_round)).setProgress(40);
        // With corner rounding at 40, that same inner point falls outside the rounded corner and
        // shows the texture.
        assertEquals(texture, pixel(first.right - 14, first.bottom - 14));
        ((android.widget.SeekBar) activity.findViewById(R.id.seekbar_adjust_padding)).setProgress(0);
        // With padding at 0, the photo reaches the point that showed texture before.
        assertEquals(PHOTOS[0], pixel(first.right - 5, first.centerY()));
        // Zoomed out, the grid shrinks around the middle and the texture shows at its edge
        assertEquals(PHOTOS[0], pixel(first.left + 20, first.top + 20));
        ((android.widget.SeekBar) activity.findViewById(R.id.seekbar_adjust_zoom)).setProgress(0);
        // With zoom at 0, a point 20 pixels inside the old top-left corner lies outside the
        // shrunken grid.
        assertEquals(texture, pixel(first.left + 20, first.top + 20));
    }

    @Test
    public void twoPhotosAreSwappedByDragging() throws Exception {
        open(3);
        // Frame 0 and frame 1 are taken as the top and left frames; the drag starts at the centre
        // of one and ends at the centre of the other.
        RectF top = frame(0).getFrameRect(), left = frame(1).getFrameRect();
        touch(MotionEvent.ACTION_DOWN, top.centerX(), top.centerY());
        // The first move stops on the top frame's bottom edge at the left frame's x, so the drag
        // crosses into the left frame before ending on its centre.
        touch(MotionEvent.ACTION_MOVE, left.centerX(), top.bottom);
        touch(MotionEvent.ACTION_MOVE, left.centerX(), left.centerY());
        touch(MotionEvent.ACTION_UP, left.centerX(), left.centerY());
        // After the drop the two photos have traded frames, and the third frame is untouched.
        assertEquals(PHOTOS[1], pixel(top.centerX(), top.centerY()));
        assertEquals(PHOTOS[0], pixel(left.centerX(), left.centerY()));
        assertEquals(PHOTOS[2], pixel(frame(2).getFrameRect().centerX(), frame(2).getFrameRect().centerY()));
    }

    /**
     * A single move carries the whole offset, so the corner is asked to jump by dx, dy in one
     * step.
     */
    private void dragCorner(float x, float y, float dx, float dy) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    @Test
    public void aFrameIsResizedByItsCornerButNotOverAnother() throws Exception {
        open(3);
        view.addImage(new SvgSticker(50, 50, new ArrayList<>(), activity.getResources()));
        StickerItem left = frame(1);
        // The left frame's secondCorner is read before any drag; all three drags start from this
        // point.
        float x = left.secondCorner.x, y = left.secondCorner.y;
        // Selects the left frame first, so the drags that follow act on its corner.
        tap(left.getFrameRect().centerX(), left.getFrameRect().centerY());
        // Just below and left of the corner is inside the photo before resizing.
        assertEquals(PHOTOS[1], pixel(x - 12, y + 14));
        // Into the frame on the right, then into the one above: refused
        dragCorner(x, y, 30, 0);
        dragCorner(x, y, 0, -30);
        // Both refused drags leave the corner exactly where it was, hence a tolerance of 0.
        assertEquals(x, left.secondCorner.x, 0);
        assertEquals(y, left.secondCorner.y, 0);

        dragCorner(x, y, -30, 0);
        // Moving 30 pixels left is accepted: the corner moves by exactly the offset, and the point
        // near the old corner now lies outside the smaller frame.
        assertEquals(x - 30, left.secondCorner.x, 0);
        assertNotEquals(PHOTOS[1], pixel(x - 12, y + 14));
    }

    @Test
    public void aChosenTextureShowsBetweenTheFrames() throws Exception {
        open(3);
        // The edit button opens the texture panel.
        click(R.id.image_view_edit);
        ViewGroup textures = activity.findViewById(R.id.containerTextures);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.teture_option).getVisibility());
        RectF first = frame(0).getFrameRect();
        for (int i = 0; i < textures.getChildCount(); i++) {
            // Texture buttons carry ids of 1000 plus their index, the same index used in
            // AppConstants.TEXTURES.
            textures.findViewById(1000 + i).performClick();
            Bitmap texture = BitmapFactory.decodeResource(activity.getResources(), AppConstants.TEXTURES[i]);
            // Two pixels above the first frame's bottom edge lies in the padding, so the test
            // expects the chosen texture's top-left pixel colour there.
            assertEquals(texture.getPixel(0, 0), pixel(first.centerX(), first.bottom - 2));
        }
    }

    @Test
    public void aTappedPhotoGetsTheChosenFilter() throws Exception {
        open(3);
        RectF first = frame(0).getFrameRect();
        // Tapping a photo selects it and opens the filter panel.
        tap(first.centerX(), first.centerY());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_filter).getVisibility());
        ViewGroup filters = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.scrlView)).getChildAt(0);
        // The panel holds one button per entry of Filters.TYPES, in the same order, so Invert's
        // index in TYPES finds its button.
        assertEquals(Filters.TYPES.length, filters.getChildCount());
        filters.getChildAt(java.util.Arrays.asList(Filters.TYPES).indexOf(Filters.FilterType.Invert)).performClick();
        // Inverted blue is yellow, made from a smaller copy that still fills the frame
        waitFor(() -> pixel(first.centerX(), first.centerY()) == Color.YELLOW);
        assertEquals(Color.YELLOW, pixel(first.left + 12, first.top + 12));
        // Only the tapped frame changes.
        assertEquals(PHOTOS[1], pixel(frame(1).getFrameRect().centerX(), frame(1).getFrameRect().centerY()));
    }

    @Test
    public void aTextIsAddedAndEdited() throws Exception {
        open(3);
        // Add text starts AddTextActivityNew and hands it a bitmap of the view through the static
        // backgroundBitmap, which must be as wide as the view.
        click(R.id.imageViewAddText);
        Intent addText = nextStarted();
        assertEquals(view.getWidth(), AddTextActivityNew.backgroundBitmap.getWidth());
        // The text screen is built from the started intent, and its own next started screen is
        // answered with the content "Hi".
        Activity textScreen = Robolectric.buildActivity(AddTextActivityNew.class, addText).setup().get();
        shadowOf(textScreen).receiveResult(shadowOf(textScreen).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("content", "Hi"));
        // Done returns to the grid, which now holds a single text sticker.
        textScreen.findViewById(R.id.textart_done).performClick();
        assertEquals(1, view.getStickerAndTextImages().size());
        TextSticker text = (TextSticker) view.getStickerAndTextImages().get(0);

        // A tap selects the text; then its edit button opens the text-art screen on it
        tap(text.getCenterX(), text.getCenterY());
        assertTrue(text.isSelected());
        float x = 0, y = 0;
        // Scans leftward and upward from the text's centre in 2-pixel steps until isOnEditButton
        // accepts a point; the labelled break leaves both loops at once, with x and y on the
        // button.
        search:
        for (x = text.getCenterX(); x > 0; x -= 2) {
            for (y = text.getCenterY(); y > 0; y -= 2) {
                if (text.isOnEditButton(x, y)) break search;
            }
        }
        tap(x, y);
        // The edit button opens TextArtLibActivity, whose static inputText already holds the
        // text's content.
        Intent edit = nextStarted();
        assertEquals(TextArtLibActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("Hi", TextArtLibActivity.inputText.getText().toString());

        // A 40 by 20 transparent PNG is returned as the edited art under "textimgurl".
        File art = new File(activity.getCacheDir(), "art.png");
        FileOutputStream out = new FileOutputStream(art);
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("textimgurl", art.getPath()));
        // The count stays 1 while the object changes, so the edited text replaces the old sticker
        // instead of being added beside it.
        assertEquals(1, view.getStickerAndTextImages().size());
        assertNotSame(text, view.getStickerAndTextImages().get(0));
    }

    @Test
    public void aStrokeIsDrawnAndUndoneAndTheDrawTabTogglesDrawing() throws Exception {
        open(3);
        new ColorPicker(activity, 0, true, null, null, null).hide();
        // The stroke runs across the first frame's centre line, 20 pixels in from each side, so
        // its midpoint lies inside the photo.
        RectF first = frame(0).getFrameRect();
        float y = first.centerY(), from = first.left + 20, to = first.right - 20;
        click(R.id.imageViewDrawFreehand);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layouttopBarFreeHand).getVisibility());
        touch(MotionEvent.ACTION_DOWN, from, y);
        touch(MotionEvent.ACTION_MOVE, (from + to) / 2, y);
        touch(MotionEvent.ACTION_UP, to, y);
        // Strokes start red.
        assertEquals(Color.RED, pixel((from + to) / 2, y));

        click(R.id.imageViewUndoClick);
        // Undo removes the stroke and the photo shows again.
        assertEquals(PHOTOS[0], pixel((from + to) / 2, y));

        // The bar's colour, white at first, draws the next strokes
        click(R.id.imageViewColorbtn);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the work queued by the dialog's positive button run before
        // the next stroke.
        shadowOf(Looper.getMainLooper()).idle();
        touch(MotionEvent.ACTION_DOWN, from, y);
        touch(MotionEvent.ACTION_UP, to, y);
        assertEquals(Color.WHITE, pixel((from + to) / 2, y));
        // Clears the white stroke, so the last check starts from the bare photo.
        click(R.id.imageViewUndoClick);

        // The tab again closes the bar and leaves drawing
        click(R.id.imageViewDrawFreehand);
        assertEquals(View.GONE, activity.findViewById(R.id.layouttopBarFreeHand).getVisibility());
        touch(MotionEvent.ACTION_DOWN, from, y);
        touch(MotionEvent.ACTION_MOVE, (from + to) / 2, y);
        touch(MotionEvent.ACTION_UP, (from + to) / 2, y);
        // No red appears near the gesture, since touches no longer draw strokes.
        assertNotEquals(Color.RED, pixel((from + to) / 2 + 5, y));
    }

    @Test
    public void theCollageIsSavedAndShared() throws Exception {
        open(3);
        // The done menu item saves the collage and then starts the share screen, which the test
        // waits for.
        shadowOf(activity).clickMenuItem(R.id.action_done);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = nextStarted();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The share intent carries the saved file's path under "savedImagePath".
        Bitmap saved = BitmapFactory.decodeFile(share.getStringExtra("savedImagePath"));
        // The saved image is a square as wide as the view.
        assertEquals(view.getWidth(), saved.getWidth());
        assertEquals(view.getWidth(), saved.getHeight());
        // A quarter of the way down the middle column lies in the first photo's frame, so the
        // pixel must be close to blue; channel ranges allow small colour changes in the saved
        // file.
        int pixel = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 4);
        assertTrue(Color.blue(pixel) > 200 && Color.red(pixel) < 50);
    }

    @Test
    public void anUnpaidUsersStickerTapOpensThePurchaseScreenWhereTheStoreSellsNothing() throws Exception {
        open(3);
        // Without premium the sticker button opens the purchase screen instead of the sticker
        // picker.
        click(R.id.imageViewSticker);
        Intent buy = nextStarted();
        assertEquals(InAppPurchaseOptionScreen.class.getName(), buy.getComponent().getClassName());
        // Returning a purchase type does not make the user premium; the screen shows the
        // unavailable message and stays open.
        shadowOf(activity).receiveResult(buy, Activity.RESULT_OK, new Intent().putExtra("purcaseType", "textoverphoto.onetime02"));
        assertFalse(BillingHelper.isPremiumOrRewarded(activity));
        assertEquals(activity.getString(R.string.iap_purchase_unavailable), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aPremiumUsersStickerIsAddedRecolouredAndDeleted() throws Exception {
        open(3);
        // A square SVG saved as square.svg in the sticker extract directory is what the picker's
        // result "square" below refers to.
        File svgs = TemplateDownloader.getExtractDir(activity, "https://cdn3.example/textover/svgs.zip");
        svgs.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(svgs, "square.svg"));
        out.write("<svg viewBox=\"0 0 10 10\"><path d=\"M0 0H10V10H0Z\"/></svg>".getBytes());
        out.close();
        // With premium the sticker button opens the picker.
        BillingHelper.setPremium(activity, true);
        click(R.id.imageViewSticker);
        Intent picker = nextStarted();
        assertEquals(SvgArtSelectionScreen.class.getName(), picker.getComponent().getClassName());
        // The sticker is read in the background, which ends here before the UI thread runs again
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            // Each task runs on its own thread and the executor waits for it to end, so the
            // background read is finished when receiveResult returns.
            Thread loader = new Thread(task);
            loader.start();
            try {
                loader.join();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("url", "square"));
        // Clears the override once the result is handled.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // It joins the view on the UI thread only
        assertEquals(3, view.getImages().size());
        // The idling inside waitFor delivers the sticker as the fourth image.
        waitFor(() -> view.getImages().size() == 4);
        SvgSticker sticker = (SvgSticker) view.getImages().get(3);
        // side is a third of the view's width, the size the test expects the sticker to have, so
        // its corner buttons lie half a side from its centre.
        float x = sticker.getCenterX(), y = sticker.getCenterY(), side = view.getWidth() / 3f;
        int primary = pixel(x, y);
        // A new sticker is filled with the app's primary colour.
        assertEquals(activity.getResources().getColor(R.color.colorPrimary), primary);

        // Its colour button opens the palettes
        tap(x - side / 2, y - side / 2);
        // The top-left corner button shows the colour panel; a slider value of 30 and the first
        // palette entry then recolour the sticker.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_colors).getVisibility());
        ((android.widget.SeekBar) activity.findViewById(R.id.colorSlider)).setProgress(30);
        ((ViewGroup) activity.findViewById(R.id.layout_items)).getChildAt(0).performClick();
        assertNotEquals(primary, pixel(x, y));

        // The top-right corner button asks for confirmation, and the dialog's first item deletes
        // the sticker.
        tap(x + side / 2, y - side / 2);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertFalse(view.getImages().contains(sticker));
    }

    @Test
    public void backClosesTheOpenPanelThenTheScreenWithItsWorkingFiles() throws Exception {
        open(3);
        // Opening the grid creates the temporary working directory.
        assertTrue(new File(AppConstants.TEMP_DIR).isDirectory());
        click(R.id.image_view_edit);
        // The first back only closes the texture panel.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.teture_option).getVisibility());
        assertFalse(activity.isFinishing());
        // The second back finishes the screen and removes the working directory.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertFalse(new File(AppConstants.TEMP_DIR).exists());

        // Closed, the screen lets go of every photo
        ArrayList<Object> frames = new ArrayList<>(view.getImages());
        // The image list was copied first, since destroy runs the rest of the lifecycle;
        // afterwards every frame's bitmap is null.
        controller.pause().stop().destroy();
        for (int i = 0; i < 3; i++) {
            assertNull(((StickerItem) frames.get(i)).getBitmap());
        }
    }
}
