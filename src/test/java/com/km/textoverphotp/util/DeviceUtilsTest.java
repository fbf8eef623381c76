/*
 * Checks DeviceUtils.isTextSupported against the fonts Robolectric draws with in native graphics
 * mode. A Gurmukhi phrase with a space must count as supported, and one unassigned code point
 * after plain Latin letters must make the whole string unsupported.
 */
package com.km.textoverphotp.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceUtilsTest {

    @Test
    public void textIsSupportedOnlyWhenTheFontHasEveryCharacter() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(DeviceUtils.isTextSupported(app, "ਪੰਜਾਬੀ ਦੇ"));
        // U+0378 is unassigned, so no font draws it, even after supported letters.
        assertFalse(DeviceUtils.isTextSupported(app, "ab\u0378"));
    }
}
