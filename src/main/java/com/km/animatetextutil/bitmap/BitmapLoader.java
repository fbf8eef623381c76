package com.km.animatetextutil.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.jcodec.api.FrameGrab;
import org.jcodec.api.specific.AVCMP4Adaptor;
import org.jcodec.common.FileChannelWrapper;
import org.jcodec.common.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.containers.mp4.demuxer.AbstractMP4DemuxerTrack;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.jcodec.scale.ColorUtil;

/**
 * The <code>BitmapLoader</code> allows you to load a <code>Bitmap</code> object from storage.
 */
public class BitmapLoader {
	
	public BitmapLoader() {}


    /**
     * Loads a file path, downsampled toward maxWidth x maxHeight and rotated by its EXIF
     * orientation. Returns null if the file is missing or memory runs out.
     */
    public static Bitmap loadScaledBitmap(final Context context, final String file,
                                          final int maxWidth, final int maxHeight)
    {
        final Uri uri=toUri(file);
        Bitmap bitmap = null;
        InputStream input = null;
        final Matrix matrix = new Matrix();

        int rotate = 0;
        try {
            final ExifInterface exif = new ExifInterface(file);
            final int exifRotation =
                    exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            if (exifRotation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotate = 90;
            } else if (exifRotation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotate = 180;
            } else if (exifRotation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotate = 270;
            }
        }
        catch (final Exception exception) {
            // If the EXIF data cannot be read, the image is not rotated.
            rotate = 0;
        }

        matrix.postRotate(rotate);

        try {
            // Decode the size of the Bitmap without allocating memory.
            input = context.getContentResolver().openInputStream(uri);

            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, only outWidth and outHeight are filled and the returned
            // bitmap is null.
            bitmap = BitmapFactory.decodeStream(input, null, options);

            // Now that we know the size of the Bitmap, we specify the sample size.
            options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight);
            // The int is multiplied by 1.5 and truncated, so 1 stays 1, 2 becomes 3 and 4 becomes
            // 6.
            options.inSampleSize *= 1.5f;

            // Then we load the actual Bitmap as per the sample size specified.
            StreamUtil.closeSilently(input);
            input = context.getContentResolver().openInputStream(uri);

            // The real decode uses the stream reopened above, because the bounds pass consumed the
            // first one.
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeStream(input, null, options);
            if (rotate != 0) {
                // Rotation creates a new filtered bitmap. Width and height swap for 90 and 270
                // degrees.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
        }
        catch (final FileNotFoundException fileException) {
            Log.e("retro", "file " + file + " not found");
            bitmap = null;
        }
        catch (final OutOfMemoryError memoryException) {
            // If we get an OutOfMemoryError then we recycle what we have and try to free up memory.
            if (bitmap != null) {
                // Here bitmap may hold the decoded but not yet rotated image.
                bitmap.recycle();
            }
            System.gc();
            bitmap = null;
        }
        finally {
            StreamUtil.closeSilently(input);
        }

        return bitmap;
    }

    /**
     * Loads the picture at uri, or at path when uri is null, as loadScaledBitmap does. With fit,
     * a result larger than maxWidth x maxHeight is then scaled down to fit inside it, keeping its
     * aspect ratio.
     */
    public static Bitmap loadBitmap(Context context, int maxWidth, int maxHeight, boolean fit, Uri uri, String path) {
        Bitmap bitmap = loadScaledBitmap(context, uri != null ? uri.getPath() : path, maxWidth, maxHeight);
        return fit ? fitInside(bitmap, maxWidth, maxHeight) : bitmap;
    }

    /**
     * Decodes the first frame of the video at uri, or at path when uri is null, in the colours it
     * was encoded with. A frame is decoded whole, so it is always scaled down to fit inside
     * maxWidth x maxHeight. Returns null if the file holds no video track that can be read.
     */
    public static Bitmap loadVideoFrame(Context context, int maxWidth, int maxHeight, boolean fit, Uri uri, String path) {
        FileChannelWrapper channel = null;
        try {
            channel = NIOUtils.readableFileChannel(new File(uri != null ? uri.getPath() : path));
            AbstractMP4DemuxerTrack track = new MP4Demuxer(channel).getVideoTrack();
            Picture frame = new FrameGrab(track, new AVCMP4Adaptor(track)).getNativeFrame();
            Picture rgb = Picture.create(frame.getWidth(), frame.getHeight(), ColorSpace.RGB, frame.getCrop());
            ColorUtil.getTransform(frame.getColor(), ColorSpace.RGB).transform(frame, rgb);
            rgb = rgb.cropped();
            int[] data = rgb.getPlaneData(0);
            int[] colors = new int[rgb.getWidth() * rgb.getHeight()];
            for (int i = 0; i < colors.length; i++) {
                // JCodec's transform to RGB writes each pixel blue first.
                colors[i] = Color.rgb(data[3 * i + 2], data[3 * i + 1], data[3 * i]);
            }
            return fitInside(Bitmap.createBitmap(colors, rgb.getWidth(), rgb.getHeight(), Bitmap.Config.ARGB_8888), maxWidth, maxHeight);
        } catch (final Exception exception) {
            Log.e("retro", "no frame in " + (uri != null ? uri : path), exception);
            return null;
        } finally {
            NIOUtils.closeQuietly(channel);
        }
    }

    /** Scales a bitmap larger than maxWidth x maxHeight down to fit inside it, keeping its aspect ratio. */
    private static Bitmap fitInside(Bitmap bitmap, int maxWidth, int maxHeight) {
        if (bitmap != null && (bitmap.getWidth() > maxWidth || bitmap.getHeight() > maxHeight)) {
            float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
        }
        return bitmap;
    }

	private static Uri toUri(final String path) {

		File file;

		file = new File(path);
		
		return Uri.fromFile(file);
	}
	
	/**
	 * Calculates the sample size of a <code>Bitmap</code> to be downloaded.
	 *
	 * @param options <code>BitmapFactory.Options</code> containing information about
	 * 			      the size of the <code>Bitmap</code> to be downloaded.
	 * @param reqWidth The <code>View</code> width which the <code>Bitmap</code> will be resized to.
	 * @param reqHeight The <code>View</code> height which the <code>Bitmap</code> will be resized to.
	*/
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image within both limits keeps a sample size of 1.
        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and width
            // for maximum height and width.
            if (width > height) {
                	// The ratio uses the shorter side. For example, a 4000x3000 image with a
                	// 1000x1000 request gives round(3000/1000) = 3.
                	inSampleSize = Math.round((float)height / (float)reqHeight);
            } else {
                	inSampleSize = Math.round((float)width / (float)reqWidth);
            }

            // This offers some additional logic in case the image has a strange
            // aspect ratio.
            final float totalPixels = width * height;

            // Anything more than 2x the requested pixels we'll sample down further.
            final float totalReqPixelsCap = reqWidth * reqHeight * 2;

            // The size then grows until one sample fits within twice the requested area. In the
            // example, 12,000,000 / 9 = 1,333,333, which is at most 2,000,000, so 3 is kept.
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }

        return inSampleSize;
    } // calculateInSampleSize()
}
