/*
 * Holds a single scaling mode, CENTER_CROP.
 */
package com.km.gpuimage;

/**
 * Stand-in for the GPU image library's scaling modes (GPUImageView draws nothing here, see there).
 */
public class GPUImageScaling {
    public enum Type {
        CENTER_CROP
    }
}
