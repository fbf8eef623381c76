package com.km.animatetextutil.animation.render;

import com.km.animatetextutil.animation.model.MatchedChar;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Pairs characters of one text with characters of another, and maps positions and x offsets
 * between them.
 */
public class TextMatcher {

    /**
     * @param template    base {@link CharSequence}
     * @param destination destination {@link CharSequence}
     * @return returns list of matched {@link MatchedChar}
     */
    public static List<MatchedChar> matchChars(CharSequence template, CharSequence destination) {
        List<MatchedChar> matchedChars = new ArrayList<>();
        // Each destination index is used at most once, so repeated letters spread over separate
        // positions.
        Set<Integer> matchedDestinationIndices = new HashSet<>();

        for (int j = 0; j < template.length(); j++) {
            char baseChar = template.charAt(j);
            for (int i = 0; i < destination.length(); i++) {
                if (!matchedDestinationIndices.contains(i) && baseChar == destination.charAt(i)) {
                    matchedDestinationIndices.add(i);
                    MatchedChar matchedChar = new MatchedChar();
                    matchedChar.character = baseChar;
                    matchedChar.sourceIndex = j;
                    matchedChar.targetIndex = i;
                    matchedChars.add(matchedChar);
                    // Stops at the first hit so a template char is matched at most once.
                    break;
                }
            }
        }

        return matchedChars;
    }

    /**
     * @param templateIndex index of template
     * @param matchedChars  list of matched chars from {@link #matchChars(CharSequence, CharSequence)}
     * @return returns corresponding index from matched chars
     */
    public static int findTargetIndex(int templateIndex, List<MatchedChar> matchedChars) {
        // Linear scan. Returns -1 when the template char had no partner in the destination.
        for (MatchedChar matchedChar : matchedChars) {
            if (matchedChar.sourceIndex == templateIndex) {
                return matchedChar.targetIndex;
            }
        }
        return -1;
    }

    /**
     * @param destinationIndex position of char in destination text
     * @param matchedChars     list of matched chars from {@link #matchChars(CharSequence, CharSequence)}
     * @return returns true if destination index exists in matched chars else false
     */
    public static boolean containsTargetIndex(int destinationIndex, List<MatchedChar> matchedChars) {
        // False means the destination char has no source in the template and has to appear on its
        // own.
        for (MatchedChar matchedChar : matchedChars) {
            if (matchedChar.targetIndex == destinationIndex) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param templateCharIndex    template char index
     * @param destinationCharIndex destination char index
     * @param currentProgress      current progress of animation
     * @param destinationX         destination x coordinate of destination character
     * @param baseX                base x coordinate of template character
     * @param targetCharWidths     widths of all chars in destination
     * @param templateCharWidths   widths of all chars in template
     * @return returns interpolated x coordinate between base and destination for character
     */
    public static float interpolateOffset(int templateCharIndex, int destinationCharIndex, float currentProgress, float destinationX,
                                          float baseX, float[] targetCharWidths, float[] templateCharWidths) {
        float baseWidth = baseX;
        float targetWidth = destinationX;

        for (int i = 0; i < destinationCharIndex; i++) {
            targetWidth += targetCharWidths[i];
        }

        for (int i = 0; i < templateCharIndex; i++) {
            baseWidth += templateCharWidths[i];
        }

        return baseWidth + (targetWidth - baseWidth) * currentProgress;
    }
}
