/*
 * Checks ShareActivity against a real JPEG on disk: it must show the file's picture and share it
 * through a FileProvider content URI whose name and size match the file. Native graphics make the
 * JPEG encode and decode to real pixels.
 */
package com.km.alphabetpip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.km.textoverphotp.R;

import com.km.textoverphotp.DeviceStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareActivityTest {

    @Before
    public void setUp() {
        DeviceStorage.useOneRoot();
    }

    @Test
    public void showsTheSavedImageAndSharesItThroughTheFileProvider() throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // mkdirs is needed because the public DCIM directory may not exist in the test's storage.
        dir.mkdirs();
        File saved = new File(dir, "saved.jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        FileOutputStream out = new FileOutputStream(saved);
        // JPEG is lossy, so the shown pixel is checked against thresholds, not for equality.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();

        Intent start = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("savedImagePath", saved.getAbsolutePath());
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, start).setup().get();
        ImageView image = activity.findViewById(R.id.image_saved);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        assertTrue(Color.blue(pixel) > 200 && Color.red(pixel) < 50);

        ((ViewGroup) image.getParent()).getChildAt(1).performClick();
        // The share button is taken as the image's second sibling in its parent, so the test
        // depends on that layout order; it starts a chooser carrying the real ACTION_SEND intent
        // in EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Without the read grant, the app picked from the chooser could not open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.km.textoverphotp.fileProvider", uri.getAuthority());
        // Querying through the activity's resolver reaches the provider, which reports the file's
        // display name and byte size in the OpenableColumns.
        Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null);
        cursor.moveToFirst();
        assertEquals("saved.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        assertEquals(saved.length(), cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        cursor.close();
    }
}
