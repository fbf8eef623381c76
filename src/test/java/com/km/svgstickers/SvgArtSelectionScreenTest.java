/*
 * Runs the sticker picker against a local stub server. Online it downloads and extracts the
 * sticker pack, shows its categories as tabs with a grid of thumbnails per page, and a thumbnail
 * click returns the sticker's name in "url" and finishes. Offline it shows a toast and hides the
 * pager unless files are already in the extract folder, in which case it shows them without
 * fetching. That folder, from TemplateDownloader, is also where the editors load the picked SVG
 * from.
 */
package com.km.svgstickers;

import static com.km.gallerywithstickerlibrary.gallery.GalleryTabActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.example.stubserver.StubServer;
import com.google.android.material.tabs.TabLayout;
import com.km.animatetextutil.template.TemplateDownloader;
import com.km.svgstickers.svg.SvgLoader;
import com.km.textoverphotp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SvgArtSelectionScreenTest {

    @Before
    public void startServer() throws Exception {
        // Every test starts with the stub server running; the offline test cuts the network
        // instead of stopping it.
        StubServer.start();
    }

    @Test
    public void downloadsTheStickersAndReturnsThePickedOne() throws Exception {
        // As the editors open it for their stickers
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SvgArtSelectionScreen.class)
                .putExtra("back_button", R.drawable.ic_back).putExtra("done_button", R.drawable.ic_done);
        final SvgArtSelectionScreen activity = Robolectric.buildActivity(SvgArtSelectionScreen.class, intent).setup().get();
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager_background);
        // The pager only turns visible once downloading and extraction are done, and by then the
        // progress layout is gone.
        waitFor(() -> pager.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.layout_progress).getVisibility());
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.category_tab_layout);
        // Tab titles come from the downloaded pack; index 1 is the second category.
        assertEquals("Florals", tabs.getTabAt(1).getText().toString());
        File svgs = TemplateDownloader.getExtractDir(activity, "https://cdn3.example/textover/svgs.zip");
        // The extracted SVGs sit as plain files in the extract folder.
        assertTrue(new File(svgs, "flower.svg").isFile());

        // The page's adapter is set later than the pager appears, so the test waits for it before
        // counting.
        final RecyclerView grid = (RecyclerView) pager.getChildAt(0).findViewById(R.id.rv_bg_images);
        waitFor(() -> grid.getAdapter() != null);
        // The first page holds two stickers, and position 1 is the one the click returns.
        assertEquals(2, grid.getAdapter().getItemCount());
        SvgCustomImageView thumbnail = ((SvgStickerFragment.StickerViewHolder) grid.findViewHolderForAdapterPosition(1)).imageView;
        // Thumbnails draw parsed SVG paths, so a non-empty path list shows the file was read.
        assertTrue(thumbnail.getSVGPathList().size() > 0);
        thumbnail.performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String url = shadowOf(activity).getResultIntent().getStringExtra("url");
        // The result is a bare name; the loader below adds the folder and the ".svg" ending.
        assertEquals("divider_wave", url);
        // As the editors load it
        assertNotNull(SvgLoader.load(activity, svgs + "/" + url + ".svg"));
        // Picking a sticker also finishes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineItFetchesNothingAndShowsWhatIsAlreadyExtracted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A null active network counts as offline: the screen shows a toast and leaves the pager
        // GONE.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SvgArtSelectionScreen activity = Robolectric.buildActivity(SvgArtSelectionScreen.class).setup().get();
        assertEquals("Please check network conection", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.viewpager_background).getVisibility());

        File svgs = TemplateDownloader.getExtractDir(context, "https://cdn3.example/textover/svgs.zip");
        svgs.mkdirs();
        // Copying every SVG of the stub pack into the extract folder stands for an earlier
        // download; a new screen then shows the pager with no progress, still offline.
        for (File svg : new File("stubs/server-data/textover/svgs").listFiles()) {
            Files.copy(svg.toPath(), new File(svgs, svg.getName()).toPath());
        }
        activity = Robolectric.buildActivity(SvgArtSelectionScreen.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewpager_background).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_progress).getVisibility());
    }
}
