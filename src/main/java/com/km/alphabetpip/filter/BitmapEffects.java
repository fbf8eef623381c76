/*
 * Implements the photo effects as operations on arrays of packed ARGB ints. Every effect copies
 * the source pixels out with pixels(), changes them, and wraps the result in a fresh bitmap with
 * bitmap(). Four engines do the work: apply() runs a ColorMatrix plus an optional vignette,
 * curve() maps channels through a 256-entry table, convolve() weighs neighbourhoods, and filter()
 * hands the array to an ImageFilter. look() builds the matrix for most named looks, and dx() picks
 * its values from a DX_LOOKS row.
 */
package com.km.alphabetpip.filter;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.Rect;

import java.util.Arrays;

/**
 * The photo effects that ImageFilterLoader applies for each FilterType. Each effect reads the
 * source and returns a new mutable ARGB_8888 bitmap of the same size; the source is not changed.
 * Every pixel keeps its alpha, except with alpha(Bitmap, int).
 */
public class BitmapEffects {

    /**
     * One row per DX effect, for look(): saturation, contrast, red, green and blue gains, vignette.
     */
    private static final float[][] DX_LOOKS = {
            {1.2f, 1.1f, 1.1f, 1f, 0.9f, 0}, {0.8f, 1f, 0.9f, 1f, 1.15f, 0},
            {0, 1.3f, 1f, 1f, 1f, 0.5f}, {1.1f, 0.8f, 1.05f, 1.05f, 0.9f, 0.2f},
            {0.6f, 1.2f, 0.9f, 1.1f, 1f, 0.3f}, {1.5f, 1.2f, 1f, 0.9f, 1.1f, 0},
            {0.3f, 1f, 1.2f, 1f, 0.8f, 0.3f}, {1f, 1.5f, 1f, 1f, 1f, 0.4f},
            {1.2f, 0.9f, 0.85f, 1f, 1.2f, 0.1f}, {0, 1f, 0.8f, 0.9f, 1.2f, 0},
            {0, 1.1f, 1.2f, 1f, 0.7f, 0.2f}, {0, 1f, 0.9f, 1.2f, 0.9f, 0},
            {1.3f, 1f, 1.2f, 0.9f, 0.9f, 0.3f}, {0.9f, 1.3f, 0.9f, 0.9f, 1.1f, 0.5f},
            {1.8f, 1.1f, 1f, 1f, 1f, 0}, {0.5f, 0.7f, 1.1f, 1f, 1f, 0},
            {1f, 1.2f, 1.1f, 1.1f, 0.8f, 0.2f}, {1f, 1f, 0.8f, 1.05f, 1.05f, 0.2f},
            {1.4f, 1.3f, 1.1f, 0.95f, 0.85f, 0.6f}, {0.7f, 1.1f, 1f, 0.85f, 1.1f, 0.2f},
            {0, 1.6f, 1f, 1f, 1f, 0.3f}, {0.4f, 0.9f, 1.15f, 1.05f, 0.9f, 0.4f},
            {1.2f, 1f, 0.9f, 1.1f, 1.2f, 0.3f}, {1.1f, 1.4f, 1.2f, 1f, 1f, 0},
            {0.8f, 0.8f, 1f, 1.1f, 1.2f, 0.2f}, {1.6f, 0.9f, 1.1f, 1f, 0.8f, 0.1f},
            {0, 0.8f, 1.1f, 1f, 1.1f, 0.1f}, {1f, 1.2f, 1.3f, 0.85f, 0.85f, 0.3f},
            {1.3f, 1.1f, 0.85f, 1.15f, 0.85f, 0}, {0.9f, 1f, 1.2f, 1.15f, 0.7f, 0.5f},
            {2f, 1.2f, 1f, 1f, 1f, 0.3f}, {0.5f, 1.3f, 0.85f, 0.95f, 1.25f, 0.4f},
            {1f, 0.75f, 1.2f, 1.1f, 1f, 0}, {0.2f, 1.2f, 1f, 1.1f, 1.2f, 0.3f},
            {1.2f, 1.2f, 1f, 1.2f, 1.2f, 0.2f}, {1.1f, 1f, 1.25f, 1f, 1.2f, 0.2f},
            {0.6f, 1.5f, 1.1f, 1f, 0.9f, 0.6f}, {1.4f, 0.9f, 0.9f, 0.9f, 1.3f, 0},
            {0.8f, 1.1f, 1.1f, 0.95f, 1.05f, 0.7f}};

    /**
     * Each output channel is a fixed weighted sum of the input red, green and blue, with no offset
     * and no vignette. For a white pixel, red comes to 1.351 * 255, which clamps to 255.
     */
    public static Bitmap sepia(Bitmap src) {
        return apply(src, new ColorMatrix(new float[]{
                0.393f, 0.769f, 0.189f, 0, 0,
                0.349f, 0.686f, 0.168f, 0, 0,
                0.272f, 0.534f, 0.131f, 0, 0,
                0, 0, 0, 1, 0}), 0);
    }

    /**
     * Adds level / 100 to the HSB saturation of each pixel: -70 greys out all but the strongest
     * colours.
     */
    public static Bitmap saturate(Bitmap src, int level) {
        return filter(src, new HsbFilter(0, level / 100f, 0));
    }

    /**
     * Scales each channel's distance from mid-grey by (100 + level) / 100.
     */
    public static Bitmap contrast(Bitmap src, int level) {
        // Level 20 gives contrast 1.2: look() keeps 128 in place and pushes 255 to about 280,
        // which clamps to 255.
        return look(src, 1, (100 + level) / 100f, 1, 1, 1, 0);
    }

    public static Bitmap sharpen(Bitmap src) {
        // The kernel weights sum to 1, so flat areas keep their colour and only edges are
        // strengthened.
        return convolve(src, new float[]{0, -1, 0, -1, 5, -1, 0, -1, 0}, 3);
    }

    /**
     * Averages each pixel with its neighbours up to radius pixels away in x and y.
     */
    public static Bitmap blur(Bitmap src, int radius) {
        // Radius 1 gives a 3 by 3 kernel of nine weights of 1/9. Radius 0 gives a single weight of
        // 1, which is a plain copy. The work per pixel grows with the square of size.
        int size = 2 * radius + 1;
        float[] kernel = new float[size * size];
        Arrays.fill(kernel, 1f / kernel.length);
        return convolve(src, kernel, size);
    }

    /**
     * Gamma of value / 10: 15 gives 1.5, which lightens the mid-tones.
     */
    public static Bitmap gamma(Bitmap src, int value) {
        int[] table = new int[256];
        // The exponent is 10 / value, so value 15 raises each level to about the power 0.667:
        // level 64 maps to about 101, while 0 and 255 stay put.
        for (int i = 0; i < 256; i++)
            table[i] = (int) Math.round(255 * Math.pow(i / 255.0, 10.0 / value));
        return curve(src, table);
    }

    /**
     * Rounds each channel to the nearest of the given number of evenly spaced levels.
     */
    public static Bitmap posterize(Bitmap src, int levels) {
        int[] table = new int[256];
        // With levels 4, level 100 rounds to step 1 and becomes 85, and level 200 becomes 170. The
        // final multiply and divide use integer arithmetic.
        for (int i = 0; i < 256; i++)
            table[i] = Math.round(i * (levels - 1) / 255f) * 255 / (levels - 1);
        return curve(src, table);
    }

    public static Bitmap invert(Bitmap src) {
        int[] table = new int[256];
        for (int i = 0; i < 256; i++)
            table[i] = 255 - i;
        return curve(src, table);
    }

    /**
     * Makes each pixel the given percent more transparent.
     */
    public static Bitmap alpha(Bitmap src, int percent) {
        int[] px = pixels(src);
        // Only the alpha byte changes and the colour bits are kept. With percent 30, an opaque
        // alpha of 255 becomes 255 * 70 / 100 = 178 in integer arithmetic.
        for (int i = 0; i < px.length; i++)
            px[i] = (px[i] >>> 24) * (100 - percent) / 100 << 24 | (px[i] & 0xFFFFFF);
        return bitmap(px, src);
    }

    public static Bitmap brighten(Bitmap src, int amount) {
        // Negative amounts darken, and channel() clamps the sums to 0..255.
        return tint(src, amount, amount, amount);
    }

    public static Bitmap boostRed(Bitmap src) {
        return look(src, 1, 1, 1.4f, 1, 1, 0);
    }

    /**
     * Auto levels: the darkest level in the picture becomes black and the lightest white.
     */
    public static Bitmap adjust(Bitmap src) {
        int w = src.getWidth(), h = src.getHeight();
        int[] px = pixels(src);
        // The histogram covers the whole picture. Its lows and highs entries, divided by 255,
        // become LevelsFilter's input low and high as fractions of the full range.
        Histogram histogram = new Histogram(px, w, h, 0, w);
        LevelsFilter levels = new LevelsFilter();
        levels.setInputLow(histogram.lows[3] / 255f);
        levels.setInputHigh(histogram.highs[3] / 255f);
        return bitmap(levels.applyLevels(w, h, px, new Rect(0, 0, w, h)), src);
    }

    /**
     * Adds the given amounts to the red, green and blue channels.
     */
    public static Bitmap tint(Bitmap src, int red, int green, int blue) {
        return apply(src, new ColorMatrix(new float[]{
                1, 0, 0, 0, red,
                0, 1, 0, 0, green,
                0, 0, 1, 0, blue,
                0, 0, 0, 1, 0}), 0);
    }

    /**
     * Film exposure of value / 10 stops: 255 * (1 - e^(-x * stops)) / (1 - e^(-stops)) for a
     * channel at x * 255, which lifts the shadows and mid-tones and keeps black and white.
     */
    public static Bitmap expose(Bitmap src, int value) {
        // Value 10 gives 1 stop: channel 128 becomes about 159, while 0 stays 0, and 255 stays 255
        // because the denominator normalises the top.
        double stops = value / 10.0;
        int[] table = new int[256];
        for (int i = 0; i < 256; i++)
            table[i] = (int) Math.round(255 * (1 - Math.exp(-i / 255.0 * stops)) / (1 - Math.exp(-stops)));
        return curve(src, table);
    }

    public static Bitmap lomo(Bitmap src) {
        return look(src, 1.3f, 1.4f, 1.05f, 1, 0.9f, 0.7f);
    }

    public static Bitmap earlyBird(Bitmap src) {
        return look(src, 0.7f, 0.85f, 1.15f, 1, 0.8f, 0.4f);
    }

    public static Bitmap earlyBird2(Bitmap src) {
        return look(src, 0.5f, 0.8f, 1.2f, 1.05f, 0.75f, 0.5f);
    }

    public static Bitmap anna1(Bitmap src) {
        return look(src, 0.9f, 1.1f, 0.95f, 1.05f, 1.15f, 0.2f);
    }

    public static Bitmap anna2(Bitmap src) {
        return look(src, 0.6f, 1.2f, 1.1f, 0.95f, 1.05f, 0.3f);
    }

    public static Bitmap sepia2(Bitmap src) {
        // Runs sepia first and then look() on the sepia result, so this allocates two full-size
        // bitmaps.
        return look(sepia(src), 1, 1.2f, 1, 1, 1, 0.4f);
    }

    public static Bitmap bluegreen(Bitmap src) {
        return look(src, 1, 1, 0.7f, 1.1f, 1.2f, 0);
    }

    public static Bitmap pop1(Bitmap src) {
        return look(src, 1.6f, 1.15f, 1, 1, 1, 0);
    }

    public static Bitmap pop2(Bitmap src) {
        return look(src, 2, 1.3f, 1.05f, 1, 0.95f, 0.1f);
    }

    /**
     * Grey levels in reds and oranges, as on film exposed through its back.
     */
    public static Bitmap redScale(Bitmap src) {
        // Saturation 0 turns the picture grey before the gains, and the falling red, green and
        // blue gains tint that grey towards red and orange.
        return look(src, 0, 1.1f, 1.3f, 0.75f, 0.35f, 0.2f);
    }

    public static Bitmap gray(Bitmap src) {
        // Saturation 0 with all other values neutral gives plain greys.
        return look(src, 0, 1, 1, 1, 1, 0);
    }

    public static Bitmap toaster(Bitmap src) {
        return look(src, 0.9f, 1.2f, 1.2f, 0.95f, 0.75f, 0.6f);
    }

    /**
     * Effect n reads DX_LOOKS row n - 1, so dxEffect1 uses the first row.
     */
    public static Bitmap dxEffect1(Bitmap src) { return dx(src, 1); }
    public static Bitmap dxEffect2(Bitmap src) { return dx(src, 2); }
    public static Bitmap dxEffect3(Bitmap src) { return dx(src, 3); }
    public static Bitmap dxEffect4(Bitmap src) { return dx(src, 4); }
    public static Bitmap dxEffect5(Bitmap src) { return dx(src, 5); }
    public static Bitmap dxEffect6(Bitmap src) { return dx(src, 6); }
    public static Bitmap dxEffect7(Bitmap src) { return dx(src, 7); }
    public static Bitmap dxEffect8(Bitmap src) { return dx(src, 8); }
    public static Bitmap dxEffect9(Bitmap src) { return dx(src, 9); }
    public static Bitmap dxEffect10(Bitmap src) { return dx(src, 10); }
    public static Bitmap dxEffect11(Bitmap src) { return dx(src, 11); }
    public static Bitmap dxEffect12(Bitmap src) { return dx(src, 12); }
    public static Bitmap dxEffect13(Bitmap src) { return dx(src, 13); }
    public static Bitmap dxEffect14(Bitmap src) { return dx(src, 14); }
    public static Bitmap dxEffect15(Bitmap src) { return dx(src, 15); }
    public static Bitmap dxEffect16(Bitmap src) { return dx(src, 16); }
    public static Bitmap dxEffect17(Bitmap src) { return dx(src, 17); }
    public static Bitmap dxEffect18(Bitmap src) { return dx(src, 18); }
    public static Bitmap dxEffect19(Bitmap src) { return dx(src, 19); }
    public static Bitmap dxEffect20(Bitmap src) { return dx(src, 20); }
    public static Bitmap dxEffect21(Bitmap src) { return dx(src, 21); }
    public static Bitmap dxEffect22(Bitmap src) { return dx(src, 22); }
    public static Bitmap dxEffect23(Bitmap src) { return dx(src, 23); }
    public static Bitmap dxEffect24(Bitmap src) { return dx(src, 24); }
    public static Bitmap dxEffect25(Bitmap src) { return dx(src, 25); }
    public static Bitmap dxEffect26(Bitmap src) { return dx(src, 26); }
    public static Bitmap dxEffect27(Bitmap src) { return dx(src, 27); }
    public static Bitmap dxEffect28(Bitmap src) { return dx(src, 28); }
    public static Bitmap dxEffect29(Bitmap src) { return dx(src, 29); }
    public static Bitmap dxEffect30(Bitmap src) { return dx(src, 30); }
    public static Bitmap dxEffect31(Bitmap src) { return dx(src, 31); }
    public static Bitmap dxEffect32(Bitmap src) { return dx(src, 32); }
    public static Bitmap dxEffect33(Bitmap src) { return dx(src, 33); }
    public static Bitmap dxEffect34(Bitmap src) { return dx(src, 34); }
    public static Bitmap dxEffect35(Bitmap src) { return dx(src, 35); }
    public static Bitmap dxEffect36(Bitmap src) { return dx(src, 36); }
    public static Bitmap dxEffect37(Bitmap src) { return dx(src, 37); }
    public static Bitmap dxEffect38(Bitmap src) { return dx(src, 38); }
    public static Bitmap dxEffect39(Bitmap src) { return dx(src, 39); }

    private static Bitmap dx(Bitmap src, int number) {
        // number must be 1..39, the row count of DX_LOOKS; any other value throws
        // ArrayIndexOutOfBoundsException.
        float[] p = DX_LOOKS[number - 1];
        return look(src, p[0], p[1], p[2], p[3], p[4], p[5]);
    }

    /**
     * Sets the saturation (0 grey, 1 unchanged), then scales the distance from mid-grey by
     * contrast, then multiplies the channels by their gains and darkens towards the corners by
     * vignette (0 none, 1 black corners).
     */
    private static Bitmap look(Bitmap src, float saturation, float contrast, float red, float green,
                               float blue, float vignette) {
        ColorMatrix matrix = new ColorMatrix();
        // setSaturation replaces the identity with a saturation matrix. Each postConcat then
        // applies its matrix after the ones before it, so contrast acts on the saturated colours
        // and the gains act on the contrasted ones.
        matrix.setSaturation(saturation);
        // The offset keeps mid-grey fixed: with contrast 1.5 it is -64, and 128 * 1.5 - 64 = 128.
        float offset = 128 * (1 - contrast);
        matrix.postConcat(new ColorMatrix(new float[]{
                contrast, 0, 0, 0, offset,
                0, contrast, 0, 0, offset,
                0, 0, contrast, 0, offset,
                0, 0, 0, 1, 0}));
        ColorMatrix gains = new ColorMatrix();
        gains.setScale(red, green, blue, 1);
        matrix.postConcat(gains);
        return apply(src, matrix, vignette);
    }

    /**
     * Applies the colour rows of matrix to each pixel, then multiplies by a vignette factor that
     * falls from 1 at the centre to 1 - vignette in the corners.
     */
    private static Bitmap apply(Bitmap src, ColorMatrix matrix, float vignette) {
        int w = src.getWidth(), h = src.getHeight();
        int[] px = pixels(src);
        float[] m = matrix.getArray();
        float cx = w / 2f, cy = h / 2f;
        for (int y = 0, i = 0; y < h; y++)
            for (int x = 0; x < w; x++, i++) {
                int r = (px[i] >> 16) & 0xFF, g = (px[i] >> 8) & 0xFF, b = px[i] & 0xFF;
                float dx = x + 0.5f - cx, dy = y + 0.5f - cy;
                // f is 1 at the centre and 1 - vignette at a corner, falling with the squared
                // distance from the centre. With vignette 0.4, a pixel halfway to a corner gets 1
                // - 0.4 * 0.25 = 0.9.
                float f = 1 - vignette * (dx * dx + dy * dy) / (cx * cx + cy * cy);
                // Alpha bits are copied through. The colour rows start at indices 0, 5 and 10 of
                // the 4 by 5 matrix array, so the alpha row and the alpha input column are never
                // used.
                px[i] = (px[i] & 0xFF000000) | channel(m, 0, r, g, b, f) << 16
                        | channel(m, 5, r, g, b, f) << 8 | channel(m, 10, r, g, b, f);
            }
        return bitmap(px, src);
    }

    private static int channel(float[] m, int row, int r, int g, int b, float factor) {
        // The offset column m[row + 4] is added before the sum is scaled by the vignette factor,
        // so the vignette darkens the offset too. The rounded sum is then clamped to 0..255.
        return PixelUtils.clamp(Math.round((m[row] * r + m[row + 1] * g + m[row + 2] * b + m[row + 4]) * factor));
    }

    /**
     * Maps each colour channel through the 256-entry table.
     */
    private static Bitmap curve(Bitmap src, int[] table) {
        int[] px = pixels(src);
        for (int i = 0; i < px.length; i++)
            px[i] = (px[i] & 0xFF000000) | table[(px[i] >> 16) & 0xFF] << 16
                    | table[(px[i] >> 8) & 0xFF] << 8 | table[px[i] & 0xFF];
        return bitmap(px, src);
    }

    /**
     * Weighs each pixel's size * size neighbourhood by kernel, given row by row. Beyond an edge the
     * edge pixels repeat.
     */
    private static Bitmap convolve(Bitmap src, float[] kernel, int size) {
        int w = src.getWidth(), h = src.getHeight(), half = size / 2;
        // Results go to a separate array, so every weighted sum reads the original, unfiltered
        // neighbours.
        int[] px = pixels(src), out = new int[px.length];
        for (int y = 0, i = 0; y < h; y++)
            for (int x = 0; x < w; x++, i++) {
                float r = 0, g = 0, b = 0;
                // k walks the kernel row by row, at column k % size and row k / size, each shifted
                // by half so that the kernel is centred on (x, y). For size 3, k = 0 reads (x - 1,
                // y - 1) and k = 8 reads (x + 1, y + 1).
                for (int k = 0; k < kernel.length; k++) {
                    int sx = Math.min(w - 1, Math.max(0, x + k % size - half));
                    int sy = Math.min(h - 1, Math.max(0, y + k / size - half));
                    int c = px[sy * w + sx];
                    r += kernel[k] * ((c >> 16) & 0xFF);
                    g += kernel[k] * ((c >> 8) & 0xFF);
                    b += kernel[k] * (c & 0xFF);
                }
                // The source pixel's alpha is kept; only the colour is convolved.
                out[i] = (px[i] & 0xFF000000) | PixelUtils.clamp(Math.round(r)) << 16
                        | PixelUtils.clamp(Math.round(g)) << 8 | PixelUtils.clamp(Math.round(b));
            }
        return bitmap(out, src);
    }

    private static Bitmap filter(Bitmap src, ImageFilter imageFilter) {
        // The filter gets the packed pixels row by row, along with the width and height, and
        // returns the array that becomes the new bitmap.
        return bitmap(imageFilter.filterImage(pixels(src), src.getWidth(), src.getHeight()), src);
    }

    private static int[] pixels(Bitmap src) {
        int w = src.getWidth(), h = src.getHeight();
        int[] px = new int[w * h];
        // Reads the whole picture with a stride equal to the width, so index y * w + x holds pixel
        // (x, y).
        src.getPixels(px, 0, w, 0, 0, w, h);
        return px;
    }

    /**
     * A new bitmap of src's size holding px.
     */
    private static Bitmap bitmap(int[] px, Bitmap src) {
        int w = src.getWidth(), h = src.getHeight();
        // ARGB_8888 gives every result an 8-bit alpha channel and makes it mutable, whatever the
        // source's config.
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(px, 0, w, 0, 0, w, h);
        return result;
    }
}
