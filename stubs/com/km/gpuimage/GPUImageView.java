/*
 * The scale type and the filter are ignored; getTextureId returns the last bitmap set, unfiltered.
 */
package com.km.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the GPU image library's view, which renders its image through an OpenGL filter.
 * The host has no OpenGL, so it holds the image it is given and hands it back unfiltered.
 */
public class GPUImageView extends View {
    private Bitmap image;

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScaleType(GPUImageScaling.Type scaleType) {
    }

    public void setFilter(GPUImageEffectFilter filter) {
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    /** The renderer; here the view itself, whose texture is the image it holds. */
    public GPUImageView getGPUImage() {
        return this;
    }

    public Bitmap getTextureId() {
        return image;
    }
}
