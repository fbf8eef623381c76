/*
 * Runs the animation screen end to end under Robolectric. The flow edits the text through
 * TextEditActivity, picks a background photo through the gallery and styles the text. It then
 * steps the main looper frame by frame to check the typer animation, and finally exercises the
 * video and still exports. Each test starts from open(), which needs the stub server, a single
 * storage root and a cropped bitmap in CropResult before the activity is built. Frames are read
 * from the text layer's drawable alone, so background pixels never count as ink.
 */
package com.km.animatetextutil;

import static com.km.gallerywithstickerlibrary.gallery.GalleryTabActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.example.stubserver.StubServer;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.km.animatetextutil.config.AnimationConfig;
import com.km.cropperlibrary.CropResult;
import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;
import com.km.textoverphotp.DeviceStorage;
import com.km.textoverphotp.R;

import org.jcodec.common.NIOUtils;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnimationActivityTest {

    private AnimationActivity activity;

    @Before
    public void open() throws Exception {
        StubServer.start();
        DeviceStorage.useOneRoot();
        // This must be set before buildActivity, because the crop is already expected to be in
        // place when the screen opens; black keeps it apart from the red photo chosen later.
        CropResult.croppedImage = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        CropResult.croppedImage.eraseColor(Color.BLACK);
        // As MainActivity opens it after its crop
        activity = Robolectric.buildActivity(AnimationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AnimationActivity.class)).setup().get();
    }

    @Test
    public void editsStylesAndAnimatesTheTextFrameByFrame() throws Exception {
        BottomNavigationView bar = (BottomNavigationView) activity.findViewById(R.id.bottom_bar);
        bar.setSelectedItemId(R.id.action_more_end);
        bar.setSelectedItemId(R.id.action_edit);
        // The edit item starts TextEditActivity for a result with the current text, and delivering
        // RESULT_OK with "Hello" replaces that text.
        ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TextEditActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals("Your text", edit.intent.getStringExtra("content"));
        shadowOf(activity).receiveResult(edit.intent, Activity.RESULT_OK, new Intent().putExtra("content", "Hello"));

        bar.setSelectedItemId(R.id.action_Background);
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GalleryTabActivity.class.getName(), gallery.intent.getComponent().getClassName());
        File photo = new File(activity.getFilesDir(), "photo.png");
        Bitmap red = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        // A 60 x 60 red PNG in the app's files dir is returned as the gallery's "path" extra, and
        // the background pixel must then turn red.
        red.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(photo));
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().putExtra("path", photo.getPath()));
        assertEquals(Color.RED, WelcomeActivityTest.backgroundPixel(activity));

        ((SeekBar) activity.findViewById(R.id.colorSlider)).setProgress(10);
        // This is the first swatch of the colour row; its background colour is read later as the
        // colour the text must be drawn in.
        View swatch = ((ViewGroup) activity.findViewById(R.id.view_colors).findViewById(R.id.layout_items)).getChildAt(0);
        swatch.performClick();
        ((SeekBar) activity.findViewById(R.id.seekbar_size)).setProgress(60);
        ViewGroup gifs = (ViewGroup) activity.findViewById(R.id.layout_gif_effect);
        // Effect buttons appear later, one per animation name, so the test waits until all exist
        // before looking up the typer by its tag.
        waitFor(() -> gifs.getChildCount() == AnimationConfig.animationNames.length);
        gifs.findViewWithTag("typer").performClick();

        // "Hello" typed in one character at a time: six pictures in one run, the last in the colour picked
        assertEquals(0, inked(frame(), 0));
        Set<Integer> inks = new HashSet<>();
        Bitmap end = frame();
        // Each step advances the clock by one frame. The number of distinct ink counts shows how
        // many different pictures appeared, and end keeps the frame with the most ink.
        for (int i = 0; i < AnimationActivity.FRAMES; i++) {
            Bitmap next = frameAfter(1);
            inks.add(inked(next, 0));
            end = inked(next, 0) > inked(end, 0) ? next : end;
        }
        assertEquals(6, inks.size());
        int picked = ((ColorDrawable) swatch.getBackground()).getColor();
        assertNotEquals(Color.WHITE, picked);
        // At least one pixel of the fullest frame must have exactly the swatch colour.
        assertTrue(inked(end, picked) > 0);
        // Taller than the 40 of the start
        int top = end.getHeight(), bottom = 0;
        // Finds the first and last rows that hold any non-transparent pixel.
        for (int y = 0; y < end.getHeight(); y++) {
            for (int x = 0; x < end.getWidth(); x++) {
                if (end.getPixel(x, y) != 0) {
                    top = Math.min(top, y);
                    bottom = y;
                }
            }
        }
        // The ink must span more than 36 dp, converted to pixels with the display density.
        assertTrue(bottom - top > 36 * activity.getResources().getDisplayMetrics().density);
    }

    @Test
    public void exportsEveryFrameAsAVideoAndSharesIt() throws Exception {
        // Saving the video ends by starting the share screen, so that screen's arrival marks the
        // export as done.
        shadowOf(activity).clickMenuItem(R.id.action_save_video);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        File video = new File(share.getStringExtra("videopath"));
        assertEquals(new File(AnimationConfig.basePath), video.getParentFile());
        // The MP4 track must hold one video frame per animation frame.
        assertEquals(AnimationActivity.FRAMES, new MP4Demuxer(NIOUtils.readableFileChannel(video)).getVideoTrack().getFrameCount());

        // The share screen is built from the same intent, so it receives the same videopath.
        GifShareActivity shareScreen = Robolectric.buildActivity(GifShareActivity.class, share).setup().get();
        shareScreen.findViewById(R.id.imgView_share).performClick();
        Intent send = shadowOf(shareScreen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/gif", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is offered through the app's FileProvider authority and points at the
        // exported file.
        assertEquals("com.km.textoverphotp.fileProvider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith(video.getName()));
    }

    @Test
    public void savesTheFrameShownAsAStill() throws Exception {
        // Files from earlier saves are remembered so that only the new PNG is counted; listFiles
        // returns null while the folder does not exist.
        File[] old = new File(AnimationConfig.basePath).listFiles();
        List<File> before = old == null ? new ArrayList<>() : Arrays.asList(old);
        shadowOf(activity).clickMenuItem(R.id.action_save_image);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.msg_saved), ShadowToast.getTextOfLatestToast());
        // Only PNG files absent from the earlier listing count as this save.
        File[] saved = new File(AnimationConfig.basePath).listFiles((dir, name) -> name.endsWith(".png") && !before.contains(new File(dir, name)));
        assertEquals(1, saved.length);
        Bitmap still = BitmapFactory.decodeFile(saved[0].getPath());
        // The still has the width of the whole animation view, not just the text layer.
        assertEquals(activity.findViewById(R.id.animView).getWidth(), still.getWidth());
    }

    private Bitmap frameAfter(int frames) {
        for (int i = 0; i < frames; i++) {
            // Advances the main looper by one frame's duration, 1000 / FPS ms in integer division,
            // running every callback that falls due in that time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000 / AnimationActivity.FPS));
        }
        return frame();
    }

    private Bitmap frame() {
        ImageView layer = (ImageView) activity.findViewById(R.id.textLayer);
        // The drawable is drawn at the layer's size, without the layer's background or its
        // parents.
        Bitmap shot = Bitmap.createBitmap(layer.getWidth(), layer.getHeight(), Bitmap.Config.ARGB_8888);
        layer.getDrawable().draw(new Canvas(shot));
        return shot;
    }

    /** Pixels of the colour, or with 0 of any colour, drawn. */
    private static int inked(Bitmap shot, int colour) {
        int[] pixels = new int[shot.getWidth() * shot.getHeight()];
        shot.getPixels(pixels, 0, shot.getWidth(), 0, 0, shot.getWidth(), shot.getHeight());
        int count = 0;
        for (int pixel : pixels) {
            // A colour of 0 counts every pixel that is not fully transparent black; any other
            // colour counts exact ARGB matches only, so blended edge pixels of that colour are not
            // counted.
            count += colour == 0 ? (pixel != 0 ? 1 : 0) : (pixel == colour ? 1 : 0);
        }
        return count;
    }
}
