package com.km.animatetextutil.bitmap;

import java.io.Closeable;
import java.io.IOException;

public class StreamUtil {

    /**
     * Closes the stream if there is one, ignoring any error.
     */
    public static void closeSilently(Closeable stream) {
        if (stream == null) return;
        try {
            stream.close();
        } catch (IOException e) {
        }
    }
}
