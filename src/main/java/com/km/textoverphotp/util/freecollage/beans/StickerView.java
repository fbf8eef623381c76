/*
 * Shows a background bitmap fitted inside the view, stretches an optional frame bitmap over it,
 * then draws a list of stickers of three kinds on top, clipped to that image rectangle. List order
 * is drawing order, so the last entry is topmost, and hit tests walk the list backwards. Touch
 * events go to a TouchHandler built with this view as its callback; the callbacks pick the sticker
 * under a point, raise it, copy its transform out, apply a changed one, and report button taps to
 * the OnActionListener. getTextureBitmap repeats the layout off screen and crops to imageRect.
 */
package com.km.textoverphotp.util.freecollage.beans;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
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
import com.km.svgstickers.svg.SvgSticker;
import com.km.textartlib.customviews.TextArtItem;
import com.km.textoverphotp.utility.StickerTransformer;
import com.km.textoverphotp.utility.TextSticker;

import java.util.ArrayList;

public class StickerView extends View implements TouchHandler.TouchCallback {

	private Context context;

	private Bitmap bitmap;

	private OnActionListener actionListener;

	private ArrayList<Object> images = new ArrayList<Object>();

	public StickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public StickerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
		init();
	}

	public StickerView(Context context) {
		this(context, null);
		setBackgroundColor(Color.BLACK);
		this.context = context;
		init();
	}

	/**
	 * Caches the screen width, prepares the paints and a square crop rectangle half that width
	 * across; overlayPaint starts fully opaque.
	 */
	@SuppressLint("NewApi")
	void init() {
		screenWidth = context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;

		fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(Color.BLACK);
		// setLayerType exists only from API 11, so older devices keep the default layer.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		cropRect = new Rect(0, 0, screenWidth / 2, (screenWidth / 2));
		cropPaint = new Paint();
		cropPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		overlayPaint = new Paint();
		overlayPaint.setDither(true);
		overlayPaint.setAntiAlias(true);
		overlayPaint.setAlpha(255);

	}

	/**
	 * Appending puts the sticker on top and makes it the target of applyStickerPosition and
	 * applyStickerBounds.
	 */
	public void addSticker(Object sticker) {
		images.add(sticker);
	}

	public interface OnActionListener {

		void onStickerTouched(Object sticker, TouchHandler.TouchTracker ti);

		void onStickerEdit(Object sticker, boolean successfull);

		void onStickerRemove(Object sticker, boolean successfull);

	}

	/**
	 * Acts only on the last-added sticker and only when it is an SvgSticker. The list must not be
	 * empty, or get throws IndexOutOfBoundsException.
	 */
	public void applyStickerPosition(Context mContext, int[] position) {
		Resources rsc = mContext.getResources();

		if (images.get(images.size() - 1) instanceof SvgSticker)
			((SvgSticker) images.get(images.size() - 1)).load(rsc, position);
	}

	public void applyStickerBounds(Context mContext, RectF rectF) {
		Resources rsc = mContext.getResources();

		if (images.get(images.size() - 1) instanceof TextSticker)
			((TextSticker) images.get(images.size() - 1)).load(rsc, rectF);
	}

	public void setOnActionListener(OnActionListener l) {
		actionListener = l;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		if (bitmap != null) {

			// Fits the bitmap to the view width first: a 400x300 bitmap in a 1080x1920 view gets
			// height 810 and top (1920 - 810) / 2 = 555, so imageRect is (0, 555, 1080, 1365).
			float aspectRatio = (float) bitmap.getWidth() / bitmap.getHeight();
			float imageHeight = getWidth() / aspectRatio;
			float imageLength = getWidth();
			imageBounds.left = 0;
			imageBounds.top = (getHeight() - imageHeight) / 2;
			imageBounds.bottom = (getHeight() - imageHeight) / 2;
			// Too tall for the view, so the height is fitted instead: the same bitmap in a
			// 1080x600 view gets length 800, left 140 and imageRect (140, 0, 940, 600).
			if (imageHeight > getHeight()) {
				imageHeight = getHeight();
				imageLength = getHeight() * aspectRatio;
				imageBounds.left = (getWidth() - imageLength) / 2;
				imageBounds.right = (getWidth() - imageLength) / 2;
				imageBounds.top = 0;
				imageBounds.bottom = 0;
				Log.e("View", getHeight() + " height : newHeight" + imageHeight);
			}
			// Only left, top and the computed size set the rectangle; the right and bottom fields
			// of imageBounds are not used.
			imageRect = new Rect((int) imageBounds.left, (int) imageBounds.top,
					(int) (imageLength + imageBounds.left), (int) (imageBounds.top + imageHeight));
			canvas.drawBitmap(bitmap, null, imageRect, null);
			if (photoFrame != null) {

				// The frame is stretched to the photo's rectangle and blended with the alpha from
				// setOverlayAlpha.
				canvas.drawBitmap(photoFrame, null, imageRect, overlayPaint);
			}
			borderPaint.setColor(Color.BLUE);

		}
		canvas.save();
		// Until a bitmap has been drawn imageRect is null and stickers draw unclipped; the save
		// and restore pair keeps the clip off drawTouchPoints.
		if (imageRect != null && imageRect.width() > 10) {
			canvas.clipRect(imageRect);
		}
		int len = images.size();

		// List order is z-order; entries of any other type are skipped.
		for (int i = 0; i < len; i++) {

			if (images.get(i) instanceof TextSticker)
				((TextSticker) images.get(i)).draw(canvas);
			else if (images.get(i) instanceof SvgSticker)
				((SvgSticker) images.get(i)).draw(canvas);
			else if (images.get(i) instanceof TextArtItem)
				((TextArtItem) images.get(i)).draw(canvas);
		}
		canvas.restore();
		if (showBorder)
			drawTouchPoints(canvas);

	}

	/**
	 * Draws a circle at each of up to two touch points and, for two points, a line between them.
	 * @param canvas
	 */
	private void drawTouchPoints(Canvas canvas) {
		if (touchInfo.isDown()) {
			borderPaint.setColor(Color.GREEN);
			borderPaint.setStrokeWidth(1);
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setAntiAlias(true);
			float[] x = touchInfo.getXs();
			float[] y = touchInfo.getYs();
			float[] pressure = touchInfo.getPressures();

			final float radius = 20;
			final int count = Math.min(touchInfo.getPointerCount(), 2);
			for (int i = 0; i < count; i++)
				canvas.drawCircle(x[i], y[i], radius * 2 * pressure[i], borderPaint);
			if (count == 2) {
				borderPaint.setStrokeWidth(2);
				canvas.drawLine(x[0], y[0], x[1], y[1], borderPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch event goes to the handler, and its result is returned as the consumed flag.
		return touchController.onTouchEvent(event);
	}

	@Override
	public Object findItemAt(TouchHandler.TouchTracker ti) {
		final float x = ti.getX();
		final float y = ti.getY();
		int len = images.size();
		// Walks from the end so the topmost sticker under the point wins; returns null when no
		// sticker contains it.
		for (int i = len - 1; i >= 0; i--) {

			Object curntSticker = images.get(i);
			if (curntSticker instanceof TextSticker) {

				if (((TextSticker) curntSticker).containsPoint(x, y)) {
					return curntSticker;
				}

			}
			if (curntSticker instanceof TextArtItem) {
				if (((TextArtItem) curntSticker).containsPoint(x, y)) {
					return curntSticker;
				}

			}
			if (curntSticker instanceof SvgSticker) {
				if (((SvgSticker) curntSticker).containsPoint(x, y)) {
					return curntSticker;
				}

			}
		}
		return null;
	}

	@Override
	public void onItemTouch(Object sticker, TouchHandler.TouchTracker ti) {
		// Copied so drawTouchPoints shows this touch on the next draw.
		touchInfo.set(ti);
		if (sticker != null) {
			// Removing then re-adding moves the sticker to the end of the list, so it draws on top
			// and is hit-tested first; a null sticker only records the touch.
			images.remove(sticker);
			images.add(sticker);
		}
		invalidate();

	}

	// Fires the edit or remove callback for the topmost sticker whose control
	// was hit; without such a hit the tap reports one touch.
	@Override
	public void onItemTapped(Object sticker, TouchHandler.TouchTracker ti) {
		final float x = ti.getX();
		final float y = ti.getY();
		boolean processed = false;
		int len = images.size();
		// Scans top-down and stops at the first hit, checking edit before delete; TextArtItem
		// entries have no buttons here, and actionListener must already be set.
		for (int i = len - 1; i >= 0; i--) {
			Object curntSticker = images.get(i);
			if (curntSticker instanceof TextSticker) {
				if (((TextSticker) curntSticker).isOnEditButton(x, y)
						&& ((TextSticker) curntSticker).getEditIcon() != null) {
					actionListener.onStickerEdit(curntSticker, true);
					processed = true;
					break;
				}
				if (((TextSticker) curntSticker).isOnDeleteButton(x, y)
						&& ((TextSticker) curntSticker).getDeleteIcon() != null) {
					actionListener.onStickerRemove(curntSticker, true);
					processed = true;
					break;
				}
			}
			else if (curntSticker instanceof SvgSticker) {
				if (((SvgSticker) curntSticker).isOnEditButton(x, y)
						&& ((SvgSticker) curntSticker).getEditIcon() != null) {
					actionListener.onStickerEdit(curntSticker, true);
					processed = true;
					break;
				}
				if (((SvgSticker) curntSticker).isOnDeleteButton(x, y)
						&& ((SvgSticker) curntSticker).getDeleteIcon() != null) {
					actionListener.onStickerRemove(curntSticker, true);
					processed = true;
					break;
				}
			}
		}
		// Reports the sticker passed in by the caller, not one found by the scan.
		if (!processed)
			actionListener.onStickerTouched(sticker, ti);
	}

	// Copies the position, scale and angle of the given sticker into the
	// transformer.
	@Override
	public void collectItemBounds(Object sticker, StickerTransformer si) {
		// (flags & 2) == 0 and != 0 are opposites, so exactly one scale option is true. With flags
		// 1 the uniform option is on with the mean scale, so scaleX 1.2 and scaleY 0.8 pass 1.0,
		// and the angle option is on.
		if (sticker instanceof TextSticker) {
			final TextSticker ts = (TextSticker) sticker;
			si.set(ts.getCenterX(), ts.getCenterY(), (flags & 2) == 0,
					(ts.getScaleX() + ts.getScaleY()) / 2,
					(flags & 2) != 0, ts.getScaleX(), ts.getScaleY(),
					(flags & 1) != 0, ts.getAngle());
		}
		else if (sticker instanceof SvgSticker) {
			final SvgSticker ts = (SvgSticker) sticker;
			si.set(ts.getCenterX(), ts.getCenterY(), (flags & 2) == 0,
					(ts.getScaleX() + ts.getScaleY()) / 2, (flags & 2) != 0,
					ts.getScaleX(), ts.getScaleY(), (flags & 1) != 0, ts.getAngle());
		}

		else if (sticker instanceof TextArtItem) {
			final TextArtItem ts = (TextArtItem) sticker;
			si.set(ts.getCenterX(), ts.getCenterY(), (flags & 2) == 0,
					(ts.getScaleX() + ts.getScaleY()) / 2, (flags & 2) != 0,
					ts.getScaleX(), ts.getScaleY(), (flags & 1) != 0, ts.getAngle());
		}

	}

	@Override
	public boolean beginItemDrag(Object sticker, StickerTransformer si, TouchHandler.TouchTracker touchInfo) {
		// Stores the touch for drawTouchPoints; the view redraws only when the sticker reports a
		// changed transform, and that result goes back to the caller.
		this.touchInfo.set(touchInfo);
		boolean changed = false;
		if (sticker instanceof TextSticker)
			changed = ((TextSticker) sticker).setTransform(si);
		else if (sticker instanceof SvgSticker)
			changed = ((SvgSticker) sticker).setTransform(si);
		else if (sticker instanceof TextArtItem)
			changed = ((TextArtItem) sticker).setTransform(si);
		if (changed)
			invalidate();
		return changed;
	}

	public boolean hasStickers() {
		return images != null && images.size() > 0;
	}

	public Bitmap getBitmap() {
		return bitmap;

	}

	/**
	 * Returns 0 for a landscape bitmap and 1 for portrait or square, storing it in both cases; it
	 * does not redraw, and a null bitmap throws NullPointerException.
	 */
	public int setBackgroundBitmap(Bitmap bitmap) {
		if (bitmap.getWidth() > bitmap.getHeight()) {
			this.bitmap = bitmap;
			return 0;
		}
		this.bitmap = bitmap;
		return 1;

	}

	/**
	 * Returns the live list, so adding or removing entries changes what is drawn and hit-tested.
	 */
	public ArrayList<Object> getImages() {
		return images;
	}

	/**
	 * Removes the first equal entry and redraws, without calling the listener.
	 */
	public void removeSticker(Object currentEdtSticker) {
		images.remove(currentEdtSticker);
		invalidate();
	}

	/**
	 * Recomputed by onDraw and getTextureBitmap from the background bitmap; null until a bitmap
	 * has been drawn.
	 */
	public Rect imageRect;
	public RectF imageBounds = new RectF();
	private ArrayList<PointF> points = new ArrayList<PointF>();
	PointF one = new PointF();
	PointF two = new PointF();
	private RectF tempRect = new RectF();
	private int screenWidth;
	private Rect cropRect;
	private Paint cropPaint;
	private Paint fillPaint;
	/**
	 * Generate Collage of images added to the view.
	 * 
	 * @return Collage Bitmap.
	 */
	public Bitmap getTextureBitmap() {

		// Draws into a new ARGB_8888 bitmap the size of the view, with onDraw's layout but the
		// export drawing of text and SVG stickers and no touch points. Any exception, such as
		// createBitmap failing on a view of zero width, yields null.
		try {
			Bitmap resultBit = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(resultBit);
			
			if (bitmap != null) {

			float aspectRatio = (float) bitmap.getWidth() / bitmap.getHeight();
			float imageHeight = getWidth() / aspectRatio;
			float imageLength = getWidth();
			imageBounds.left = 0;
			imageBounds.top = (getHeight() - imageHeight) / 2;
			imageBounds.bottom = (getHeight() - imageHeight) / 2;
			if (imageHeight > getHeight()) {
				imageHeight = getHeight();
				imageLength = getHeight() * aspectRatio;
				imageBounds.left = (getWidth() - imageLength) / 2;
				imageBounds.right = (getWidth() - imageLength) / 2;
				imageBounds.top = 0;
				imageBounds.bottom = 0;
				Log.e("View", getHeight() + " height : newHeight" + imageHeight);
			}
			imageRect = new Rect((int) imageBounds.left, (int) imageBounds.top,
					(int) (imageLength + imageBounds.left), (int) (imageBounds.top + imageHeight));
			canvas.drawBitmap(bitmap, null, imageRect, null);
			if (photoFrame != null) {

				canvas.drawBitmap(photoFrame, null, imageRect, overlayPaint);
			}
			borderPaint.setColor(Color.BLUE);

		}
		canvas.save();
		if (imageRect != null && imageRect.width() > 10) {
			canvas.clipRect(imageRect);
		}
		int len = images.size();

		for (int i = 0; i < len; i++) {

			if (images.get(i) instanceof TextSticker)
				((TextSticker) images.get(i)).drawForExport(canvas);
			else if (images.get(i) instanceof SvgSticker)
				((SvgSticker) images.get(i)).drawForExport(canvas);
			else if (images.get(i) instanceof TextArtItem)
				((TextArtItem) images.get(i)).draw(canvas);
		}
		canvas.restore();
			// The result is cropped to imageRect, so imageRect (140, 0, 940, 600) gives a copy
			// from x 140, y 0 that is 800 by 600; with no imageRect the full view-sized bitmap is
			// returned.
			int x = 0, y = 0;
			int width = getWidth(), height = getHeight();
			if (imageRect != null) {
				x = imageRect.left;
				y = imageRect.top;
				width = imageRect.width();
				height = imageRect.height();
				if (imageRect.left >= 0)
					x = imageRect.left;
				if (imageRect.top >= 0)
					y = imageRect.top;
				if (imageRect.width() > 0 && imageRect.width() <= getWidth())
					width = imageRect.width();
				if (imageRect.height() > 0 && imageRect.height() <= getHeight())
					height = imageRect.height();
			}

			return imageRect != null && width > 0 && height > 0 ? Bitmap.createBitmap(
					resultBit, x, y, width, height) : resultBit;
		} catch (Exception ex) {
			return null;
		}
	}

	private Bitmap photoFrame;
	private Paint overlayPaint;
	private boolean showBorder = true;
	/**
	 * Bit 1 and bit 2 feed the arguments passed in collectItemBounds.
	 */
	private int flags = 1;
	/**
	 * Holds the last touch state, copied in by onItemTouch and beginItemDrag.
	 */
	private TouchHandler.TouchTracker touchInfo = new TouchHandler.TouchTracker();
	/**
	 * Built with this view as its callback, so handler callbacks arrive at the methods this view
	 * overrides.
	 */
	private TouchHandler touchController = new TouchHandler(this);
	private Paint borderPaint = new Paint();
	private boolean enabled = true;
	public void setPhotoFrame(Bitmap resource) {
		this.photoFrame = resource;
		invalidate();
	}

	/**
	 * Takes effect at the next draw, since no redraw is requested here; Paint alpha runs from 0 to
	 * 255.
	 */
	public void setOverlayAlpha(int alpha) {
		overlayPaint.setAlpha(alpha);
	}

}
