package com.km.drawonphotolib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;

import com.km.drawonphotolib.brushes.CalligraphyBrush;
import com.km.drawonphotolib.brushes.ChalkBrush;
import com.km.drawonphotolib.brushes.CrayonBrush;
import com.km.drawonphotolib.brushes.DashedBrush;
import com.km.drawonphotolib.brushes.DottedBrush;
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
import com.km.drawonphotolib.brushstyles.BrushStyleListener;
import com.km.drawonphotolib.brushstyles.BrushStyles;
import com.km.drawonphotolib.drawing.BrushSettings;
import com.km.drawonphotolib.drawing.DrawingSettings;
import com.km.drawonphotolib.settings.ColorSettings;
import com.km.textoverphotp.R;

import java.lang.ref.WeakReference;

/**
 * The brush panel that a drawing screen puts over its canvas: a row of colours, the brush styles
 * (each shown as a stroke of its brush, the current one marked) and bars for the size, opacity,
 * softness and density. A tapped colour reaches the colour listener; a tapped colour or style, or
 * a moved bar, reaches the brush listener as a BrushSettings of the style, colour and bars picked.
 * The panel stays until the screen hides it or its Close button is pressed (onDismissed).
 * The screens make a new picker each time they toggle the panel, so the panel on show is kept
 * for all of them: isShowing tells of it.
 */
public class ColorPicker {

    public interface OnColorSelectedListener {
        void onColorSelected(ColorPicker colorPicker, int color);

        void onDismissed(ColorPicker colorPicker);
    }

    private static WeakReference<View> shownView = new WeakReference<>(null);

    private final Context context;
    private final OnColorSelectedListener listener;
    private final BrushStyleListener brushListener;
    private final View view;
    private final LinearLayout styleRow;
    private final SeekBar sizeBar, opacityBar, softnessBar, densityBar;
    private int color;
    private int style;

    /**
     * @param showStyles  whether the brush styles are offered besides the colours
     * @param settings    the brush picked last, or null for the default brush
     */
    public ColorPicker(Context context, int color, boolean showStyles, OnColorSelectedListener listener,
                       BrushStyleListener brushListener, ColorSettings settings) {
        this.context = context;
        this.color = color;
        this.listener = listener;
        this.brushListener = brushListener;
        view = LayoutInflater.from(context).inflate(R.layout.colorpicker_panel, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ColorSettings last = settings != null ? settings : new ColorSettings();
        style = last.getStyle();
        sizeBar = bar(R.id.colorpicker_size, last.getSize());
        opacityBar = bar(R.id.colorpicker_opacity, last.getAlpha());
        softnessBar = bar(R.id.colorpicker_softness, last.getSoftness());
        densityBar = bar(R.id.colorpicker_density, last.getDensity());

        int cell = Math.round(40 * context.getResources().getDisplayMetrics().density);
        LinearLayout colorRow = (LinearLayout) view.findViewById(R.id.colorpicker_colors);
        for (final int swatch : context.getResources().getIntArray(R.array.colorpicker_colors)) {
            View swatchView = new View(context);
            swatchView.setBackgroundColor(swatch);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cell, cell);
            params.setMargins(4, 4, 4, 4);
            colorRow.addView(swatchView, params);
            swatchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ColorPicker.this.color = swatch;
                    if (ColorPicker.this.listener != null)
                        ColorPicker.this.listener.onColorSelected(ColorPicker.this, swatch);
                    reportBrush();
                }
            });
        }

        styleRow = (LinearLayout) view.findViewById(R.id.colorpicker_styles);
        styleRow.setVisibility(showStyles ? View.VISIBLE : View.GONE);
        int preview = ContextCompat.getColor(context, R.color.colorPrimary);
        for (int s = 0; s < BrushStyles.COUNT; s++) {
            final int brushStyle = s;
            ImageView styleView = new ImageView(context);
            styleView.setImageBitmap(previewOf(s, cell * 2, cell, preview));
            styleView.setPadding(4, 4, 4, 4);
            styleRow.addView(styleView);
            styleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    style = brushStyle;
                    markStyle();
                    reportBrush();
                }
            });
        }
        markStyle();

        view.findViewById(R.id.colorpicker_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                if (view.getParent() instanceof ViewGroup)
                    ((ViewGroup) view.getParent()).removeView(view);
                if (ColorPicker.this.listener != null)
                    ColorPicker.this.listener.onDismissed(ColorPicker.this);
            }
        });
    }

    private SeekBar bar(int id, int value) {
        SeekBar bar = (SeekBar) view.findViewById(id);
        bar.setProgress(value);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                reportBrush();
            }
        });
        return bar;
    }

    private void markStyle() {
        for (int s = 0; s < styleRow.getChildCount(); s++)
            styleRow.getChildAt(s).setBackgroundColor(ContextCompat.getColor(context,
                    s == style ? R.color.colorpicker_selected : R.color.colorpicker_cell));
    }

    private void reportBrush() {
        if (brushListener == null)
            return;
        BrushSettings brush = new BrushSettings();
        brush.setColor(color);
        brush.setAlpha(opacityBar.getProgress());
        brush.setSize(Math.max(1, sizeBar.getProgress()));
        brush.setSoftness(softnessBar.getProgress());
        brush.setDensity(Math.max(1, densityBar.getProgress()));
        brush.setStyle(style);
        brushListener.onBrushSelected(brush);
    }

    /** A wave drawn by the brush of the style on grey paper. */
    private Bitmap previewOf(int style, int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(ContextCompat.getColor(context, R.color.colorpicker_paper));
        DrawingSettings brush = newBrush(context, style, width, height);
        brush.setColor(color);
        brush.setSize(height / 6f);
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i <= 20; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 20 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(time, time, action, width * (0.1f + 0.04f * i),
                    height * (0.5f - 0.25f * (float) Math.sin(i * Math.PI / 10)), 0);
            brush.handleTouch(event);
            event.recycle();
        }
        brush.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** A new brush of the style; the gradient and pattern brushes span width x height. */
    public static DrawingSettings newBrush(Context context, int style, int width, int height) {
        switch (style) {
            case BrushStyles.MARKER: return new MarkerBrush();
            case BrushStyles.PENCIL: return new PencilBrush();
            case BrushStyles.HIGHLIGHTER: return new HighlighterBrush();
            case BrushStyles.GRADIENT: return new GradientBrush(width, height);
            case BrushStyles.PATTERN: return new PatternBrush(width, height);
            case BrushStyles.SOFT: return new SoftBrush();
            case BrushStyles.DOTTED: return new DottedBrush();
            case BrushStyles.DASHED: return new DashedBrush();
            case BrushStyles.CHALK: return new ChalkBrush();
            case BrushStyles.CRAYON: return new CrayonBrush();
            case BrushStyles.NEON: return new NeonBrush();
            case BrushStyles.CALLIGRAPHY: return new CalligraphyBrush();
            case BrushStyles.SPRAY: return new SprayBrush();
            case BrushStyles.SCATTER: return new ScatterBrush();
            case BrushStyles.SETTINGS_BRUSH: return new BrushSettings();
            case BrushStyles.SKETCH: return new SketchBrush();
            case BrushStyles.STAMP: return new StampBrush(context);
            default: return new PenBrush();
        }
    }

    public View getView() {
        return view;
    }

    public boolean isShowing() {
        View shown = shownView.get();
        return shown != null && shown.isAttachedToWindow();
    }

    public void show() {
        view.setVisibility(View.VISIBLE);
        shownView = new WeakReference<>(view);
    }

    public void hide() {
        View shown = shownView.get();
        if (shown != null)
            shown.setVisibility(View.GONE);
        shownView.clear();
    }
}
