/*
 * Behaves exactly as OverlaySticker; only its type sets it apart from other overlays.
 */
package com.km.fotogrids.view;

import android.content.res.Resources;
import android.graphics.Bitmap;

/**
 * An overlay made from one of the app's drawables.
 */
public class ResourceSticker extends OverlaySticker {

    public ResourceSticker(Bitmap bitmap, Resources res) {
        super(bitmap, res);
    }
}
