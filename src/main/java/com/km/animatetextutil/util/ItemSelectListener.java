package com.km.animatetextutil.util;

/**
 * Receives the path of the font or the name of the gif the user tapped.
 */
public interface ItemSelectListener {

    void onFontSelected(String fontPath);

    void onGifSelected(String gifName);

}
