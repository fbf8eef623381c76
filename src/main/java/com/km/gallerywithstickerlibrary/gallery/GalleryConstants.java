/*
 * Names the Intent extra keys that callers put and that the two pickers read; each key's comment
 * gives its value type and what it controls.
 */
package com.km.gallerywithstickerlibrary.gallery;

/**
 * Intent extras of GalleryTabActivity and GalleryMultiSelectionActivity.
 */
public class GalleryConstants {

    /** String: the title shown in the top bar. */
    public static final String KEY_TITLE = "title";
    /** boolean, true when absent: the camera tab. */
    public static final String KEY_SHOW_CAMERA = "show_camera";
    /** boolean, true when absent: the web search tab. */
    public static final String KEY_SHOW_SEARCH = "show_search";
    public static final String KEY_SHOW_STICKERS = "show_stickers";
    /** int drawable: the background of the selected tab. */
    public static final String KEY_SUB_TAB_SELECTED_BACKGROUND = "sub_tab_selected_background";
    /** int drawable: the background of the tab bar. */
    public static final String KEY_UPPER_TAB_BACKGROUND = "upper_tab_background";
    public static final String KEY_MULTI_SELECT = "multi_select";
    /** int drawable: the done button of the multi selection. */
    public static final String KEY_DONE_ICON = "done_icon";
    /** int: the fewest photos the multi selection returns. */
    public static final String KEY_MIN_SELECTION = "min_selection";
    /** int: the most photos the multi selection returns. */
    public static final String KEY_MAX_SELECTION = "max_selection";
}
