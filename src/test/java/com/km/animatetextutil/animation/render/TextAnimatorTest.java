/*
 * Renders TextAnimator into 200 x 200 bitmaps at chosen progress values and compares the results
 * pixel by pixel. The first test checks that every named animation looks different from all
 * earlier ones and that only the outgoing ones end blank. The second checks that a morph between
 * two texts starts and ends exactly on the single-text renders.
 */
package com.km.animatetextutil.animation.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.km.animatetextutil.config.AnimationConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextAnimatorTest {

    @Test
    public void everyAnimationDrawsItsOwnFramesAndAllButTheOutgoingOnesEndShowingTheText() {
        String[] names = AnimationConfig.animationNames;
        Bitmap[][] frames = new Bitmap[names.length][];
        for (int i = 0; i < names.length; i++) {
            TextAnimator animator = animator(names[i], "Xyz", "Abc");
            // Frames are taken at 0.25, 0.8 and 1, and the last one decides whether the text stays
            // visible.
            frames[i] = new Bitmap[]{draw(animator, 0.25f), draw(animator, 0.8f), draw(animator, 1)};
            boolean outgoing = Arrays.asList("fade_out", "zoom_out", "cycle").contains(names[i]);
            // A new bitmap of the same size is fully transparent, so equality means nothing was
            // drawn.
            assertEquals(names[i], outgoing, frames[i][2].sameAs(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
            for (int j = 0; j < i; j++) {
                // Two animations count as the same only if both the 0.25 and the 0.8 frames match;
                // each name is compared with every earlier one.
                assertFalse(names[j] + " " + names[i], frames[i][0].sameAs(frames[j][0]) && frames[i][1].sameAs(frames[j][1]));
            }
        }
    }

    @Test
    public void aChangedTextKeepsTheSharedCharactersAndSwapsTheOthers() {
        for (String name : new String[]{"evaporate", "fall", "scale"}) {
            // abc and bcd share b and c, while a appears only in the first text and d only in the
            // second.
            TextAnimator morph = animator(name, "abc", "bcd");
            // At progress 0 the morph must equal plain abc fully shown, and at 1 plain bcd, so
            // neither end jumps.
            assertTrue(name, draw(morph, 0).sameAs(draw(animator(name, "abc"), 1)));
            assertTrue(name, draw(morph, 1).sameAs(draw(animator(name, "bcd"), 1)));
            assertFalse(name, draw(morph, 0.5f).sameAs(draw(morph, 1)));
        }
    }

    /** The texts set one after the other. */
    private static TextAnimator animator(String animation, String... texts) {
        // Each setText after the first turns the previous text into the one morphed from; the
        // animation and bounds are set after all texts.
        TextAnimator animator = new TextAnimator();
        animator.getPaint().setTextSize(30);
        animator.getPaint().setColor(Color.WHITE);
        for (String text : texts) {
            animator.setText(text);
        }
        animator.setAnimation(animation);
        animator.setBounds(0, 0, 200, 200);
        return animator;
    }

    private static Bitmap draw(TextAnimator animator, float progress) {
        Bitmap shot = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // Each call draws on a fresh transparent bitmap, so progress values can be drawn in any
        // order.
        animator.setProgress(progress);
        animator.draw(new Canvas(shot));
        return shot;
    }
}
