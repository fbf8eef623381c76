/*
 * Adds only a path field to TextSticker's bitmap sticker; the path stays null until setImagePath
 * is called, so readers must handle a photo added without one.
 */
package com.km.textoverphotp.mixer.freecollage.model;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.km.textoverphotp.utility.TextSticker;

/**
 * A photo of the free collage: a bitmap sticker that keeps the path of its file, so that an
 * effect can be applied to the file and the result shown in its place.
 */
public class ImageSticker extends TextSticker {

    private String imagePath;

    public ImageSticker(Bitmap bitmap, Resources res) {
        super(bitmap, res);
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImagePath() {
        return imagePath;
    }
}
