/*
 * Draws one bitmap scaled to fit inside the view while keeping its aspect ratio, centred along the
 * axis with spare room, and holds it for callers to read back.
 */
package com.km.textoverphotp.mixer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.km.textoverphotp.R;

public class EffectsView extends View {
	private Bitmap bitmap;
	public RectF imageBounds = new RectF();

	public EffectsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setBackgroundResource(R.drawable.bg_main);
	}

	public EffectsView(Context context) {
		this(context, null);
		setBackgroundResource(R.drawable.bg_main);
	}

	public EffectsView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		setBackgroundResource(R.drawable.bg_main);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap != null) {
			// Fits to width first: a 400x200 bitmap (ratio 2) in a 1000x1500 view gets height 500
			// and top 500. If the fitted height exceeds the view, it fits to height instead:
			// 200x400 (ratio 0.5) gets height 1500, width 750 and left 125.
			float ratio = (bitmap.getWidth() * 1.0f) / bitmap.getHeight() * 1.0f;
			float newHeight = ((getWidth() * 1.0f) / ratio);
			float newWidth = getWidth();
			imageBounds.left = 0;
			imageBounds.top = (getHeight() - newHeight) / 2;
			imageBounds.bottom = (getHeight() - newHeight) / 2;
			if (newHeight > getHeight() * 1.0f) {
				newHeight = getHeight();
				newWidth = getHeight() * 1.0f * ratio;
				imageBounds.left = (getWidth() - newWidth) / 2;
				imageBounds.right = (getWidth() - newWidth) / 2;
				imageBounds.top =0;
				imageBounds.bottom =0;
				Log.e("View", getHeight() + " height : newHeight" + newHeight);

			}
			Rect destiRect = new Rect((int) imageBounds.left, (int) imageBounds.top, (int) (newWidth + imageBounds.left), (int) (imageBounds.top + newHeight));
			canvas.drawBitmap(bitmap, null, destiRect, null);


		}
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * Always returns 0; the call already invalidates, so callers need not.
	 */
	public int setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		invalidate();
		return 0;
	}
}
