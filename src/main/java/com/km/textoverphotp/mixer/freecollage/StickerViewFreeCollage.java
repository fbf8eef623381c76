/*
 * StickerView's action callbacks are forwarded to one StickerListener, which must be set with
 * setOnTapListener before any touch arrives. freeHandDrawMode decides where touches go: to
 * StickerView for moving items, or into a DrawingSettings stroke built from the current brush
 * fields. Finished strokes go to strokes and undone ones to undone. onDraw and getTextureBitmap
 * both paint them through drawStrokes, so the screen and the export agree.
 */
package com.km.textoverphotp.mixer.freecollage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.km.alphabetpip.view.TouchHandler;
import com.km.drawonphotolib.ColorPicker;
import com.km.drawonphotolib.drawing.DrawingSettings;
import com.km.svgstickers.svg.SvgSticker;
import com.km.textoverphotp.mixer.freecollage.model.CollageItem;
import com.km.textoverphotp.mixer.freecollage.model.ImageSticker;
import com.km.textoverphotp.util.freecollage.beans.StickerView;
import com.km.textoverphotp.utility.TextSticker;

import java.util.ArrayList;
import java.util.List;

/**
 * The free collage's canvas: the texture as its background, the photos (ImageSticker), texts and
 * SVG stickers over it as StickerView draws and moves them, and the freehand strokes on top. In
 * freehand draw mode a drag draws a stroke with the brush set last, which undo and redo take
 * away and bring back.
 */
public class StickerViewFreeCollage extends StickerView {

    /**
     * StickerView's touched, edit and remove events map to these calls, and the callback argument
     * is always null here.
     */
    public interface StickerListener {
        /** A touch ended on the item, or on no item (null). */
        void onStickerTouch(Object sticker, CollageItem.ActionCallback callback);

        /** The item's delete control was tapped. */
        void onStickerLongPress(Object sticker, boolean removable);

        /** The item's edit control was tapped. */
        void onStickerTap(Object sticker, boolean tap);

        /** A photo was tapped. */
        void onStickerPress(Object sticker, CollageItem.ActionCallback callback);
    }

    /** True while the screen exports the collage. */
    public boolean saving;

    private StickerListener listener;
    private boolean freeHandDrawMode;
    /**
     * The brush of the strokes to come; a stroke copies these values when it begins, so later
     * changes never alter strokes already drawn.
     */
    private int brushColor, brushStyle, brushDensity;
    private float brushSize, brushSoftness;
    /**
     * The stroke in progress, from ACTION_DOWN until ACTION_UP, and null otherwise.
     */
    private DrawingSettings stroke;
    /**
     * Finished strokes in drawing order; undo takes the last one first.
     */
    private final List<DrawingSettings> strokes = new ArrayList<>();
    /**
     * A redo stack; any new stroke empties it, so redo only brings back strokes undone since the
     * last drawing.
     */
    private final List<DrawingSettings> undone = new ArrayList<>();

    public StickerViewFreeCollage(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnActionListener(new OnActionListener() {
            @Override
            public void onStickerTouched(Object sticker, TouchHandler.TouchTracker ti) {
                // Every touch of an item reaches the listener as a touch; onItemReleased adds a
                // press for photos.
                listener.onStickerTouch(sticker, null);
            }

            @Override
            public void onStickerEdit(Object sticker, boolean successfull) {
                listener.onStickerTap(sticker, successfull);
            }

            @Override
            public void onStickerRemove(Object sticker, boolean successfull) {
                listener.onStickerLongPress(sticker, successfull);
            }
        });
    }

    public void setOnTapListener(StickerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemReleased(Object item, TouchHandler.TouchTracker tracker) {
        // Only photos report a press; texts and SVG stickers end with the touch call alone.
        if (item instanceof ImageSticker) {
            listener.onStickerPress(item, null);
        }
    }

    /**
     * Fits the last item added into bounds; without bounds, into a box half the view's size, on
     * a 3 x 3 grid by the item's place in the list, so that photos added together overlap only
     * in part.
     */
    public void addItemAt(Context context, RectF bounds, boolean fit) {
        if (bounds == null) {
            // Index of the last item, which StickerView's list must already hold.
            int index = getImages().size() - 1;
            float width = getWidth() / 2f, height = getHeight() / 2f;
            // index % 3 picks the column and index / 3 % 3 the row, a quarter of the view apart:
            // in an 800 x 600 view item 4 gets left 200, top 150 and a 400 x 300 box; after nine
            // items the slots repeat.
            float left = index % 3 * width / 2, top = index / 3 % 3 * height / 2;
            bounds = new RectF(left, top, left + width, top + height);
        }
        applyStickerBounds(context, bounds);
    }

    /** Puts the last SVG sticker added with its top-left corner at topLeft. */
    public void placeItem(Context context, int[] topLeft) {
        applyStickerPosition(context, topLeft);
    }

    public void selectImage(ImageSticker image) {
        image.setSelected(true);
    }

    /**
     * Photos count too, since ImageSticker extends TextSticker.
     */
    public boolean hasSelection() {
        for (Object item : getImages()) {
            if (item instanceof TextSticker && ((TextSticker) item).isSelected()
                    || item instanceof SvgSticker && ((SvgSticker) item).isSelected()) {
                return true;
            }
        }
        return false;
    }

    public boolean canSave() {
        // Freehand strokes alone are enough to save, even on an empty collage.
        return hasStickers() || !strokes.isEmpty();
    }

    /**
     * Empties the items and both stroke lists, so nothing can be redone after a clear.
     */
    public void clear() {
        getImages().clear();
        strokes.clear();
        undone.clear();
        invalidate();
    }

    public void setFreeHandDrawMode(boolean freeHandDrawMode) {
        this.freeHandDrawMode = freeHandDrawMode;
    }

    /** Takes the brush's settings for the strokes to come. */
    public void setDrawingObject(Object brush) {
        // The brush must be a DrawingSettings; anything else throws ClassCastException.
        DrawingSettings settings = (DrawingSettings) brush;
        brushColor = settings.getColor();
        brushSize = settings.getSize();
        brushSoftness = settings.getSoftness();
        brushDensity = settings.getDensity();
        brushStyle = settings.getStyle();
    }

    public void setDrawColor(int color) {
        brushColor = color;
    }

    public void setBrushSize(int size) {
        brushSize = size;
    }

    public void undo() {
        if (!strokes.isEmpty()) {
            // Moves the newest stroke to the redo stack; with nothing drawn it does nothing.
            undone.add(strokes.remove(strokes.size() - 1));
            invalidate();
        }
    }

    public void redo() {
        if (!undone.isEmpty()) {
            // The stroke undone last comes back first.
            strokes.add(undone.remove(undone.size() - 1));
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!freeHandDrawMode) {
            // Outside draw mode StickerView gets every touch.
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new brush object per stroke, sized to the view, so each stroke keeps its own
                // path and settings.
                stroke = ColorPicker.newBrush(getContext(), brushStyle, getWidth(), getHeight());
                stroke.setColor(brushColor);
                stroke.setSize(brushSize);
                stroke.setSoftness(brushSoftness);
                stroke.setDensity(brushDensity);
                stroke.handleTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Guards against a move or an up with no down in this mode, as when draw mode was
                // switched on mid-gesture.
                if (stroke != null) stroke.handleTouch(event);
                break;
            case MotionEvent.ACTION_UP:
                if (stroke != null) {
                    stroke.handleTouch(event);
                    strokes.add(stroke);
                    // A new stroke ends the redo history.
                    undone.clear();
                    stroke = null;
                }
                break;
        }
        // Redrawn on every event so the stroke in progress shows as the finger moves; returning
        // true keeps the gesture's later events coming.
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Strokes are drawn after StickerView's content, so they lie over every item.
        drawStrokes(canvas);
    }

    private void drawStrokes(Canvas canvas) {
        for (DrawingSettings drawn : strokes) {
            drawn.draw(canvas);
        }
        if (stroke != null) stroke.draw(canvas);
    }

    /** The collage as StickerView exports it, with the strokes over it; null if it fails. */
    @Override
    public Bitmap getTextureBitmap() {
        // StickerView's export; a null from it means failure and is passed on.
        Bitmap collage = super.getTextureBitmap();
        if (collage == null) {
            return null;
        }
        // A mutable copy is needed to draw on; the export itself is left as it was.
        Bitmap result = collage.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        if (imageRect != null) {
            // Strokes are in view coordinates; the shift moves the point at imageRect's top-left
            // to the bitmap's origin.
            canvas.translate(-imageRect.left, -imageRect.top);
        }
        drawStrokes(canvas);
        return result;
    }
}
