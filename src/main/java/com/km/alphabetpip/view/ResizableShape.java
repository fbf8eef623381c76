/*
 * Holds a bitmap shown through a shape outline that can be resized by four handles, rotated and
 * inset. initialize must run first: it builds the bounds from the handles, loads the outline
 * fitted into them, and sets the border paint and center, and every later setter relies on those
 * fields. refresh copies handle positions into bounds, rebuilds the outline and snaps the handles
 * to edge midpoints. draw paints a blurred shadow of the outline, clips the inherited bitmap
 * drawing to it, then adds the border and handles when enabled.
 */
package com.km.alphabetpip.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.km.alphabetpip.shape.ShapeFactory;
import com.km.alphabetpip.shape.path.PathShape;

/**
 * A bitmap clipped to a resizable, rotatable shape outline.
 */
public class ResizableShape extends BitmapShape {
    private PathShape shape;
    private Path outlinePath;
    public RectF bounds;
    private int inset ;

    /**
     * Bounding box of the rotated outline, recomputed on each updateOutlinePath call before the
     * outline is scaled back into bounds.
     */
    private RectF transformedBounds;

    private Context context;

    public ControlPoint leftHandle;
    public ControlPoint topHandle;
    public ControlPoint rightHandle;
    public ControlPoint bottomHandle;
    
    private boolean shadowVisible = true;
    private float shadowRadius = 10.0f;
    private Paint shadowPaint = new Paint();

    private float rotation = 0.0f;
    private Paint borderPaint;
    private Bitmap bitmap;
    
    private boolean bordersVisible = false;
    private float borderWidth = 5.0f;
    
    private String label;
    
    
    public ResizableShape(Context context, Bitmap bitmap, Resources res) {
    	super(bitmap,res);
    	
        // The blur radius is read once here, so changing shadowRadius after construction does not
        // change the shadow.
        shadowPaint.setColor(Color.BLACK);
        shadowPaint.setMaskFilter(new BlurMaskFilter(shadowRadius, BlurMaskFilter.Blur.NORMAL));
		this.context = context;
    }
    public void setBordersVisible(boolean flag) {
    	bordersVisible = flag;
    }

    public void setRotation(float rotation) {
    	
    	// Values are clamped, not wrapped: 270 becomes 180 and -200 becomes -180. Calling this
    	// before initialize fails because outlinePath is still null.
    	this.rotation = rotation;
    	if (this.rotation > 180)
    		this.rotation = 180;
    	else if (this.rotation < -180)
    		this.rotation = -180;
    	updateOutlinePath();
    }
    
    public void initialize(RectF bounds, int shapeResId) {

        // Left and top handles start at the top-left corner and right and bottom at the
        // bottom-right, so updateBounds reproduces the given rectangle.
        leftHandle = new ControlPoint(bounds.left, bounds.top);
        topHandle = new ControlPoint(bounds.left, bounds.top); 
        rightHandle = new ControlPoint(bounds.right, bounds.bottom);
        bottomHandle = new ControlPoint(bounds.right, bounds.bottom);

        updateBounds();
        loadShape(shapeResId);
        initBorderPaint();
    }

    public void recenter() {
    	refresh();
    	centerX = bounds.centerX();
    	centerY = bounds.centerY();
    }
    
    private void initBorderPaint() {
        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.YELLOW);
        borderPaint.setStrokeWidth(borderWidth);
        centerX = bounds.centerX();
        centerY = bounds.centerY();
    }

    public RectF getBounds() {
        return bounds;
    }

    private void updateBounds() {
        bounds = new RectF(leftHandle.x, topHandle.y, rightHandle.x, bottomHandle.y);
    }
    
    private void loadShape(int shapeResId) {
        outlinePath = new Path();
        // Ids of zero or less use a rectangle the size of bounds instead of a factory shape.
        if ( shapeResId >0)
        	shape=ShapeFactory.create(this.context,shapeResId);
        else
        {
           Path rectPath = new Path();
           rectPath.addRect(0, 0, bounds.width(), bounds.height(), Path.Direction.CW);
           shape  = new PathShape(rectPath,bounds.width(),bounds.height());
        }
        Matrix m = new Matrix();
        // CENTER scaling keeps the shape's aspect ratio, so a 100x50 shape in 200x200 bounds
        // becomes 200x100, centered vertically.
        m.setRectToRect(new RectF(0, 0, shape.getWidth(), shape.getHeight()),
        bounds,
        Matrix.ScaleToFit.CENTER);

        shape.applyTo(m, outlinePath);
    
    }

    private void refresh() {
        updateBoundsFromHandles();
        updateOutlinePath();
        // Handles are snapped to edge midpoints, so each one matters along one axis only: left and
        // right supply x, top and bottom supply y.
        updateHandlePositions();        
    }

    private void updateHandlePositions() {
        leftHandle.x = bounds.left;
        leftHandle.y = bounds.centerY();
        topHandle.y = bounds.top;
        topHandle.x = bounds.centerX();
        rightHandle.x = bounds.right;
        rightHandle.y = bounds.centerY();
        bottomHandle.y = bounds.bottom;
        bottomHandle.x = bounds.centerX();
    }

    private void updateBoundsFromHandles() {
        bounds.set(leftHandle.x, topHandle.y, rightHandle.x, bottomHandle.y);
    }
    private void updateOutlinePath() {
    	outlinePath.reset();
    	Matrix m = new Matrix();
    	m.setRectToRect(new RectF(0, 0, shape.getWidth(), shape.getHeight()),
    					bounds,
    					Matrix.ScaleToFit.CENTER);
    	shape.applyTo(m, outlinePath);
    	
    	
    	Matrix mrotate = new Matrix();
    	mrotate.postRotate(rotation, bounds.centerX(), bounds.centerY());
        outlinePath.transform(mrotate);
        
        Matrix mreset = new Matrix();
        transformedBounds = new RectF();
        outlinePath.computeBounds(transformedBounds, true);
        // The rotated outline is scaled back to fit inside bounds: a 100x100 square turned 45
        // degrees spans about 141 units, so it shrinks by about 0.71.
        mreset.setRectToRect(transformedBounds,
        bounds,
        Matrix.ScaleToFit.CENTER);
        outlinePath.transform(mreset);
    }

    @Override
    public void draw(Canvas canvas) {
    	canvas.save();
    	if (outlinePath != null) {
	    	if (shadowVisible)
	            canvas.drawPath(outlinePath, shadowPaint);
	        canvas.clipPath(outlinePath);
    	}
    	   	
    	super.draw(canvas);
    	canvas.restore();

    	if(bitmap!=null)
    	{
        	canvas.save();
        	
	        RectF transformedBounds1 = new RectF();
	    	
	        outlinePath.computeBounds(transformedBounds1, true);
	        canvas.rotate(rotation,transformedBounds1.centerX(), transformedBounds1.centerY());
	    	canvas.drawBitmap(bitmap,null,transformedBounds1,null);
	    	canvas.restore();
    	}
    	
    	// Drawn after the clip is restored, so the border and handles are not cut to the outline.
    	drawBorder(canvas);    	
    }

    private void drawHandles(Canvas canvas) {
    	leftHandle.draw(canvas);
    	topHandle.draw(canvas);
    	rightHandle.draw(canvas);
    	bottomHandle.draw(canvas);
    }

    private void drawBorder(Canvas canvas) {
    	if (bordersVisible) {
    		canvas.drawRect(bounds, borderPaint);
    		drawHandles(canvas);
    	}
    }

    public boolean containsPoint(float x, float y) {
    	// Hit testing uses the axis-aligned bounds, so points outside a rotated or non-rectangular
    	// outline but inside its box still count.
    	return bounds.contains(x, y);
    }

	public int getInset() {
		return inset;
	}

	public void setInset(int inset) {
		// Only the change from the current inset is applied: going from 4 to 10 shrinks each side
		// by 6, and back to 0 grows each side by 10. centerX and centerY are not updated here.
		int difference = inset - this.inset;
		bounds.inset(difference, difference);
		updateOutlinePath();
		updateHandlePositions();
		this.inset = inset;
	}
	
	public String getLabel() {
		return label;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	public void setShadowVisible(boolean shadowVisible){
		this.shadowVisible = shadowVisible;
	}
}
