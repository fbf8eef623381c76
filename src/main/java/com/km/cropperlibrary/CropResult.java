/*
 * A static slot that carries one cropped bitmap from the crop screen back to its caller.
 */
package com.km.cropperlibrary;

import android.graphics.Bitmap;

/**
 * The last crop made by CropperLibMainActivity, read by its caller after RESULT_OK.
 */
public class CropResult {

    public static Bitmap croppedImage;
}
