package com.km.textoverphotp.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

public class TtfNameReaderTest {

    /** A font whose one name table holds the family name as its last bytes. */
    @Test
    public void readsAFamilyNameThatEndsTheNameTable() throws Exception {
        byte[] name = "Family".getBytes("US-ASCII");
        ByteBuffer font = ByteBuffer.allocate(12 + 16 + 18 + name.length);
        font.putInt(0x00010000).putShort((short) 1).putShort((short) 0).putShort((short) 0).putShort((short) 0);
        font.putInt(0x6e616d65).putInt(0).putInt(28).putInt(18 + name.length);
        font.putShort((short) 0).putShort((short) 1).putShort((short) 18);
        font.putShort((short) 1).putShort((short) 0).putShort((short) 0).putShort((short) 4)
                .putShort((short) name.length).putShort((short) 0);
        font.put(name);
        File file = File.createTempFile("family", ".ttf");
        FileOutputStream out = new FileOutputStream(file);
        out.write(font.array());
        out.close();

        assertEquals("Family", new TtfNameReader().readFontFamily(file.getPath()));
        file.delete();
    }
}
