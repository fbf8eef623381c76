/*
 * Checks that loadServerTemplates keeps the fetched list under the given file name and falls back
 * to it when the index cannot be fetched, filling in entries whose archive is already extracted.
 * The first call fetches a two-entry index from the stub server. A template.json is then written
 * by hand into the first entry's extract folder. The second call points at an index the server
 * lacks, so both entries must come from the kept list, with the first now marked downloaded and
 * read from that file.
 */
package com.km.animatetextutil.jsonunit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;

import com.example.stubserver.StubServer;
import com.km.animatetextutil.template.TemplateDownloader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TemplateJsonUtilTest {

    @Test
    public void keepsTheServerListForWhenItCantBeHadAndReadsExtractedTemplates() throws Exception {
        StubServer.start();
        Context context = RuntimeEnvironment.getApplication();
        List<TemplateStyles> online = TemplateJsonUtil.loadServerTemplates(context,
                "https://cdn.example/textover/templates/index.json", "list.txt");
        assertEquals(2, online.size());
        assertFalse(online.get(0).isDownloaded());

        String night = online.get(0).getDownloadUrl();
        // getExtractDir maps a download URL to its folder, and files placed there are what turns
        // the entry into a downloaded one below.
        File folder = TemplateDownloader.getExtractDir(context, night);
        folder.mkdirs();
        FileOutputStream details = new FileOutputStream(new File(folder, "template.json"));
        details.write("{\"background\": \"b.png\", \"text\": \"Hi\", \"color\": \"#FF0000\", \"animation\": \"blink\"}".getBytes("UTF-8"));
        details.close();

        List<TemplateStyles> offline = TemplateJsonUtil.loadServerTemplates(context,
                "https://cdn.example/textover/templates/missing.json", "list.txt");
        assertEquals(2, offline.size());
        assertEquals(night, offline.get(0).getDownloadUrl());
        assertTrue(offline.get(0).isDownloaded());
        // The background name is resolved against the extract folder, and the hex colour string
        // becomes an int equal to Color.RED.
        assertEquals(new File(folder, "b.png").getPath(), offline.get(0).getBackground());
        assertEquals("Hi", offline.get(0).getText());
        assertEquals(Color.RED, offline.get(0).getTextColor());
        assertEquals("blink", offline.get(0).getAnimation());
        assertFalse(offline.get(1).isDownloaded());
    }
}
