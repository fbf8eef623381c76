/*
 * Checks ColorPrefs in a fresh Robolectric application: the saved brush colour reads as red until
 * saveColor stores one, and then reads back exactly that value.
 */
package com.km.animatetextutil.bitmap;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ColorPrefsTest {

    @Test public void remembersTheBrushColourRedUntilOneIsSaved() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(Color.RED, ColorPrefs.getSavedColor(app));
        // A translucent value, so the round trip must keep the alpha byte as well as the colour.
        ColorPrefs.saveColor(app, 0x8011AA22);
        assertEquals(0x8011AA22, ColorPrefs.getSavedColor(app));
    }
}
