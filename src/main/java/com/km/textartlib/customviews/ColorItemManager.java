/*
 * Keeps one process-wide listener. register replaces any earlier one, and unregister clears only
 * its own. select passes the item to whichever listener is current, or drops it when none is
 * registered.
 */
package com.km.textartlib.customviews;

/**
 * Hands the text made on AddTextActivityNew to the editor that opened it. An editor registers
 * as it opens, so the one registered last, the editor on screen, gets the item.
 */
public class ColorItemManager {

    private static final ColorItemManager instance = new ColorItemManager();

    private ColorItemListener listener;

    public static ColorItemManager getInstance() {
        return instance;
    }

    public void register(ColorItemListener listener) {
        this.listener = listener;
    }

    /** Forgets the listener, unless another has registered since. */
    public void unregister(ColorItemListener listener) {
        // An older editor that closes after a newer one has registered must not clear the newer
        // listener.
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    public void select(TextArtItem item) {
        if (listener != null) {
            listener.onColorItemSelected(item);
        }
    }

    public interface ColorItemListener {
        void onColorItemSelected(TextArtItem item);
    }
}
