/*
 * The fields are mutable statics, so any code can change the cell size for all later decoding.
 */
package com.km.peopletext;

/**
 * The size (px) of each letter picture as it is decoded: the word is drawn one cell of this size
 * a character.
 */
public class LetterSize {

    public static int width = 120;
    public static int height = 160;
}
