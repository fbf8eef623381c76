package com.km.animatetextutil.util;

/**
 * Receives the file name of the font or gif the user tapped.
 */
public interface ItemSelectListener {

    void onFontSelected(String fontName);

    void onGifSelected(String gifName);

}
