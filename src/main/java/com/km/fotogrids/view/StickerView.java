/*
 * A custom View that composes a collage on one canvas: a tiled texture, a centered background
 * bitmap, two ordered lists of stickers, and freehand brush strokes, all clipped to frameClipRect.
 * In freehand mode, each touch gesture builds a brush from the library, feeds it the move events
 * and pushes the finished stroke onto undoStack. Otherwise, touches go to corner-resizing of the
 * selected StickerItem or to TouchHandler, which calls back findItemAt, collectItemBounds,
 * beginItemDrag and the tap, release and select hooks. Those hooks report to the StickerListener,
 * which must be set before touches arrive because they call it without a null check.
 * getTextureBitmap repeats onDraw's layer order to export the result as a bitmap.
 */
package com.km.fotogrids.view;

import com.km.alphabetpip.view.ControlPoint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.km.drawonphotolib.brushstyles.BrushStyles;
import com.km.drawonphotolib.brushes.CrayonBrush;
import com.km.drawonphotolib.brushes.MarkerBrush;
import com.km.drawonphotolib.brushes.NeonBrush;
import com.km.drawonphotolib.drawing.BrushSettings;
import com.km.drawonphotolib.brushes.SprayBrush;
import com.km.drawonphotolib.brushes.SketchBrush;
import com.km.drawonphotolib.brushes.ScatterBrush;
import com.km.drawonphotolib.drawing.DrawingSettings;
import com.km.drawonphotolib.brushes.SoftBrush;
import com.km.drawonphotolib.brushes.PenBrush;
import com.km.drawonphotolib.brushes.CalligraphyBrush;
import com.km.drawonphotolib.brushes.PencilBrush;
import com.km.drawonphotolib.brushes.DottedBrush;
import com.km.drawonphotolib.brushes.StampBrush;
import com.km.drawonphotolib.brushes.HighlighterBrush;
import com.km.drawonphotolib.brushes.PatternBrush;
import com.km.drawonphotolib.brushes.GradientBrush;
import com.km.drawonphotolib.brushes.ChalkBrush;
import com.km.drawonphotolib.brushes.DashedBrush;
import com.km.alphabetpip.view.TouchHandler;
import com.km.svgstickers.svg.SvgSticker;
import com.km.textartlib.customviews.TextArtItem;
import com.km.textoverphotp.utility.StickerTransformer;
import com.km.textoverphotp.utility.TextSticker;

import java.util.ArrayList;
import java.util.List;

public class StickerView extends View implements TouchHandler.TouchCallback {

	/**
	 * Receives selection, edit and button events from the touch callbacks; it is stored by
	 * setOnLongClickListener.
	 */
	private StickerListener listener;
	private Context context;
	/**
	 * Built with this view as its callback, so it drives findItemAt, collectItemBounds,
	 * beginItemDrag and the onItem* hooks.
	 */
	private TouchHandler touchHandler = new TouchHandler(this);
	/**
	 * Copy of the latest tracker state taken in onItemTouch and beginItemDrag; drawGuides reads
	 * the finger positions and pressures from it.
	 */
	private TouchHandler.TouchTracker touchState = new TouchHandler.TouchTracker();

	/**
	 * Layer entries exposed through getLayers and setLayers; getLayersCount reports the size of
	 * this list, not of either sticker list.
	 */
	private ArrayList<StickerLayer> layers = new ArrayList<StickerLayer>();
	//Sticker List
    private ArrayList<Object> stickers = new ArrayList<Object>();
	/**
	 * Drawn after stickers, so its entries sit above them; findItemAt also searches it first. It
	 * holds TextSticker, OverlaySticker, SvgSticker and TextArtItem entries.
	 */
	private ArrayList<Object> stickerAndTexts = new ArrayList<Object>();
	private boolean showGuides = true;
	/**
	 * Bit flags read by collectItemBounds. With the value 1, the transformer gets true beside the
	 * averaged scale, false beside the separate x/y scales and true beside the angle.
	 */
	private int alignFlags = 1;
	private Paint guidePaint = new Paint();
	/**
	 * Corner grabbed on ACTION_DOWN; moveControlPoint moves it, so it must be non-null whenever
	 * resizeMode routes a move event there.
	 */
	private ControlPoint activeControlPoint;
	/**
	 * Last StickerItem chosen through onItemSelected or onItemReleased; only its four corners are
	 * hit-tested for resizing.
	 */
	private StickerItem selectedSticker;
	/**
	 * When true, sticker touches go to moveControlPoint instead of touchHandler.
	 * handleStickerTouch sets it when a corner is hit, and it stays set until setResizeMode(false)
	 * is called.
	 */
	private boolean resizeMode = false;
	/**
	 * Previous touch position, truncated to int, used to compute per-move deltas in
	 * moveControlPoint.
	 */
	int lastTouchX;
	int lastTouchY;
	public boolean selectionEnabled;
     //bitmap of Images
	private Bitmap backgroundBitmap;
	//Bitmap of texture
	private BitmapDrawable textureDrawable;
 //Clip rect
	private RectF frameClipRect = new RectF();
    /**
     * Paint and path drawn on every frame after the strokes; setBrushSize and setDrawColor update
     * this paint's width and color.
     */
    public Paint strokePaint;
	public Path freeHandPath;
    //Brush settings
	private int drawColor;
	private int brushColor;
	/**
	 * Stroke in progress, created on ACTION_DOWN in freehand mode and set back to null after
	 * ACTION_UP; null between strokes.
	 */
	private DrawingSettings currentBrush;
	private boolean freeHandMode;
	/**
	 * Compared against BrushStyles constants on ACTION_DOWN to choose which brush class to build;
	 * setDrawingObject sets it.
	 */
	private int brushType;
	private float brushSoftness;
	private int brushDensity;
	/**
	 * undoStack holds finished strokes, drawn in list order; undo moves the last one here and redo
	 * moves it back.
	 */
	private ArrayList<DrawingSettings> redoStack;
	private List<DrawingSettings> undoStack;
	/**
	 * Last padding value applied; setBlockPadding applies only the difference from it to each
	 * sticker.
	 */
	private int blockPadding;
	/**
	 * StickerItem being dragged, recorded by beginItemDrag; on ACTION_UP its image is swapped with
	 * the StickerItem under the finger.
	 */
	private StickerItem pressedSticker;
	
	private int cornerRadius;
	/**
	 * Floor on a sticker's bounds while resizing; overlapsOthers rejects any corner move that
	 * shrinks below 50 by 50.
	 */
	private float minWidth = 50f , minHeight = 50f;
	/**
	 * Zoom applied around the canvas center to the background and stickers only; strokes and
	 * guides are drawn after the scale is restored. setScaleFactor does not repaint.
	 */
	private float scaleFactor = 1.0f;
	private int brushSize;
	boolean threeDEnabled = false;
	/** While set, the guides of the fingers are left out of getTextureBitmap. */
	public boolean savingMode;
	
	/**
	 * Turning this off returns sticker touches to touchHandler; it is the only public way to leave
	 * resize mode once a corner has been hit.
	 */
	public void setResizeMode(boolean b)
	{
		this.resizeMode = b;
	}

	/**
	 * Keeps the given rect itself, so later changes to it alter the clipping. It neither repaints
	 * nor recomputes the texture bounds, so call it before setTexture.
	 */
	public void setFrameClipRect(RectF rect) {
		this.frameClipRect = rect;

	}

	public RectF getFrameClipRect() {
		return frameClipRect;
	}
	/**
	 * Delegates to the two-argument constructor, which delegates to the three-argument one, so
	 * initPaint runs once. The software layer request repeats at each level, and only a view built
	 * from code gets the black background.
	 */
	public StickerView(Context context) {
		this(context, null);
		this.context = context;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		setBackgroundColor(Color.BLACK);
	}
	public StickerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}
	/**
	 * The base constructor; initPaint here creates the paints and the undo and redo lists that
	 * onDraw depends on.
	 */
	public StickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		initPaint();
	}

		/**
		 * Routes by type: TextArtItem, StickerItem and SvgSticker are appended to stickers,
		 * TextSticker goes to stickerAndTexts, and any other type is ignored. Appended entries are
		 * drawn last within their list, so they appear on top.
		 */
		public void addImage(Object object){
			if(object instanceof TextArtItem){
                stickers.add(object);
            }
			if(object instanceof StickerItem){
				stickers.add(object);
			}else if(object instanceof TextSticker){
				stickerAndTexts.add(object);
			}else if(object instanceof SvgSticker){
				stickers.add(object);
			}else if(object instanceof StickerItem){

				StickerLayer layer = new StickerLayer();
				StickerItem item =(StickerItem) object;

				for (int j = 0; j < stickers.size(); j++) {
                   StickerItem itemCheckCategory = (StickerItem) stickers.get(j);
                   if(itemCheckCategory.isForeground()){
                   	stickers.add(j,item);
                      break;
				   }
					if(stickers.size() == j+1)
					{
						stickers.add(j,item);
						break;
				    }
				}
				if(stickers.size() == 0){
					stickers.add(object);
				}
				int curPos = 0;

				if(getLayers().size()!=0) {
					curPos = getLayers().size() -1;
				}

				layer.setPosition(curPos);
				layer.setThumbnail(Bitmap.createScaledBitmap(item.getImage(),50,50,true));
				getLayers().add(layer);

			}
		}

		// For overlay
    public void addSticker(Object object){
	   // Appends without a type check; onDraw draws only TextSticker, SvgSticker and TextArtItem
	   // entries of this list.
	   stickerAndTexts.add(object);
	   }

	/**
	 * When isReplaced, rescales the last overlay; stickerAndTexts must then be non-empty.
	 * Otherwise it acts only when the last entry is an OverlaySticker preview, and rescales the
	 * overlay before it, or the preview itself when no overlay precedes it.
	 */
	public void loadSticker(Context context,boolean isReplaced,int[] arrIntWidth){
		Resources resources = context.getResources();
		if(isReplaced){
			if(stickerAndTexts.get(stickerAndTexts.size() - 1) instanceof OverlaySticker) {
				OverlaySticker stickerDrawableItem = (OverlaySticker) stickerAndTexts.get(stickerAndTexts.size() - 1);
				stickerDrawableItem.placeImage(resources, arrIntWidth[0], arrIntWidth[1], 1.0f);
			}
		}else{
			if(stickerAndTexts.size() >= 1 ) {
				for (int i = 0; i < stickerAndTexts.size(); i++) {
					if(stickerAndTexts.get(i) instanceof OverlaySticker && ((OverlaySticker) stickerAndTexts.get(i)).isPreview() && stickerAndTexts.size() == i+1) {
						// Example: with [A, B] where both are OverlaySticker and B is the preview,
						// loc is 0 and A is rescaled; with [B] alone, loc is 0 and B itself is
						// rescaled.
						int loc = i!=0 && stickerAndTexts.get(i-1) instanceof OverlaySticker ? i-1 : i;
						OverlaySticker stickerDrawableItem = (OverlaySticker) stickerAndTexts.get(loc);
						stickerDrawableItem.placeImage(resources, arrIntWidth[0], arrIntWidth[1], 1.0f);
						break;
					}
				}
			}
		}
	}

	/**
	 * Precondition: stickers is non-empty. It acts only when the last entry is an SvgSticker, so
	 * call it right after addImage with that sticker.
	 */
	public void loadSvgSticker(Context context,int[] arrIntWidth){
		Resources resources = context.getResources();
		if(stickers.get(stickers.size() - 1) instanceof SvgSticker){
			SvgSticker sticker = (SvgSticker) stickers.get(stickers.size() - 1);
			sticker.load(resources,arrIntWidth);
		}
	}

	/**
	 * Precondition: stickerAndTexts is non-empty. It loads only when the last entry is a
	 * TextSticker.
	 */
	public void loadTextImage(Context context, RectF dstRect) {
		Resources resources = context.getResources();
		if(stickerAndTexts.get(stickerAndTexts.size() - 1) instanceof TextSticker){
			TextSticker textSticker = (TextSticker) stickerAndTexts.get(stickerAndTexts.size() - 1);
			textSticker.load(resources,dstRect);
		}

	}

	/**
	 * Precondition: stickers is non-empty. Scales the last StickerItem to cover its frame and
	 * places it at (centerX, centerY).
	 */
	public void loadImage(Context context,float centerX,float centerY,float scale)
	{
		Resources resources = context.getResources();
		// Get default scale
		if(stickers.get(stickers.size() - 1) instanceof StickerItem){
			StickerItem sticker = (StickerItem) stickers.get(stickers.size() - 1);
			RectF overlayRect = sticker.getFrameRect();
			float overlayrWidth = sticker.getImage().getWidth();
			float overlayHeight = sticker.getImage().getHeight();
			// Cover fit example: for a 200 by 100 image in a 300 by 300 frame, the width ratio is
			// 1.5, giving a height of 150, which is under 300. The scale therefore becomes 3, and
			// the 600 by 300 image fills the frame with width to spare.
			float scaleWidth = overlayRect.width() / overlayrWidth;
			if ((overlayHeight * scaleWidth) < overlayRect.height()) {
				scaleWidth = overlayRect.height() / overlayHeight;
			}
			sticker.placeImage(resources,centerX,centerY,scaleWidth);
		}
	}

		/**
		 * Counts only stickers; entries in stickerAndTexts are not included.
		 */
		@Deprecated
		public int getStickersCount(){
			return stickers.size();
		}

    public int getLayersCount(){
	   return layers.size();
   }

	/**
	 * Overloads View.setOnLongClickListener with a different parameter type, so this stores the
	 * StickerListener used by every touch callback rather than a long-click handler.
	 */
	public void setOnLongClickListener(StickerListener listener) {
		this.listener = listener;
	}

// OnDraw for rendering and Input handling

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Two saves pair with the two restores: the outer one keeps the frame clip, and the inner
		// one limits the zoom to the background and stickers. The texture is drawn before the
		// zoom, so it does not scale.
		canvas.save();
		canvas.clipRect(frameClipRect);
		//Draw texture here
		drawTexture(canvas);
		canvas.save();
		canvas.scale(scaleFactor, scaleFactor,canvas.getWidth() / 2, canvas.getHeight() / 2);
		if (backgroundBitmap != null){

			// Centers the bitmap in the view: a 1080 px wide view with an 800 px bitmap gives a
			// left edge of 140.
			canvas.drawBitmap(backgroundBitmap, getWidth()/2 - backgroundBitmap.getWidth()/2, getHeight()/2 - backgroundBitmap.getHeight()/2, null);
		}
		for (int i = 0; i < stickers.size(); i++) {
			if(stickers.get(i) instanceof StickerItem){
				StickerItem item = (StickerItem) stickers.get(i);
				item.draw(canvas);
			}else if(stickers.get(i) instanceof  SvgSticker){
                SvgSticker item = (SvgSticker) stickers.get(i);
                item.draw(canvas);
			}else if(stickers.get(i) instanceof TextArtItem){
				TextArtItem item = (TextArtItem) stickers.get(i);
				item.draw(canvas);
			}
		}
		for (int i = 0; i < stickerAndTexts.size(); i++) {
			if(stickerAndTexts.get(i) instanceof TextSticker){
				TextSticker item = (TextSticker) stickerAndTexts.get(i);
				item.draw(canvas);
			}else if( stickerAndTexts.get(i) instanceof SvgSticker){
				SvgSticker item = (SvgSticker) stickerAndTexts.get(i);
				item.draw(canvas);
			}else if (stickerAndTexts.get(i) instanceof TextArtItem){
				TextArtItem item = (TextArtItem) stickerAndTexts.get(i);
				item.draw(canvas);
			}
		}
		// Ends the zoom, so finished strokes, the live stroke, the freehand path and the guides
		// are drawn at view scale.
		canvas.restore();
		for(DrawingSettings stroke : undoStack){
			stroke.draw(canvas);
		}
		if(currentBrush != null)
			currentBrush.draw(canvas);

		canvas.drawPath(freeHandPath,strokePaint);

		if (showGuides){
			drawGuides(canvas);
		}
		canvas.restore();
	}

	/**
	 * Does nothing until setTexture has supplied a drawable.
	 */
	private void drawTexture(Canvas canvas) {
        if(textureDrawable!=null)
		  textureDrawable.draw(canvas);
	}


	/**
	 * Draws green rings only while a finger is down, for at most two pointers. The radius passed
	 * is 2 times pressure times GUIDE_SIZE_FACTOR, so a pressure of 0.5 gives 20 px. With two
	 * pointers, a 2 px line joins them.
	 */
	private void drawGuides(Canvas canvas) {
		if (touchState.isDown()) {
			guidePaint.setColor(Color.GREEN);
			guidePaint.setStrokeWidth(1f);
			guidePaint.setStyle(Paint.Style.STROKE);
			guidePaint.setAntiAlias(true);
			float[] x = touchState.getXs();
			float[] y = touchState.getYs();
			float[] r = touchState.getPressures();
			int count = Math.min(touchState.getPointerCount(), 2);
			for (int i = 0; i < count; i++) {
				final float rad = r[i] * GUIDE_SIZE_FACTOR;
				final float diam = rad * 2f;
				canvas.drawCircle(x[i], y[i], diam, guidePaint);
			}
			if (count == 2) {
				guidePaint.setStrokeWidth(2f);
				canvas.drawLine(x[0], y[0], x[1], y[1], guidePaint);
			}
		}
	}

	private static final float GUIDE_SIZE_FACTOR = 20f;

	/**
	 * Freehand mode consumes every event itself; otherwise corners are checked first and the event
	 * then goes to resizing or to touchHandler.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(freeHandMode){
			// getAction is compared unmasked, so secondary-pointer down and up events fall to the
			// default branch and only repaint.
			switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					if(currentBrush != null)
						currentBrush.handleTouch(event);
					break;
				// The brush is stored in undoStack before it receives the final event, and
				// currentBrush is then cleared so the next ACTION_DOWN starts a new stroke.
				case MotionEvent.ACTION_UP:
					if(currentBrush != null){
						undoStack.add(currentBrush);
						currentBrush.handleTouch(event);
						currentBrush = null;
					}
					break;
				// Builds a fresh brush matching brushType, seeded with the current color and size
				// and fed the down event. If brushType matches no constant, currentBrush stays
				// null and the move and up events do nothing.
				case MotionEvent.ACTION_DOWN:
					if( brushType == BrushStyles.PEN){
						PenBrush penBrush = new PenBrush();
						penBrush.setColor(brushColor);
						penBrush.setSize(brushSize);
						currentBrush = penBrush;
						penBrush.handleTouch(event);
					}
					else if(brushType == BrushStyles.MARKER){
						MarkerBrush markerBrush = new MarkerBrush();
						markerBrush.setColor(brushColor);
						markerBrush.setSize(brushSize);
						currentBrush = markerBrush;
						markerBrush.handleTouch(event);
					}
					else if(brushType == BrushStyles.PENCIL){
						PencilBrush pencilBrush = new PencilBrush();
						pencilBrush.setColor(brushColor);
						pencilBrush.setSize(brushSize);
						currentBrush = pencilBrush;
						pencilBrush.handleTouch(event);
					}
					else if(brushType == BrushStyles.HIGHLIGHTER){
						HighlighterBrush highlighterBrush = new HighlighterBrush();
						highlighterBrush.setColor(brushColor);
						highlighterBrush.setSize(brushSize);
						currentBrush = highlighterBrush;
						highlighterBrush.handleTouch(event);
					}
					else if(brushType == BrushStyles.GRADIENT){
						// Gradient and pattern brushes take the view size when they are created,
						// so they reflect the size at the start of the stroke.
						GradientBrush gradientBrush = new GradientBrush(getWidth(), getHeight());
						gradientBrush.setColor(brushColor);
						gradientBrush.setSize(brushSize);
						currentBrush = gradientBrush;
						gradientBrush.handleTouch(event);
					}
					else if(brushType == BrushStyles.PATTERN){
						PatternBrush patternBrush = new PatternBrush(getWidth(), getHeight());
						patternBrush.setColor(brushColor);
						patternBrush.setSize(brushSize);
						currentBrush = patternBrush;
						patternBrush.handleTouch(event);
					}
					else if(brushType == BrushStyles.SOFT){
						SoftBrush softBrush = new SoftBrush();
						softBrush.setColor(brushColor);
						softBrush.setSize(brushSize);
						softBrush.setSoftness(brushSoftness);
						currentBrush = softBrush;
						softBrush.handleTouch(event);
					}else if(brushType == BrushStyles.DOTTED){
						DottedBrush dottedBrush = new DottedBrush();
						dottedBrush.setColor(brushColor);
						dottedBrush.setSize(brushSize);
						currentBrush = dottedBrush;
						dottedBrush.handleTouch(event);
					}else if(brushType == BrushStyles.DASHED){
						DashedBrush dashedBrush = new DashedBrush();
						dashedBrush.setColor(brushColor);
						dashedBrush.setSize(brushSize);
						currentBrush = dashedBrush;
						dashedBrush.handleTouch(event);
					}
					else if(brushType == BrushStyles.CHALK){
						ChalkBrush chalkBrush = new ChalkBrush();
						chalkBrush.setColor(brushColor);
						chalkBrush.setSize(brushSize);
						currentBrush = chalkBrush;
						chalkBrush.handleTouch(event);
					}
					else if(brushType == BrushStyles.CRAYON){
						CrayonBrush crayonBrush = new CrayonBrush();
						crayonBrush.setColor(brushColor);
						crayonBrush.setSize(brushSize);
						currentBrush = crayonBrush;
						crayonBrush.handleTouch(event);
					}
					else if(brushType == BrushStyles.NEON){
						NeonBrush neonBrush = new NeonBrush();
						neonBrush.setColor(brushColor);
						neonBrush.setSize(brushSize);
						currentBrush = neonBrush;
						neonBrush.handleTouch(event);
					}else if(brushType == BrushStyles.CALLIGRAPHY){
						CalligraphyBrush calligraphyBrush = new CalligraphyBrush();
						calligraphyBrush.setColor(brushColor);
						calligraphyBrush.setSize(brushSize);
						currentBrush = calligraphyBrush;
						calligraphyBrush.handleTouch(event);
					}else if(brushType == BrushStyles.SPRAY){
						SprayBrush sprayBrush = new SprayBrush();
						sprayBrush.setColor(brushColor);
						sprayBrush.setSize(brushSize);
						sprayBrush.setDensity(brushDensity);
						currentBrush = sprayBrush;
						sprayBrush.handleTouch(event);
					}
					else if(brushType == BrushStyles.SCATTER){
						ScatterBrush scatterBrush = new ScatterBrush();
						scatterBrush.setColor(brushColor);
						scatterBrush.setSize(brushSize);
						scatterBrush.setDensity(brushDensity);
						currentBrush = scatterBrush;
						scatterBrush.handleTouch(event);
					}
					else if(brushType == BrushStyles.SETTINGS_BRUSH){
						BrushSettings settingsBrush = new BrushSettings();
						settingsBrush.setColor(brushColor);
						settingsBrush.setSize(brushSize);
						settingsBrush.setDensity(brushDensity);
						currentBrush = settingsBrush;
						currentBrush.handleTouch(event);
					}
					else if(brushType == BrushStyles.SKETCH){
						SketchBrush sketchBrush = new SketchBrush();
						sketchBrush.setColor(brushColor);
						sketchBrush.setSize(brushSize);
						sketchBrush.setDensity(brushDensity);
						currentBrush = sketchBrush;
						currentBrush.handleTouch(event);
					}
					else if(brushType == BrushStyles.STAMP){
						// The stamp brush needs the Context and also gets a round stroke cap; the
						// spray, scatter, settings and sketch branches likewise pass brushDensity.
						StampBrush stampBrush = new StampBrush(context);
						stampBrush.setColor(brushColor);
						stampBrush.setSize(brushSize);
						stampBrush.setDensity(brushDensity);
						stampBrush.setStrokeCap(Paint.Cap.ROUND);
						currentBrush = stampBrush;
						currentBrush.handleTouch(event);
					}
					break;
				default:
					break;
			}
			// Repaints after every freehand event and returns true so the view keeps receiving the
			// gesture.
			invalidate();
			return true;
		}else {
			handleStickerTouch(event);
			// handleStickerTouch may set resizeMode on ACTION_DOWN, and then that same down event
			// goes to moveControlPoint and records the starting position.
			return resizeMode ? moveControlPoint(event) : touchHandler.onTouchEvent(event);
		}
	}
	/**
	 * A down that misses every corner clears the selection and reports null through
	 * onItemSelected; an up after a drag tries an image swap.
	 */
	private void handleStickerTouch(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			activeControlPoint = findControlPoint(event);
			if (activeControlPoint == null) {
				clearSelection();
				onItemSelected(null,null);

			} else {
				resizeMode = true;
			}
		} else if(event.getAction() == MotionEvent.ACTION_UP) {
			// Uses the lift-off point; pressedSticker is cleared afterwards, so a later up does
			// not swap again.
			if (pressedSticker != null) {
				// swapping sticker images

				swapWithStickerAt(pressedSticker,(int)event.getX(),(int)event.getY());
				pressedSticker = null;
			}
		}
	}

	/**
	 * Corners are tested in a fixed order, first through fourth, so where corners overlap the
	 * earlier one wins; returns null when nothing is selected.
	 */
	private ControlPoint findControlPoint(MotionEvent event) {
		if (selectedSticker == null) {
			return null;
		}else{

			if(selectedSticker.firstCorner.contains(event.getX(),event.getY())) {
				return selectedSticker.firstCorner;
			}else if(selectedSticker.secondCorner.contains(event.getX(),event.getY())){
				return selectedSticker.secondCorner;
			}else if(selectedSticker.thirdCorner.contains(event.getX(),event.getY())){
				return selectedSticker.thirdCorner;
			}else if(selectedSticker.fourthCorner.contains(event.getX(),event.getY())){
				return selectedSticker.fourthCorner;
			}
		}
		return null;
	}

	/**
	 * Applies each move as a delta from the previous position and reverts it if the result is
	 * rejected. Example: last x 100, new x 110 moves the corner by +10, and a rejection moves it
	 * by -10. Other actions only repaint.
	 */
	private boolean moveControlPoint(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastTouchX = (int)event.getX();
				lastTouchY = (int)event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				activeControlPoint.moveBy(event.getX() - lastTouchX,event.getY() - lastTouchY);
				selectedSticker.updateBounds();
				// Bounds are recomputed both after the move and after the revert, so they always
				// match the corners.
				if(overlapsOthers(selectedSticker)){
					activeControlPoint.moveBy(-(event.getX() - lastTouchX),-(event.getY() - lastTouchY));
					selectedSticker.updateBounds();
				}
				lastTouchX = (int)event.getX();
				lastTouchY = (int)event.getY();
				break;
		}
		invalidate();
		return true;
	}

	/**
	 * Returns true when another StickerItem's bounds intersect this sticker's bounds, or when the
	 * sticker is below minWidth or minHeight.
	 */
	private boolean overlapsOthers(StickerItem sticker) {
		for(Object item : stickers){
			if(sticker != item && item instanceof StickerItem) {
				if (RectF.intersects(((StickerItem) item).bounds, sticker.bounds)) {
					return true;
				}
			}
			// Evaluated for each list entry, including the sticker itself, so a too-small size is
			// caught whenever the sticker is in stickers.
			if(sticker.bounds.width() < minWidth || sticker.bounds.height() < minHeight ){
				return true;
			}
		}
		return false;
	}

	/**
	 * Searches top to bottom, the reverse of draw order: stickerAndTexts from its end, then
	 * stickers from its end. OverlaySticker entries are never returned, and null means nothing is
	 * under the point.
	 */
	@Override
	public Object findItemAt(TouchHandler.TouchTracker state) {
		float x = state.getX();
		float y = state.getY();
		for (int i = stickerAndTexts.size() - 1; i >= 0; --i) {
			Object item = stickerAndTexts.get(i);
			if (item instanceof TextSticker) {
				TextSticker image = (TextSticker) item;
				if (image.containsPoint(x,y)) {
					return item;
				}
			}else if(item instanceof TextArtItem){
				TextArtItem image = (TextArtItem) item;
				if (image.containsPoint(x,y)) {
					return item;
				}
			}else if( item instanceof SvgSticker){
				SvgSticker image = (SvgSticker) item;
				if (image.containsPoint(x,y)) {
					return item;
				}
			}
		}

		for (int i = stickers.size() - 1; i >= 0; --i) {
			Object item =  stickers.get(i);
			if (item instanceof StickerItem) {
				StickerItem image = (StickerItem) item;
				if (image.containsPoint(x,y)) {
					return item;
				}
			}else if( item instanceof SvgSticker){
				SvgSticker image = (SvgSticker) item;
				if (image.containsPoint(x,y)) {
					return item;
				}
			}else if(item instanceof TextArtItem){
				TextArtItem image = (TextArtItem) item;
				if (image.containsPoint(x,y)) {
					return item;
				}
			}
		}
		return null;
	}

	/**
	 * Stores the tracker state so drawGuides can show the fingers, then repaints.
	 */
	@Override
	public void onItemTouch(Object item, TouchHandler.TouchTracker state) {
		touchState.set(state);
		Log.e("lp","selecte object");
		invalidate();
	}

	/**
	 * Each supported type fills the transformer with its center, the mean of its x and y scales,
	 * both scales and its angle; for example, scales 1.2 and 0.8 give a mean of 1.0. Other types
	 * leave the transformer untouched.
	 */
	@Override
	public void collectItemBounds(Object item, StickerTransformer transformer) {
		if(item instanceof TextSticker){

			TextSticker ib = (TextSticker) item;
			transformer.set(ib.getCenterX(), ib.getCenterY(), (alignFlags & 2) == 0,
					(ib.getScaleX() +  ib.getScaleY()) / 2f,
					(alignFlags & 2) != 0, ib.getScaleX(),  ib.getScaleY(),
					(alignFlags & 1) != 0, ib.getAngle());

		}else if(item instanceof OverlaySticker){
			OverlaySticker ib = (OverlaySticker) item;
			transformer.set(ib.getCenterX(), ib.getCenterY(), (alignFlags & 2) == 0,
					(ib.getScaleX() +  ib.getScaleY()) / 2f,
					(alignFlags & 2) != 0, ib.getScaleX(),  ib.getScaleY(),
					(alignFlags & 1) != 0, ib.getAngle());
		} else if( item instanceof SvgSticker){
			SvgSticker ib = (SvgSticker) item;
			transformer.set(ib.getCenterX(), ib.getCenterY(), (alignFlags & 2) == 0,
					(ib.getScaleX() +  ib.getScaleY()) / 2f,
					(alignFlags & 2) != 0, ib.getScaleX(),  ib.getScaleY(),
					(alignFlags & 1) != 0, ib.getAngle());
		}
		else if(item instanceof StickerItem){

			StickerItem ib = (StickerItem) item;
			transformer.set(ib.getCenterX(), ib.getCenterY(), (alignFlags & 2) == 0,
					(ib.getScaleX() +  ib.getScaleY()) / 2f,
					(alignFlags & 2) != 0, ib.getScaleX(),  ib.getScaleY(),
					(alignFlags & 1) != 0, ib.getAngle());

		}
		else if(item instanceof TextArtItem){
			TextArtItem ib = (TextArtItem) item;
			transformer.set(ib.getCenterX(), ib.getCenterY(), (alignFlags & 2) == 0,
					(ib.getScaleX() +  ib.getScaleY()) / 2f,
					(alignFlags & 2) != 0, ib.getScaleX(),  ib.getScaleY(),
					(alignFlags & 1) != 0, ib.getAngle());
		}
	}

	/**
	 * Applies the transformer to the dragged item and returns that item's result, or false for an
	 * unsupported type.
	 */
	@Override
	public boolean beginItemDrag(Object parent, StickerTransformer transformer, TouchHandler.TouchTracker state) {
		touchState.set(state);
				boolean result = false;
		if(parent instanceof  TextSticker){
			 result = ((TextSticker)parent).setTransform(transformer);
		}else if(parent instanceof StickerItem){
			// Remembered so that ACTION_UP in handleStickerTouch can swap its image with the
			// sticker under the finger.
			pressedSticker = (StickerItem)parent;
			result = ((StickerItem) parent).setPosition(transformer);
		}else if( parent instanceof SvgSticker){
			result = ((SvgSticker)parent).setTransform(transformer);
		}else if(parent instanceof OverlaySticker){
			result = ((OverlaySticker)parent).setPosition(transformer);
		}else if(parent instanceof TextArtItem){
			result = ((TextArtItem)parent).setTransform(transformer);
		}
		invalidate();
		return result;
	}

	/**
	 * Selects the released item only if it is a StickerItem, so corner resizing applies only to
	 * those, then asks the listener to edit it.
	 */
	@Override
	public void onItemReleased(Object parent, TouchHandler.TouchTracker state) {
		if(parent instanceof StickerItem) {
			selectedSticker = (StickerItem) parent;
		}else{
			selectedSticker = null;
		}
		listener.onObjectEditRequested(parent,state);
	}

	/**
	 * Builds one list, stickers first and stickerAndTexts after, and scans it from the top. The
	 * first TextSticker or SvgSticker whose delete button is hit triggers setObjectActive, and one
	 * whose edit button is hit triggers setObjectVisible.
	 */
	@Override
	public void onItemTapped(Object parent, TouchHandler.TouchTracker state) {
		float x = state.getX();
		float y = state.getY();
		boolean done = false;
		ArrayList<Object> all = new ArrayList<Object>(stickers);
		all.addAll(stickerAndTexts);
		for (int i = all.size() - 1; i >= 0; --i) {
			Object item = all.get(i);
			if(item instanceof  TextSticker) {
				TextSticker image = (TextSticker) item;

				if (image.isOnDeleteButton(x, y) && image.getDeleteIcon() != null) {
					listener.setObjectActive(item, true);
					done = true;
					break;
				}
				if (image.isOnEditButton(x, y) && image.getEditIcon() != null) {
					listener.setObjectVisible(item, true);
					done = true;
					break;
				}
			}else if(item instanceof SvgSticker){
				SvgSticker image = (SvgSticker) item;
				if (image.isOnDeleteButton(x, y) && image.getDeleteIcon() != null) {
					listener.setObjectActive(item, true);
					done = true;
					break;
				}
				if (image.isOnEditButton(x, y) && image.getEditIcon() != null) {
					listener.setObjectVisible(item, true);
					done = true;
					break;
				}
			}
		}

		// onObjectEdited is called unless a button was hit and the tapped item is neither a
		// TextSticker nor a TextArtItem; the second branch can only be reached when a button was
		// hit.
		if (!done || parent == null || parent instanceof TextSticker) {
			listener.onObjectEdited(parent,state);
		} else if (!done || parent == null || parent instanceof TextArtItem) {
			listener.onObjectEdited(parent,state);
		}

	}

	/**
	 * Also called by handleStickerTouch with a null sticker and null state, which clears
	 * selectedSticker and passes the nulls on to the listener.
	 */
	@Override
	public void onItemSelected(Object sticker,TouchHandler.TouchTracker state) {
		if(sticker instanceof StickerItem) {
			selectedSticker = (StickerItem) sticker;
		}else{
			selectedSticker = null;
		}
		listener.onObjectSelected(sticker,state);
	}
	/**
	 * Removes the object from whichever list holds it; layers are left unchanged.
	 */
	public void removeImage(Object sticker){
		stickerAndTexts.remove(sticker);
		stickers.remove(sticker);
		invalidate();
	}
	public Bitmap getBitmap() {
		return backgroundBitmap;
	}

    /**
     * Returns the field itself, so callers that change it change what is drawn.
     */
    public ArrayList<Object> getImages() {
		return stickers;
	}
	public ArrayList<Object> getStickerAndTextImages() {
		return stickerAndTexts;
	}

	public ArrayList<StickerLayer> getLayers(){
		return layers;
	}

	public void setLayers(ArrayList<StickerLayer> layers) {
		this.layers = layers;
	}

	/**
	 * Recycles the previous bitmap before storing the new one, so callers must not use the old
	 * bitmap afterwards.
	 */
	public void setBitmap(final Bitmap bitmap) {
		if (backgroundBitmap != null) {
			backgroundBitmap.recycle();
			backgroundBitmap = null;
			System.gc();
		}
		backgroundBitmap = bitmap;
		invalidate();
	}

	/**
	 * Renders the same layers in the same order as onDraw into a view-sized ARGB_8888 bitmap,
	 * using the export draw methods where they exist. Guides are included if a finger is down,
	 * unless savingMode is set.
	 */
	public Bitmap getTextureBitmap() {
		// Sized to the view, so it needs a laid-out view: a zero width or height makes
		// createBitmap throw IllegalArgumentException.
		Bitmap bitmap = Bitmap.createBitmap(getWidth(),getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.save();
		canvas.clipRect(frameClipRect);
		drawTexture(canvas);
		canvas.save();
		canvas.scale(scaleFactor, scaleFactor,canvas.getWidth() / 2, canvas.getHeight() / 2);
		if (backgroundBitmap != null){
			canvas.drawBitmap(backgroundBitmap, getWidth()/2 - backgroundBitmap.getWidth()/2, getHeight()/2 - backgroundBitmap.getHeight()/2, null);
		}
		for (int i = 0; i < stickers.size(); i++) {
			if(stickers.get(i) instanceof StickerItem){
				StickerItem item = (StickerItem) stickers.get(i);
				item.draw(canvas);
			}else if(stickers.get(i) instanceof  SvgSticker){
                SvgSticker item = (SvgSticker) stickers.get(i);
                // Differs from onDraw only here and for TextSticker below, where drawForExport is
                // used instead of draw.
                item.drawForExport(canvas);
			}else if(stickers.get(i) instanceof TextArtItem){
				TextArtItem item = (TextArtItem) stickers.get(i);
				item.draw(canvas);
			}
		}
		for (int i = 0; i < stickerAndTexts.size(); i++) {
			if(stickerAndTexts.get(i) instanceof TextSticker){
				TextSticker item = (TextSticker) stickerAndTexts.get(i);
				item.drawForExport(canvas);
			}else if( stickerAndTexts.get(i) instanceof SvgSticker){
				SvgSticker item = (SvgSticker) stickerAndTexts.get(i);
				item.drawForExport(canvas);
			}else if (stickerAndTexts.get(i) instanceof TextArtItem){
				TextArtItem item = (TextArtItem) stickerAndTexts.get(i);
				item.draw(canvas);
			}
		}
		canvas.restore();
		for(DrawingSettings stroke : undoStack){
			stroke.draw(canvas);
		}
		if(currentBrush != null)
			currentBrush.draw(canvas);

		canvas.drawPath(freeHandPath,strokePaint);

		if (showGuides && !savingMode){
			drawGuides(canvas);
		}
		canvas.restore();

		return bitmap;

	}

	/**
	 * Callbacks map as follows: onObjectSelected comes from selection, onObjectEdited from taps,
	 * onObjectEditRequested from releases, and setObjectActive and setObjectVisible from the
	 * delete and edit buttons.
	 */
	public interface StickerListener {
		void onObjectSelected(Object obj,TouchHandler.TouchTracker state);
		void onObjectEdited(Object obj,TouchHandler.TouchTracker state);
		void setObjectActive(Object obj,boolean state);
		void onObjectEditRequested(Object obj,TouchHandler.TouchTracker state);
		void setObjectVisible(Object ibActive,boolean state);
	}

	/**
	 * Releases each StickerItem and starts a new empty sticker list, then recycles the background.
	 * stickerAndTexts, the strokes and the texture are kept.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if(stickers.size()>0) {
			for (Object sticker : stickers)
				if (sticker instanceof StickerItem)
					((StickerItem) sticker).release();
			stickers.clear();
			stickers = null;
			stickers = new ArrayList<Object>();
		}

		if(backgroundBitmap!=null) {
			backgroundBitmap.recycle();
			backgroundBitmap = null;

		}
		System.gc();
	}

	/**
	 * Deselects the StickerItems only; selectedSticker itself is cleared by the onItemSelected
	 * call in handleStickerTouch.
	 */
	public void clearSelection(){
		for (Object i : stickers ) {
			if(i instanceof StickerItem) {
				((StickerItem) i).setSelected(false);
			}
		}
	}

	/**
	 * Read on the next touch event; a stroke already in progress is not ended here.
	 */
	public void setFreHandDrawMode(boolean freHandDrawMode) {
		this.freeHandMode  = freHandDrawMode;
	}

	/**
	 * Tiles the bitmap in both directions over the frame inset; the bounds are computed only here
	 * and are not refreshed when the frame changes.
	 */
	public void setTexture(Bitmap bmp) {

		textureDrawable = new BitmapDrawable(getResources(),bmp);
		textureDrawable.setTileModeXY(Shader.TileMode.REPEAT,Shader.TileMode.REPEAT);
		updateTextureBounds();
	}

	private void updateTextureBounds() {
		if(textureDrawable!=null) {
			RectF r = new RectF(0,0,getWidth(),getHeight());
			Matrix m = new Matrix();
			m.postScale(1/scaleFactor,1/scaleFactor,r.centerX(),r.centerY());
			m.mapRect(r);
			// Insets the texture by 15 px on each side of the frame: a frame from 0,0 to 1000,800
			// gives bounds from 15,15 to 985,785.
			textureDrawable.setBounds((int) frameClipRect.left + 15, (int) frameClipRect.top + 15, (int) frameClipRect.right - 15, (int) frameClipRect.bottom - 15);
		}
	}

	/**
	 * Used on the next draw; this neither repaints nor updates the texture bounds.
	 */
	public void setScaleFactor(float factor) {
		scaleFactor = factor;
	}

	/**
	 * Adds the change to each StickerItem's own padding so per-sticker differences survive: going
	 * from 10 to 16 adds 6, so a sticker at 12 becomes 18. No repaint is requested.
	 */
	public void setBlockPadding(int padding) {
		int dif = padding - blockPadding;
		Log.e("pad",dif+" "+padding+" "+blockPadding);
            for(int i = 0; i < stickers.size(); i++){
            	if(stickers.get(i) instanceof StickerItem){
			           int temp = ((StickerItem) stickers.get(i)).getPadding() + dif;
			          ((StickerItem) stickers.get(i)).setPadding(temp);
				}

			}
		this.blockPadding = padding;
	}

	public int getBlockPadding() {
		return blockPadding;
	}

	/**
	 * Like setBlockPadding, applies the change in value to each sticker's own corner radius.
	 */
	public void setCornerRadius(int radius) {
		int dif = radius - cornerRadius;
		for(int i = 0; i < stickers.size(); i++){
			if(stickers.get(i) instanceof StickerItem){
				float temp = ((StickerItem) stickers.get(i)).getCornerRadius() + dif;
				((StickerItem) stickers.get(i)).setCornerRadius(temp);
			}

		}
		this.cornerRadius = radius;
	}

	public int getCornerRadius() {
		return cornerRadius;
	}

	/**
	 * Used by the next brush built on ACTION_DOWN and by strokePaint; finished strokes keep their
	 * own size.
	 */
	public void setBrushSize(int size) {
		brushSize = size;
		strokePaint.setStrokeWidth(brushSize);

		invalidate();
	}

	/**
	 * Sets both the freehand paint color and the color given to the next brush.
	 */
	public void setDrawColor(int color) {
		drawColor = color;
		brushColor = color;
		strokePaint.setColor(drawColor);

		invalidate();
	}

	/**
	 * Moves the newest stroke to redoStack and repaints; with no strokes it does nothing.
	 */
	public void undo(){
		if (undoStack.size() > 0) {
			redoStack.add(undoStack.remove(undoStack.size() - 1));
			invalidate();
		}
	}
	public void redo(){
		if (redoStack.size() > 0) {
			undoStack.add(redoStack.remove(redoStack.size() - 1));
			invalidate();
		}
	}


	/**
	 * Runs once per view from the three-argument constructor. It sets the defaults of white and 10
	 * px, gives the freehand paint round joins and caps, and creates the stroke lists that onDraw
	 * iterates.
	 */
	private void initPaint() {
		strokePaint = new Paint();

		drawColor = Color.WHITE;
		brushSize = 10;
		freeHandPath = new Path();

		freeHandPath = new Path();
		strokePaint = new Paint();
		strokePaint.setStrokeWidth(brushSize);
		strokePaint.setAntiAlias(true);
		strokePaint.setDither(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setColor(drawColor);

		guidePaint = new Paint();
		resizeMode = false;

		// Undo and redo stacks for strokes
		redoStack = new ArrayList<DrawingSettings>();
		// Must be non-null before the first draw, because onDraw iterates it unconditionally.
		undoStack = new ArrayList<DrawingSettings>();
		currentBrush = null;
	}

	/**
	 * Replaces only the sticker list; the old items are not released, and stickerAndTexts and
	 * layers are kept.
	 */
	public void clearImages() {
		stickers = new ArrayList<Object>();
	}

	/**
	 * Swaps with the first other StickerItem, in list order, whose frame contains the point; if
	 * none does, nothing changes.
	 */
	public void swapWithStickerAt(StickerItem sticker,int x,int y) {

		for(int i = 0 ; i < stickers.size();i++){
			if(stickers.get(i) instanceof StickerItem) {
				if (sticker != stickers.get(i)) {

					if (((StickerItem) stickers.get(i)).getFrameRect().contains(x, y)) {
						swapStickers(sticker,(StickerItem) stickers.get(i));
						break;
					}
				}
			}
		}

	}

	/**
	 * Exchanges image and path only; each sticker keeps its frame, and both images are refit to
	 * their frames.
	 */
	public void swapStickers(StickerItem sticker1,StickerItem sticker2){

		Bitmap image =sticker1.getImage();
		String imagePath = sticker1.getImagePath();
		sticker1.setImage( sticker2.getImage());
		sticker1.setImagePath( sticker2.getImagePath());
		refreshSticker(getResources(),sticker1);
		sticker2.setImage( image);
		sticker2.setImagePath(imagePath);
		refreshSticker(getResources(),sticker2);
		invalidate();
	}

	/**
	 * Refits the item's current image to cover its unchanged frame, centered on that frame.
	 */
	private void refreshSticker(Resources resources, StickerItem item){

		RectF overlayRect =  item.getFrameRect();
		float overlayrWidth = item.getImage().getWidth();
		float overlayHeight =  item.getImage().getHeight();
		float scaleWidth = overlayRect.width() / overlayrWidth;

		// Same cover fit as loadImage: the image fills the frame and may spill over on one
		// axis.
		if ((overlayHeight * scaleWidth) < overlayRect.height()) {

			scaleWidth = overlayRect.height() / overlayHeight;
		}

		// Fit to the center of empty place
		float tx = overlayRect.centerX();
		float ty = overlayRect.centerY();
		item.blocked = true;
		// Update bounding size
		item.placeImage(resources, tx, ty,scaleWidth);
	}

	/**
	 * Copies style, color, size, softness and density from the given object, which must be a
	 * DrawingSettings or the cast throws. currentBrush is then cleared, so any stroke in progress
	 * is dropped without entering undoStack.
	 */
	public void setDrawingObject(Object object) {
		currentBrush = (DrawingSettings) object;
		brushColor = currentBrush.getColor();
		brushSize = currentBrush.getSize();
		brushSoftness = currentBrush.getSoftness();
		brushDensity = currentBrush.getDensity();
		brushType = currentBrush.getStyle();
		// Leaves no active brush, so the next ACTION_DOWN builds a new one from the copied
		// settings.
		currentBrush = null;

	}


	/**
	 * Applies the flag to the current StickerItems and remembers it; addImage does not pass it to
	 * stickers added later.
	 */
	public void set3DEnabled(boolean isChecked) {
		int s = stickers.size();
		for(int i = 0 ; i < s;i++){
			if(stickers.get(i) instanceof StickerItem) {
				((StickerItem) stickers.get(i )).set3DEnabled(isChecked);
			}
		}
		threeDEnabled = isChecked;
		invalidate();
	}

	public boolean is3DEnabled(){
		return threeDEnabled;
	}
}
