/*
 * Data-only record; WebImageLoader prefixes thumbPath for the grid, and imagePath for the
 * selection, with the list's baseUrl.
 */
package com.km.textoverphotp.features.webcategoryimages;

/**
 * One web image: its path and thumbnail path under the list's base URL, the quote link, the name,
 * and the licence of the photo (null when the list gives none).
 */
public class WebImageItem {
    public String imagePath;
    public String thumbPath;
    public String url;
    public String name;
    public String licence;
}
