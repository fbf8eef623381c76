/*
 * Checks the two helpers that morph rendering relies on: matching characters between an old and a
 * new text, and placing a character between its old and new x positions.
 */
package com.km.animatetextutil.animation.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.km.animatetextutil.animation.model.MatchedChar;

import org.junit.Test;

import java.util.List;

public class TextMatcherTest {

    @Test public void matchesEachLetterOnceAndMapsIndices() {
        // The source is "hello" and the destination is "lo".
        List<MatchedChar> matched = TextMatcher.matchChars("hello", "lo");
        // 'l' at 2 takes destination 0, the second 'l' finds none left, 'o' at 4 takes 1.
        assertEquals(2, matched.size());
        // findTargetIndex maps a source index to its matched destination index, or -1 when it has
        // none; containsTargetIndex asks whether a destination index was taken.
        assertEquals(0, TextMatcher.findTargetIndex(2, matched));
        assertEquals(-1, TextMatcher.findTargetIndex(3, matched));
        assertEquals(1, TextMatcher.findTargetIndex(4, matched));
        assertTrue(TextMatcher.containsTargetIndex(1, matched));
        assertFalse(TextMatcher.containsTargetIndex(2, matched));
    }

    @Test public void interpolatesBetweenCharacterPositions() {
        float[] widths = {10, 20, 30};
        // Template char 1 starts at 5 + 10, destination char 2 at 100 + 30.
        assertEquals(15f, TextMatcher.interpolateOffset(1, 2, 0f, 100, 5, widths, widths), 0.001f);
        // The result is linear between start 15 and end 130: 15 + 0.5 * (130 - 15) = 72.5.
        assertEquals(72.5f, TextMatcher.interpolateOffset(1, 2, 0.5f, 100, 5, widths, widths), 0.001f);
        assertEquals(130f, TextMatcher.interpolateOffset(1, 2, 1f, 100, 5, widths, widths), 0.001f);
    }
}
