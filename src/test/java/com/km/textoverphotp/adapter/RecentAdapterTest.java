/*
 * Checks a RecyclerView adapter that puts two fixed tiles, camera and gallery, ahead of the recent
 * photo paths it is given, and reports clicks to one listener as a position and a path. The test
 * binds one holder first to the camera position and then to a photo position, so it also shows
 * that each bind resets the visibility the previous item left.
 */
package com.km.textoverphotp.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.FrameLayout;

import com.km.textoverphotp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RecentAdapterTest {

    @Test public void showsCameraGalleryThenRecentPhotosAndReportsClicks() {
        RecentAdapter adapter = new RecentAdapter(RuntimeEnvironment.getApplication(),
                new ArrayList<>(Arrays.asList("/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.jpg")));
        // Two fixed tiles plus two paths give 4, so the recent photos start at position 2.
        assertEquals(4, adapter.getItemCount());
        final Object[] clicked = new Object[2];
        // The listener writes into a two-slot array so the lambda can hand its arguments back to
        // the test.
        adapter.setOnItemClickListener((position, photo) -> { clicked[0] = position; clicked[1] = photo; });
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        RecentAdapter.RecentViewHolder camera = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(camera, 0);
        assertEquals(View.VISIBLE, camera.itemView.findViewById(R.id.camera_view).getVisibility());
        assertEquals(View.GONE, camera.itemView.findViewById(R.id.recent_view).getVisibility());
        camera.itemView.findViewById(R.id.camera_view).performClick();
        // The camera tile reports its position with a null path, since it stands for no photo.
        assertEquals(0, clicked[0]);
        assertNull(clicked[1]);

        // The same holder, recycled for the second recent photo.
        adapter.onBindViewHolder(camera, 3);
        // Binding a photo position must hide the camera view the earlier bind showed.
        assertEquals(View.GONE, camera.itemView.findViewById(R.id.camera_view).getVisibility());
        camera.itemView.findViewById(R.id.image_cover_recent).performClick();
        assertEquals(3, clicked[0]);
        assertEquals("/sdcard/DCIM/b.jpg", clicked[1]);

        // A null list counts as empty, which leaves only the two fixed tiles.
        assertEquals(2, new RecentAdapter(RuntimeEnvironment.getApplication(), null).getItemCount());
    }
}
