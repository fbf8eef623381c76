/*
 * Draws one bitmap, or a rectangle of a single colour with the same outline, scaled to fill the
 * view's width, or its height when the bitmap is relatively tall, keeping the bitmap's aspect
 * ratio and centring it on the other axis. onMeasure keeps the view square. setContent only stores
 * values, and each onDraw calls updateLayout to recompute the target rectangle from the current
 * size, so the bitmap is needed even in colour mode to give that rectangle its shape.
 */
package com.km.animatetextutil.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class AnimView extends View {

    private Bitmap bitmap;
    private Paint paint;
    private int backgroundColor;
    private RectF contentBounds;
    private float scaledWidth;
    private float scaledHeight;
    private boolean useColor = false;
    private Rect drawRect;
    private boolean watermarkEnabled;
    private String watermarkText;

    public String getWatermarkText() {
        return watermarkText;
    }

    public void setWatermarkText(String watermarkText) {
        this.watermarkText = watermarkText;
    }

    public void setWaterMarkEnable(boolean watermark) {
        this.watermarkEnabled = watermark;
    }

    public AnimView(Context context) {
        super(context);
        initPaint();
    }

    public AnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public AnimView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        contentBounds = new RectF();
    }

    /**
     * Stores values only; they take effect on the view's next onDraw.
     */
    public void setContent(Bitmap bitmap,boolean useColor,int backgroundColor) {
        this.bitmap = bitmap;
        this.useColor=useColor;
        this.backgroundColor=backgroundColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        updateLayout();
        // Truncating to int can drop up to a pixel on each edge; with no bitmap yet, both scaled
        // sizes are still 0 and the rectangle is empty, so nothing shows.
        drawRect=new Rect((int)contentBounds.left,(int)contentBounds.top, (int) (scaledWidth+contentBounds.left),(int)(contentBounds.top+scaledHeight));
        canvas.save();
        // Colour mode takes priority over the bitmap, which then only sets the rectangle's shape.
        if(useColor) {
            paint.setColor(backgroundColor);
            canvas.drawRect(drawRect,paint);
        }else {
            // A recycled bitmap is skipped, because drawing one throws.
            if (bitmap != null && !bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, null, drawRect, null);
            }
        }

        canvas.restore();
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        int size;

        // An exact width wins, then an exact height, otherwise the smaller size; for example,
        // AT_MOST 1080 by AT_MOST 1920 gives 1080.
        if (widthSpecMode == MeasureSpec.EXACTLY && widthSpecSize > 0) {
            size = widthSpecSize;
        } else if (heightSpecMode == MeasureSpec.EXACTLY && heightSpecSize > 0) {
            size = heightSpecSize;
        } else {
            size = (widthSpecSize < heightSpecSize) ? widthSpecSize : heightSpecSize;
        }

        int finalMeasureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        // Passing the same exact spec for both dimensions makes the view square.
        super.onMeasure(finalMeasureSpec, finalMeasureSpec);
    }

    public void updateLayout() {
        if (bitmap != null) {
            // Width over height; for a 400 x 200 bitmap in a 1000 x 1000 view the ratio is 2, so
            // the height becomes 500 and top (1000 - 500) / 2 = 250.
            float bitmapRatio = 1.0f * bitmap.getWidth()/bitmap.getHeight() * 1.0f;
            scaledHeight = getWidth() * 1.0f / bitmapRatio;
            scaledWidth = (float) getWidth() ;
            contentBounds.left = 0f;
            contentBounds.top = (getHeight() - scaledHeight) / 2.0f;
            contentBounds.bottom = (getHeight() - scaledHeight) / 2.0f;
            // When filling the width would overflow the height, the height is filled instead; a
            // 200 x 400 bitmap (ratio 0.5) in a 1000 x 1000 view first gives height 2000, then
            // height 1000, width 500 and left 250.
            if(scaledHeight>1.0f*getHeight()){
                scaledHeight = 1.0f* getHeight();
                scaledWidth = 1.0f* getHeight()*bitmapRatio;
                contentBounds.left = (getWidth() - scaledWidth) / 2.0f;
                contentBounds.right = (getWidth() - scaledWidth) / 2.0f;
                contentBounds.top=0f;
                contentBounds.bottom=0f;
            }
        }
    }
}
