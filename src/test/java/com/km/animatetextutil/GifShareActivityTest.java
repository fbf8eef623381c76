package com.km.animatetextutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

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

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifShareActivityTest {

    @Test
    public void sharesTheVideoToAnInstalledPhotoAppAndLeavesTheGalleryAlone() throws Exception {
        DeviceStorage.useOneRoot();
        File video = new File(AnimationConfig.basePath, "share-test.mov");
        video.getParentFile().mkdirs();
        VideoEncoder encoder = new VideoEncoder(video, 10);
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.rgb(200, 40, 40));
        encoder.encodeBitmap(frame);
        encoder.finish();
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        shadowOf(app.getPackageManager()).installPackage(instagram);

        // As AnimationActivity opens it after Save video
        GifShareActivity share = Robolectric.buildActivity(GifShareActivity.class,
                new Intent(app, GifShareActivity.class).putExtra("videopath", video.getPath())).setup().get();
        share.findViewById(R.id.imgView_instagram).performClick();

        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(video.getName(), ((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
        assertTrue(shadowOf(app.getContentResolver()).getInsertStatements().isEmpty());
    }
}
