/*
 * The strength argument is ignored, and no effect is applied.
 */
package com.km.gpuimage;

/**
 * Stand-in for the GPU image library's effect filter. Its shader needs OpenGL, which the host
 * lacks, so it applies nothing (see GPUImageView).
 */
public class GPUImageEffectFilter {
    public GPUImageEffectFilter(float strength) {
    }
}
