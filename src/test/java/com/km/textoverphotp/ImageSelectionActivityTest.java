/*
 * Drives the screen where a photo is chosen for the text editor, and checks that every source of a
 * photo ends in EasyTextOverPhotoActivity with the photo in its url extra. The recent list is a
 * RecyclerView whose first two entries are the camera and gallery buttons. After them come the
 * stored recent paths or, when few are stored, the newest media-store images. The static item
 * helper is shared with SearchBackgroundScreenTest and waits for an adapter before reading a
 * laid-out view holder. Started activities are taken from the shadow's queue one at a time, so
 * assertions must follow the order in which the screen starts them.
 */
package com.km.textoverphotp;

import static com.km.gallerywithstickerlibrary.gallery.GalleryTabActivityTest.addCamera;
import static com.km.gallerywithstickerlibrary.gallery.GalleryTabActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import androidx.core.view.TintableBackgroundView;
import androidx.recyclerview.widget.RecyclerView;

import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;
import com.km.textoverphotp.utility.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ImageSelectionActivityTest {

    /** The view of the adapter position, once the list has its adapter and is laid out. */
    public static View item(final RecyclerView list, int position) throws Exception {
        // waitFor polls until the adapter is attached, because the lists here may only get it
        // after setup returns.
        waitFor(() -> list.getAdapter() != null);
        // Idling the main looper runs the pending layout pass. Without it,
        // findViewHolderForAdapterPosition returns null for an unbound position and the itemView
        // access throws.
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Takes the next started activity off the shadow's queue and asserts that it is the editor, so
     * each call uses up exactly one start. If the queue is empty, the null fails on getComponent.
     */
    private static Intent editorStartedBy(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(EasyTextOverPhotoActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void aPhotoFromTheCameraTheGalleryOrTheRecentListOpensInTheEditor() throws Exception {
        DeviceStorage.useOneRoot();
        addCamera();
        // Ten stored recent images are shown as they are.
        AppPrefs.setRecentImagePaths(RuntimeEnvironment.getApplication(), "/r0.jpg#@/r1.jpg#@/r2.jpg#@/r3.jpg#@/r4.jpg#@/r5.jpg#@/r6.jpg#@/r7.jpg#@/r8.jpg#@/r9.jpg");
        // As MainActivity opens it
        ImageSelectionActivity activity = Robolectric.buildActivity(ImageSelectionActivity.class).setup().get();
        RecyclerView recent = activity.findViewById(R.id.recycler_view_recent);
        // There are 12 items: the camera entry at 0, the gallery entry at 1, and the ten stored
        // paths at positions 2 to 11.
        assertEquals(12, recent.getAdapter().getItemCount());

        item(recent, 0).findViewById(R.id.camera_view).performClick();
        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The capture result carries no data, so the file path the editor receives comes from the
        // activity itself and not from the result intent.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        File captured = new File(editorStartedBy(activity).getStringExtra("url"));
        assertTrue(captured.getName().startsWith("Photo_") && captured.exists());

        item(recent, 1).findViewById(R.id.gallery_view).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryTabActivity.class.getName(), pick.getComponent().getClassName());
        // The gallery screen answers through its path extra, which the activity forwards as the
        // editor's url.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("path", "/picked.jpg"));
        Intent edit = editorStartedBy(activity);
        assertEquals("/picked.jpg", edit.getStringExtra("url"));
        // The picked path is put in front of the stored list, so the stored string now begins
        // /picked.jpg#@/r0.jpg, with #@ between entries.
        assertTrue(AppPrefs.getRecentImagePaths(activity).startsWith("/picked.jpg#@/r0.jpg"));

        // Position 2 is the first recent entry and still gives /r0.jpg. A recent tap sends it
        // straight to the editor and finishes this screen.
        item(recent, 2).findViewById(R.id.image_cover_recent).performClick();
        assertEquals("/r0.jpg", editorStartedBy(activity).getStringExtra("url"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withFewStoredPathsTheNewestGalleryPhotosAreListedAndTheQueryClosed() throws Exception {
        File photo = File.createTempFile("photo", ".jpg");
        final MatrixCursor images = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA, MediaStore.Images.Media._ID});
        images.addRow(new Object[]{photo.getPath(), 1});
        // The gallery's media store holds the one photo
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            // Every query gets this same cursor, whatever its URI, selection or order, so the test
            // can check afterwards that the activity closed it.
            @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return images; }
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String where, String[] args) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
        });
        // No recent paths are stored in this test, so the list is filled from the media-store
        // query instead.
        ImageSelectionActivity activity = Robolectric.buildActivity(ImageSelectionActivity.class).setup().get();
        RecyclerView recent = activity.findViewById(R.id.recycler_view_recent);
        waitFor(() -> recent.getAdapter() != null);
        // The camera and gallery entries, then the photo
        assertEquals(3, recent.getAdapter().getItemCount());
        // Fails if the activity leaves the cursor open after reading its rows.
        assertTrue(images.isClosed());
    }

    @Test
    public void aBackgroundCategoryOrASearchOpensTheBackgroundScreenAndThePickTheEditor() throws Exception {
        ImageSelectionActivity activity = Robolectric.buildActivity(ImageSelectionActivity.class).setup().get();
        // Laid out through the compat delegate, so the search box takes the theme's tint
        assertTrue(activity.findViewById(R.id.edittext_search) instanceof TintableBackgroundView);
        RecyclerView categories = activity.findViewById(R.id.recycler_view_popular_backgrounds);
        // Emoji, Famous, then the two categories of popular.json
        assertEquals(4, categories.getAdapter().getItemCount());
        // Position 2 is the first category read from popular.json. Its click opens the background
        // screen on the Popular tab, with that category's JSON address in jsonUrl.
        item(categories, 2).findViewById(R.id.imageview_web_image).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchBackgroundScreen.class.getName(), open.getComponent().getClassName());
        assertEquals("Popular", open.getStringExtra("tab_name"));
        assertEquals("https://cdn3.appmaker.example/Backgrounds/nature.json", open.getStringExtra("jsonUrl"));

        // The background screen's result carries url and licence, and both are forwarded unchanged
        // to the editor.
        shadowOf(activity).receiveResult(open, Activity.RESULT_OK,
                new Intent().putExtra("url", "https://cdn3.appmaker.example/Backgrounds/sky.png").putExtra("licence", "Sky, CC BY 2.0"));
        Intent edit = editorStartedBy(activity);
        assertEquals("https://cdn3.appmaker.example/Backgrounds/sky.png", edit.getStringExtra("url"));
        assertEquals("Sky, CC BY 2.0", edit.getStringExtra("licence"));

        ((EditText) activity.findViewById(R.id.edittext_search)).setText("forest");
        // The typed text travels as search_text with the tab named Search, so
        // SearchBackgroundScreen opens on its search tab.
        activity.findViewById(R.id.imageview_search).performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals("Search", search.getStringExtra("tab_name"));
        assertEquals("forest", search.getStringExtra("search_text"));
    }
}
