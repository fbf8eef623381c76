/*
 * Tests the multi-selection gallery when it asks for three to five photos. Two picks are refused
 * on done, a sixth pick is refused with a toast, and a photo removed from the selection tray frees
 * a place for another. The result lists the chosen paths in picking order under "arrayImage".
 */
package com.km.gallerywithstickerlibrary.multiselection;

import static com.km.gallerywithstickerlibrary.gallery.GalleryTabActivityTest.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.km.gallerywithstickerlibrary.gallery.GalleryConstants;
import com.km.textoverphotp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GalleryMultiSelectionActivityTest {

    @Test
    public void returnsThreeToFivePhotosAndRefusesTwo() throws Exception {
        for (int i = 0; i < 6; i++) {
            // Modification times fall as i rises, from 6000000 ms for p0 to 1000000 for p5, so the
            // newest-first grid shows p0 to p5 at positions 0 to 5.
            photo(Environment.DIRECTORY_DCIM + "/Camera", "p" + i + ".jpg", Color.RED).setLastModified(1000000 * (6 - i));
        }
        // As MainActivity opens it for the text over grids
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryMultiSelectionActivity.class)
                .putExtra(GalleryConstants.KEY_TITLE, "Select 3 to 5 photos")
                .putExtra(GalleryConstants.KEY_DONE_ICON, R.drawable.ic_done)
                .putExtra(GalleryConstants.KEY_MULTI_SELECT, true)
                .putExtra(GalleryConstants.KEY_MIN_SELECTION, 3)
                .putExtra(GalleryConstants.KEY_MAX_SELECTION, 5);
        GalleryMultiSelectionActivity activity = Robolectric.buildActivity(GalleryMultiSelectionActivity.class, intent).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.gridview_photos);
        LinearLayout tray = (LinearLayout) activity.findViewById(R.id.layout_selected);

        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 0);
        // With only two picks, done is refused with a toast and the screen stays open.
        activity.findViewById(R.id.imageview_done).performClick();
        assertEquals("Pick at least 3 photos", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        for (int i = 2; i < 6; i++) {
            // p2, p3 and p4 fill the selection to five; the click on p5 is refused with a toast,
            // leaving five in the tray.
            grid.performItemClick(null, i, 0);
        }
        assertEquals("You can pick at most 5 photos", ShadowToast.getTextOfLatestToast());
        assertEquals(5, tray.getChildCount());
        // Tray child 1 is p1, so removing it frees a place that p5 then takes.
        tray.getChildAt(1).performClick();
        grid.performItemClick(null, 5, 0);
        activity.findViewById(R.id.imageview_done).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Paths come back in picking order, with p1 gone and p5 last.
        ArrayList<String> paths = shadowOf(activity).getResultIntent().getStringArrayListExtra("arrayImage");
        ArrayList<String> names = new ArrayList<String>();
        for (String path : paths) {
            names.add(path.substring(path.lastIndexOf('/') + 1));
        }
        assertEquals(Arrays.asList("p0.jpg", "p2.jpg", "p3.jpg", "p4.jpg", "p5.jpg"), names);
        assertTrue(activity.isFinishing());
    }
}
