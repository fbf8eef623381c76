/*
 * Drives GalleryTabActivity in three of the ways it is opened: picking a local photo from its
 * albums, searching the web through a stub server, and taking a photo with a camera app. Each test
 * starts the activity with GalleryConstants extras and checks the "path" and "licence" extras of
 * the result it sets. photo, addCamera and waitFor are public and static so other gallery tests
 * can reuse them. waitFor polls a condition while idling the main looper, which the tests need
 * whenever work completes asynchronously.
 */
package com.km.gallerywithstickerlibrary.gallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.stubserver.StubServer;
import com.km.textoverphotp.DeviceStorage;
import com.km.textoverphotp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class GalleryTabActivityTest {

    /** Writes a small solid JPEG photo. */
    public static File photo(String folder, String name, int color) throws Exception {
        // The file goes under the public external directory for the folder, with parents created
        // first; the bytes are JPEG whatever the name says.
        File file = new File(Environment.getExternalStoragePublicDirectory(folder), name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    @Test
    public void picksOnePhotoFromTheAlbumsOfThePictureFolders() throws Exception {
        // old.jpg gets an early modification time, so new.jpg is the newest photo in the Camera
        // album.
        photo(Environment.DIRECTORY_DCIM + "/Camera", "old.jpg", Color.RED).setLastModified(1000000);
        File newest = photo(Environment.DIRECTORY_DCIM + "/Camera", "new.jpg", Color.BLUE);
        File saved = photo(Environment.DIRECTORY_PICTURES, "saved.png", Color.GREEN);
        // The hidden thumbnails folder and the text file, which still holds JPEG bytes, are left
        // out, so two albums appear: Camera with two photos, and the one holding saved.png.
        photo(Environment.DIRECTORY_DCIM + "/.thumbnails", "thumb.jpg", Color.GRAY);
        photo(Environment.DIRECTORY_PICTURES, "notes.txt", Color.BLACK);
        // As MainActivity opens it for the alphabet picture in picture
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryTabActivity.class)
                .putExtra(GalleryConstants.KEY_TITLE, "Select Image").putExtra(GalleryConstants.KEY_MULTI_SELECT, false);
        GalleryTabActivity activity = Robolectric.buildActivity(GalleryTabActivity.class, intent).setup().get();

        assertEquals("Select Image", ((TextView) activity.findViewById(R.id.textview_title)).getText().toString());
        LinearLayout albums = (LinearLayout) activity.findViewById(R.id.layout_albums);
        assertEquals(2, albums.getChildCount());
        assertEquals("Camera (2)", ((TextView) albums.getChildAt(0)).getText().toString());
        GridView grid = (GridView) activity.findViewById(R.id.gridview_photos);
        // Photos are listed newest first.
        assertEquals(newest.getAbsolutePath(), grid.getAdapter().getItem(0));
        // The second album holds only saved.png.
        albums.getChildAt(1).performClick();
        assertEquals(1, grid.getAdapter().getCount());
        // Picking a photo in single-select mode returns its path with no licence and finishes.
        grid.performItemClick(null, 0, 0);

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(saved.getAbsolutePath(), shadow.getResultIntent().getStringExtra("path"));
        assertNull(shadow.getResultIntent().getStringExtra("licence"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void findsAWebImageAndReturnsItsFileWithTheLicence() throws Exception {
        // Starts the stub server that answers the web image search.
        StubServer.start();
        // As MainActivity opens it for easy text over photo
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryTabActivity.class)
                .putExtra(GalleryConstants.KEY_TITLE, "Select Image")
                .putExtra(GalleryConstants.KEY_SHOW_CAMERA, true)
                .putExtra(GalleryConstants.KEY_SHOW_SEARCH, true)
                .putExtra(GalleryConstants.KEY_SHOW_STICKERS, false);
        final GalleryTabActivity activity = Robolectric.buildActivity(GalleryTabActivity.class, intent).setup().get();
        activity.findViewById(R.id.tab_search).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.layoutGalleryPhoto).getVisibility());
        ((EditText) activity.findViewById(R.id.edittext_search)).setText("forest");
        activity.findViewById(R.id.button_search).performClick();
        final GridView grid = (GridView) activity.findViewById(R.id.gridview_search);
        // The search answers asynchronously, so the test polls until the grid has an adapter.
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        // The picked image is fetched before the activity finishes, so the test waits for
        // finishing.
        waitFor(activity::isFinishing);

        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("Forest by Sample Photographer, CC BY-SA 2.0", result.getStringExtra("licence"));
        // The returned file holds exactly the bytes the stub server serves for the image.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server-data/WebImages/forest.png").toPath()),
                Files.readAllBytes(new File(result.getStringExtra("path")).toPath()));
    }

    /** Installs a camera app that takes the capture intent. */
    public static void addCamera() {
        // Registers a resolve info for ACTION_IMAGE_CAPTURE so the camera tab finds an app to
        // start.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    public static void waitFor(Callable<Boolean> done) throws Exception {
        // Checks up to 100 times, sleeping 100 ms and idling the main looper between checks; after
        // about ten seconds it returns without failing, leaving the caller's next assertion to
        // catch a timeout.
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void honoursTheTabFlagsAndTakesAPhotoWithTheCamera() throws Exception {
        // Storage is prepared and a camera installed before the activity starts.
        DeviceStorage.useOneRoot();
        addCamera();
        // As ImageSelectionActivity opens it, with another selected tab background
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryTabActivity.class)
                .putExtra(GalleryConstants.KEY_SHOW_SEARCH, false)
                .putExtra(GalleryConstants.KEY_SUB_TAB_SELECTED_BACKGROUND, R.drawable.ic_done)
                .putExtra(GalleryConstants.KEY_UPPER_TAB_BACKGROUND, R.drawable.text_art_lib_upper_tab);
        GalleryTabActivity activity = Robolectric.buildActivity(GalleryTabActivity.class, intent).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.tab_search).getVisibility());
        // The selected-tab and upper-tab backgrounds come from the extras, checked by the resource
        // each drawable was created from.
        assertEquals(R.drawable.ic_done, shadowOf(activity.findViewById(R.id.tab_gallery).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.text_art_lib_upper_tab,
                shadowOf(activity.findViewById(R.id.layout_tabs).getBackground()).getCreatedFromResId());

        activity.findViewById(R.id.tab_camera).performClick();
        // The camera tab starts the capture for a result, with the output file shared through the
        // app's file provider.
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.km.textoverphotp.fileProvider", output.getAuthority());
        // A null data intent is enough, since the returned path comes from the output the activity
        // chose.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);

        String path = shadowOf(activity).getResultIntent().getStringExtra("path");
        // The returned file's name sits right after a DCIM folder at the end of the content URI's
        // path, and the file exists.
        assertTrue(output.getPath().endsWith("/" + Environment.DIRECTORY_DCIM + "/" + new File(path).getName()));
        assertTrue(new File(path).exists());
    }
}
