/*
 * Carries a picked image's path, licence and quote link id upward.
 */
package com.km.textoverphotp.features.tab;

public interface ImageSelectionListener {

    public void onImageSelected(String path, String licence, String quoteLinkId);
}
