/*
 * A plain holder filled from the list's JSON; an image's full URL is baseUrl followed by its path.
 */
package com.km.textoverphotp.features.webcategoryimages;

import java.util.ArrayList;

/**
 * A list of web images: the URL their paths are relative to, and the images.
 */
public class WebCategory {
    public String baseUrl;
    public ArrayList<WebImageItem> images;
}
