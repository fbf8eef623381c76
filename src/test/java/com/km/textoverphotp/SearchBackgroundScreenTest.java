/*
 * Checks the background picker. The Search, Popular and Famous tabs list pictures, and a tap
 * finishes the screen with RESULT_OK plus the picture's url and licence extras, which the caller
 * passes on to the editor. Screens are opened with the extras ImageSelectionActivity sends
 * (tab_name, search_text, jsonUrl), or with none, as from home. Lists are read through
 * ImageSelectionActivityTest.item. The last test calls ImageListFragment.parseJson directly to pin
 * down how a category's JSON becomes image entries.
 */
package com.km.textoverphotp;

import static com.km.gallerywithstickerlibrary.gallery.GalleryTabActivityTest.waitFor;
import static com.km.textoverphotp.ImageSelectionActivityTest.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.example.stubserver.StubServer;
import com.google.android.material.tabs.TabLayout;
import com.km.textoverphotp.features.webcategoryimages.WebCategory;
import com.km.textoverphotp.fragment.ImageListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SearchBackgroundScreenTest {

    @Before
    public void startServer() throws Exception {
        // Started before each test, so the screen's loads get their answers from it.
        StubServer.start();
    }

    /** Opens the screen as ImageSelectionActivity does for one tab. */
    private static SearchBackgroundScreen open(String tab, String searchText, String jsonUrl) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchBackgroundScreen.class)
                .putExtra("tab_name", tab).putExtra("search_text", searchText).putExtra("jsonUrl", jsonUrl);
        return Robolectric.buildActivity(SearchBackgroundScreen.class, intent).setup().get();
    }

    private static void assertPicked(Activity activity, String url, String licence) {
        // A pick must both finish the screen and set RESULT_OK with url and licence. A missing
        // extra compares as null and fails.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(url, shadowOf(activity).getResultIntent().getStringExtra("url"));
        assertEquals(licence, shadowOf(activity).getResultIntent().getStringExtra("licence"));
    }

    @Test
    public void theSearchTabFindsTheTypedWordsAndReturnsThePickWithItsLicence() throws Exception {
        final SearchBackgroundScreen activity = open("Search", "zebra", "nullnull");
        // The search tab hides the category tabs. The first word, zebra, finds nothing, and the
        // screen shows the no_backgrounds_found message.
        assertEquals(View.GONE, activity.findViewById(R.id.category_tab_layout).getVisibility());
        final TextView message = activity.findViewById(R.id.textview_msg);
        // The message is set once the search answer arrives, so the test polls for it.
        waitFor(() -> message.getText().toString().equals(activity.getString(R.string.no_backgrounds_found)));

        ((EditText) activity.findViewById(R.id.edittext_search)).setText("forest");
        // A new search from the screen's own box replaces the first one, and forest returns
        // exactly one picture.
        activity.findViewById(R.id.imageview_search).performClick();
        final GridView grid = activity.findViewById(R.id.gridview_web_images);
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(1, grid.getAdapter().getCount());
        // performItemClick passes no view, so the pick must come from the position alone.
        grid.performItemClick(null, 0, 0);
        assertPicked(activity, "https://cdn3.appmaker.example/WebImages/forest.png", "Forest by Sample Photographer, CC BY-SA 2.0");
    }

    @Test
    public void afterTurningToLandscapeASearchStillReturnsThePick() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchBackgroundScreen.class).putExtra("tab_name", "Search");
        ActivityController<SearchBackgroundScreen> controller = Robolectric.buildActivity(SearchBackgroundScreen.class, intent).setup();
        // Switching qualifiers and recreating rebuilds the activity in landscape. This checks that
        // the search box and grid are wired again after the configuration change.
        RuntimeEnvironment.setQualifiers("+land");
        SearchBackgroundScreen activity = controller.recreate().get();
        ((EditText) activity.findViewById(R.id.edittext_search)).setText("forest");
        activity.findViewById(R.id.imageview_search).performClick();
        final GridView grid = activity.findViewById(R.id.gridview_web_images);
        waitFor(() -> grid.getAdapter() != null);
        grid.performItemClick(null, 0, 0);
        assertPicked(activity, "https://cdn3.appmaker.example/WebImages/forest.png", "Forest by Sample Photographer, CC BY-SA 2.0");
    }

    @Test
    public void aPopularCategoryAndTheFamousTabListTheirPictures() throws Exception {
        // A Popular category loads its pictures from jsonUrl, and position 1 is the sky picture.
        SearchBackgroundScreen activity = open("Popular", null, "https://cdn3.appmaker.example/Backgrounds/nature.json");
        RecyclerView list = activity.findViewById(R.id.rv_bg_images);
        item(list, 1).findViewById(R.id.imageview_web_image).performClick();
        assertPicked(activity, "https://cdn3.appmaker.example/Backgrounds/sky.png", "Sky by Sample Photographer, CC BY 2.0");

        // The Famous tab lists named pictures, and tapping the name text returns the pick.
        activity = open("Famous", null, "nullnull");
        list = activity.findViewById(R.id.rv_bg_images);
        View scientist = item(list, 1);
        assertEquals("Scientist", ((TextView) scientist.findViewById(R.id.textview_name)).getText().toString());
        scientist.findViewById(R.id.textview_name).performClick();
        assertPicked(activity, "https://cdn3.appmaker.example/PictureQuotes/FamousPeople/scientist.png",
                "Portrait of a scientist by Sample Photographer, CC BY-SA 2.0");
    }

    @Test
    public void fromHomeThePopularTabListsTheBundledCategoriesAndBackClosesAnOpenedOne() throws Exception {
        // As MainActivity opens it, with no extras
        SearchBackgroundScreen activity = Robolectric.buildActivity(SearchBackgroundScreen.class).setup().get();
        // Without extras the screen shows its four category tabs. Page 1 holds the bundled popular
        // categories, two of them.
        assertEquals(4, ((TabLayout) activity.findViewById(R.id.category_tab_layout)).getTabCount());
        ((ViewPager) activity.findViewById(R.id.viewpager_background)).setCurrentItem(1);
        RecyclerView categories = activity.findViewById(R.id.rv_category);
        assertEquals(2, categories.getAdapter().getItemCount());
        // Opening a category shows its picture list in container_imagelist.
        item(categories, 1).findViewById(R.id.imageview_web_image).performClick();
        View list = activity.findViewById(R.id.container_imagelist);
        assertEquals(View.VISIBLE, list.getVisibility());

        // The first back closes an open category list and brings the categories back. Only a
        // second back leaves, with RESULT_CANCELED because nothing was picked.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, categories.getVisibility());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void aListTakesTheFirstListAndPathKeysAndSkipsABadEntry() throws Exception {
        // Only the first list, under icons, is read; the images list after it is ignored. The
        // first entry has only icon, which is used for both the image and the thumbnail path. The
        // second entry uses image and thumbnail. The bare number 5 is skipped, which leaves two
        // entries.
        WebCategory category = ImageListFragment.parseJson("{\"base\": \"b/\", \"icons\": [{\"icon\": \"i.png\"},"
                + " {\"image\": \"x.png\", \"thumbnail\": \"t.png\", \"url\": \"q\", \"licence\": \"L\"}, 5],"
                + " \"images\": [{\"image\": \"other.png\"}]}");
        assertEquals(2, category.images.size());
        assertEquals("i.png", category.images.get(0).imagePath);
        assertEquals("i.png", category.images.get(0).thumbPath);
        assertEquals("t.png", category.images.get(1).thumbPath);
        assertEquals("q", category.images.get(1).url);
        assertEquals("L", category.images.get(1).licence);
        // An empty list gives a null images field, not an empty list.
        assertNull(ImageListFragment.parseJson("{\"images\": []}").images);
    }
}
