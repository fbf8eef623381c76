/*
 * Returns a plain file: Uri built from the file, not a content: Uri.
 */
package com.km.textoverphotp.util;

import android.net.Uri;

import java.io.File;

/**
 * The Uri under which a saved file is announced to content observers.
 */
public class CustomProvider {

    public static Uri getContentUri(File file) {
        return Uri.fromFile(file);
    }
}
