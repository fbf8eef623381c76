package com.km.animatetextutil.animation.model;

/**
 * One character that stands in both texts compared by TextMatcher, with its index in each.
 */
public class MatchedChar {
    public char character;
    public int sourceIndex;
    public int targetIndex;
}
