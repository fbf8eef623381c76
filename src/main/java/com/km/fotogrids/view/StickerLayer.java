/*
 * Holds a photo layer's list position and thumbnail, set through its two setters.
 */
package com.km.fotogrids.view;

import android.graphics.Bitmap;

/**
 * A photo's entry in the grid view's list of layers: its place and a small thumbnail.
 */
public class StickerLayer {

    private int position;
    private Bitmap thumbnail;

    public void setPosition(int position) {
        this.position = position;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }
}
