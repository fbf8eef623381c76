/*
 * Builds minimal TrueType files byte by byte and passes their paths to
 * TtfNameReader.readFontFamily. Only the 0x00010000 magic with a Mac full-name record (platform 1,
 * name id 4) may yield a name, and every other case must give null instead of throwing. The file
 * must also be closed in both cases, which assertClosed checks in the process's list of open
 * files.
 */
package com.km.textoverphotp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class TtfNameReaderTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** A font file with one "name" table holding one name record, its string last in the table. */
    public static File font(File file, int magic, int platform, int nameId, String name) throws IOException {
        // ISO-8859-1 gives one byte per character, so the record's length field counts bytes and
        // characters alike.
        byte[] text = name.getBytes("ISO-8859-1");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Offset table: the magic, one table and three zero search fields make 12 bytes, and the
        // single 16-byte table record after them puts the table at offset 28.
        out.writeInt(magic);
        out.writeShort(1);
        out.writeShort(0);
        out.writeShort(0);
        out.writeShort(0);
        out.writeInt(0x6e616d65);
        out.writeInt(0);
        out.writeInt(28);
        out.writeInt(18 + text.length);
        // Name table: format 0, one record, and strings at 18, which is the 6-byte header plus one
        // 12-byte record. The string at offset 0 therefore starts at file byte 46 and ends exactly
        // where the table and the file end.
        out.writeShort(0);
        out.writeShort(1);
        out.writeShort(18);
        out.writeShort(platform);
        out.writeShort(0);
        out.writeShort(0);
        out.writeShort(nameId);
        out.writeShort(text.length);
        out.writeShort(0);
        out.write(text);
        FileOutputStream stream = new FileOutputStream(file);
        stream.write(bytes.toByteArray());
        stream.close();
        return file;
    }

    @Test public void readsTheMacFullNameEndingAtTheTableEnd() throws IOException {
        File file = font(tmp.newFile(), 0x00010000, 1, 4, "Sample Sans");
        assertEquals("Sample Sans", new TtfNameReader().readFontFamily(file.getPath()));
    }

    @Test public void refusesOtherMagicRecordsAndMissingFiles() throws IOException {
        assertNull(new TtfNameReader().readFontFamily(font(tmp.newFile(), 0x4f54544f, 1, 4, "Otto").getPath()));
        assertNull(new TtfNameReader().readFontFamily(font(tmp.newFile(), 0x00010000, 3, 4, "Win").getPath()));
        assertNull(new TtfNameReader().readFontFamily(font(tmp.newFile(), 0x00010000, 1, 1, "Family").getPath()));
        assertNull(new TtfNameReader().readFontFamily(new File(tmp.getRoot(), "none.ttf").getPath()));
    }

    @Test public void closesTheFontFileWhetherTheNameIsFoundOrNot() throws IOException {
        File found = font(tmp.newFile(), 0x00010000, 1, 4, "Sample Sans");
        File missed = font(tmp.newFile(), 0x00010000, 3, 4, "Win");
        new TtfNameReader().readFontFamily(found.getPath());
        new TtfNameReader().readFontFamily(missed.getPath());
        assertClosed(found, missed);
    }

    /** Fails if the process, as Linux lists its open files, still has one of these open. */
    public static void assertClosed(File... files) throws IOException {
        // Each /proc/self/fd entry links to an open file. Taking canonical paths on both sides
        // resolves the link and any symlink in the temporary folder's path.
        for (File open : new File("/proc/self/fd").listFiles()) {
            for (File file : files) {
                assertFalse(file.getPath(), open.getCanonicalPath().equals(file.getCanonicalPath()));
            }
        }
    }
}
