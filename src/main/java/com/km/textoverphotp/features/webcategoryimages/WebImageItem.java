package com.km.textoverphotp.features.webcategoryimages;

/**
 * One image of an index: the image and its thumbnail (relative to the index's base), the link
 * that goes with it, and its name.
 */
public class WebImageItem {
    public String image;
    public String thumbnail;
    public String url;
    public String name;
}
