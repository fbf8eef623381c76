package com.km.animatetextutil.animation.render;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import com.km.animatetextutil.animation.model.MatchedChar;

import java.util.List;

/**
 * Draws a text centred in its bounds at one point of its animation, progress running from 0 to 1.
 * The animation is one of AnimationConfig.animationNames: an interpolator's name slides the text
 * in from the left at that pace, and the others move, fade, scale, turn or type it as their names
 * say. After the text changes, evaporate, fall, scale and anvil carry the characters that both
 * texts share from their old places to their new ones, and take the others out and in.
 */
public class TextAnimator extends Drawable {

    private static final int[] RAINBOW = {Color.RED, 0xFFFF8000, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";
    private String oldText = "";
    private String animation = "";
    private Interpolator interpolator;
    private float progress = 1;
    private int alpha = 255;

    public TextAnimator() {
    }

    /**
     * A copy to draw on another thread while this one goes on.
     */
    public TextAnimator(TextAnimator animator) {
        paint.set(animator.paint);
        text = animator.text;
        oldText = animator.oldText;
        alpha = animator.alpha;
        setAnimation(animator.animation);
        setBounds(animator.getBounds());
    }

    /**
     * Its size, typeface, colour and shadow are the text's.
     */
    public Paint getPaint() {
        return paint;
    }

    public String getText() {
        return text;
    }

    /**
     * The text shown until now becomes the one that the animation starts from.
     */
    public void setText(String text) {
        oldText = this.text;
        this.text = text;
    }

    public void setAnimation(String animation) {
        this.animation = animation;
        switch (animation) {
            case "accelerate_decelerate":
                interpolator = new AccelerateDecelerateInterpolator();
                break;
            case "accelerate":
                interpolator = new AccelerateInterpolator();
                break;
            case "anticipate":
                interpolator = new AnticipateInterpolator();
                break;
            case "anticipate_overshoot":
                interpolator = new AnticipateOvershootInterpolator();
                break;
            case "cycle":
                // Half a cycle: in, and back out.
                interpolator = new CycleInterpolator(0.5f);
                break;
            case "decelerate":
                interpolator = new DecelerateInterpolator();
                break;
            case "overshoot":
                interpolator = new OvershootInterpolator();
                break;
            case "bounce":
            case "bounce2":
                interpolator = new BounceInterpolator();
                break;
            default:
                interpolator = new LinearInterpolator();
        }
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (bounds.isEmpty()) {
            return;
        }
        float p = progress, moved = interpolator.getInterpolation(p);
        float centreX = bounds.exactCenterX(), centreY = bounds.exactCenterY();
        float width = bounds.width(), height = bounds.height(), size = paint.getTextSize();
        float y = centreY - (paint.ascent() + paint.descent()) / 2;
        float[] widths = widths(text), oldWidths = widths(oldText);
        float x = centreX - sum(widths, widths.length) / 2, oldX = centreX - sum(oldWidths, oldWidths.length) / 2;
        float textAlpha = 1;
        boolean byChar = false;
        // Set for the animations that carry the shared characters over.
        List<MatchedChar> matched = null;
        int saved = canvas.save();
        switch (animation) {
            case "zoom_in":
                canvas.scale(p, p, centreX, centreY);
                break;
            case "zoom_out":
                canvas.scale(1 - p, 1 - p, centreX, centreY);
                break;
            case "fade_in":
                textAlpha = p;
                break;
            case "fade_out":
                textAlpha = 1 - p;
                break;
            case "cross_fade":
                drawPart(canvas, oldText, 0, oldText.length(), oldX, y, 1 - p, 1);
                textAlpha = p;
                break;
            case "blink":
                textAlpha = (int) (p * 6) % 2 == 0 ? 1 : 0;
                break;
            case "rotation":
                canvas.rotate(360 * p, centreX, centreY);
                break;
            case "flipin":
                // Turns about the horizontal axis, from upside down.
                canvas.scale(1, (float) -Math.cos(Math.PI * p), centreX, centreY);
                break;
            case "move":
                canvas.translate((p - 1) * width / 2, (1 - p) * height / 2);
                break;
            case "slide_up":
                canvas.translate(0, (1 - p) * height);
                break;
            case "slide_down":
                canvas.translate(0, (p - 1) * height);
                break;
            case "bounce2":
                canvas.translate(0, (moved - 1) * height / 2);
                break;
            case "sequential":
                // Fades in, then turns.
                textAlpha = Math.min(1, 2 * p);
                canvas.rotate(Math.max(0, 2 * p - 1) * 360, centreX, centreY);
                break;
            case "together":
                textAlpha = p;
                canvas.rotate(360 * p, centreX, centreY);
                break;
            case "rainbow":
                Shader shader = new LinearGradient(0, 0, width / 2, 0, RAINBOW, null, Shader.TileMode.MIRROR);
                Matrix shift = new Matrix();
                shift.setTranslate(p * width, 0);
                shader.setLocalMatrix(shift);
                paint.setShader(shader);
                break;
            case "line":
                paint.setAlpha(alpha);
                canvas.drawRect(x, y + size / 8, x + p * sum(widths, widths.length), y + size / 5, paint);
                break;
            case "typer":
            case "sparkle_a":
                byChar = true;
                break;
            case "evaporate":
            case "fall":
            case "scale":
            case "anvil":
                byChar = true;
                matched = TextMatcher.matchChars(oldText, text);
                morph(canvas, matched, x, oldX, y, widths, oldWidths);
                break;
            default:
                canvas.translate((moved - 1) * width, 0);
        }
        if (byChar) {
            for (int i = 0; i < text.length(); i++) {
                if (matched != null && TextMatcher.containsTargetIndex(i, matched)) {
                    continue;
                }
                float left = x + sum(widths, i), dy = 0, scale = 1, charAlpha = 1;
                // How far typing has come past this character.
                float typed = p * text.length() - i;
                switch (animation) {
                    case "typer":
                        charAlpha = typed > 0 ? 1 : 0;
                        break;
                    case "sparkle_a":
                        charAlpha = Math.max(0, Math.min(1, typed));
                        break;
                    case "evaporate":
                        dy = (1 - p) * size;
                        charAlpha = p;
                        break;
                    case "fall":
                        dy = (p - 1) * size;
                        charAlpha = p;
                        break;
                    case "scale":
                        scale = p;
                        break;
                    default:
                        // anvil: dropped from above, gathering speed
                        dy = (p * p - 1) * height / 2;
                }
                drawPart(canvas, text, i, i + 1, left, y + dy, charAlpha, scale);
                if (animation.equals("sparkle_a") && charAlpha > 0 && charAlpha < 1) {
                    canvas.drawCircle(left + widths[i] / 2, y - size, (1 - charAlpha) * size / 4, paint);
                }
            }
        } else {
            drawPart(canvas, text, 0, text.length(), x, y, textAlpha, 1);
        }
        paint.setShader(null);
        canvas.restoreToCount(saved);
    }

    /**
     * The old text's characters: those that the new text keeps slide to their new places, the
     * others leave.
     */
    private void morph(Canvas canvas, List<MatchedChar> matched, float x, float oldX, float y, float[] widths, float[] oldWidths) {
        float p = progress, size = paint.getTextSize();
        for (int i = 0; i < oldText.length(); i++) {
            int target = TextMatcher.findTargetIndex(i, matched);
            float left = oldX + sum(oldWidths, i);
            if (target >= 0) {
                drawPart(canvas, oldText, i, i + 1, TextMatcher.interpolateOffset(i, target, p, x, oldX, widths, oldWidths), y, 1, 1);
            } else if (animation.equals("evaporate")) {
                drawPart(canvas, oldText, i, i + 1, left, y - p * size, 1 - p, 1);
            } else if (animation.equals("fall")) {
                drawPart(canvas, oldText, i, i + 1, left, y + p * getBounds().height() / 2, 1 - p, 1);
            } else if (animation.equals("scale")) {
                drawPart(canvas, oldText, i, i + 1, left, y, 1, 1 - p);
            } else {
                drawPart(canvas, oldText, i, i + 1, left, y, 1 - p, 1);
            }
        }
    }

    private void drawPart(Canvas canvas, String part, int start, int end, float left, float y, float partAlpha, float scale) {
        paint.setAlpha(Math.round(alpha * partAlpha));
        canvas.save();
        canvas.scale(scale, scale, left + paint.measureText(part, start, end) / 2, y);
        canvas.drawText(part, start, end, left, y, paint);
        canvas.restore();
    }

    private float[] widths(String part) {
        float[] widths = new float[part.length()];
        paint.getTextWidths(part, widths);
        return widths;
    }

    private static float sum(float[] widths, int count) {
        float sum = 0;
        for (int i = 0; i < count; i++) {
            sum += widths[i];
        }
        return sum;
    }
}
