/*
 * Drives AlphabetPIPActivity end to end under Robolectric with native graphics, so colours are
 * read from real rendering. Setup writes a two-colour photo, opens the activity on it and waits
 * for the first render. Each test then clicks views, feeds touches or moves seek bars, and checks
 * StickerView's images or pixels. shot() paints the view offscreen, and at() maps a point of a
 * letter's outline box to a pixel in that shot, so colour checks follow the letters wherever the
 * layout puts them. touch() runs the main looper after each event, so the view's reaction is
 * complete before the next line.
 */
package com.km.alphabetpip;

import static com.km.gallerywithstickerlibrary.gallery.GalleryTabActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;

import com.km.alphabetpip.data.AlphabetData;
import com.km.alphabetpip.filter.FilterOptions.FilterType;
import com.km.alphabetpip.view.ResizableShape;
import com.km.alphabetpip.view.StickerView;
import com.km.animatetextutil.bitmap.ColorPrefs;
import com.km.drawonphotolib.ColorPicker;
import com.km.inapppurchase.InAppPurchaseOptionScreen;
import com.km.textartlib.AddTextActivityNew;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The photo is red on its left half and blue on its right half. Each letter shows the photo fitted
 * to its cell, so a letter's right part is blue; behind the letters the photo covers the whole
 * picture, so the background is red on the picture's left half. The screen is 361 px wide, which
 * two columns don't divide.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w361dp-h640dp")
public class AlphabetPIPActivityTest {

    private AlphabetPIPActivity activity;
    private StickerView view;

    @Before
    public void openWithAPhoto() throws Exception {
        DeviceStorage.useOneRoot();
        Context app = RuntimeEnvironment.getApplication();
        // Green is saved before the activity starts; the stroke test expects its line in green.
        ColorPrefs.saveColor(app, Color.GREEN);
        Bitmap photo = Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        canvas.drawRect(400, 0, 800, 800, blue);
        // PNG is lossless, so the photo keeps exact red and blue.
        File file = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // As MainActivity opens it with the photo picked in the gallery
        Intent intent = new Intent(app, AlphabetPIPActivity.class).putExtra("path", file.getPath());
        activity = Robolectric.buildActivity(AlphabetPIPActivity.class, intent).setup().get();
        view = (StickerView) activity.findViewById(R.id.filmstrip_view);
        waitUntilDone();
    }

    /** Until the last dialog shown (the progress of a render or filter) is gone. */
    private void waitUntilDone() throws Exception {
        // A dialog must have been shown at all: while none has, getLatestDialog is null and the
        // wait goes on, as it does while the latest one is still showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
    }

    private ResizableShape letter(int index) {
        // Letters come in word order, so index 0 is the L and index 1 the O of the opening word.
        return (ResizableShape) view.getImages().get(index);
    }

    private Bitmap shot() {
        // Uses the view's own size and draw path, so the pixels are what it would show on screen.
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot;
    }

    /**
     * The colour shown at (u, v) of a letter's 10 x 14 outline box, which is fitted into the
     * letter's bounds; the picture is drawn at 0.95 of its size about its centre.
     */
    private int at(Bitmap shot, ResizableShape letter, float u, float v) {
        RectF b = letter.getBounds();
        // Worked example: bounds of 160 x 300 centred at (90, 160) give s = min(16, 21.4) = 16, so
        // (9, 12.5) maps to (154, 248). With the view centred at (180, 300), the 0.95 shrink moves
        // that to pixel (155, 251).
        float s = Math.min(b.width() / 10, b.height() / 14);
        float x = b.centerX() + (u - 5) * s, y = b.centerY() + (v - 7) * s;
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
        return shot.getPixel(Math.round(cx + (x - cx) * 0.95f), Math.round(cy + (y - cy) * 0.95f));
    }

    private static void assertColour(int expected, int actual) {
        // A tolerance of under 60 per channel lets edge smoothing and filtered scaling still pass;
        // a failure reports the actual colour in hex.
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 60
                && Math.abs(Color.green(expected) - Color.green(actual)) < 60
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 60);
    }

    private void touch(int action, float x, float y) {
        // A single pointer with zero times; the looper then runs, so any work the view posts is
        // done before the caller asserts.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void drag(float x0, float y0, float x1, float y1) {
        touch(MotionEvent.ACTION_DOWN, x0, y0);
        // Five equal steps; from (40, 40) to (300, 40) the moves land at x 92, 144, 196, 248 and
        // 300.
        for (int i = 1; i <= 5; i++) {
            touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5);
        }
        touch(MotionEvent.ACTION_UP, x1, y1);
    }

    @Test
    public void loveShowsAsFourLetterShapedWindowsOntoThePhoto() {
        assertEquals(4, view.getImages().size());
        // Two columns and two rows of cells, each letter 10 px inside its cell
        float cellWidth = view.getWidth() / 2, cellHeight = view.getHeight() / 2;
        // getWidth() is an int, so the halving above truncates: a 361 px wide view gives 180, and
        // the expected left edges are 10 and 190.
        for (int i = 0; i < 4; i++) {
            // i % 2 is the column and i / 2 the row, so index 3 sits bottom right.
            assertEquals((i % 2) * cellWidth + 10, letter(i).getBounds().left, 0.01);
            assertEquals((i / 2) * cellHeight + 10, letter(i).getBounds().top, 0.01);
        }
        Bitmap shot = shot();
        // The L's foot shows the photo; above the foot, outside the L, the background shows.
        assertColour(Color.BLUE, at(shot, letter(0), 9, 12.5f));
        assertColour(Color.RED, at(shot, letter(0), 8, 4));
        // The O's ring shows the photo, its hole the background.
        assertColour(Color.RED, at(shot, letter(1), 1.5f, 7));
        assertColour(Color.BLUE, at(shot, letter(1), 4, 7));
    }

    @Test
    public void aNewWordReplacesTheLettersAndAnEmptyOneIsRefused() throws Exception {
        activity.findViewById(R.id.imageView_addText).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnYes).performClick();
        assertEquals(activity.getString(R.string.msg_writesomething), ShadowToast.getTextOfLatestToast());
        assertEquals(4, view.getImages().size());

        activity.findViewById(R.id.imageView_addText).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txtAddAlphabet)).setText("the quick brown fox jumps over the lazy dog");
        dialog.findViewById(R.id.btnYes).performClick();
        // 43 characters less 8 spaces leaves 35 letters.
        waitUntilDone();
        // Every letter from a to z has its outline; a space leaves its cell empty.
        assertEquals(35, view.getImages().size());
    }

    @Test
    public void aLetterGetsAFilterAndTakesItAlongWhenDraggedOntoAnother() throws Exception {
        ResizableShape l = letter(0), o = letter(1);
        // Kept so the test can check later that the drop hands this very bitmap back to the L.
        Bitmap photo = l.getBitmap();
        // A tap at the L's edge, where the O's photo reaches under the L, picks the L.
        touch(MotionEvent.ACTION_DOWN, l.getBounds().right - 5, l.getBounds().centerY());
        touch(MotionEvent.ACTION_UP, l.getBounds().right - 5, l.getBounds().centerY());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_filter).getVisibility());
        ViewGroup filters = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.scrlView)).getChildAt(0);
        // There is one button per filter type, in declaration order, so an ordinal picks its
        // button.
        assertEquals(FilterType.values().length, filters.getChildCount());
        filters.getChildAt(FilterType.Invert.ordinal()).performClick();
        waitUntilDone();
        assertNotSame(photo, l.getBitmap());
        // The foot shows the inverted blue, the photo at the size it had
        assertColour(Color.YELLOW, at(shot(), l, 9, 12.5f));

        // Dropped on the O: afterwards the L holds its original photo again, and the O's ring
        // shows cyan, red inverted from (255, 0, 0) to (0, 255, 255), so the filtered picture went
        // with the dragged letter.
        drag(l.getBounds().centerX(), l.getBounds().centerY(), o.getBounds().centerX(), o.getBounds().centerY());
        assertSame(photo, l.getBitmap());
        Bitmap shot = shot();
        assertColour(Color.BLUE, at(shot, l, 9, 12.5f));
        assertColour(Color.CYAN, at(shot, o, 1.5f, 7));
    }

    @Test
    public void aLetterIsResizedByItsHandleButNotOverItsNeighbour() {
        ResizableShape l = letter(0);
        // A copy, so the starting edges stay fixed for comparison even if getBounds hands out the
        // shape's own rectangle.
        RectF bounds = new RectF(l.getBounds());
        // A tap on the centre selects the L; the next press on its right edge takes the resize
        // handle.
        touch(MotionEvent.ACTION_DOWN, bounds.centerX(), bounds.centerY());
        touch(MotionEvent.ACTION_UP, bounds.centerX(), bounds.centerY());
        touch(MotionEvent.ACTION_DOWN, bounds.right, bounds.centerY());
        touch(MotionEvent.ACTION_MOVE, bounds.right - 20, bounds.centerY());
        assertEquals(bounds.right - 20, l.getBounds().right, 0.01);
        // Pulled into the O's cell, the edge goes back.
        touch(MotionEvent.ACTION_MOVE, bounds.right + 40, bounds.centerY());
        touch(MotionEvent.ACTION_UP, bounds.right + 40, bounds.centerY());
        // The right edge stays where the first move left it and the left edge never moved, so the
        // refused move changed nothing rather than clamping.
        assertEquals(bounds.right - 20, l.getBounds().right, 0.01);
        assertEquals(bounds.left, l.getBounds().left, 0.01);
    }

    @Test
    public void theAdjustPanelTurnsPadsAndScalesTheLettersAndBackClosesIt() {
        activity.findViewById(R.id.imageViewborder).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ResizableShape l = letter(0);
        RectF cell = new RectF(l.getBounds());
        // Grown back by the 10 px each letter sits inside its cell, which gives the cell itself.
        cell.inset(-10, -10);

        ((SeekBar) activity.findViewById(R.id.adjust_angle)).setProgress(360);
        // Upside down, the L's stem stands where its empty corner was.
        assertColour(Color.BLUE, at(shot(), l, 8, 4));

        ((SeekBar) activity.findViewById(R.id.adjust_padding)).setProgress(30);
        // With 30 px of padding, the letter sits 30 px inside its cell on the left and at the
        // bottom.
        assertEquals(cell.left + 30, l.getBounds().left, 0.01);
        assertEquals(cell.bottom - 30, l.getBounds().bottom, 0.01);

        // At half size the letters cover a quarter of what they covered; counted where the
        // letters, not the background, show blue.
        int before = blueOnTheLeft(shot());
        ((SeekBar) activity.findViewById(R.id.adjust_scale)).setProgress(0);
        // The quarter is checked loosely, as under half of the earlier count.
        assertTrue(blueOnTheLeft(shot()) < before / 2);

        // The first back closes the panel and keeps the activity; the second finishes it, and the
        // output directory is gone afterwards.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.findViewById(R.id.adjust_angle));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertFalse(new File(AlphabetData.outputDir).exists());
    }

    private static int blueOnTheLeft(Bitmap shot) {
        int count = 0;
        // Only the left half is counted, where the background is red, so any strong blue comes
        // from letters; blue above 200 counts whatever the other channels hold.
        for (int x = 0; x < shot.getWidth() / 2; x++) {
            for (int y = 0; y < shot.getHeight(); y++) {
                if (Color.blue(shot.getPixel(x, y)) > 200) count++;
            }
        }
        return count;
    }

    @Test
    public void aStrokeIsDrawnAndUndoneAndTheDrawButtonTogglesDrawing() {
        new ColorPicker(activity, Color.GREEN, true, null, null, null).hide();
        activity.findViewById(R.id.imageViewDrawFreehand).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layouttopBarFreeHand).getVisibility());
        assertTrue(view.isFreeHandDrawMode());
        // (170, 40) lies on the first stroke's path from (40, 40) to (300, 40).
        int before = shot().getPixel(170, 40);
        drag(40, 40, 300, 40);
        // In the brush colour the user picked last
        assertColour(Color.GREEN, shot().getPixel(170, 40));

        activity.findViewById(R.id.imageViewUndoClick).performClick();
        // Undo restores the exact pixel, not merely a close colour.
        assertEquals(before, shot().getPixel(170, 40));
        // A new stroke leaves nothing to redo.
        drag(40, 120, 300, 120);
        activity.findViewById(R.id.imageViewRedoClick).performClick();
        // The second stroke, at y 120, leaves (170, 40) alone, so the pixel there tells whether
        // the undone stroke came back.
        assertEquals(before, shot().getPixel(170, 40));

        activity.findViewById(R.id.imageViewDrawFreehand).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.layouttopBarFreeHand).getVisibility());
        assertFalse(view.isFreeHandDrawMode());
    }

    @Test
    public void textMadeOnTheTextScreenIsAdded() {
        activity.findViewById(R.id.imageViewAddText).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddTextActivityNew.class.getName(), next.getComponent().getClassName());
        AddTextActivityNew editor = Robolectric.buildActivity(AddTextActivityNew.class, next).setup().get();
        ShadowActivity shadow = shadowOf(editor);
        // The text editor itself starts another screen on launch; that screen's result, carrying
        // the text Hi as content, is fed back as if it had returned.
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("content", "Hi"));
        editor.findViewById(R.id.textart_done).performClick();
        // Done hands the rendered text back, and it arrives as the only sticker, a TextSticker.
        assertEquals(1, view.getStickersAndText().size());
        assertTrue(view.getStickersAndText().get(0) instanceof TextSticker);
    }

    @Test
    public void thePictureIsSavedAndTheShareScreenOpens() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.action_save);
        // Polled until the share screen's start is recorded.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(share.getStringExtra("savedImagePath"));
        // The saved picture has the view's pixel size, not the 800 px photo's.
        assertEquals(view.getWidth(), saved.getWidth());
        assertEquals(view.getHeight(), saved.getHeight());
    }

    @Test
    public void anUnpaidUsersStickerTapLeadsToThePurchaseScreen() {
        activity.findViewById(R.id.imageViewSticker).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(InAppPurchaseOptionScreen.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(104, started.requestCode);
    }
}
