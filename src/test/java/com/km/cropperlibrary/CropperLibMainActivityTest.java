/*
 * Drives CropperLibMainActivity as a caller would, with a file URI and extras for the back icon,
 * the bar colour and a 1:1 ratio. It then presses Done and reads the crop from the static
 * CropResult.croppedImage. The photo is 200x100, red on the left half and blue on the right, so
 * the colours at the crop's edges show where the square sits. Left alone, the 100x100 square is
 * centred over x 50..149, so its left column is red and its right column blue. After a drag to the
 * right, even its left column is blue.
 */
package com.km.cropperlibrary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.km.textoverphotp.R;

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
public class CropperLibMainActivityTest {

    /** Opens a 200x100 photo, red on the left half and blue on the right, as MainActivity does. */
    private CropperLibMainActivity open() throws Exception {
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        new Canvas(photo).drawRect(100, 0, 200, 100, blue);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(file);
        photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropperLibMainActivity.class)
                .setData(Uri.fromFile(file))
                .putExtra("icon for back button", R.drawable.ic_back)
                .putExtra("top bar background", Color.BLUE)
                .putExtra("extra_cropper_ratio", "1:1");
        // setup() takes the activity through create, start and resume, so the views have sizes for
        // the drag below.
        return Robolectric.buildActivity(CropperLibMainActivity.class, intent).setup().get();
    }

    @Test
    public void cropsASquareThatADragMovesWithinThePhoto() throws Exception {
        CropperLibMainActivity activity = open();
        activity.findViewById(R.id.textview_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(100, CropResult.croppedImage.getWidth());
        assertEquals(100, CropResult.croppedImage.getHeight());
        assertEquals(Color.RED, CropResult.croppedImage.getPixel(0, 50));
        assertEquals(Color.BLUE, CropResult.croppedImage.getPixel(99, 50));

        // A fresh activity, so the drag starts again from the centred square.
        activity = open();
        View view = activity.findViewById(R.id.cropimageview);
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        // Moves by a whole view width, more than the square has room for, so it must stop at the
        // photo's right edge, spanning x 100..199.
        touch(view, MotionEvent.ACTION_MOVE, x + view.getWidth(), y);
        touch(view, MotionEvent.ACTION_UP, x + view.getWidth(), y);
        activity.findViewById(R.id.textview_done).performClick();
        assertEquals(100, CropResult.croppedImage.getWidth());
        assertEquals(Color.BLUE, CropResult.croppedImage.getPixel(0, 50));
    }

    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }
}
