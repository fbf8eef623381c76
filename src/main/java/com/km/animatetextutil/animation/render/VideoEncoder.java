/*
 * Encodes a run of RGB pictures or Android bitmaps as H.264 and writes them into a MOV-branded MP4
 * file through jcodec. The constructor opens the output channel, adds one video track at the given
 * frame rate, allocates a reused output buffer and builds a transform from RGB to the encoder's
 * first supported color space. Each encodeFrame call converts, encodes, strips parameter sets and
 * appends one packet. finish must be called once, after the last frame, to write the sample entry
 * and header and close the file.
 */
package com.km.animatetextutil.animation.render;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.common.model.Picture;
import org.jcodec.common.NIOUtils;
import org.jcodec.common.SeekableByteChannel;
import org.jcodec.containers.mp4.Brand;
import org.jcodec.containers.mp4.MP4Packet;
import org.jcodec.containers.mp4.TrackType;
import org.jcodec.scale.Transform;

public class VideoEncoder {

    private int frameRate = 25;
    private org.jcodec.containers.mp4.muxer.FramesMP4MuxerTrack videoTrack;
    private ByteBuffer frameBuffer;
    private Transform scaler;
    private int frameIndex;
    /**
     * Cleared and refilled on every frame, so when finish runs these hold only the last frame's
     * SPS and PPS.
     */
    private ArrayList<ByteBuffer> spsList;
    private ArrayList<ByteBuffer> ppsList;
    /**
     * Created on the first encodeFrame with that frame's width and height, then reused as the
     * conversion target for every later frame.
     */
    private Picture picture;
    private H264Encoder encoder;
    private org.jcodec.containers.mp4.muxer.MP4Muxer muxer;
    private SeekableByteChannel fileChannel;

    public VideoEncoder(File out, int frameRate) throws IOException {
        this.frameRate = frameRate;
        fileChannel = NIOUtils.writableFileChannel(out);
        muxer = new org.jcodec.containers.mp4.muxer.MP4Muxer(fileChannel, Brand.MOV);
        videoTrack = muxer.addTrack(TrackType.VIDEO, frameRate);

        frameBuffer = ByteBuffer.allocate(2073600 * 6);
        encoder = new H264Encoder();

        scaler = org.jcodec.scale.ColorUtil.getTransform(org.jcodec.common.model.ColorSpace.RGB, encoder.getSupportedColorSpaces()[0]);

        spsList = new ArrayList<>();
        ppsList = new ArrayList<>();
    }

    public void encodeFrame(Picture frame) throws IOException {
        if (picture == null) {
            picture = Picture.create(frame.getWidth(), frame.getHeight(), encoder.getSupportedColorSpaces()[0]);
        }

        scaler.transform(frame, picture);

        ((Buffer) frameBuffer).clear();
        ByteBuffer result = encoder.encodeFrame(picture, frameBuffer);

        spsList.clear();
        ppsList.clear();
        // Moves the SPS and PPS units out of the encoded data into the lists, leaving only picture
        // data for the packet.
        H264Utils.wipePS(result, spsList, ppsList);
        H264Utils.encodeMOVPacket(result);

        // Time is frameIndex over a timescale of frameRate with duration 1, and each packet is
        // flagged as a key frame; at 25 fps, frame 50 starts at 50 / 25 = 2 s.
        videoTrack.addFrame(new MP4Packet(result, frameIndex, frameRate, 1L, frameIndex, true, null, frameIndex, 0));
        frameIndex++;
    }

    public void finish() throws IOException {
        // Sample entry, then header, then close; the header is written after all frames have been
        // added.
        videoTrack.addSampleEntry(H264Utils.createMOVSampleEntry(spsList, ppsList, 4));
        muxer.writeHeader();
        NIOUtils.closeQuietly(fileChannel);
    }

    public void encodeBitmap(Bitmap bitmap) throws IOException {
        encodeFrame(org.jcodec.scale.BitmapUtil.fromBitmap(bitmap));
    }
}
