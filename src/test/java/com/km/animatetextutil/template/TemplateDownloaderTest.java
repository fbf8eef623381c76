/*
 * Runs TemplateDownloader as an AsyncTask against the stub server. One test starts two downloads
 * at once on the thread pool and expects each callback to receive the text from its own archive,
 * so no state may be shared between running tasks. The other puts a plain file where a template's
 * extract folder goes and expects the callback never to fire and the status not to become
 * COMPLETE.
 */
package com.km.animatetextutil.template;

import static com.km.gallerywithstickerlibrary.gallery.GalleryTabActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import com.example.stubserver.StubServer;
import com.km.animatetextutil.jsonunit.TemplateStyles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TemplateDownloaderTest {

    @Test
    public void downloadsSideBySideEachFetchItsOwnTemplate() throws Exception {
        StubServer.start();
        Context context = RuntimeEnvironment.getApplication();
        List<String> texts = new ArrayList<>();
        List<TemplateDownloader> downloads = new ArrayList<>();
        for (String name : new String[]{"night", "forest"}) {
            TemplateStyles template = new TemplateStyles();
            template.setDownloadUrl("https://cdn.example/textover/templates/" + name + ".zip");
            // Each task gets the template it fills in, the context, the URL to fetch and a
            // callback that receives the finished template.
            downloads.add(new TemplateDownloader(template, context, template.getDownloadUrl(), downloaded -> texts.add(downloaded.getText())));
        }
        for (TemplateDownloader download : downloads) {
            download.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        // waitFor, taken from another test class, polls until both callbacks have run; the two may
        // finish in either order, hence the contains checks instead of indices.
        waitFor(() -> texts.size() == 2);
        assertEquals(2, texts.size());
        assertTrue(texts.contains("Good night") && texts.contains("Into the woods"));
    }

    @Test
    public void anArchiveThatCannotBeExtractedFailsTheDownload() throws Exception {
        StubServer.start();
        Context context = RuntimeEnvironment.getApplication();
        TemplateStyles template = new TemplateStyles();
        template.setDownloadUrl("https://cdn.example/textover/templates/night.zip");
        // A file stands where the archive's folder goes, so no entry can be written
        assertTrue(TemplateDownloader.getExtractDir(context, template.getDownloadUrl()).createNewFile());
        List<TemplateStyles> downloaded = new ArrayList<>();
        new TemplateDownloader(template, context, template.getDownloadUrl(), downloaded::add)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(downloaded.isEmpty());
        assertNotEquals(TemplateStyles.DownloadStatus.COMPLETE, template.getStatus());
    }
}
