/*
 * Carries one proposed geometry to MovableSticker.setTransform, which reads only the centre, the
 * x/y scales and the angle. set overwrites every value at once, so one instance can serve each
 * step of a gesture. Until the first set, the scales are 1 and the angle 0.
 */
package com.km.textoverphotp.utility;

/**
 * Centre, scale and angle (radians) of an item that TouchHandler moves, with the flags saying
 * which of the one scale, the separate x/y scales and the angle a gesture may change.
 */
public class StickerTransformer {

    private float centerX, centerY, scale = 1, scaleX = 1, scaleY = 1, angle;
    private boolean updateScale, updateScaleXY, updateAngle;

    /**
     * Takes all values together, each flag beside the value it governs; nothing here checks that a
     * value is read only when its flag is set.
     */
    public void set(float centerX, float centerY, boolean updateScale, float scale,
                    boolean updateScaleXY, float scaleX, float scaleY, boolean updateAngle, float angle) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.updateScale = updateScale;
        this.scale = scale;
        this.updateScaleXY = updateScaleXY;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.updateAngle = updateAngle;
        this.angle = angle;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public float getScale() {
        return scale;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getAngle() {
        return angle;
    }

    public boolean isUpdateScale() {
        return updateScale;
    }

    public boolean isUpdateScaleXY() {
        return updateScaleXY;
    }

    public boolean isUpdateAngle() {
        return updateAngle;
    }
}
