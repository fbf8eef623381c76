/*
 * drawPicture draws the four layers in a fixed order and serves both onDraw and the exported
 * bitmap. Touch goes either to TouchHandler, which calls back through findItemAt,
 * collectItemBounds, beginItemDrag and onItemReleased, or, in free-hand mode, to the brush.
 * Stickers are kept as Objects: any entry that is not an SvgSticker is cast to TextSticker, so
 * other types throw ClassCastException. setOnTapListener must be called before the first release,
 * and placeImage right after addImage.
 */
package com.km.peopletext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.km.alphabetpip.view.TouchHandler;
import com.km.drawonphotolib.ColorPicker;
import com.km.drawonphotolib.drawing.DrawingSettings;
import com.km.svgstickers.svg.SvgSticker;
import com.km.textoverphotp.utility.StickerTransformer;
import com.km.textoverphotp.utility.TextSticker;

import java.util.ArrayList;
import java.util.List;

/**
 * The people text canvas: the background colour, the word's letter pictures (the texture) centred
 * on it, the stickers (bitmap and text stickers, SVG stickers) in the order they came, then the
 * free-hand strokes. Fingers move, scale and turn a sticker. A tap tells the listener which sticker
 * it hit; a tap on a selected sticker's delete or colour button, or a second quick tap on the same
 * sticker, tells it so instead. In free-hand mode a drag draws a stroke with a new brush of the
 * style and settings last given; strokes are kept, so they can be undone and redone.
 */
public class StickerView extends View implements TouchHandler.TouchCallback {

    public interface OnTapListener {
        /** A tap on a sticker, or on no sticker (null). */
        void onStickerTapped(Object sticker, TouchHandler.TouchTracker tracker);

        /** A tap on the delete button of a selected sticker. */
        void onStickerLongPress(Object sticker, boolean longPress);

        /** A tap on the colour button of a selected sticker. */
        void onStickerToggled(Object sticker, boolean toggle);

        /** A second tap on the same sticker within the double-tap time. */
        void onStickerDoubleTap(Object sticker, TouchHandler.TouchTracker tracker);
    }

    /**
     * Bottom to top: later entries draw over earlier ones and are hit-tested first.
     */
    private final List<Object> images = new ArrayList<>();
    /**
     * Finished strokes in drawing order; undo moves the last one into undone.
     */
    private final List<DrawingSettings> strokes = new ArrayList<>();
    /**
     * Undone strokes, most recent last. Drawing a new stroke doesn't clear this list, so redo can
     * still bring a stroke back after new drawing.
     */
    private final List<DrawingSettings> undone = new ArrayList<>();
    private final TouchHandler touchHandler = new TouchHandler(this);
    private OnTapListener tapListener;
    private Bitmap texture;
    private int backgroundColor = Color.WHITE;
    private boolean freeHandDrawMode;
    /**
     * The stroke being drawn; it is non-null only between ACTION_DOWN and ACTION_UP in free-hand
     * mode.
     */
    private DrawingSettings brush;
    /**
     * Settings for the next stroke; changing them alters neither finished strokes nor the one
     * being drawn.
     */
    private int brushColor, brushSize, brushSoftness, brushDensity, brushStyle;
    /**
     * Last sticker tapped and its uptime in ms, used to pair two taps into a double tap.
     */
    private Object lastTapped;
    private long lastTapTime;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Soft and glowing brushes draw with mask filters, which only a software layer renders.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawPicture(canvas, false);
    }

    /** The picture as it is saved: without the stickers' frames and buttons. */
    public Bitmap getTextureBitmap() {
        // Uses the view's current size, so the view must be laid out first; a width or height of 0
        // makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        drawPicture(new Canvas(bitmap), true);
        return bitmap;
    }

    private void drawPicture(Canvas canvas, boolean export) {
        canvas.drawColor(backgroundColor);
        // Centred: on a 1080-wide view, a 600-wide texture starts at x = 240, while a wider
        // texture gets a negative offset and is cropped on both sides.
        if (texture != null)
            canvas.drawBitmap(texture, (getWidth() - texture.getWidth()) / 2f, (getHeight() - texture.getHeight()) / 2f, null);
        for (Object image : images) {
            if (image instanceof SvgSticker) {
                if (export) ((SvgSticker) image).drawForExport(canvas);
                else ((SvgSticker) image).draw(canvas);
            } else if (export) {
                ((TextSticker) image).drawForExport(canvas);
            } else {
                ((TextSticker) image).draw(canvas);
            }
        }
        for (DrawingSettings stroke : strokes)
            stroke.draw(canvas);
        // The live stroke is drawn last, over everything, so it stays visible while the finger
        // moves.
        if (brush != null)
            brush.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Outside free-hand mode every event goes to TouchHandler; in free-hand mode stickers
        // can't be moved or tapped.
        if (!freeHandDrawMode)
            return touchHandler.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each stroke gets a fresh brush, built with the view's size and the settings held
                // at this moment.
                brush = ColorPicker.newBrush(getContext(), brushStyle, getWidth(), getHeight());
                brush.setColor(brushColor);
                brush.setSize(brushSize);
                brush.setSoftness(brushSoftness);
                brush.setDensity(brushDensity);
                brush.handleTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Guarded because a gesture that started before free-hand mode was switched on has
                // no brush.
                if (brush != null)
                    brush.handleTouch(event);
                break;
            case MotionEvent.ACTION_UP:
                if (brush != null) {
                    brush.handleTouch(event);
                    // Only a stroke finished by ACTION_UP joins the list that undo works on.
                    strokes.add(brush);
                    brush = null;
                }
                break;
        }
        invalidate();
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    public Object findItemAt(TouchHandler.TouchTracker tracker) {
        float x = tracker.getX(), y = tracker.getY();
        // Top-most first, so where stickers overlap the one drawn last wins.
        for (int i = images.size() - 1; i >= 0; i--) {
            Object image = images.get(i);
            if (image instanceof SvgSticker ? ((SvgSticker) image).containsPoint(x, y) : ((TextSticker) image).containsPoint(x, y))
                return image;
        }
        // Null means the touch hit empty canvas.
        return null;
    }

    @Override
    public void onItemTouch(Object item, TouchHandler.TouchTracker tracker) {
    }

    @Override
    public void collectItemBounds(Object item, StickerTransformer transformer) {
        // Both branches pass the same fields; the uniform scale is the mean of the x and y scales,
        // e.g. 1.2 and 0.8 give 1.0.
        if (item instanceof SvgSticker) {
            SvgSticker s = (SvgSticker) item;
            transformer.set(s.getCenterX(), s.getCenterY(), true, (s.getScaleX() + s.getScaleY()) / 2,
                    false, s.getScaleX(), s.getScaleY(), true, s.getAngle());
        } else {
            TextSticker s = (TextSticker) item;
            transformer.set(s.getCenterX(), s.getCenterY(), true, (s.getScaleX() + s.getScaleY()) / 2,
                    false, s.getScaleX(), s.getScaleY(), true, s.getAngle());
        }
    }

    @Override
    public boolean beginItemDrag(Object item, StickerTransformer transformer, TouchHandler.TouchTracker tracker) {
        // setTransform's result goes back to TouchHandler, and the view redraws either way.
        boolean moved = item instanceof SvgSticker ? ((SvgSticker) item).setTransform(transformer)
                : ((TextSticker) item).setTransform(transformer);
        invalidate();
        return moved;
    }

    @Override
    public void onItemTapped(Object item, TouchHandler.TouchTracker tracker) {
    }

    /** The buttons of the stickers on top come first, then the sticker tapped. */
    @Override
    public void onItemReleased(Object item, TouchHandler.TouchTracker tracker) {
        // The button checks cover every sticker, not only item, and come before the double-tap
        // logic, so a button tap neither counts as a tap nor resets lastTapped.
        float x = tracker.getX(), y = tracker.getY();
        for (int i = images.size() - 1; i >= 0; i--) {
            Object image = images.get(i);
            boolean svg = image instanceof SvgSticker;
            if (svg ? ((SvgSticker) image).isOnDeleteButton(x, y) : ((TextSticker) image).isOnDeleteButton(x, y)) {
                tapListener.onStickerLongPress(image, true);
                return;
            }
            if (svg ? ((SvgSticker) image).isOnEditButton(x, y) : ((TextSticker) image).isOnEditButton(x, y)) {
                tapListener.onStickerToggled(image, true);
                return;
            }
        }
        long now = SystemClock.uptimeMillis();
        // Example: with a 300 ms timeout, taps on the same sticker at 1000 ms and 1200 ms report a
        // double tap. Clearing lastTapped makes a third tap at 1300 ms count as a single tap
        // again.
        if (item != null && item == lastTapped && now - lastTapTime <= ViewConfiguration.getDoubleTapTimeout()) {
            lastTapped = null;
            tapListener.onStickerDoubleTap(item, tracker);
        } else {
            // A tap on empty canvas stores null, which the item != null test keeps from ever
            // pairing into a double tap.
            lastTapped = item;
            lastTapTime = now;
            tapListener.onStickerTapped(item, tracker);
        }
    }

    public void setOnTapListener(OnTapListener listener) {
        tapListener = listener;
    }

    /**
     * Read only on the next touch event; nothing is redrawn here.
     */
    public void setFreHandDrawMode(boolean freeHandDrawMode) {
        this.freeHandDrawMode = freeHandDrawMode;
    }

    /** Takes the settings and style of the brush (a DrawingSettings) for the strokes to come. */
    public void setDrawingObject(Object object) {
        // Only the values are copied, so later changes to the object don't reach this view; an
        // argument that is not a DrawingSettings throws ClassCastException.
        DrawingSettings settings = (DrawingSettings) object;
        brushColor = settings.getColor();
        brushSize = settings.getSize();
        brushSoftness = settings.getSoftness();
        brushDensity = settings.getDensity();
        brushStyle = settings.getStyle();
    }

    public void setBrushSize(int size) {
        brushSize = size;
    }

    public void setDrawColor(int color) {
        brushColor = color;
    }

    /**
     * Unlike the brush setters, this one redraws at once.
     */
    public void setBGColor(int color) {
        backgroundColor = color;
        invalidate();
    }

    /**
     * No invalidate here: the new texture shows on the next redraw.
     */
    public void setTextureBitmap(Bitmap bitmap) {
        texture = bitmap;
    }

    /**
     * Returns the live list, not a copy, so changes made through it affect drawing and hit tests.
     */
    public List<Object> getImages() {
        return images;
    }

    /** Adds a bitmap or text sticker (TextSticker) or an SVG sticker on top of the others. */
    public void addImage(Object sticker) {
        // Neither places nor redraws the sticker; placeImage works on the last entry, so it must
        // follow this call.
        images.add(sticker);
    }

    /**
     * Removes the first equal entry and doesn't redraw.
     */
    public void removeImage(Object sticker) {
        images.remove(sticker);
    }

    /**
     * Fits the last sticker added, a bitmap sticker, at the largest scale in the box centred on the
     * view whose top-left corner is position. Every caller fits.
     */
    public void placeImage(Context context, boolean fit, int[] position) {
        ((TextSticker) images.get(images.size() - 1)).load(context.getResources(),
                new RectF(position[0], position[1], getWidth() - position[0], getHeight() - position[1]));
    }

    /** Puts the last sticker added, an SVG sticker, at its own size with its top-left corner at position. */
    public void placeImage(Context context, int[] position) {
        ((SvgSticker) images.get(images.size() - 1)).load(context.getResources(), position);
    }

    /**
     * Moves the newest stroke to undone; with no strokes it only redraws.
     */
    public void undo() {
        if (!strokes.isEmpty())
            undone.add(strokes.remove(strokes.size() - 1));
        invalidate();
    }

    public void redo() {
        if (!undone.isEmpty())
            strokes.add(undone.remove(undone.size() - 1));
        invalidate();
    }

    /**
     * Drops the stickers, strokes and texture without recycling bitmaps or redrawing; the tap
     * listener and brush settings stay.
     */
    public void release() {
        images.clear();
        strokes.clear();
        undone.clear();
        texture = null;
    }
}
