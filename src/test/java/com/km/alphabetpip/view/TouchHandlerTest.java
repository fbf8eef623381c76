/*
 * Drives TouchHandler with synthetic single-finger events and records which item callbacks fire,
 * to pin down how much movement still counts as a tap. The callback finds the same item under
 * every touch and accepts every drag. Only the distance the finger travels between down and up
 * therefore changes the outcome.
 */
package com.km.alphabetpip.view;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import com.km.textoverphotp.utility.StickerTransformer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TouchHandlerTest {

    /**
     * Callbacks append here in the order TouchHandler makes them.
     */
    private final List<String> calls = new ArrayList<>();
    private final TouchHandler handler = new TouchHandler(new TouchHandler.TouchCallback() {
        @Override public Object findItemAt(TouchHandler.TouchTracker tracker) { return "item"; }
        @Override public void onItemTouch(Object item, TouchHandler.TouchTracker tracker) { }
        @Override public void collectItemBounds(Object item, StickerTransformer transformer) {
            transformer.set(0, 0, true, 1, false, 1, 1, true, 0);
        }
        @Override public boolean beginItemDrag(Object item, StickerTransformer transformer, TouchHandler.TouchTracker tracker) {
            return true;
        }
        @Override public void onItemTapped(Object item, TouchHandler.TouchTracker tracker) { calls.add("tapped " + item); }
        @Override public void onItemReleased(Object item, TouchHandler.TouchTracker tracker) { calls.add("released " + item); }
    });

    /**
     * Down time, event time and meta state are all 0, so only the action and position vary between
     * events.
     */
    private void send(int action, float x, float y) {
        handler.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void onlyAFingerUpThatStayedPutIsATap() {
        // The first gesture moves 10 px on each axis, about 14 px in all; the second moves 30 px
        // along x only.
        send(MotionEvent.ACTION_DOWN, 100, 100);
        send(MotionEvent.ACTION_MOVE, 110, 110);
        send(MotionEvent.ACTION_UP, 110, 110);
        send(MotionEvent.ACTION_DOWN, 100, 100);
        send(MotionEvent.ACTION_MOVE, 130, 100);
        send(MotionEvent.ACTION_UP, 130, 100);

        // The expected list fixes the callbacks of both gestures and their order, so a threshold
        // change that moves either gesture across the tap line alters it.
        assertEquals("[tapped item, released item, tapped item]", calls.toString());
    }
}
