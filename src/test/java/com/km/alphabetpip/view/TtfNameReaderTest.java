/*
 * Writes two small font files with the shared font helper, then checks that TtfNameReader returns
 * the stored name from one and null from the other and leaves neither file open.
 */
package com.km.alphabetpip.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

import static com.km.textoverphotp.util.TtfNameReaderTest.assertClosed;
import static com.km.textoverphotp.util.TtfNameReaderTest.font;

public class TtfNameReaderTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test public void readsTheMacFullNameOfATrueTypeFileAndClosesIt() throws Exception {
        // The two files differ in the header value and the second number passed to the helper, and
        // only the first combination yields a name.
        File found = font(tmp.newFile(), 0x74727565, 1, 4, "Sample Sans");
        File missed = font(tmp.newFile(), 0x00010000, 3, 4, "Win");
        assertEquals("Sample Sans", new TtfNameReader().readFamilyName(found.getPath()));
        assertNull(new TtfNameReader().readFamilyName(missed.getPath()));
        assertClosed(found, missed);
    }
}
