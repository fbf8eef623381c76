/*
 * Declares nothing itself; it only scopes ActionCallback, an empty marker interface, so listeners
 * get no operations through it.
 */
package com.km.textoverphotp.mixer.freecollage.model;

/**
 * The items of the free collage. StickerViewFreeCollage's listener gets an ActionCallback with
 * a touch or press on an item; the collage screen asks nothing of it, so the view hands none.
 */
public interface CollageItem {

    interface ActionCallback {
    }
}
