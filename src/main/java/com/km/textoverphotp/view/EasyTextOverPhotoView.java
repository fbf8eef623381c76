/*
 * Holds a photo and a list of text stickers and turns touches into sticker moves, edits and
 * deletions. Touches pass to a TouchHandler, which calls back findItemAt, collectItemBounds,
 * beginItemDrag, onItemTouch and onItemTapped; these read and reorder the shared items list and
 * copy the latest touch into touchInfo for the guide circles. onDraw works out imageBounds from
 * the view and bitmap sizes, and getTextureBitmap reuses it to crop a rendering of the view to the
 * photo area. setOnActionListener has to be called before any tap reaches onItemTapped, which
 * calls the listener without a null check.
 */
package com.km.textoverphotp.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.km.alphabetpip.view.TouchHandler;
import com.km.alphabetpip.view.TouchHandler.TouchCallback;
import com.km.alphabetpip.view.TouchHandler.TouchTracker;
import com.km.textoverphotp.utility.StickerTransformer;
import com.km.textoverphotp.utility.TextSticker;

import java.util.ArrayList;

/**
 * Draws the source bitmap fitted inside the view, with overlay items on top, and handles
 * TouchHandler callbacks for them. Later items in the list draw on top and are hit-tested first.
 */
public class EasyTextOverPhotoView extends View implements TouchCallback{

    public static interface ActionListener {
        void onTouchMiss(Object item, TouchTracker event);
        void onItemDelete(Object item, boolean isOnItem);
        void onItemEdit(Object item, boolean isOnEdit);
    }

    private ActionListener actionListener;

    private ArrayList<Object> items = new ArrayList<>();
    private TouchHandler touchHandler = new TouchHandler(this);
    private TouchTracker touchInfo = new TouchTracker();
    private boolean showGuides = true;
    /**
     * Bit value 1 and bit value 2 pick the flags passed to StickerTransformer.set in
     * collectItemBounds; the default 1 sets only the first.
     */
    private int touchMode = 1;
    private Paint guidePaint = new Paint();
    /**
     * Stays null until onDraw has run with a bitmap set; getTextureBitmap then uses the whole
     * view.
     */
    public Rect imageBounds;
    public RectF displayRect = new RectF();
    private Paint fillPaint;
    private int screenWidth;

    private Paint xferPaint;
    private Bitmap bitmap;
    private Context context;

    /**
     * Only this constructor sets a black background. Each constructor in the chain calls
     * initialize, so here it runs three times, each run replacing the paints.
     */
    public EasyTextOverPhotoView(Context context) {
        this(context, null);
        setBackgroundColor(Color.BLACK);
        this.context = context;
        initialize();

    }

    public EasyTextOverPhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
        initialize();

    }

    public EasyTextOverPhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initialize();
    }

    void initialize() {
        screenWidth = context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        fillPaint = new Paint();
        fillPaint.setStyle(Style.FILL);
        fillPaint.setColor(Color.BLACK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Forces software drawing for this view on API 11 and later.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        xferPaint = new Paint();
        xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    public void addItem(TextSticker item)
    {
        items.add(item);
    }

    /**
     * Expects at least one item; an empty list throws IndexOutOfBoundsException.
     */
    public void applyToLastItem(Context context, RectF rect){
        Resources res = context.getResources();
        if (items.get(items.size() - 1) instanceof TextSticker) {
            ((TextSticker)items.get(items.size() - 1)).load(res, rect);
        }
    }

    public void setOnActionListener(ActionListener listener){
        this.actionListener = listener;
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(bitmap!=null){
            // Fits to width first. Example: a 1080 by 1920 view and a 2000 by 1000 bitmap give
            // aspect 2 and height 540, so the top offset is (1920 - 540) / 2 = 690 and imageBounds
            // is (0, 690, 1080, 1230).
            float aspectRatio = ((float)bitmap.getWidth()*1f) / ((float)bitmap.getHeight()*1f);
            float newHeight = ((float)getWidth()*1f) / aspectRatio;
            float newWidth = ((float)getWidth()*1f);
            displayRect.top = (getHeight() - newHeight)/2f;
            displayRect.bottom = (getHeight() - newHeight)/2f;
            displayRect.left = 0;


            // Too tall for the view, so it fits to height instead. Example: a 1000 by 2000 bitmap
            // in a 1080 by 1200 view gives height 1200, width 600 and left offset 240, so
            // imageBounds is (240, 0, 840, 1200).
            if(newHeight>getHeight()*1f){
                newHeight = getHeight();
                newWidth = ((float)getHeight()*1f) *aspectRatio;
                displayRect.left = (getWidth() - newWidth)/2f;
                displayRect.right = (getWidth() - newWidth)/2f;
                displayRect.top = 0;
                displayRect.bottom = 0;

                Log.e("View",getHeight() + " height : newHeight"+newHeight);
            }
            imageBounds = new Rect((int) displayRect.left, (int) (displayRect.top), (int)(displayRect.left + newWidth), (int)(displayRect.top +newHeight));
            canvas.drawBitmap(bitmap,null,imageBounds,null);
            guidePaint.setColor(Color.BLUE);
        }
        canvas.save();
        // Stickers are clipped to the photo area only once it is wider than 10 pixels; otherwise
        // they can draw over the whole view.
        if(imageBounds!=null && imageBounds.width()>10) {
            canvas.clipRect(imageBounds);
        }
        for(int i=0;i<items.size();++i) if (items.get(i) instanceof TextSticker) ((TextSticker)items.get(i)).draw(canvas);
        canvas.restore();

        if(showGuides) drawGuides(canvas);
    }

    private void drawGuides(Canvas canvas) {
        if(touchInfo.isDown()) {
            guidePaint.setColor(Color.GREEN);
            guidePaint.setStrokeWidth(1);
            guidePaint.setStyle(Style.STROKE);
            guidePaint.setAntiAlias(true);
            float[] px = touchInfo.getXs();
            float[] py = touchInfo.getYs();
            float[] ps = touchInfo.getPressures();
            int np = Math.min(touchInfo.getPointerCount(), 2);
            // The circle radius is the pressure times 40, and at most two pointers are drawn.
            for(int i=0;i<np;++i) canvas.drawCircle(px[i], py[i], ps[i]*20f*2f, guidePaint);
            if(np==2) {
                guidePaint.setStrokeWidth(2);
                canvas.drawLine(px[0], py[0], px[1], py[1], guidePaint);
            }
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        return touchHandler.onTouchEvent(event);
    }

    @Override public Object findItemAt(TouchTracker touchInfo) {
        float x = touchInfo.getX();
        float y = touchInfo.getY();
        for(int i=items.size()-1;i>=0;--i) {
            Object item = items.get(i);
            if(!(item instanceof TextSticker)) continue;
            TextSticker ss = (TextSticker)item;
            if(!ss.containsPoint(x, y)) continue;
            return item;
        }

        return null;
    }

    @Override public void collectItemBounds(Object item, StickerTransformer dest) {
        if(!(item instanceof TextSticker)) return;
        TextSticker op = (TextSticker)item;
        float midscale = 0.5f * (op.getScaleX() + op.getScaleY());
        // Example: scaleX 1.2 and scaleY 0.8 give midscale 1.0. With the default touchMode 1 the
        // third and eighth flags are true and the fifth is false.
        dest.set(op.getCenterX(), op.getCenterY(), 0 == (touchMode&2), midscale, 0 != (touchMode&2), op.getScaleX(), op.getScaleY(), 0 != (touchMode&1), op.getAngle());
    }

    @Override public boolean beginItemDrag(Object item, StickerTransformer delta, TouchTracker touchInfo) {
        // Keeps a copy of the touch for drawGuides; the view redraws only when the sticker
        // accepted the transform, and the return value reports that to the handler.
        this.touchInfo.set(touchInfo);
        boolean morphed = (item instanceof TextSticker) ? ((TextSticker)item).setTransform(delta) : false;
        if(morphed) invalidate();

        return morphed;
    }

    public boolean hasItems(){
        return items!=null && items.size()>0;
    }

    @Override public void onItemTouch(Object item, TouchTracker touchInfo) {
        this.touchInfo.set(touchInfo);
        // Moving the touched item to the end makes it draw last and be hit-tested first from then
        // on.
        if (item != null) {
            items.remove(item);
            items.add(item);
        }
        invalidate();
    }

    @Override public void onItemTapped(Object item, TouchTracker touchInfo) {
        float x = touchInfo.getX();
        float y = touchInfo.getY();
        boolean isMiss = true;

        // Scans from the top-most sticker; on each one the delete button is checked before the
        // edit button, and the first hit ends the scan.
        for(int i=items.size()-1;i>=0;--i) {
            Object itemtemp = items.get(i);
            if(!(itemtemp instanceof TextSticker)) continue;
            TextSticker ss = (TextSticker)itemtemp;
            if(ss.isOnDeleteButton(x,y) && ss.getDeleteIcon()!=null) {
                isMiss = false;
                actionListener.onItemDelete(itemtemp, true);
                break;
            } else if(ss.isOnEditButton(x,y) && ss.getEditIcon()!=null){
                isMiss = false;
                actionListener.onItemEdit(itemtemp,true);
                break;
            }
        }
        // Reports the item given by the handler, not a sticker found in this scan.
        if (isMiss) {
            actionListener.onTouchMiss(item, touchInfo);
        }
    }

    // Accessor.
    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Returns 0 for a landscape bitmap and 1 otherwise, squares included; either way the bitmap is
     * stored.
     */
    public int setSourceBitmap(Bitmap bitmap) {
        if(bitmap.getWidth()>bitmap.getHeight()) {
            this.bitmap = bitmap;
            return 0;
        } else {
            this.bitmap = bitmap;
            return 1;
        }
    }

    /**
     * Returns the live list, so changes by the caller affect drawing and hit-testing.
     */
    public ArrayList<Object> getImages(){
        return items;
    }

    public void removeItem(Object item){
        items.remove(item);
        invalidate();
    }

    public Bitmap getTextureBitmap(){
        try{
        // Renders the whole view, guide circles included while a touch is down; a view not yet
        // laid out has zero size, createBitmap throws and null is returned.
        Bitmap textureBitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(textureBitmap);
        EasyTextOverPhotoView.this.draw(canvas);
        int x,y,w,h;
        x = 0;
        y=0;
        w = getWidth();
        h = getHeight();
        if(imageBounds!=null) {
            x = imageBounds.left;
            y = imageBounds.top;
            w = imageBounds.width();
            h = imageBounds.height();
            // Example: imageBounds (240, 0, 840, 1200) in a 1080 by 1200 view crops a 600 by 1200
            // region starting at (240, 0).
            if(imageBounds.left>=0) x = imageBounds.left;
            if(imageBounds.top>=0) y = imageBounds.top;
            if(imageBounds.width()>0 && imageBounds.width()<=getWidth()) w = imageBounds.width();
            if(imageBounds.height()>0 && imageBounds.height()<=getHeight()) h = imageBounds.height();
        }
            if(imageBounds!=null && w>0 && h>0)
            textureBitmap = Bitmap.createBitmap(textureBitmap,x,y,w,h);
        return textureBitmap;
        }catch (Exception e){
            return null;
        }

    }

}
