/*
 * Holds shared constants: the animation names shown as effect choices, the save folder path ending
 * in a separator, and the media kinds an export can be.
 */
package com.km.animatetextutil.config;

import com.km.animatetextutil.util.SaveImageTask;

import java.io.File;

public class AnimationConfig {

    /**
     * Passed as-is to OptionViewBuilder.populateGifOptions, and each picked name goes back through
     * onGifSelected.
     */
    public static String[] animationNames = {"bounce2", "line", "rainbow", "anvil", "sparkle_a", "typer", "evaporate", "fall",
            "accelerate_decelerate", "accelerate", "linear", "zoom_in", "zoom_out", "anticipate",
            "anticipate_overshoot", "cycle", "decelerate", "overshoot", "scale", "flipin",
            "fade_in", "fade_out", "cross_fade", "blink", "rotation", "move", "slide_up", "slide_down", "bounce",
            "sequential", "together"};

    public static final String basePath = SaveImageTask.getSaveDirectory() + File.separator;

    public enum MediaType {IMAGE, VIDEO, GIF}
}
