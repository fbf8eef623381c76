/*
 * Checks that GifShareActivity, given the path of an exported video, writes a picture of its frame
 * to the shared image store when the photo-app button is pressed. The test writes a one-frame
 * video with VideoEncoder and makes the target package appear installed. It captures the bytes the
 * insert writes, then decodes them and compares the centre colour.
 */
package com.km.animatetextutil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.km.animatetextutil.animation.render.VideoEncoder;
import com.km.animatetextutil.config.AnimationConfig;
import com.km.textoverphotp.DeviceStorage;
import com.km.textoverphotp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifShareActivityTest {

    @Test
    public void sharesAPictureOfTheVideosFrameToAnInstalledPhotoApp() throws Exception {
        DeviceStorage.useOneRoot();
        // The file goes under AnimationConfig.basePath after DeviceStorage.useOneRoot, the same
        // folder the animation screen saves to.
        File video = new File(AnimationConfig.basePath, "share-test.mov");
        video.getParentFile().mkdirs();
        // The video holds one 64 x 48 frame at rate 10, and finish() completes the file before the
        // share screen reads it.
        VideoEncoder encoder = new VideoEncoder(video, 10);
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.rgb(200, 40, 40));
        encoder.encodeBitmap(frame);
        encoder.finish();
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        // Installing this package name lets the share button find its target app.
        shadowOf(app.getPackageManager()).installPackage(instagram);
        ByteArrayOutputStream inserted = new ByteArrayOutputStream();
        // Bytes written to this MediaStore image URI are collected in inserted so the test can
        // decode them.
        shadowOf(app.getContentResolver()).registerOutputStream(
                Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), inserted);

        // As AnimationActivity opens it after Save video
        GifShareActivity share = Robolectric.buildActivity(GifShareActivity.class,
                new Intent(app, GifShareActivity.class).putExtra("videopath", video.getPath())).setup().get();
        share.findViewById(R.id.imgView_instagram).performClick();

        Bitmap picture = BitmapFactory.decodeByteArray(inserted.toByteArray(), 0, inserted.size());
        int pixel = picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
        // Each channel may drift by up to 12 from rgb(200, 40, 40) after encoding to video and
        // decoding back.
        assertEquals(200, Color.red(pixel), 12);
        assertEquals(40, Color.green(pixel), 12);
        assertEquals(40, Color.blue(pixel), 12);
    }
}
