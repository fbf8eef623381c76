/*
 * Checks that a TemplateStyles survives being put into a Bundle as a Serializable and written
 * through a Parcel. Status and progress come back, while the attached ProgressBar does not travel
 * and reads back as null.
 */
package com.km.animatetextutil.jsonunit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import android.os.Parcel;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TemplateStylesTest {

    @Test
    public void travelsAsAnExtraWithoutItsProgressBar() {
        TemplateStyles template = new TemplateStyles();
        template.setStatus(TemplateStyles.DownloadStatus.COMPLETE);
        template.setProgress(100);
        template.setProgressBar(new ProgressBar(RuntimeEnvironment.getApplication()));
        Bundle extras = new Bundle();
        extras.putSerializable("template", template);
        Parcel parcel = Parcel.obtain();
        extras.writeToParcel(parcel, 0);
        // Rewinds the parcel so readBundle starts at the first byte written; without it the read
        // would begin past the data.
        parcel.setDataPosition(0);

        Bundle read = parcel.readBundle(getClass().getClassLoader());
        TemplateStyles copy = (TemplateStyles) read.getSerializable("template");
        assertEquals(TemplateStyles.DownloadStatus.COMPLETE, copy.getStatus());
        assertEquals(100, copy.getProgress());
        assertNull(copy.getProgressBar());
    }
}
