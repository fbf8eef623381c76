/*
 * Encodes three solid 64 x 48 frames with VideoEncoder and reads the file back with the jcodec MP4
 * demuxer to check frame count, timescale and frame size. finish() comes before reading, because
 * these values are checked from the completed file.
 */
package com.km.animatetextutil.animation.render;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.jcodec.common.NIOUtils;
import org.jcodec.containers.mp4.demuxer.AbstractMP4DemuxerTrack;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoEncoderTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test public void writesMovWithEveryFrameAtItsSize() throws Exception {
        File out = tmp.newFile("anim.mov");
        // The rate passed here comes back as the track's timescale of 10.
        VideoEncoder encoder = new VideoEncoder(out, 10);
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int color : colors) {
            Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            frame.eraseColor(color);
            encoder.encodeBitmap(frame);
        }
        encoder.finish();

        AbstractMP4DemuxerTrack track = new MP4Demuxer(NIOUtils.readableFileChannel(out)).getVideoTrack();
        // One sample is expected for each encodeBitmap call.
        assertEquals(3, track.getFrameCount());
        assertEquals(10, track.getTimescale());
        org.jcodec.containers.mp4.boxes.VideoSampleEntry entry =
                (org.jcodec.containers.mp4.boxes.VideoSampleEntry) track.getSampleEntries()[0];
        // Width and height in the sample entry come from the encoded bitmaps.
        assertEquals(64, entry.getWidth());
        assertEquals(48, entry.getHeight());
    }
}
