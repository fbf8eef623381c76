/*
 * Drives the people-text editor the way a user would: a word typed in the selector opens the
 * screen, and the test then checks letter pictures, background colours, text art, freehand
 * drawing, back handling, saving and paid stickers by reading pixels of the StickerView's texture
 * bitmap. The helpers open, rendered, cells, drag, click and tap wrap the steps, and each idles
 * the main looper so posted work has run before the asserts. Billing is driven by binding a stub
 * store service and answering the purchase option screen with a restore.
 */
package com.km.peopletext;

import static com.km.gallerywithstickerlibrary.gallery.GalleryTabActivityTest.waitFor;
import static com.km.textoverphotp.mixer.freecollage.StickerActivityFreeCollageTest.inBackgroundAlone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import com.android.vending.billing.IInAppBillingService;
import com.km.alphabetpip.ShareActivity;
import com.km.animatetextutil.template.TemplateDownloader;
import com.km.colorpickerview.dialog.ColorPickerDialog;
import com.km.drawonphotolib.ColorPicker;
import com.km.inapppurchase.InAppPurchaseOptionScreen;
import com.km.svgstickers.SvgArtSelectionScreen;
import com.km.svgstickers.svg.SvgSticker;
import com.km.textartlib.AddTextActivityLandscape;
import com.km.textartlib.InputTextActivity;
import com.km.textoverphotp.DeviceStorage;
import com.km.textoverphotp.R;
import com.km.textoverphotp.utility.TextSticker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Native graphics give real pixel values to compare, and the fixed screen size fixes the canvas,
 * so coordinates such as (100, 10) land in the same place on every run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class PeopleTextScreenTest {

    @Before
    public void setUp() {
        DeviceStorage.useOneRoot();
        // The external storage directory is made before every test; the save test later decodes
        // the file the screen writes.
        Environment.getExternalStorageDirectory().mkdirs();
    }

    /** As MainActivity opens the selector; the word typed there opens the screen. */
    private PeopleTextScreen open(String word) throws Exception {
        // open types the word into the selector and presses create; when no activity is started,
        // as with an empty word, it returns null, otherwise the started screen once rendering has
        // finished.
        AlphabetsSelectorActivity selector = Robolectric.buildActivity(AlphabetsSelectorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AlphabetsSelectorActivity.class)).setup().get();
        ((EditText) selector.findViewById(R.id.editText_word)).setText(word);
        click(selector.findViewById(R.id.button_create));
        Intent start = shadowOf(selector).getNextStartedActivity();
        if (start == null) return null;
        return rendered(Robolectric.buildActivity(PeopleTextScreen.class, start).setup().get());
    }

    private static PeopleTextScreen rendered(final PeopleTextScreen screen) throws Exception {
        // Rendering runs behind a progress dialog, so its dismissal marks that the picture is
        // ready to sample.
        waitFor(() -> !screen.progressDialog.isShowing());
        return screen;
    }

    private static StickerView canvas(Activity screen) {
        return screen.findViewById(R.id.drawView);
    }

    /** The colours at the middle of each letter cell of the word drawn as count cells. */
    private static int[] cells(PeopleTextScreen screen, int count) {
        StickerView view = canvas(screen);
        Bitmap picture = view.getTextureBitmap();
        // Cells are LetterSize.width by LetterSize.height, scaled alike in both directions to fit
        // the view and centred across it. Supposing a 600 x 400 view and cells 100 x 200, three
        // letters give scale = min(600 / 300, 400 / 200) = 2 and left = (600 - 600) / 2 = 0, so
        // cell 1 is sampled at x = 300.
        float scale = Math.min(view.getWidth() / (float) (LetterSize.width * count), view.getHeight() / (float) LetterSize.height);
        float left = (view.getWidth() - LetterSize.width * count * scale) / 2;
        int[] colors = new int[count];
        for (int i = 0; i < count; i++)
            colors[i] = picture.getPixel((int) (left + (i + 0.5f) * LetterSize.width * scale), view.getHeight() / 2);
        return colors;
    }

    private static int letter(int id) {
        // The top-left pixel of a letter drawable is what the tests compare with the middle of the
        // cell that letter fills.
        return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), id).getPixel(0, 0);
    }

    /**
     * A drag sends DOWN at the start, four MOVEs evenly spaced up to the end and UP at the end;
     * from x 20 to 200 the moves fall at 65, 110, 155 and 200.
     */
    private static void drag(View view, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 4; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x2, y2, 0));
        // The view's reactions may be posted, so the looper is idled before anything is checked.
        ShadowLooper.idleMainLooper();
    }

    private static void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void tap(View view, float x, float y) {
        // A tap is a drag that goes nowhere: DOWN, four MOVEs on the same point, then UP.
        drag(view, x, y, x, y);
    }

    @Test
    public void aTypedWordRendersAsItsLetterPicturesSideBySideAndAnEmptyWordIsRefused() throws Exception {
        // An empty word starts no activity, and the selector shows the msg_writesomething toast
        // instead.
        assertNull(open(""));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_writesomething), ShadowToast.getTextOfLatestToast());

        // Lowercase letters render as capitals; a sign without a picture keeps its blank cell.
        PeopleTextScreen screen = open("a1b");
        // "a1b" fills three cells: the lower-case letters show the aa and bb pictures, and the
        // digit's cell stays white.
        int[] colors = cells(screen, 3);
        assertEquals(letter(R.drawable.aa), colors[0]);
        assertEquals(Color.WHITE, colors[1]);
        assertEquals(letter(R.drawable.bb), colors[2]);
    }

    @Test
    public void withoutAWordItWritesLoveAndTheEditorRetypesIt() throws Exception {
        // With no intent at all the screen writes four letters, ll first and ee last, with the
        // editor already shown.
        PeopleTextScreen screen = rendered(Robolectric.buildActivity(PeopleTextScreen.class).setup().get());
        int[] colors = cells(screen, 4);
        assertEquals(letter(R.drawable.ll), colors[0]);
        assertEquals(letter(R.drawable.ee), colors[3]);

        View editor = screen.findViewById(R.id.layout_editor);
        assertTrue(editor.isShown());
        ((EditText) screen.findViewById(R.id.editText_name)).setText("");
        // An empty name is refused with the same toast, and the editor stays open.
        screen.onDone(null);
        assertEquals(screen.getString(R.string.msg_writesomething), ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.editText_name)).setText("z?");
        screen.onDone(null);
        // onDone renders again behind the progress dialog, so the test waits once more; afterwards
        // the editor is hidden.
        rendered(screen);
        assertFalse(editor.isShown());
        // A short word is written between spaces.
        colors = cells(screen, 4);
        assertEquals(letter(R.drawable.zz), colors[1]);
        assertEquals(letter(R.drawable.questionmark), colors[2]);
    }

    @Test
    public void theBackgroundColourComesFromTheSwatchesAndTheColourDialog() throws Exception {
        PeopleTextScreen screen = open("hi");
        StickerView view = canvas(screen);
        LinearLayout swatches = screen.findViewById(R.id.containershape);
        // A swatch's own ColorDrawable colour is expected at pixel (1, 1), the point the test
        // reads as background.
        View swatch = swatches.getChildAt(2);
        click(swatch);
        assertEquals(((ColorDrawable) swatch.getBackground()).getColor(), view.getTextureBitmap().getPixel(1, 1));

        click(screen.findViewById(R.id.tv_bgcolors));
        // The colour dialog is the latest alert dialog, and the picker is the first child of its
        // custom view.
        ColorPickerDialog dialog = (ColorPickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        View picker = ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        // Two thirds along the hue bar is blue; the square's top right corner is full colour.
        tap(picker, picker.getWidth() * 2 / 3f, picker.getHeight() - 1);
        tap(picker, picker.getWidth(), 0);
        // Only the positive button applies the picked colour; the background is then pure blue.
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(Color.BLUE, view.getTextureBitmap().getPixel(1, 1));
    }

    @Test
    public void textArtIsAddedOverThePictureAndADoubleTapDeletesIt() throws Exception {
        PeopleTextScreen screen = open("love");
        // Before text art starts, the current picture is handed over as the static
        // backgroundBitmap, as wide as the canvas.
        click(screen.findViewById(R.id.tv_addtext));
        Intent start = shadowOf(screen).getNextStartedActivity();
        assertEquals(AddTextActivityLandscape.class.getName(), start.getComponent().getClassName());
        assertEquals(canvas(screen).getWidth(), AddTextActivityLandscape.backgroundBitmap.getWidth());

        // The text art screen opens text input at once, and the typed text comes back in the
        // "content" extra.
        AddTextActivityLandscape textArt = Robolectric.buildActivity(AddTextActivityLandscape.class, start).setup().get();
        Intent typing = shadowOf(textArt).getNextStartedActivity();
        assertEquals(InputTextActivity.class.getName(), typing.getComponent().getClassName());
        shadowOf(textArt).receiveResult(typing, Activity.RESULT_OK, new Intent().putExtra("content", "Hi"));
        // No result is passed back to the people-text screen here, yet its canvas afterwards holds
        // exactly one TextSticker.
        click(textArt.findViewById(R.id.textart_done));
        StickerView view = canvas(screen);
        assertEquals(1, view.getImages().size());
        TextSticker text = (TextSticker) view.getImages().get(0);

        // The first tap selects the sticker; a second tap on the selected sticker opens a
        // confirmation, whose positive button removes it.
        tap(view, text.getCenterX(), text.getCenterY());
        assertTrue(text.isSelected());
        tap(view, text.getCenterX(), text.getCenterY());
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(view.getImages().isEmpty());
    }

    @Test
    public void aStrokeIsDrawnUndoneAndRedoneUntilDrawingIsDone() throws Exception {
        new ColorPicker(RuntimeEnvironment.getApplication(), 0, false, null, null, null).hide();
        PeopleTextScreen screen = open("love");
        StickerView view = canvas(screen);
        // Drawing mode shows layoutFreeHandDraw, hides the bottom bar and puts the brush panel
        // into colorRelative as its first child.
        click(screen.findViewById(R.id.tv_drawonimage));
        assertTrue(screen.findViewById(R.id.layoutFreeHandDraw).isShown());
        assertFalse(screen.findViewById(R.id.bottombar).isShown());
        ViewGroup panel = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.colorRelative)).getChildAt(0);
        assertTrue(panel.isShown());

        // Above the word, in the red brush the screen starts with
        drag(view, 20, 10, 200, 10);
        // Pixel (100, 10) lies on the stroke from x 20 to 200; undo brings back white and redo
        // brings back red.
        assertEquals(Color.RED, view.getTextureBitmap().getPixel(100, 10));
        click(screen.findViewById(R.id.imageViewUndoClick));
        assertEquals(Color.WHITE, view.getTextureBitmap().getPixel(100, 10));
        click(screen.findViewById(R.id.imageViewRedoClick));
        assertEquals(Color.RED, view.getTextureBitmap().getPixel(100, 10));

        // A colour picked on the panel draws the next stroke, and the panel reopens with it.
        View blue = ((ViewGroup) panel.findViewById(R.id.colorpicker_colors)).getChildAt(8);
        click(blue);
        int picked = ((ColorDrawable) blue.getBackground()).getColor();
        drag(view, 20, 30, 200, 30);
        // The alpha byte is forced to full, so only the stroke's colour channels are compared with
        // the swatch.
        assertEquals(picked, view.getTextureBitmap().getPixel(100, 30) | 0xFF000000);
        // The picked colour is saved in DrawPreferences, which is where the reopened panel takes
        // it from.
        assertEquals(picked, DrawPreferences.getPickerColor(screen));

        click(screen.findViewById(R.id.imageViewDoneClick));
        assertTrue(screen.findViewById(R.id.bottombar).isShown());
        Bitmap drawn = view.getTextureBitmap();
        drag(view, 20, 50, 200, 50);
        // After done, a drag on the canvas leaves its pixels as they were.
        assertTrue(drawn.sameAs(view.getTextureBitmap()));
    }

    @Test
    public void backClosesTheBrushPanelAndEditorThenDrawingThenTheScreen() throws Exception {
        new ColorPicker(RuntimeEnvironment.getApplication(), 0, false, null, null, null).hide();
        PeopleTextScreen screen = open("love");
        click(screen.findViewById(R.id.tv_drawonimage));
        ViewGroup layer = screen.findViewById(R.id.colorRelative);
        // Back steps out one layer at a time: first the panel is removed and the editor hidden
        // while drawing stays on, then drawing ends with the bottom bar back, and only the third
        // press finishes the screen.
        screen.onBackPressed();
        assertEquals(0, layer.getChildCount());
        assertFalse(screen.findViewById(R.id.layout_editor).isShown());
        assertTrue(screen.findViewById(R.id.layoutFreeHandDraw).isShown());
        screen.onBackPressed();
        assertTrue(screen.findViewById(R.id.bottombar).isShown());
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void thePictureIsSavedAndTheShareScreenOpens() throws Exception {
        PeopleTextScreen screen = open("love");
        // Saving finishes on its own, so the test waits until ShareActivity has been started; its
        // savedImagePath extra names a file as wide as the canvas.
        screen.onSaveClick(null);
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        File saved = new File(share.getStringExtra("savedImagePath"));
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(canvas(screen).getWidth(), picture.getWidth());
    }

    /** Opens the screen with a store that owns a subscription bound; the user restores it. */
    private PeopleTextScreen openRestoring(IInAppBillingService.Stub store) throws Exception {
        // The stub is registered as the service behind the billing bind intent, so the screen's
        // bindService connects to it.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "Billing"), store);
        PeopleTextScreen screen = open("love");
        // Without a purchase the sticker button opens the purchase options; answering
        // "restore_click" makes the screen restore from the bound stub.
        click(screen.findViewById(R.id.tv_addStickers));
        Intent offer = shadowOf(screen).getNextStartedActivity();
        assertEquals(InAppPurchaseOptionScreen.class.getName(), offer.getComponent().getClassName());
        shadowOf(screen).receiveResult(offer, Activity.RESULT_OK, new Intent().putExtra("purcaseType", "restore_click"));
        return screen;
    }

    @Test
    public void stickersNeedAPurchaseAndARestoredOneOpensThePicker() throws Exception {
        // A store that owns nothing restores nothing, so the sticker button offers the purchase
        // again.
        PeopleTextScreen screen = openRestoring(new IInAppBillingService.Stub());
        click(screen.findViewById(R.id.tv_addStickers));
        assertEquals(InAppPurchaseOptionScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        IInAppBillingService.Stub store = new IInAppBillingService.Stub();
        // With the subscription owned, the restore unlocks stickers and the same button opens the
        // sticker picker.
        store.own("subs", "textoverphoto.subscription.weekly01");
        screen = openRestoring(store);
        click(screen.findViewById(R.id.tv_addStickers));
        Intent picker = shadowOf(screen).getNextStartedActivity();
        assertEquals(SvgArtSelectionScreen.class.getName(), picker.getComponent().getClassName());
    }

    @Test
    public void aPickedStickerIsRecolouredFromItsColourButtonAndDeletedFromItsDeleteButton() throws Exception {
        IInAppBillingService.Stub store = new IInAppBillingService.Stub();
        store.own("subs", "textoverphoto.subscription.weekly01");
        PeopleTextScreen screen = openRestoring(store);
        click(screen.findViewById(R.id.tv_addStickers));
        Intent picker = shadowOf(screen).getNextStartedActivity();
        // The picker's files come from TemplateDownloader's extract folder for the sticker zip;
        // one SVG is copied there in place of a download.
        File svgs = TemplateDownloader.getExtractDir(screen, "https://cdn3.example/textover/svgs.zip");
        svgs.mkdirs();
        Files.copy(new File("stubs/server-data/textover/svgs/divider_wave.svg").toPath(), new File(svgs, "divider_wave.svg").toPath(), StandardCopyOption.REPLACE_EXISTING);
        final StickerView view = canvas(screen);
        // The "url" extra names the SVG file without its extension.
        inBackgroundAlone(() -> shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("url", "divider_wave")));
        // It joins the view on the UI thread alone.
        assertTrue(view.getImages().isEmpty());
        ShadowLooper.idleMainLooper();
        SvgSticker sticker = (SvgSticker) view.getImages().get(0);
        // The test treats the added sticker as a square a third of the view wide, so half is its
        // half side and the taps below land on its top corners.
        float half = view.getWidth() / 6f;

        // The top-left corner is the edit button; it opens the view_colors panel.
        tap(view, sticker.getCenterX() - half, sticker.getCenterY() - half);
        View colors = screen.findViewById(R.id.view_colors);
        assertTrue(colors.isShown());
        ((SeekBar) screen.findViewById(R.id.colorSlider)).setProgress(250);
        View swatch = ((ViewGroup) screen.findViewById(R.id.layout_items)).getChildAt(0);
        click(swatch);
        int color = ((ColorDrawable) swatch.getBackground()).getColor();
        Bitmap picture = view.getTextureBitmap();
        assertEquals(color, picture.getPixel((int) sticker.getCenterX(), (int) sticker.getCenterY()));

        // The top-right corner is the delete button; it opens a list whose first item removes the
        // sticker and closes the colour panel.
        tap(view, sticker.getCenterX() + half, sticker.getCenterY() - half);
        AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(choices.getListView()).performItemClick(0);
        ShadowLooper.idleMainLooper();
        assertTrue(view.getImages().isEmpty());
        assertFalse(colors.isShown());
    }
}
