/*
 * Checks TextSticker hit tests and the limits setTransform enforces on a 360x640-pixel screen
 * (mdpi, so dp equal px). moveTo passes each new centre, scale and angle through one shared
 * StickerTransformer.
 */
package com.km.textoverphotp.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.RectF;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class TextStickerTest {

    private TextSticker sticker;
    private final StickerTransformer transformer = new StickerTransformer();

    /** A 100x50 sticker centred at (180, 320). */
    @Before
    public void setUp() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        sticker = new TextSticker(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888), res);
        // Centred at (180, 320), the unscaled sticker covers x 130 to 230 and y 295 to 345, so
        // (225, 320) is inside and (180, 350) is just below it.
        sticker.load(res, new RectF(130, 270, 230, 370));
    }

    private boolean moveTo(float x, float y, float scale, float angle) {
        // Returns what setTransform reports: true only when the sticker accepted the new pose.
        transformer.set(x, y, true, scale, false, scale, scale, true, angle);
        return sticker.setTransform(transformer);
    }

    @Test
    public void hitTestFollowsScaleAndTurn() {
        assertTrue(sticker.containsPoint(225, 320));
        assertFalse(sticker.containsPoint(180, 350));

        // Doubling to 200x100 and turning a quarter stands the sticker on end at x 130 to 230 and
        // y 220 to 420. That puts (180, 415) inside and (240, 320) outside.
        moveTo(180, 320, 2, (float) (Math.PI / 2));

        // Now 100 wide and 200 tall on screen.
        assertTrue(sticker.containsPoint(180, 415));
        assertFalse(sticker.containsPoint(240, 320));
    }

    @Test
    public void iconsAreHitOnlyOnASelectedStickerWithControls() {
        sticker.setDeleteIcon(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        sticker.setEditIcon(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        sticker.setShowControls(true);
        // Controls alone are not enough; the icons answer only once the sticker is also selected.
        // Delete sits on the top-right corner (230, 295) and edit on the top-left (130, 295).
        assertFalse(sticker.isOnDeleteButton(230, 295));

        sticker.setSelected(true);
        assertTrue(sticker.isOnDeleteButton(230, 295));
        assertFalse(sticker.isOnDeleteButton(130, 295));
        assertTrue(sticker.isOnEditButton(130, 295));

        sticker.setShowControls(false);
        assertFalse(sticker.isOnDeleteButton(230, 295));
    }

    @Test
    public void transformIsRefusedPastTheLimits() {
        sticker.setLocked(true);
        assertFalse(moveTo(200, 300, 1, 0));
        sticker.setLocked(false);

        // The centre may not leave the 360x640 screen.
        assertFalse(moveTo(-1, 300, 1, 0));
        assertFalse(moveTo(200, 641, 1, 0));
        // The shorter side (50 px at scale 1) may not shrink below 24 px.
        assertFalse(moveTo(200, 300, 0.4f, 0));
        assertTrue(moveTo(200, 300, 0.5f, 0));
        assertEquals(0.5f, sticker.getScaleX(), 0.001);
        assertEquals(200, sticker.getCenterX(), 0.001);
    }

    @Test
    public void aStickerUnderTheLeastSizeMayGrowButNotShrink() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        sticker = new TextSticker(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), res);

        // A 10x10 sticker is already under 24 px. Halving it to 5 px is refused, while 1.5 (15 px,
        // still under the least) is accepted because it grows.
        assertFalse(moveTo(200, 300, 0.5f, 0));
        assertTrue(moveTo(200, 300, 1.5f, 0));
    }
}
