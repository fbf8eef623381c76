/*
 * Composes a picture on screen: a texture, a background bitmap centred in the view, a set of
 * resizable image shapes, text, SVG and bitmap stickers above those, and free-hand brush strokes
 * over everything, all clipped to a frame rectangle. In free-hand mode each gesture builds a brush
 * object that becomes an undoable stroke. Otherwise a touch first checks the selected shape's
 * handles, then either drags a handle in resize mode or goes to a TouchHandler that calls back
 * into the @Override methods here for hit-testing, bounds, dragging and taps. onDraw and
 * getTextureBitmap paint the same layers in the same order. setStickerTouchListener must be called
 * before the first touch.
 */
package com.km.alphabetpip.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.km.drawonphotolib.drawing.BrushSettings;
import com.km.drawonphotolib.brushes.CalligraphyBrush;
import com.km.drawonphotolib.brushes.ChalkBrush;
import com.km.drawonphotolib.brushes.CrayonBrush;
import com.km.drawonphotolib.brushes.DashedBrush;
import com.km.drawonphotolib.brushes.DottedBrush;
import com.km.drawonphotolib.drawing.DrawingSettings;
import com.km.drawonphotolib.brushes.GradientBrush;
import com.km.drawonphotolib.brushes.HighlighterBrush;
import com.km.drawonphotolib.brushes.MarkerBrush;
import com.km.drawonphotolib.brushes.NeonBrush;
import com.km.drawonphotolib.brushes.PatternBrush;
import com.km.drawonphotolib.brushes.PenBrush;
import com.km.drawonphotolib.brushes.PencilBrush;
import com.km.drawonphotolib.brushes.ScatterBrush;
import com.km.drawonphotolib.brushes.SketchBrush;
import com.km.drawonphotolib.brushes.SoftBrush;
import com.km.drawonphotolib.brushes.SprayBrush;
import com.km.drawonphotolib.brushes.StampBrush;
import com.km.svgstickers.svg.SvgSticker;
import com.km.textoverphotp.utility.TextSticker;
import com.km.textoverphotp.utility.StickerTransformer;

import java.util.ArrayList;
import java.util.List;

public class StickerView extends View implements TouchHandler.TouchCallback {

    /**
     * Drawn centred in the view; the old bitmap is recycled when a new one is set and when the
     * view is detached.
     */
    private Bitmap backgroundBitmap; // background image

    /**
     * Only stored, replaced and counted here; this view neither draws nor hit-tests these layers.
     */
    private ArrayList<Object> layers = new ArrayList<Object>();
    /**
     * Items that are ResizableShape are drawn right above the background, and only they get resize
     * handles, drop swaps, inset, rotation and shadow changes.
     */
    private ArrayList<Object> images = new ArrayList<Object>();
    /**
     * Holds TextSticker, SvgSticker and BitmapShape items; onDraw casts any other object to
     * BitmapShape, so only these three types may be added. They are drawn above images and
     * hit-tested before them.
     */
    private ArrayList<Object> stickersAndText = new ArrayList<>();

    private Context context;
    private BitmapDrawable textureDrawable; // texture on the picture

    /**
     * Built with this view as its callback, so the TouchCallback methods here are the ones it
     * works through.
     */
    private TouchHandler touchHandler = new TouchHandler(this);
    /**
     * Copy of the latest tracker state, set in onItemTouch and beginItemDrag, that drawGuides
     * reads to place its finger circles.
     */
    private TouchHandler.TouchTracker touchTracker = new TouchHandler.TouchTracker();
    private boolean showGuides = false;
    /**
     * Bit flags passed to StickerTransformer.set in collectItemBounds: bit value 2 picks which of
     * the two scale forms is flagged, bit value 1 gives the flag sent with the angle.
     */
    private int alignFlags = 1;
    private Paint guidePaint = new Paint();

    /**
     * When true, every non-free-hand touch goes to dragControlPoint and none reaches touchHandler.
     */
    private boolean resizeMode = false;
    /**
     * Finger position from the previous resize event, truncated to int, used to turn each
     * ACTION_MOVE into a delta.
     */
    int lastTouchX;
    int lastTouchY;
    /**
     * Handle of selectedSticker that was hit on ACTION_DOWN; dragControlPoint moves it and needs
     * it non-null on ACTION_MOVE.
     */
    private ControlPoint activeControlPoint;
    /**
     * Set only when the selected item is a ResizableShape; text and SVG selections leave it null,
     * so they never expose handles.
     */
    private ResizableShape selectedSticker;

    /**
     * ResizableShape that beginItemDrag last moved; on ACTION_UP it is swapped with the shape
     * under the finger, then cleared.
     */
    private ResizableShape draggedSticker;

    private boolean freeHandDrawMode;
    /**
     * Used both as the stroke width of drawPaint and as the size given to each new brush.
     */
    private int brushSize = 10;
    /**
     * These values are read only on ACTION_DOWN, when a brush is created, so changing them does
     * not alter a stroke already in progress.
     */
    private int brushColor;
    private float brushSoftness;
    private int brushDensity;
    private int brushStyle;

    /**
     * Strokes removed by undo; any new finished stroke clears it, so redo works only right after
     * undo.
     */
    private ArrayList<DrawingSettings> redoStack = new ArrayList<>();
    /**
     * Finished strokes in the order they were drawn; every draw paints all of them, so undo just
     * stops a stroke from being painted.
     */
    private List<DrawingSettings> undoStack = new ArrayList<>();


    /**
     * Path
     */
    public Path strokePath = new Path();
    public boolean enabled;
    /**
     * Built in initBrushPaint, which every constructor reaches through chaining; it strokes
     * strokePath on each draw.
     */
    public Paint drawPaint;

    /**
     * Colour of drawPaint; setDrawColor keeps it equal to brushColor.
     */
    private int drawColor = Color.WHITE; // Brush color
    private int angle; // rotation angle of the picture

    /**
     * Last padding given, kept so setBlockPadding can add only the difference to each shape's
     * inset.
     */
    private int blockPadding; // The margin of the picture
    /**
     * Brush of the stroke in progress, from ACTION_DOWN to ACTION_UP; null when no stroke is being
     * drawn.
     */
    private DrawingSettings drawingBrush;

    /**
     * Clip applied to every layer; an empty RectF clips everything, so nothing but the view
     * background shows until setFrameClipRect is called.
     */
    private RectF frameClipRect = new RectF();
    /**
     * Smallest width and height a resize may leave; overlapsOthers treats a smaller shape as
     * invalid and the handle move is undone.
     */
    private float minWidth = 50;
    private float minHeight = 50;
    /**
     * Zoom applied about the canvas centre to the background and all stickers, but not to the
     * texture, strokes or guides.
     */
    private float scaleFactor = 1;
    /**
     * Receives selection, tap and button events; it is called without a null check.
     */
    private StickerTouchListener itemListener;
    /** Set by the screen around a save. */
    public boolean exporting;

    /** Whether a letter is selected, so that a touch grabs it or one of its handles. */
    public boolean isItemTouched() {
        // Because selectedSticker is set only for ResizableShape items, a selected text or SVG
        // sticker leaves this false.
        return selectedSticker != null;
    }

    /**
     * Set to true here or by a hit on a handle; while true, a touch needs activeControlPoint and
     * selectedSticker on ACTION_MOVE.
     */
    public void setResizeMode(boolean flag) {
        resizeMode = flag;

    }

    public StickerView(Context context) {
        // Chains to the two-argument constructor, which chains to the three-argument one, so
        // setLayerType runs three times; only this constructor also sets a black background.
        this(context, null);
        this.context = context;
        // From API 11 the view is drawn in a software layer rather than with hardware
        // acceleration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            setLayerType(View.LAYER_TYPE_SOFTWARE,
                    null);

        setBackgroundColor(Color.BLACK);
    }

    public interface StickerTouchListener {
        void onTouchDown(Object item, TouchHandler.TouchTracker touchTracker);

        void onTouchUp(Object item, TouchHandler.TouchTracker touchTracker);

        void onStickerTapped(Object item, TouchHandler.TouchTracker touchTracker);

        void onItemActivated(Object tappedItem, boolean isInside);

        void onItemHighlighted(Object tappedItem, boolean isInside);
    }

    public StickerView(Context context, AttributeSet attrs) {
        // Chains to the three-argument constructor, where drawPaint is created.
        this(context, attrs, 0);
        this.context = context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            setLayerType(View.LAYER_TYPE_SOFTWARE,
                    null);
    }


    public void setFrameClipRect(RectF frameClipRect) {
        // Keeps the caller's RectF itself, so later changes to that object change the clip; the
        // texture bounds are read only in setTexture, so set this rectangle first.
        this.frameClipRect = frameClipRect;
    }

    public RectF getFrameClipRect() {
        return frameClipRect;
    }

    public StickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            setLayerType(View.LAYER_TYPE_SOFTWARE,
                    null);


        // Must run before any draw or setBrushSize call, which use drawPaint.
        initBrushPaint();
    }


    /**
     * Set the image background
     *
     * @param b Bitmap object
     */

    public void setBitmap(Bitmap b) {

        // The previous bitmap is recycled, so callers must not keep drawing it or pass the same
        // bitmap in again.
        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
            System.gc();
        }

        this.backgroundBitmap = b;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the sizes offered by the parent as they stand.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // super.onMeasure sets the measured size again with View's default rule, which for EXACTLY
        // and AT_MOST specs gives the same spec sizes.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setMeasuredDimension(w, h);
    }

    public void addSticker(Object obj) {
        images.add(obj);
    }

    public void addText(Object obj) {
        stickersAndText.add(obj);
    }

    public void resizeLastItem(Context context, boolean resizeAll, int[] canvasSize) {

        Resources resources = context.getResources();
        // Index of the last entry is maxSize - 1; in the resizeAll branch an empty list makes that
        // -1 and get throws, and canvasSize must hold at least two values.
        int maxSize = stickersAndText.size();
        // Without resizeAll, only a BitmapShape that needs resizing and is the last entry is
        // reloaded.
        if (!resizeAll) {
            for (int index = 0; index < stickersAndText.size(); index++) {
                if (stickersAndText.get(index) instanceof BitmapShape) {
                    if (((BitmapShape) stickersAndText.get(index)).needsResize()) {
                        // Holds only when the resizable BitmapShape is the final entry, so earlier
                        // shapes are never reloaded here.
                        if (stickersAndText.size() == index + 1) {
                            ((BitmapShape) stickersAndText.get(index)).load(resources, canvasSize[0], canvasSize[1], 1.0f);

                            break;
                        }
                    }
                }
            }

        } else {
            // With resizeAll, the last entry is reloaded whether or not it needs a resize; a
            // BitmapShape gets the canvas size and scale 1.0, an SvgSticker gets the size array,
            // and a TextSticker is left unchanged.
            if (stickersAndText.get(maxSize - 1) instanceof BitmapShape) {
                ((BitmapShape) stickersAndText.get(maxSize - 1)).load(resources, canvasSize[0], canvasSize[1], 1.0f);
            } else if (stickersAndText.get(maxSize - 1) instanceof SvgSticker) {
                ((SvgSticker) stickersAndText.get(maxSize - 1)).load(resources, canvasSize);
            }
        }
    }


    public void resizeLastSticker(Context context, float sizeW, float sizeH, RectF bounds) {
        Resources resources = context.getResources();
        // images must not be empty; the last entry is taken as the sticker just added.
        int lastIndex = images.size() - 1;
        if (images.get(lastIndex) instanceof ResizableShape) {
            RectF currentBounds = ((ResizableShape) images.get(lastIndex)).getBounds();
            float sizeWms = ((ResizableShape) images.get(lastIndex)).getBitmap().getWidth();
            float sizeHms = ((ResizableShape) images.get(lastIndex)).getBitmap().getHeight();

            // Picks the larger of the width and height ratios, so the bitmap covers the current
            // bounds. Example: bounds 200x300, bitmap 100x100 gives ratio 2 and scaled height 200,
            // less than 300, so scale becomes 300/100 = 3; bounds 200x100 keeps scale 2.
            float curBoundRatio = currentBounds.width() / sizeWms;
            float scaledHeight = curBoundRatio * sizeHms;
            float scale = 1;
            if (scaledHeight < currentBounds.height()) {
                scale = currentBounds.height() / sizeHms;
            } else {
                scale = curBoundRatio;
            }
            ((ResizableShape) images.get(lastIndex)).load(resources, sizeW, sizeH, scale);
        }
    }

    @Deprecated
    public int getStickersCount() {
        return images.size();
    }

    /**
     * Counts the stored layers only; they are not drawn by this view.
     */
    public int getLayersCount() {
        return layers.size();
    }

    /**
     * Stores the callback used by the touch methods.
     */
    public void setStickerTouchListener(StickerTouchListener listener) {
        itemListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Outer save pairs with the final restore, so the frame clip covers every layer including
        // strokes and guides.
        canvas.save();

        canvas.clipRect(frameClipRect);

        drawTexture(canvas);
        // Inner save limits the zoom to the background and stickers; the restore below comes
        // before the strokes are drawn.
        canvas.save();
        canvas.scale(scaleFactor, scaleFactor, canvas.getWidth() / 2, canvas.getHeight() / 2);
        if (backgroundBitmap != null) {
            // Centred with integer division. Example: view 1080 wide, bitmap 1000 wide gives left
            // 540 - 500 = 40.
            canvas.drawBitmap(backgroundBitmap, (getWidth() / 2) - (backgroundBitmap.getWidth() / 2), getHeight() / 2 - (backgroundBitmap.getHeight() / 2), null);
        }

        for (int index = 0, isize = images.size(); index < isize; index++) {

            if (images.get(index) instanceof ResizableShape) {
                ((ResizableShape) images.get(index)).draw(canvas);
            }
        }

        // Drawn after images, so these stickers appear on top; findItemAt searches them first for
        // the same reason.
        for (int index = 0; index < stickersAndText.size(); index++) {
            if (stickersAndText.get(index) instanceof TextSticker) {
                ((TextSticker) stickersAndText.get(index)).draw(canvas);
            } else if (stickersAndText.get(index) instanceof SvgSticker) {
                ((SvgSticker) stickersAndText.get(index)).draw(canvas);
            } else {
                ((BitmapShape) stickersAndText.get(index)).draw(canvas);
            }


        }

        canvas.restore();


        // Strokes are painted after the zoom is undone, in view coordinates.
        for (DrawingSettings dragSettings : undoStack) {
            dragSettings.draw(canvas);
        }

        // The unfinished stroke is drawn on top of the finished ones while the finger is still
        // down.
        if (drawingBrush != null)
            drawingBrush.draw(canvas);

        canvas.drawPath(strokePath, drawPaint);

        if (showGuides)
            drawGuides(canvas);
        canvas.restore();
    }

    private void drawTexture(Canvas canvas) {
        if (textureDrawable != null)
            textureDrawable.draw(canvas);
    }

    private void drawGuides(Canvas canvas) {
        // Guides show only while a finger is down, using the tracker copied by onItemTouch or
        // beginItemDrag.
        if (touchTracker.isDown()) {
            guidePaint.setColor(Color.GREEN);
            guidePaint.setStrokeWidth(1);
            guidePaint.setStyle(Paint.Style.STROKE);
            guidePaint.setAntiAlias(true);

            float fingerX[] = touchTracker.getXs();
            float fingerY[] = touchTracker.getYs();
            float fingerAreas[] = touchTracker.getPressures();
            // At most two fingers are drawn even when more are down.
            int count = Math.min(touchTracker.getPointerCount(), 2);

            for (int i = 0; i < count; i++) {
                // Radius is pressure times 40. Example: pressure 0.5 gives a circle 20 px in
                // radius.
                canvas.drawCircle(fingerX[i], fingerY[i], fingerAreas[i] * 20.0f * 2.0f, guidePaint);
            }

            if (count == 2) {
                guidePaint.setStrokeWidth(2);
                canvas.drawLine(fingerX[0], fingerY[0], fingerX[1], fingerY[1],
                        guidePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {


        // Free-hand mode consumes every event and returns before the selection and drag code, so
        // stickers cannot be moved while drawing.
        if (freeHandDrawMode) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Create new drawing brush
                    if (brushStyle == com.km.drawonphotolib.brushstyles.BrushStyles.PEN) {
                        drawingBrush = new PenBrush();
                        drawingBrush.setColor(brushColor);
                        drawingBrush.setSize((float) brushSize);
                        drawingBrush.handleTouch(event);
                    } else if (brushStyle == com.km.drawonphotolib.brushstyles.BrushStyles.MARKER) {
                        drawingBrush = new MarkerBrush();
                        drawingBrush.setColor(brushColor);
                        drawingBrush.setSize((float) brushSize);
                        drawingBrush.handleTouch(event);
                    } else if (brushStyle == com.km.drawonphotolib.brushstyles.BrushStyles.PENCIL) {
                        drawingBrush = new PencilBrush();
                        drawingBrush.setColor(brushColor);
                        drawingBrush.setSize((float) brushSize);
                        drawingBrush.handleTouch(event);
                    } else if (brushStyle == com.km.drawonphotolib.brushstyles.BrushStyles.HIGHLIGHTER) {
                        drawingBrush = new HighlighterBrush();
                        drawingBrush.setColor(brushColor);
                        drawingBrush.setSize((float) brushSize);
                        drawingBrush.handleTouch(event);
                    } else if (brushStyle == com.km.drawonphotolib.brushstyles.BrushStyles.GRADIENT) {
                        // Gradient and pattern brushes are given the view size.
                        drawingBrush = new GradientBrush(getWidth(), getHeight());
                        drawingBrush.setColor(brushColor);
                        drawingBrush.setSize((float) brushSize);
                        drawingBrush.handleTouch(event);
                    } else if (brushStyle == com.km.drawonphotolib.brushstyles.BrushStyles.PATTERN) {
                        drawingBrush = new PatternBrush(getWidth(), getHeight());
                        drawingBrush.setColor(brushColor);
                        drawingBrush.setSize((float) brushSize);
                        drawingBrush.handleTouch(event);
                    } else if (brushStyle == com.km.drawonphotolib.brushstyles.BrushStyles.SOFT) {
                        drawingBrush = new SoftBrush();
                        drawingBrush.setColor(brushColor);
                        drawingBrush.setSize((float) brushSize);
                        drawingBrush.setSoftness(brushSoftness);
                        drawingBrush.handleTouch(event);
                    } else if (brushStyle == com.km.drawonphotolib.brushstyles.BrushStyles.DOTTED) {
                        drawingBrush = new DottedBrush();
                        drawingBrush.setColor(brushColor);
                        drawingBrush.setSize((float) brushSize);
                        drawingBrush.handleTouch(event);
                    } else if (brushStyle == com.km.drawonphotolib.brushstyles.BrushStyles.DASHED) {
                        drawingBrush = new DashedBrush();
                        drawingBrush.setColor(brushColor);
                        drawingBrush.setSize((float) brushSize);
                        drawingBrush.handleTouch(event);
                    } else if (brushStyle == com.km.drawonphotolib.brushstyles.BrushStyles.CHALK) {
                        drawingBrush = new ChalkBrush();
                        drawingBrush.setColor(brushColor);
                        drawingBrush.setSize((float) brushSize);
                        drawingBrush.handleTouch(event);
                    } else if (brushStyle == com.km.drawonphotolib.brushstyles.BrushStyles.CRAYON) {
                        drawingBrush = new CrayonBrush();
                        drawingBrush.setColor(brushColor);
                        drawingBrush.setSize((float) brushSize);
                        drawingBrush.handleTouch(event);
                    } else if (brushStyle == com.km.drawonphotolib.brushstyles.BrushStyles.NEON) {
                        drawingBrush = new NeonBrush();
                        drawingBrush.setColor(brushColor);
                        drawingBrush.setSize((float) brushSize);
                        drawingBrush.handleTouch(event);
                    } else if (brushStyle == com.km.drawonphotolib.brushstyles.BrushStyles.CALLIGRAPHY) {
                        drawingBrush = new CalligraphyBrush();
                        drawingBrush.setColor(brushColor);
                        drawingBrush.setSize((float) brushSize);
                        drawingBrush.handleTouch(event);
                    } else if (brushStyle == com.km.drawonphotolib.brushstyles.BrushStyles.SPRAY) {
                        drawingBrush = new SprayBrush();
                        drawingBrush.setColor(brushColor);
                        drawingBrush.setSize((float) brushSize);
                        drawingBrush.setDensity(brushDensity);
                        drawingBrush.handleTouch(event);
                    } else if (brushStyle == com.km.drawonphotolib.brushstyles.BrushStyles.SCATTER) {
                        drawingBrush = new ScatterBrush();
                        drawingBrush.setColor(brushColor);
                        drawingBrush.setSize((float) brushSize);
                        drawingBrush.setDensity(brushDensity);
                        drawingBrush.handleTouch(event);
                    } else if (brushStyle == com.km.drawonphotolib.brushstyles.BrushStyles.SETTINGS_BRUSH) {
                        drawingBrush = new BrushSettings();
                        drawingBrush.setColor(brushColor);
                        drawingBrush.setSize((float) brushSize);
                        drawingBrush.setDensity(brushDensity);
                        drawingBrush.handleTouch(event);
                    } else if (brushStyle == com.km.drawonphotolib.brushstyles.BrushStyles.SKETCH) {
                        drawingBrush = new SketchBrush();
                        drawingBrush.setColor(brushColor);
                        drawingBrush.setSize((float) brushSize);
                        drawingBrush.setDensity(brushDensity);
                        drawingBrush.handleTouch(event);
                    } else if (brushStyle == com.km.drawonphotolib.brushstyles.BrushStyles.STAMP) {
                        drawingBrush = new StampBrush(context);
                        drawingBrush.setColor(brushColor);
                        drawingBrush.setSize((float) brushSize);
                        drawingBrush.setDensity(brushDensity);
                        drawingBrush.setStrokeCap(Paint.Cap.ROUND);
                        drawingBrush.handleTouch(event);
                    }
                    break;
                // A move with no active brush, for instance after an unknown style on ACTION_DOWN,
                // is ignored.
                case MotionEvent.ACTION_MOVE:
                    if (drawingBrush != null)
                        drawingBrush.handleTouch(event);
                    break;
                case MotionEvent.ACTION_UP:
                    if (drawingBrush != null) {
                        // Pushed before the final handleTouch; the stack keeps the same object, so
                        // that last point still becomes part of the saved stroke.
                        undoStack.add(drawingBrush);
                        // A new stroke drops the redo history.
                        redoStack.clear();
                        drawingBrush.handleTouch(event);
                        drawingBrush = null;
                    }
                    break;
            }
            invalidate();

            return true;
        }

        // Runs before the resize or TouchHandler step, so a touch off the handles clears the
        // selection before touchHandler handles the same event.
        handleSelectionTouch(event);
        //--- checking resize mode...
        if (resizeMode) {
            // In resize mode the drag of a handle replaces normal moving, scaling and tapping.
            return dragControlPoint(event);
        }


        return touchHandler.onTouchEvent(event);
    }

    private void handleSelectionTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // A hit on a handle of the selected shape switches on resize mode;
                // dragControlPoint then records the start point from this same ACTION_DOWN.
                activeControlPoint = findControlPointAt(event);
                if (activeControlPoint == null) {
                    deselectAll();
                    // Tells the listener through onTouchDown with a null item and tracker, and
                    // clears selectedSticker.
                    onItemSelected(null, null);
                } else {
                    resizeMode = true;
                }

                break;
            case MotionEvent.ACTION_UP:

                if (draggedSticker != null) {
                    // Drop position decides the swap partner; the dragged shape itself is skipped
                    // in swapStickerAt.
                    swapStickerAt(draggedSticker, (int) event.getX(), (int) event.getY());


                    draggedSticker = null;
                }
                break;
        }

    }

    private ControlPoint findControlPointAt(MotionEvent event) {
        if (selectedSticker != null) {
            // Handles are tested in the order left, top, right, bottom, so when handles overlap
            // the first in that order wins.
            if (selectedSticker.leftHandle.contains(event.getX(), event.getY())) {
                return selectedSticker.leftHandle;
            } else if (selectedSticker.topHandle.contains(event.getX(), event.getY())) {
                return selectedSticker.topHandle;
            } else if (selectedSticker.rightHandle.contains(event.getX(), event.getY())) {
                return selectedSticker.rightHandle;
            } else if (selectedSticker.bottomHandle.contains(event.getX(), event.getY())) {
                return selectedSticker.bottomHandle;
            }
        }
        return null;
    }

    private boolean dragControlPoint(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Start point of the drag, which may come from the same ACTION_DOWN that switched
                // on resize mode.
                lastTouchX = (int) event.getX();
                lastTouchY = (int) event.getY();

                break;
            case MotionEvent.ACTION_MOVE:
                // Moves the handle by the finger delta, then recentres the shape from its new
                // bounds. Example: last point (100, 200), event at (110, 195) moves the handle by
                // (10, -5).
                activeControlPoint.moveBy(event.getX() - lastTouchX, event.getY() - lastTouchY);


                selectedSticker.recenter();


                // undo the move when the sticker would overlap another one or become too small
                if (overlapsOthers(selectedSticker)) {
                    // The same delta is applied in reverse, so a blocked move leaves the shape as
                    // it was; the last point is still updated, so the next move starts from the
                    // finger's real position.
                    activeControlPoint.moveBy(-(event.getX() - lastTouchX), -(event.getY() - lastTouchY));


                    selectedSticker.recenter();
                }
                lastTouchX = (int) event.getX();
                lastTouchY = (int) event.getY();
                break;
            case MotionEvent.ACTION_UP:

                break;
        }
        invalidate();
        return true;
    }

    private boolean overlapsOthers(ResizableShape me) {
        for (int i = 0, size = images.size(); i < size; i++) {
            if (images.get(i) instanceof ResizableShape) {
                ResizableShape other = ((ResizableShape) images.get(i));
                // Reads as (not itself and intersecting) or too narrow or too short, so the size
                // test runs for every ResizableShape in the loop. Example: with minWidth 50, a
                // width of 48 returns true. With no ResizableShape in images, the loop never runs
                // and the result is false.
                if (me != other && RectF.intersects(other.bounds, me.bounds)
                        || me.bounds.width() < minWidth || me.bounds.height() < minHeight) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public Object findItemAt(TouchHandler.TouchTracker tracker) {

        float x = tracker.getX();
        float y = tracker.getY();
        // Searched from the last entry to the first, which matches the drawing order, so the
        // topmost item under the finger wins.
        for (int index = stickersAndText.size() - 1; index >= 0; index--) {
            Object object = stickersAndText.get(index);

            if (object instanceof TextSticker) {
                if (((TextSticker) object).containsPoint(x, y)) {
                    return object;
                }
            } else if (object instanceof SvgSticker) {
                if (((SvgSticker) object).containsPoint(x, y)) {
                    return object;
                }
            } else if (object instanceof BitmapShape) {
                if (((BitmapShape) object).contains(x, y)) {
                    return object;
                }
            }


        }

        // Image shapes are reached only when no sticker or text contains the point.
        for (int index = images.size() - 1; index >= 0; index--) {
            Object object = images.get(index);

            if (object instanceof ResizableShape) {
                if (((ResizableShape) object).containsPoint(x, y)) {
                    return object;
                }
            } else if (object instanceof TextSticker) {
                if (((TextSticker) object).containsPoint(x, y)) {
                    return object;
                }
            }
        }
        return null;
    }

    @Override
    public void onItemTouch(Object o, TouchHandler.TouchTracker tracker) {

        // Copied so drawGuides can read the fingers at draw time.
        touchTracker.set(tracker);
        invalidate();
    }

    @Override
    public void collectItemBounds(Object o, StickerTransformer transformer) {
        if (o instanceof TextSticker) {
            TextSticker textSticker = ((TextSticker) o);
            // Passes the centre, the mean of the two scales, the separate scales and the angle.
            // Example: scaleX 1.2 and scaleY 0.8 give a mean of 1.0; with alignFlags 1 the third
            // argument is true, the sixth false and the ninth true.
            transformer.set(textSticker.getCenterX(), textSticker.getCenterY(), (alignFlags & 2) == 0, (textSticker.getScaleX() + textSticker.getScaleY()) / 2,
                    (alignFlags & 2) != 0, textSticker.getScaleX(), textSticker.getScaleY(), (alignFlags & 1) != 0, textSticker.getAngle());
        } else if (o instanceof BitmapShape) {
            BitmapShape resizableShape = ((BitmapShape) o);
            transformer.set(resizableShape.getCenterX(), resizableShape.getCenterY(), (alignFlags & 2) == 0, (resizableShape.getScaleX() + resizableShape.getScaleY()) / 2,
                    (alignFlags & 2) != 0, resizableShape.getScaleX(), resizableShape.getScaleY(), (alignFlags & 1) != 0, resizableShape.getAngle());
        } else if (o instanceof ResizableShape) {
            ResizableShape resizableShape = ((ResizableShape) o);
            transformer.set(resizableShape.getCenterX(), resizableShape.getCenterY(), (alignFlags & 2) == 0, (resizableShape.getScaleX() + resizableShape.getScaleY()) / 2,
                    (alignFlags & 2) != 0, resizableShape.getScaleX(), resizableShape.getScaleY(), (alignFlags & 1) != 0, resizableShape.getAngle());
        } else if (o instanceof SvgSticker) {
            SvgSticker svgSticker = ((SvgSticker) o);
            transformer.set(svgSticker.getCenterX(), svgSticker.getCenterY(), (alignFlags & 2) == 0, (svgSticker.getScaleX() + svgSticker.getScaleY()) / 2,
                    (alignFlags & 2) != 0, svgSticker.getScaleX(), svgSticker.getScaleY(), (alignFlags & 1) != 0, svgSticker.getAngle());
        }

    }

    @Override
    public boolean beginItemDrag(Object o, StickerTransformer transformer, TouchHandler.TouchTracker tracker) {
        // Copied for drawGuides, as in onItemTouch.
        touchTracker.set(tracker);
        boolean success = false;
        if (o instanceof TextSticker) {
            success = ((TextSticker) o).setTransform(transformer);
        } else if (o instanceof ResizableShape) {
            // Recorded so that handleSelectionTouch can swap it with the shape under the finger on
            // ACTION_UP.
            draggedSticker = ((ResizableShape) o);
            success = ((ResizableShape) o).setPositionAndScale(transformer);
        } else if (o instanceof SvgSticker) {
            success = ((SvgSticker) o).setTransform(transformer);
        } else if (o instanceof BitmapShape) {
            success = ((BitmapShape) o).setPositionAndScale(transformer);
        }
        invalidate();
        // The item's own setter decides success; an object of none of these types returns false.
        return success;
    }


    /**
     * get bitmap from screen
     *
     * @return bitmap
     */
    public Bitmap getTextureBitmap() {
        // An off-screen render at view size that repeats the onDraw sequence, without the view's
        // background colour.
        Bitmap b = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        canvas.save();

        canvas.clipRect(frameClipRect);

        drawTexture(canvas);
        canvas.save();
        canvas.scale(scaleFactor, scaleFactor, canvas.getWidth() / 2, canvas.getHeight() / 2);
        if (backgroundBitmap != null) {
            canvas.drawBitmap(backgroundBitmap, (getWidth() / 2) - (backgroundBitmap.getWidth() / 2), getHeight() / 2 - (backgroundBitmap.getHeight() / 2), null);
        }

        for (int index = 0, isize = images.size(); index < isize; index++) {

            if (images.get(index) instanceof ResizableShape) {
                ((ResizableShape) images.get(index)).draw(canvas);
            }
        }

        for (int index = 0; index < stickersAndText.size(); index++) {
            if (stickersAndText.get(index) instanceof TextSticker) {
                ((TextSticker) stickersAndText.get(index)).draw(canvas);
            } else if (stickersAndText.get(index) instanceof SvgSticker) {
                ((SvgSticker) stickersAndText.get(index)).drawForExport(canvas);
            } else {
                ((BitmapShape) stickersAndText.get(index)).draw(canvas);
            }


        }

        canvas.restore();


        for (DrawingSettings drawObj : undoStack) {
            drawObj.draw(canvas);
        }

        if (drawingBrush != null)
            drawingBrush.draw(canvas);

        canvas.drawPath(strokePath, drawPaint);

        if (showGuides)
            drawGuides(canvas);
        canvas.restore();

        return b;
    }


    @Override
    public void onItemSelected(Object o, TouchHandler.TouchTracker tracker) {
        if (o instanceof ResizableShape) {
            // Only a ResizableShape becomes the selection that findControlPointAt tests.
            selectedSticker = ((ResizableShape) o);
        } else {
            selectedSticker = null;
        }
        // itemListener is called without a null check, so setStickerTouchListener must be called
        // before the first touch.
        itemListener.onTouchDown(o, tracker);
    }

    /**
     * Delete sticker or text
     */

    public void removeStickerOrText(Object object) {
        // Removes the first matching entry from stickersAndText only; an object held in images is
        // not removed, and an object not found leaves the list unchanged.
        stickersAndText.remove(object);
        invalidate();
    }


    /**
     * Get Bitmap selected background
     *
     * @return
     */
    public Bitmap getBitmap() {
        return backgroundBitmap;
    }

    /**
     * Retrieve sticker list
     *
     * @return List sticker
     */
    public ArrayList<Object> getImages() {
        // Returns the list this view draws from, so changes the caller makes show on the next
        // draw.
        return images;
    }

    /**
     * Retrieve list layers
     *
     * @return
     */

    public ArrayList<Object> getLayers() {
        return layers;
    }

    /**
     * Set list layer
     *
     * @param layers
     */
    public void setLayers(ArrayList<Object> layers) {
        // The given list itself replaces the current one.
        this.layers = layers;
    }

    /**
     * Renders the view and crops it to the area of the background bitmap
     */
    public Bitmap getSavedBitmap() {
        // Renders the whole view, background colour included, then crops a rectangle of the
        // background bitmap's size centred in the view. Example: view 1080x1920, bitmap 1000x1500
        // crops from (40, 210) at 1000x1500. backgroundBitmap must be non-null and no larger than
        // the view.
        Bitmap bitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        this.draw(canvas);
        return Bitmap.createBitmap(bitmap, this.getWidth() / 2 - backgroundBitmap.getWidth() / 2, this.getHeight() / 2 - backgroundBitmap.getHeight() / 2, backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // When stickers were present, images becomes null here; clearImages is the only method
        // that assigns a new list.
        if (images.size() > 0) {
            images.clear();
            images = null;
        }

        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }


        System.gc();

    }

    @Override
    public void onItemReleased(Object o, TouchHandler.TouchTracker tracker) {
        if (o instanceof ResizableShape) {
            // Selection follows the released item the same way as in onItemSelected.
            selectedSticker = ((ResizableShape) o);
        } else {
            selectedSticker = null;
        }
        // Taps reach the listener through onStickerTapped.
        itemListener.onStickerTapped(o, tracker);
    }

    @Override
    public void onItemTapped(Object o, TouchHandler.TouchTracker tracker) {

        // Stays true unless a delete or edit button of a sticker is hit.
        boolean locked = true;
        float x = tracker.getX();
        float y = tracker.getY();
        // Searched top-down; the first sticker whose button is hit wins and the loop stops.
        // BitmapShape entries have no buttons and are skipped.
        for (int index = stickersAndText.size() - 1; index >= 0; index--) {
            if (stickersAndText.get(index) instanceof TextSticker) {

                TextSticker textSticker = ((TextSticker) stickersAndText.get(index));
                // A null icon means the button is absent, so a touch at its place is not treated
                // as a press. The delete button is checked before the edit button.
                if (textSticker.isOnDeleteButton(x, y) && textSticker.getDeleteIcon() != null) {
                    locked = false;
                    itemListener.onItemActivated(stickersAndText.get(index), true);

                    break;
                }
                if (textSticker.isOnEditButton(x, y) && textSticker.getEditIcon() != null) {
                    locked = false;
                    itemListener.onItemHighlighted(stickersAndText.get(index), true);

                    break;
                }
            } else if (stickersAndText.get(index) instanceof SvgSticker) {
                SvgSticker svgSticker = ((SvgSticker) stickersAndText.get(index));
                if (svgSticker.isOnDeleteButton(x, y) && svgSticker.getDeleteIcon() != null) {
                    locked = false;
                    itemListener.onItemActivated(stickersAndText.get(index), true);

                    break;
                }
                if (svgSticker.isOnEditButton(x, y) && svgSticker.getEditIcon() != null) {
                    locked = false;
                    itemListener.onItemHighlighted(stickersAndText.get(index), true);

                    break;
                }
            }
        }

        // When no button was pressed, or no item was tapped, the tap ends in onTouchUp; both
        // callbacks can fire if a button is hit while o is null.
        if (locked || o == null) {
            itemListener.onTouchUp(o, tracker);
        }
    }

    public void deselectAll() {
        // Hides borders only on images shapes; stickersAndText items are not changed.
        for (int index = 0, isize = images.size();
             index < isize; index++) {

            if (images.get(index) instanceof ResizableShape) {
                ((ResizableShape) images.get(index)).setBordersVisible(false);
            }
        }
    }


    public void setFreeHandDrawMode(boolean freeHandDrawMode) {
        this.freeHandDrawMode = freeHandDrawMode;
    }

    public boolean isFreeHandDrawMode() {

        return freeHandDrawMode;
    }

    /**
     * Set up a texture for the App
     *
     * @param texture
     */
    public void setTexture(Bitmap texture) {
        // Bounds come from frameClipRect at this moment, so set the frame before the texture.
        textureDrawable = new BitmapDrawable(getResources(), texture);
        updateTextureBounds();
    }

    /**
     * Re-size of the texture
     */
    private void updateTextureBounds() {
        if (textureDrawable != null) {
            RectF rectScreen = new RectF(0, 0, getWidth(), getHeight());

            Matrix m = new Matrix();
            m.postScale(1 / scaleFactor, 1 / scaleFactor, rectScreen.centerX(), rectScreen.centerY());
            m.mapRect(rectScreen);

            // The texture fills the frame rectangle and is not zoomed by scaleFactor.
            textureDrawable.setBounds((int) frameClipRect.left, (int) frameClipRect.top, (int) frameClipRect.right, (int) frameClipRect.bottom);
        }
    }

    public void setScaleFactor(float scaleFactor) {
        // No invalidate here; the new zoom shows on the next draw.
        this.scaleFactor = scaleFactor;
    }

    public void setBlockPadding(int blockPadding) {
        // Only the difference is added to each inset. Example: padding from 10 to 16 gives change
        // 6, so an inset of 4 becomes 10; the first call adds the whole padding, as blockPadding
        // starts at 0.
        int change = blockPadding - this.blockPadding;

        for (int index = 0; index < images.size(); index++) {
            if (images.get(index) instanceof ResizableShape) {
                int inset = ((ResizableShape) images.get(index)).getInset();
                inset += change;
                ((ResizableShape) images.get(index)).setInset(inset);
            }
        }
        this.blockPadding = blockPadding;

    }

    /**
     * Get the margin of the picture
     *
     * @return The margin of the picture
     */
    public int getBlockPadding() {
        return blockPadding;
    }

    public void setPathAngle(int angle) {
        // Sets the same rotation on each image shape; stickersAndText items are not rotated.
        for (int index = 0; index < images.size(); index++) {
            if (images.get(index) instanceof ResizableShape) {
                ((ResizableShape) images.get(index)).setRotation((float) angle);
            }
        }
        invalidate();
    }


    /**
     * Get the angle of the image
     *
     * @return The angle of the image
     */
    public int getAngle() {
        return angle;
    }


    /**
     * Set up a brush size
     *
     * @param newSize
     */
    public void setBrushSize(int newSize) {
        // New strokes on strokePath use this width at once; brushes take it on their next
        // ACTION_DOWN, and finished strokes keep their own size.
        this.brushSize = newSize;
        this.drawPaint.setStrokeWidth(brushSize);
        invalidate();
    }


    /**
     * Set brush color
     *
     * @param newColor
     */
    public void setDrawColor(int newColor) {

        // Keeps the paint colour and the colour of the next brush in step.
        this.drawColor = newColor;
        brushColor = newColor;
        drawPaint.setColor(drawColor);
        invalidate();
    }

    //undo / redo

    /**
     * UNDO Method
     */
    public void undo() {
        if (this.undoStack.size() > 0) {
            // The last finished stroke moves to the redo stack and stops being drawn; with no
            // strokes nothing happens.
            redoStack.add(this.undoStack.remove(this.undoStack.size() - 1));
            //redraw
            invalidate();

        }
    }

    /**
     * Redo Method
     */
    public void redo() {

        if (this.redoStack.size() > 0) {
            //move the line from redo to undo stack
            this.undoStack.add(this.redoStack.remove(this.redoStack.size() - 1));
            //redraw
            invalidate();
        }


    }

    /**
     * Brush Initialize
     */
    private void initBrushPaint() {
        //get drawing area setup for interaction
        drawPaint = new Paint();
        // Width starts at the default brushSize of 10.
        drawPaint.setStrokeWidth(brushSize);
        drawPaint.setAntiAlias(true);
        drawPaint.setDither(true);

        drawPaint.setStyle(Paint.Style.STROKE);
        // Round joins and caps keep sharp stroke corners from appearing.
        drawPaint.setStrokeJoin(Paint.Join.ROUND);

        //set the paint cap to round too
        drawPaint.setStrokeCap(Paint.Cap.ROUND);
        drawPaint.setColor(drawColor);
    }

    public void clearImages() {
        // Replaces the list instead of clearing it, so a list obtained earlier from getImages
        // still holds the old items.
        images = new ArrayList<Object>();
    }

    // swap sticker position based on drop location of dragged sticker
    public void swapStickerAt(ResizableShape currentItem, int eventx, int eventy) {
        // Only the first other shape whose bounds contain the drop point is swapped, so a drop
        // swaps at most one pair.
        for (int index = 0; index < images.size(); index++) {
            if (images.get(index) instanceof ResizableShape) {
                if (currentItem != (((ResizableShape) images.get(index))) && ((ResizableShape) images.get(index)).getBounds().contains(eventx, eventy)) {
                    swapStickers(currentItem, (((ResizableShape) images.get(index))));
                    break;
                }

            }
        }
    }

    public void swapStickers(ResizableShape obj1, ResizableShape obj2) {
        Resources resources = getResources();

        // first sticker
        Bitmap bmp = obj1.getBitmap();
        // Both bitmaps and labels are read before either shape is changed, so neither is lost in
        // the swap.
        String path = obj1.getLabel();

        // second sticker
        Bitmap bmp1 = obj2.getBitmap();
        String path1 = obj2.getLabel();

        //swap bitmaps
        obj1.setBitmap(bmp1);
        obj1.setLabel(path1);
        // Each shape keeps its position and is refitted to its own bounds with its new bitmap.
        resizeStickerToFit(resources, obj1);
        // swap labels
        obj2.setBitmap(bmp);
        obj2.setLabel(path);
        resizeStickerToFit(resources, obj2);

        invalidate();
    }

    private void resizeStickerToFit(Resources resources, ResizableShape obj1) {

        // Same cover rule as resizeLastSticker: the scale is the larger of the width and height
        // ratios of the current bounds to the bitmap.
        RectF currentBounds = obj1.getBounds();
        float sizeWms = obj1.getBitmap().getWidth();
        float sizeHms = obj1.getBitmap().getHeight();

        float curBoundRatio = currentBounds.width() / sizeWms;
        float scaledHeight = curBoundRatio * sizeHms;
        float scale = 1;
        if (scaledHeight < currentBounds.height()) {
            scale = currentBounds.height() / sizeHms;
        } else {
            scale = curBoundRatio;
        }
        // Set before load, and the centre of the current bounds is passed so the shape stays where
        // it was.
        obj1.fitToBounds = true;
        obj1.load(resources, currentBounds.centerX(), currentBounds.centerY(), scale);
    }

    public void setDrawingObject(Object object) {
        // The object must be a DrawingSettings or the cast throws; its colour, size, softness,
        // density and style become the settings for the next stroke.
        drawingBrush = (DrawingSettings) object;

        brushColor = drawingBrush.getColor();
        brushSize = drawingBrush.getSize();
        brushSoftness = drawingBrush.getSoftness();
        brushDensity = drawingBrush.getDensity();
        brushStyle = drawingBrush.getStyle();


        // Clears drawingBrush, so a stroke in progress is dropped and the given object itself is
        // never drawn.
        this.drawingBrush = null;
    }

    boolean is3D = false;

    public void set3DEnabled(boolean b) {

        // Each entry is cast to ResizableShape, so images must hold only shapes for this call.
        int size = images.size();
        for (int i = 0; i < size; i++) {
            ((ResizableShape) images.get(i)).setShadowVisible(b);
        }

        // Stored only here; the drawing code does not read it.
        is3D = b;
        invalidate();
    }

    public ArrayList<Object> getStickersAndText() {
        // Returns the list this view draws from and hit-tests, so added items show on the next
        // draw.
        return stickersAndText;
    }
}
