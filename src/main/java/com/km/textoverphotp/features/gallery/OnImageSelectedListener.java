/*
 * AlbumLoader calls it on a grid tap and always passes null as the licence.
 */
package com.km.textoverphotp.features.gallery;

/**
 * Receives an image picked on a gallery or web page: its path, and the licence of a web image
 * (null for a photo of the device).
 */
public interface OnImageSelectedListener {

    public void onImageSelected(String path, String licence);
}
