/*
 * Scans the system font folder and maps each readable family name to its file's path.
 */
package com.km.textoverphotp.util;

import java.io.File;
import java.util.HashMap;

public class FontUtils {

    /**
     * The device's system fonts, by family name; fonts whose name can't be read are left out.
     */
    public static HashMap<String, String> getFontPaths() {
        HashMap<String, String> fontPaths = new HashMap<String, String>();
        File[] files = new File("/system/fonts").listFiles();
        // listFiles gives null when the folder can't be read, which leaves the map empty.
        if (files == null) return fontPaths;
        TtfNameReader reader = new TtfNameReader();
        for (File file : files) {
            String name = reader.readFontFamily(file.getAbsolutePath());
            // Files with the same family name overwrite each other, so the last one listed wins.
            if (name != null) fontPaths.put(name, file.getAbsolutePath());
        }
        return fontPaths;
    }
}
