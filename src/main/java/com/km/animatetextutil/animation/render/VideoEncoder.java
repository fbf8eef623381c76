package com.km.animatetextutil.animation.render;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.a.a.a.c_2;
import org.a.a.a.d_2;
import org.a.b.c.d;
import org.a.b.j;
import org.a.b.k;
import org.a.c.a.a_2;
import org.a.c.a.b_2;
import org.a.c.a.e;
import org.a.e.f;

public class VideoEncoder {

    /**
     * Replaced by the constructor argument, which is also used for the track and for every frame.
     */
    private int frameRate = 25;
    private org.a.c.a.b.b videoTrack;
    private ByteBuffer frameBuffer;
    private f scaler;
    private int frameIndex;
    private ArrayList<ByteBuffer> spsList;
    private ArrayList<ByteBuffer> ppsList;
    private d picture;
    private c_2 encoder;
    private org.a.c.a.b.c muxer;
    private k fileChannel;

    public VideoEncoder(File out, int frameRate) throws IOException {
        this.frameRate = frameRate;
        fileChannel = j.a(out);
        muxer = new org.a.c.a.b.c(fileChannel, a_2.MOV);
        videoTrack = muxer.a(e.VIDEO, frameRate);

        // Allocated once and cleared before each frame, so every encoded frame reuses the same
        // backing storage.
        frameBuffer = ByteBuffer.allocate(2073600 * 6);
        encoder = new c_2();

        scaler = org.a.e.b.a(org.a.b.c.b.a, encoder.b()[0]);

        spsList = new ArrayList<>();
        ppsList = new ArrayList<>();
    }

    public void encodeFrame(d frame) throws IOException {
        // Built from the first frame and reused for all later frames.
        if (picture == null) {
            picture = d.a(frame.a(), frame.b(), encoder.b()[0]);
        }

        scaler.a(frame, picture);

        ((Buffer) frameBuffer).clear();
        ByteBuffer result = encoder.a(picture, frameBuffer);

        // Cleared each frame, so after the last call the lists hold only the values taken from the
        // most recent frame.
        spsList.clear();
        ppsList.clear();
        d_2.a(result, spsList, ppsList);
        d_2.e(result);

        videoTrack.a(new b_2(result, frameIndex, frameRate, 1L, frameIndex, true, null, frameIndex, 0));
        // Counts frames and is passed to the muxer as each frame's index.
        frameIndex++;
    }

    /**
     * Must be called after the last encodeFrame, because it writes the lists filled by that call.
     */
    public void finish() throws IOException {
        videoTrack.a(d_2.a(spsList, ppsList, 4));
        muxer.a();
        j.a(fileChannel);
    }

    public void encodeBitmap(Bitmap bitmap) throws IOException {
        encodeFrame(org.a.e.a.a(bitmap));
    }
}
