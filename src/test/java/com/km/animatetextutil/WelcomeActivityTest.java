/*
 * Covers the welcome screen's template list and its compose-over-a-photo path. The list shows
 * local templates first, then those served by StubServer. A local template opens AnimationActivity
 * at once, while a server template downloads first and is passed on as a TemplateStyles extra. The
 * compose path runs from the gallery to the cropper to the animation screen, with the crop handed
 * over through CropResult. backgroundPixel is shared with AnimationActivityTest.
 */
package com.km.animatetextutil;

import static com.km.gallerywithstickerlibrary.gallery.GalleryTabActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.example.stubserver.StubServer;
import com.km.animatetextutil.jsonunit.TemplateStyles;
import com.km.cropperlibrary.CropResult;
import com.km.cropperlibrary.CropperLibMainActivity;
import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;
import com.km.textoverphotp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WelcomeActivityTest {

    private WelcomeActivity activity;

    @Before
    public void open() throws Exception {
        StubServer.start();
        // Storage permissions are granted before the screen is built, so it starts with storage
        // access.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // As MainActivity opens it
        activity = Robolectric.buildActivity(WelcomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class)).setup().get();
    }

    @Test
    public void listsTheLocalThenTheServerTemplatesAndOpensThemOnceDownloaded() throws Exception {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        // Server entries arrive after the request completes, so the count is polled until it
        // reaches 3.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(3, list.getAdapter().getItemCount());
        // The download marker is hidden on the local row 0 and shown on row 1, which is not yet
        // downloaded.
        assertEquals(View.GONE, cell(list, 0).findViewById(R.id.imgStartDownloading).getVisibility());
        assertEquals(View.VISIBLE, cell(list, 1).findViewById(R.id.imgStartDownloading).getVisibility());

        // The local template opens at once
        cell(list, 0).performClick();
        AnimationActivity local = openStarted();
        // Each template has its own background colour, which shows which template the opened
        // screen applied.
        assertEquals(Color.rgb(230, 81, 0), backgroundPixel(local));

        // The server one downloads first
        cell(list, 1).performClick();
        // The started intent appears only once the download has finished.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        TemplateStyles night = (TemplateStyles) shadowOf(activity).peekNextStartedActivity()
                .getSerializableExtra(AnimationActivity.EXTRA_TEMPLATE);
        // The template passed on is marked as downloaded and carries its text.
        assertTrue(night.isDownloaded());
        assertEquals("Good night", night.getText());
        AnimationActivity server = openStarted();
        assertEquals("Text animations", server.getSupportActionBar().getTitle());
        assertEquals(Color.rgb(26, 35, 126), backgroundPixel(server));
    }

    @Test
    public void composesOverAPhotoPickedAndCropped() throws Exception {
        activity.findViewById(R.id.composeFab).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GalleryTabActivity.class.getName(), gallery.intent.getComponent().getClassName());
        // The gallery's path is passed on unchanged as the cropper's data URI.
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().putExtra("path", "/sdcard/photo.png"));
        ShadowActivity.IntentForResult cropper = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CropperLibMainActivity.class.getName(), cropper.intent.getComponent().getClassName());
        assertEquals("/sdcard/photo.png", cropper.intent.getData().getPath());

        // The cropper returns its image through the static CropResult, not through the intent, so
        // it is set before the result is delivered.
        CropResult.croppedImage = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        CropResult.croppedImage.eraseColor(Color.GREEN);
        shadowOf(activity).receiveResult(cropper.intent, Activity.RESULT_OK, new Intent());
        // Composing starts the animation screen without a template, and the screen then shows the
        // cropped picture as its background.
        assertFalse(shadowOf(activity).peekNextStartedActivity().hasExtra(AnimationActivity.EXTRA_TEMPLATE));
        assertEquals(Color.GREEN, backgroundPixel(openStarted()));
    }

    private AnimationActivity openStarted() {
        // Consumes the next started intent, checks that it targets AnimationActivity and builds
        // that activity from it.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AnimationActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AnimationActivity.class, intent).setup().get();
    }

    /** A pixel near the corner of the animation screen's background. */
    static int backgroundPixel(AnimationActivity animation) {
        View view = animation.findViewById(R.id.animView);
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        // The whole animation view is drawn, so this pixel reads the background wherever no text
        // covers that point.
        return shot.getPixel(2, 2);
    }

    private static View cell(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
