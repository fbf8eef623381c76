/*
 * Starts the license screen with a license text as its extra and checks that the screen shows that
 * text unchanged in its license view.
 */
package com.km.textoverphotp.features.flickr;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.km.textoverphotp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhotoLicenseActivityTest {

    @Test
    public void showsTheLicenceItIsGiven() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoLicenseActivity.class)
                .putExtra("license", "Photo by Ann, CC BY 2.0");
        // setup runs create, start and resume, so the view has been filled from the intent before
        // it is read.
        PhotoLicenseActivity activity = Robolectric.buildActivity(PhotoLicenseActivity.class, intent).setup().get();
        TextView text = activity.findViewById(R.id.text_license);
        assertEquals("Photo by Ann, CC BY 2.0", text.getText().toString());
    }
}
