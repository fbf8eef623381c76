package com.km.animatetextutil.template;

import static com.km.gallerywithstickerlibrary.gallery.GalleryTabActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.AsyncTask;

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
            downloads.add(new TemplateDownloader(template, context, template.getDownloadUrl(), downloaded -> texts.add(downloaded.getText())));
        }
        for (TemplateDownloader download : downloads) {
            download.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        waitFor(() -> texts.size() == 2);
        assertEquals(2, texts.size());
        assertTrue(texts.contains("Good night") && texts.contains("Into the woods"));
    }
}
