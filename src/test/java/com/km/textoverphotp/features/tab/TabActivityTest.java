/*
 * Drives the picture-picking tab screen end to end under Robolectric, with the stub server serving
 * the category indexes. open builds the screen with the extras used for the emoji quotes or the
 * web categories, and pick waits for the grid's adapter to change, taps a cell and reads the
 * result the screen finishes with. The third test starts the screen without extras, picks a
 * gallery photo, and follows the editor intent and the result relayed back through this screen.
 */
package com.km.textoverphotp.features.tab;

import static com.km.gallerywithstickerlibrary.gallery.GalleryTabActivityTest.photo;
import static com.km.gallerywithstickerlibrary.gallery.GalleryTabActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TabHost;

import com.example.stubserver.StubServer;
import com.km.textoverphotp.DeviceStorage;
import com.km.textoverphotp.EasyTextOverPhotoActivity;
import com.km.textoverphotp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TabActivityTest.PlainTabHost.class, TabActivityTest.PlainTabSpec.class})
public class TabActivityTest {

    /** Robolectric's own TabHost shadows add no tab indicators; these let the framework's TabHost run. */
    @Implements(TabHost.class)
    public static class PlainTabHost extends ShadowViewGroup {
    }

    // With no methods, every call on a TabSpec goes to the framework's own code.
    @Implements(TabHost.TabSpec.class)
    public static class PlainTabSpec {
    }

    @Before
    public void startServer() throws Exception {
        // Started before each test; the categories' image lists are fetched from it.
        StubServer.start();
    }

    /** Opens the categories as MainActivity opens the emoji quotes, with the given flag. */
    private static TabActivity open(boolean emojiQuotes) {
        // The four extras are those MainActivity passes; msg names the category, here Emoji.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TabActivity.class).putExtra("onlyGallery", false)
                .putExtra("isFPQuotes", false).putExtra("isEmojiQuotes", emojiQuotes).putExtra("msg", "Emoji");
        return Robolectric.buildActivity(TabActivity.class, intent).setup().get();
    }

    /** Picks from the grid once it shows other pictures than before. */
    private static Intent pick(TabActivity activity, ListAdapter before, int position) throws Exception {
        final GridView grid = activity.findViewById(R.id.gridview_web_images);
        // Passing the adapter seen before makes the wait skip a list that was already showing;
        // null waits for the first list.
        waitFor(() -> grid.getAdapter() != before);
        // performItemClick calls the grid's item listener directly, so no layout or touch events
        // are needed.
        grid.performItemClick(null, position, 0);
        // Picking a web picture finishes the screen with RESULT_OK and hands the choice back in
        // the result intent.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    @Test
    public void theEmojiQuotesReturnThePickedPicture() throws Exception {
        TabActivity activity = open(true);
        // In emoji mode the family view is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.textViewFamily).getVisibility());
        // Position 1 of the emoji index is the love picture.
        Intent result = pick(activity, null, 1);
        assertEquals("https://cdn3.appmaker.example/PictureQuotes/Emoji/love.png", result.getStringExtra("url"));
        assertTrue(result.getBooleanExtra("isEmojiQuotes", false));
        // Emoji pictures come back without a licence extra.
        assertNull(result.getStringExtra("licence"));
    }

    @Test
    public void aTappedCategoryReturnsItsPictureWithTheLicence() throws Exception {
        TabActivity activity = open(false);
        // The birthday pictures load at once, behind the options.
        final GridView grid = activity.findViewById(R.id.gridview_web_images);
        // The birthday list must appear first, so that the later wait can recognise the wedding
        // list by its new adapter.
        waitFor(() -> grid.getAdapter() != null);
        // Tapping the wedding tile hides the options and loads that category's list.
        activity.findViewById(R.id.contaier_weddingimage).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.container_options).getVisibility());
        Intent result = pick(activity, grid.getAdapter(), 0);
        assertEquals("https://cdn3.appmaker.example/WebCategories/wedding.png", result.getStringExtra("url"));
        // Web category pictures return their licence text along with the URL.
        assertEquals("Wedding by Sample Photographer, CC BY 2.0", result.getStringExtra("licence"));
    }

    @Test
    public void withoutExtrasAGalleryPhotoGoesToTheEditorAndItsUriComesBack() throws Exception {
        // Storage is set up through DeviceStorage before the photo is written, so the gallery grid
        // lists that photo.
        DeviceStorage.useOneRoot();
        photo(Environment.DIRECTORY_DCIM + "/Tab", "tab.jpg", Color.RED);
        // No extras: the screen opens on the gallery.
        TabActivity activity = Robolectric.buildActivity(TabActivity.class).setup().get();
        GridView photos = activity.findViewById(R.id.gridview_photos);
        photos.performItemClick(null, 0, 0);

        // A gallery pick is not returned directly; the photo is first sent to the editor with the
        // flag that marks a request from another app.
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EasyTextOverPhotoActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(photos.getAdapter().getItem(0), edit.getStringExtra("url"));
        assertTrue(edit.getBooleanExtra("isIntentFromOtherApp", false));
        Uri saved = Uri.parse("content://com.km.textoverphotp.fileProvider/external/DCIM/saved.jpg");
        // Feeding the editor's result back makes this screen return the saved URI as its own
        // result and finish.
        shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, new Intent().setData(saved));
        assertEquals(saved, shadowOf(activity).getResultIntent().getData());
        assertTrue(activity.isFinishing());
    }
}
