/*
 * Checks GridHelper's layouts for three to five photos. Each is loaded by shape, category and
 * index, scaled into a 300 by 300 square placed at left 10, top 50, and checked for one
 * non-overlapping frame per photo that together cover the square. Frames are read as corner lists
 * and turned into rectangles by rect.
 */
package com.km.fotogrids.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.graphics.RectF;

import com.km.alphabetpip.view.ControlPoint;
import com.km.fotogrids.model.GridLayout;
import com.km.fotogrids.model.GridTemplates;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GridHelperTest {

    private final GridHelper helper = new GridHelper();

    /** Every layout that a thumbnail offers holds one frame a photo, and they fill the square without overlapping. */
    @Test
    public void eachOfferedLayoutTilesTheSquareWithOneFrameAPhoto() {
        for (int count = 3; count <= 5; count++) {
            int layouts = GridTemplates.getTemplates(count).length;
            for (int index = 0; index < layouts; index++) {
                // scaleLayout takes the target square's size and its left and top offsets, which
                // the bounds check below mirrors.
                GridLayout layout = helper.scaleLayout(
                        helper.loadLayout(RuntimeEnvironment.getApplication(), "rectangle", "category" + count, index), 300, 300, 10, 50);
                assertEquals(count, layout.frames.size());
                float area = 0;
                for (int i = 0; i < count; i++) {
                    RectF frame = rect(layout.frames.get(i));
                    assertFalse(frame.left < 10 || frame.top < 50 || frame.right > 310 || frame.bottom > 350);
                    area += frame.width() * frame.height();
                    for (int j = 0; j < i; j++) {
                        assertFalse(RectF.intersects(frame, rect(layout.frames.get(j))));
                    }
                }
                // The total frame area must equal the square's 90000 within 300, allowing for
                // rounding at frame edges.
                assertEquals(300 * 300, area, 300);
            }
            // An index one past the last thumbnail has no layout and yields null.
            assertNull(helper.loadLayout(RuntimeEnvironment.getApplication(), "rectangle", "category" + count, layouts));
        }
    }

    private static RectF rect(List<ControlPoint> corners) {
        // Corner 0 is used as the top-left and corner 2 as the bottom-right of the frame.
        return new RectF(corners.get(0).x, corners.get(0).y, corners.get(2).x, corners.get(2).y);
    }
}
