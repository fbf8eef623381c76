/*
 * Holds the string keys under which an editor passes options and drawable ids to
 * TextArtLibActivity. The activity reads most of them with getIntExtra or getBooleanExtra and
 * falls back to its own drawable or default when a key is absent. Every second constant is
 * assigned from the first of its pair rather than repeating the string. So the two names always
 * compare equal, and putting either one into an Intent overwrites the other.
 */
package com.km.textartlib;

/**
 * Intent extras of TextArtLibActivity. The editors name them in two schemes; the two names of a
 * pair are one key. The drawable keys take drawable resource ids that skin the screen.
 */
public class TextArtExtras {

    /** boolean: the typing screen (InputTextActivity) opens at once, before the styles. */
    public static final String EXTRA_FULL_SCREEN = "textart_type_first";
    /**
     * Same string as EXTRA_FULL_SCREEN; the activity reads it only in onCreate, and acts on it
     * only on a first start, not after the activity is recreated.
     */
    public static final String EXTRA_ENABLE_TEXT_EDIT = EXTRA_FULL_SCREEN;

    /** boolean, true if missing: the font panel shows; without it the colour panel does. */
    public static final String EXTRA_EDIT_MODE = "textart_show_font_panel";
    public static final String EXTRA_SHOW_FONT_PANEL = EXTRA_EDIT_MODE;

    /** boolean: the editors pass false; the screen has no alignment row or banner to show. */
    public static final String EXTRA_SHOW_BANNER = "textart_show_alignment";
    public static final String EXTRA_SHOW_ALIGNMENT = EXTRA_SHOW_BANNER;

    /** The tab bar at the top. */
    public static final String EXTRA_UPPER_TAB = "textart_upper_tab";
    public static final String EXTRA_UPPER_TAB_BG = EXTRA_UPPER_TAB;

    /** The selected tab. */
    public static final String EXTRA_SUB_TAB_SELECTED_BACKGROUND = "textart_sub_tab_selected";
    public static final String EXTRA_SUB_TAB_BG = EXTRA_SUB_TAB_SELECTED_BACKGROUND;

    /** The panel at the bottom. */
    public static final String EXTRA_BOTTOM_ICONS_BACKGROUND = "textart_bottom_icons";
    public static final String EXTRA_BOTTOM_ICONS_BG = EXTRA_BOTTOM_ICONS_BACKGROUND;

    /** The font size slider. */
    public static final String EXTRA_FONT_SIZE_BACKGROUND = "textart_font_size";
    public static final String EXTRA_FONT_SIZE_BG = EXTRA_FONT_SIZE_BACKGROUND;

    /** The icon of the done button. */
    public static final String EXTRA_TICK_MARK = "textart_tick";
    public static final String EXTRA_TICK_ICON = EXTRA_TICK_MARK;

    /** Behind the text, which a tap opens for typing. */
    public static final String EXTRA_INPUT_TEXT_FIELD = "textart_input_field";
    public static final String EXTRA_INPUT_FIELD_BG = EXTRA_INPUT_TEXT_FIELD;

    /** The rows of the font list, and the chosen row. */
    public static final String EXTRA_LIST_ITEM_NORMAL = "textart_list_normal";
    public static final String EXTRA_LIST_NORMAL_BG = EXTRA_LIST_ITEM_NORMAL;
    /**
     * A separate key from EXTRA_LIST_ITEM_NORMAL: unchosen rows get the normal drawable and the
     * tapped row gets this one, each with its own fallback.
     */
    public static final String EXTRA_LIST_ITEM_SELECTED = "textart_list_selected";
    public static final String EXTRA_LIST_SELECTED_BG = EXTRA_LIST_ITEM_SELECTED;

    /** The thumb and the track of the font size slider. */
    public static final String EXTRA_THUMB = "textart_thumb";
    public static final String EXTRA_THUMB_BG = EXTRA_THUMB;
    public static final String EXTRA_PROGRESS = "textart_progress";
    public static final String EXTRA_PROGRESS_DRAWABLE = EXTRA_PROGRESS;

    /** The editor's background texture, shown behind the text. */
    public static final String EXTRA_TEXTURE = "textart_texture";
}
