/*
 * Converts a view's MotionEvents into moves of its items. Each event first refreshes the shared
 * TouchTracker. The first finger picks the item through the callback, and every change in the
 * number of fingers snapshots the item's geometry into start, together with the fingers'
 * positions. Each move rebuilds the geometry from that snapshot and the fingers' change, writes it
 * into the reused next transformer and hands it to beginItemDrag. On the last finger-up the item
 * is reported as touched and tapped, and also released if the gesture stayed a tap.
 */
package com.km.alphabetpip.view;

import android.view.MotionEvent;

import com.km.textoverphotp.utility.StickerTransformer;

/**
 * Turns the touches on an editor view into moves of its items: one finger drags the item under
 * it, two fingers also scale it by their change of distance and turn it by their change of
 * direction. The callback finds the item, tells its geometry and takes the new one.
 */
public class TouchHandler {

    /**
     * A finger that moves no further than this (px) between down and up makes a tap.
     */
    private static final float TAP_SLOP = 20f;

    public interface TouchCallback {

        /** The item under tracker.getX(), getY(), or null. */
        Object findItemAt(TouchTracker tracker);

        /** On touch-down with the item found (may be null), and on the last finger-up with null. */
        void onItemTouch(Object item, TouchTracker tracker);

        /** Writes the item's centre, scales and angle, and which of them may change. */
        void collectItemBounds(Object item, StickerTransformer transformer);

        /** Moves the item to the new geometry; false if it refused. */
        boolean beginItemDrag(Object item, StickerTransformer transformer, TouchTracker tracker);

        /** On touch-down, after onItemTouch, with the item found (may be null). */
        default void onItemSelected(Object item, TouchTracker tracker) {
        }

        /** On the last finger-up of a tap, after onItemTapped, with the tapped item (may be null). */
        default void onItemReleased(Object item, TouchTracker tracker) {
        }

        /** On every last finger-up, with the item touched (may be null). */
        void onItemTapped(Object item, TouchTracker tracker);
    }

    /**
     * The fingers on the view: their positions and pressures, and whether any is down.
     */
    public static class TouchTracker {
        private static final int MAX_POINTERS = 10;
        private float[] xs = new float[MAX_POINTERS];
        private float[] ys = new float[MAX_POINTERS];
        private float[] pressures = new float[MAX_POINTERS];
        private int pointerCount;
        private boolean down;

        /**
         * Copies the other tracker's values into this tracker's own arrays, so this tracker keeps
         * them while the other reads later events.
         */
        public void set(TouchTracker other) {
            System.arraycopy(other.xs, 0, xs, 0, MAX_POINTERS);
            System.arraycopy(other.ys, 0, ys, 0, MAX_POINTERS);
            System.arraycopy(other.pressures, 0, pressures, 0, MAX_POINTERS);
            pointerCount = other.pointerCount;
            down = other.down;
        }

        public boolean isDown() {
            return down;
        }

        /**
         * The getters return the live arrays, which the next read() overwrites; only the first
         * getPointerCount() entries are current.
         */
        public float[] getXs() {
            return xs;
        }

        public float[] getYs() {
            return ys;
        }

        public float[] getPressures() {
            return pressures;
        }

        public int getPointerCount() {
            return pointerCount;
        }

        /** The finger, or the midpoint of the first two. */
        public float getX() {
            return pointerCount > 1 ? (xs[0] + xs[1]) / 2 : xs[0];
        }

        public float getY() {
            return pointerCount > 1 ? (ys[0] + ys[1]) / 2 : ys[0];
        }

        /** Reads the event's pointers, leaving out the one that lifts on ACTION_POINTER_UP. */
        private void read(MotionEvent event) {
            int action = event.getActionMasked();
            // On ACTION_POINTER_UP the lifting finger is still in the event, so it is skipped and
            // the remaining fingers are packed down; all other actions keep every pointer.
            int lifted = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
            pointerCount = 0;
            for (int i = 0; i < event.getPointerCount() && pointerCount < MAX_POINTERS; i++) {
                if (i == lifted) continue;
                xs[pointerCount] = event.getX(i);
                ys[pointerCount] = event.getY(i);
                pressures[pointerCount] = event.getPressure(i);
                pointerCount++;
            }
            // Every action except the final up or a cancel leaves the tracker down,
            // ACTION_POINTER_UP included.
            down = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        }
    }

    private final TouchCallback callback;
    private final TouchTracker tracker = new TouchTracker();
    private final StickerTransformer start = new StickerTransformer();
    private final StickerTransformer next = new StickerTransformer();
    private Object item;
    private boolean tap;
    private float downX, downY;
    private float startX, startY, startDx, startDy;

    public TouchHandler(TouchCallback callback) {
        this.callback = callback;
    }

    public boolean onTouchEvent(MotionEvent event) {
        tracker.read(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A gesture starts as a tap and stops being one once a second finger comes down or
                // the fingers drift further than TAP_SLOP from this point.
                tap = true;
                downX = tracker.getX();
                downY = tracker.getY();
                item = callback.findItemAt(tracker);
                callback.onItemTouch(item, tracker);
                callback.onItemSelected(item, tracker);
                anchor();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                tap = false;
                anchor();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Re-anchoring after a finger lifts keeps the item from jumping when getX switches
                // from the midpoint back to a single finger.
                anchor();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(tracker.getX() - downX, tracker.getY() - downY) > TAP_SLOP) tap = false;
                if (item != null) drag();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Object touched = item;
                item = null;
                callback.onItemTouch(null, tracker);
                // A cancel only reports the end of the touch, never a tap or a release.
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    callback.onItemTapped(touched, tracker);
                    if (tap) callback.onItemReleased(touched, tracker);
                }
                break;
        }
        return true;
    }

    /**
     * Takes the item's geometry and the fingers' as the start of the gesture, again whenever a
     * finger comes or goes, so that the item does not jump.
     */
    private void anchor() {
        if (item == null) return;
        callback.collectItemBounds(item, start);
        startX = tracker.getX();
        startY = tracker.getY();
        // drag() uses this vector only while two or more fingers are down, and every change in the
        // number of fingers re-anchors it.
        startDx = tracker.xs[1] - tracker.xs[0];
        startDy = tracker.ys[1] - tracker.ys[0];
    }

    private void drag() {
        float scale = start.getScale(), scaleX = start.getScaleX(), scaleY = start.getScaleY();
        float angle = start.getAngle();
        float startSpan = (float) Math.hypot(startDx, startDy);
        // Scale and angle change only when the fingers started at least 1 px apart, which keeps
        // the ratio from dividing by almost nothing. A start span of 100 px that grows to 150
        // gives ratio 1.5.
        if (tracker.pointerCount > 1 && startSpan >= 1) {
            float dx = tracker.xs[1] - tracker.xs[0], dy = tracker.ys[1] - tracker.ys[0];
            float ratio = (float) Math.hypot(dx, dy) / startSpan;
            if (start.isUpdateScale()) {
                scale *= ratio;
                if (!start.isUpdateScaleXY()) {
                    scaleX *= ratio;
                    scaleY *= ratio;
                }
            }
            if (start.isUpdateScaleXY()) {
                // Each axis follows its own finger distance, and an axis is skipped when its start
                // distance is under 1 px.
                if (Math.abs(startDx) >= 1) scaleX *= Math.abs(dx / startDx);
                if (Math.abs(startDy) >= 1) scaleY *= Math.abs(dy / startDy);
            }
            if (start.isUpdateAngle()) {
                // The turn is the change in direction between the fingers: fingers that start side
                // by side and end one above the other add plus or minus π/2.
                angle += (float) (Math.atan2(dy, dx) - Math.atan2(startDy, startDx));
            }
        }
        // The centre moves by the fingers' shift since anchoring, so a midpoint moving from x 200
        // to 260 moves the item 60 px right. next is reused for every move.
        next.set(start.getCenterX() + tracker.getX() - startX, start.getCenterY() + tracker.getY() - startY,
                start.isUpdateScale(), scale, start.isUpdateScaleXY(), scaleX, scaleY, start.isUpdateAngle(), angle);
        callback.beginItemDrag(item, next, tracker);
    }
}
