package com.km.textoverphotp.features.webcategoryimages;

import java.util.ArrayList;

/**
 * A list of images read from an index: the base that their names are relative to, and the images.
 */
public class WebCategory {
    public String base;
    public ArrayList<WebImageItem> images;
}
