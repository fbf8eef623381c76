/*
 * Draws an SVG file or resource as filled paths. SvgLoader reads it into an SvgDocument, SvgParser
 * scales its paths from the document's size to a target size, and onDraw fills every path with one
 * white paint, centered in the view. A shape must be loaded with setSvgResName or setSvgResId
 * before resize, which re-parses the stored document at a new size.
 */
package com.km.svgstickers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.km.svgstickers.svg.SvgDocument;
import com.km.svgstickers.svg.SvgLoader;
import com.km.svgstickers.svg.SvgParser;
import com.km.svgstickers.svg.SvgPath;

import java.util.List;

/**
 * Custom image view created to draw SVG
 */
public class SvgCustomImageView extends AppCompatImageView {
    private float svgWidth;
    private float svgHeight;
    private Paint paint;
    private SvgDocument svgDocument;
    /**
     * Kept for SvgLoader and SvgParser, which take a Context on each load and parse.
     */
    private Context context;
    private List<SvgPath> svgPaths;
    private int paintColor = Color.WHITE;
    private int strokeWidth = 5;


    /**
     * Chains through the two- and three-argument constructors, so initPaint runs three times on
     * this path; only this constructor sets a black background.
     */
    public SvgCustomImageView(final Context context) {
        this(context, null);
        setBackgroundColor(Color.BLACK);
        this.context = context;
        initPaint();
    }

    public SvgCustomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initPaint();
    }

    public SvgCustomImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
        initPaint();
    }

    void initPaint() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        paint = new Paint();

        paint.setColor(paintColor);

        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        paint.setDither(true);

        // Paths are filled, not stroked, so the stroke width, join and cap set here do not change
        // what onDraw draws.
        paint.setStyle(Paint.Style.FILL);

        paint.setStrokeJoin(Paint.Join.ROUND);

        paint.setStrokeCap(Paint.Cap.ROUND);

    }

    public List<SvgPath> getSVGPathList() {
        return this.svgPaths;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Centers the SVG box: in a 200x200 view showing a 160x160 shape the canvas moves by 100 -
        // 80 = 20 on each axis; getWidth()/2 is integer division, so an odd view size rounds down
        // first.
        canvas.translate((getWidth() / 2) - (svgWidth / 2), (getHeight() / 2) - (svgHeight / 2));

        if (svgPaths != null) {
            canvas.save();
            for (int i = 0; i < svgPaths.size(); i++) {
                // Every path is drawn with the non-zero winding rule, set again on each draw
                // whatever fill type the parser left on it.
                svgPaths.get(i).getPath().setFillType(Path.FillType.WINDING);
                canvas.drawPath(svgPaths.get(i).getPath(), paint);
            }
            canvas.restore();
        }
    }

    public void setSvgResId(int svgResId) {
        this.svgPaths = loadSvgFromResId(svgResId, 0, 0);
        invalidate();
    }

    public void setSvgResName(String svgResName) {
        this.svgPaths = loadSvgFromName(svgResName, 0, 0);
        invalidate();
    }

    /**
     * Needs a prior setSvgResId or setSvgResName call because it reads svgDocument; w and h become
     * both the parse target and the box that onDraw centers.
     */
    public void resize(float w, float h) {
        this.svgWidth = w;
        this.svgHeight = h;
        SvgParser parser = new SvgParser(context);
        this.svgPaths = parser.parse(svgWidth, svgHeight, svgDocument.getPaths(), svgDocument.getWidth(), svgDocument.getHeight());
        invalidate();

    }

    /**
     * A desired size of 0 keeps the document's own size: with desiredW 0 and a document 48 wide,
     * svgWidth becomes 48 and the parser receives 48 as both target and source width.
     */
    private List<SvgPath> loadSvgFromResId(int resId, float desiredW, float desiredH) {
        SvgParser parser = new SvgParser(context);
        svgDocument = SvgLoader.load(context, resId);
        if (desiredW == 0) {
            this.svgWidth = svgDocument.getWidth();
        } else {
            this.svgWidth = desiredW;
        }

        if (desiredH == 0) {
            this.svgHeight = svgDocument.getHeight();
        } else {
            this.svgHeight = desiredH;
        }

        List<SvgPath> paths = svgDocument.getPaths();

        return parser.parse(svgWidth, svgHeight, paths, svgDocument.getWidth(), svgDocument.getHeight());
    }

    private List<SvgPath> loadSvgFromName(String name, float desiredW, float desiredH) {
        SvgParser parser = new SvgParser(context);
        // Appends .svg, so callers pass the file path without its extension.
        svgDocument = SvgLoader.load(context, name + ".svg");
        if (desiredW == 0) {
            this.svgWidth = svgDocument.getWidth();
        } else {
            this.svgWidth = desiredW;
        }

        if (desiredH == 0) {
            this.svgHeight = svgDocument.getHeight();
        } else {
            this.svgHeight = desiredH;
        }

        List<SvgPath> paths = svgDocument.getPaths();

        return parser.parse(svgWidth, svgHeight, paths, svgDocument.getWidth(), svgDocument.getHeight());
    }

}
