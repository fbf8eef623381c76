/*
 * The image and two caption strings are the view's only state; the setters change them and
 * invalidate. Both onDraw and getFinalBitmap go through drawMeme, so the exported bitmap matches
 * the screen. drawMeme lays out imageRect first and drawCaption sizes its text from it, so the
 * captions must be drawn after the rect is set.
 */
package com.km.textoverphotp.memecreator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

/**
 * Shows the meme: its image fitted into the view, centred, with the top and the bottom caption
 * drawn over the image in meme style (bold white capitals outlined in black), each made smaller
 * until it fits the image's width.
 */
public class StickerViewMeme extends View {

    private final Paint imagePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outlinePaint;
    /**
     * Where the image sits in view coordinates; recomputed on every draw, so it follows size
     * changes.
     */
    private final RectF imageRect = new RectF();
    private Bitmap memeImage;
    private String topText = "";
    private String bottomText = "";

    public StickerViewMeme(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint.setColor(Color.WHITE);
        fillPaint.setTypeface(Typeface.DEFAULT_BOLD);
        fillPaint.setTextAlign(Paint.Align.CENTER);
        // Copied from fillPaint after its setup, so the outline shares its typeface, alignment and
        // anti-aliasing and differs only in colour and stroke style.
        outlinePaint = new Paint(fillPaint);
        outlinePaint.setColor(Color.BLACK);
        outlinePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Shows the image; with clearText its captions are emptied too.
     */
    public void setMemeImage(Bitmap bitmap, boolean clearText) {
        memeImage = bitmap;
        if (clearText) {
            topText = "";
            bottomText = "";
        }
        invalidate();
    }

    public void setMemeText(String top, String bottom) {
        // Captions are stored upper-cased in the default locale; top and bottom must not be null.
        topText = top.toUpperCase(Locale.getDefault());
        bottomText = bottom.toUpperCase(Locale.getDefault());
        invalidate();
    }

    /**
     * The meme as the view shows it, at the view's size, with a transparent surround where the
     * view shows no image.
     */
    public Bitmap getFinalBitmap() {
        // The view must be laid out first: createBitmap throws for a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        drawMeme(new Canvas(bitmap));
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawMeme(canvas);
    }

    private void drawMeme(Canvas canvas) {
        if (memeImage == null) {
            return;
        }
        // The smaller ratio keeps the whole image inside the view: a 1000 x 500 image in a 500 x
        // 500 view gets scale min(0.5, 1) = 0.5, drawn 500 x 250.
        float scale = Math.min((float) getWidth() / memeImage.getWidth(), (float) getHeight() / memeImage.getHeight());
        float width = memeImage.getWidth() * scale;
        float height = memeImage.getHeight() * scale;
        // Centres the scaled image; in that example the rect is (0, 125, 500, 375).
        imageRect.set((getWidth() - width) / 2, (getHeight() - height) / 2, (getWidth() + width) / 2, (getHeight() + height) / 2);
        canvas.drawBitmap(memeImage, null, imageRect, imagePaint);
        drawCaption(canvas, topText, true);
        drawCaption(canvas, bottomText, false);
    }

    /**
     * Draws the caption centred at the top or bottom edge of the image, an eighth of its height
     * tall, or smaller where that is wider than the image less its margins.
     */
    private void drawCaption(Canvas canvas, String text, boolean top) {
        if (text.length() == 0) {
            return;
        }
        // Margin and base size follow the drawn image, not the bitmap, so captions scale with the
        // view.
        float margin = imageRect.width() / 20;
        float size = imageRect.height() / 8;
        fillPaint.setTextSize(size);
        float textWidth = fillPaint.measureText(text);
        if (textWidth > imageRect.width() - 2 * margin) {
            // Shrinks in proportion so the text fills the room exactly: at image width 500 the
            // margin is 25 and the room 450, so a text 900 wide at size 31.25 drops to 15.625.
            size = size * (imageRect.width() - 2 * margin) / textWidth;
            fillPaint.setTextSize(size);
        }
        outlinePaint.setTextSize(size);
        // The stroke is a tenth of the text size, so the outline stays in proportion.
        outlinePaint.setStrokeWidth(size / 10);
        // ascent() is negative, so subtracting it moves the top baseline down until the glyph tops
        // reach the margin; at the bottom, the descenders end one margin above the image's edge.
        float y = top ? imageRect.top + margin - fillPaint.ascent() : imageRect.bottom - margin - fillPaint.descent();
        // Outline first and fill over it, so the black stroke shows only around the white letters.
        canvas.drawText(text, imageRect.centerX(), y, outlinePaint);
        canvas.drawText(text, imageRect.centerX(), y, fillPaint);
    }
}
