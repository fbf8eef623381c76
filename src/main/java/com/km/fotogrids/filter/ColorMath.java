package com.km.fotogrids.filter;

import com.km.alphabetpip.filter.PixelUtils;

/**
 * Colour channel arithmetic for the fotogrids filters: clamp(int) to 0..255, as in PixelUtils.
 */
public class ColorMath extends PixelUtils {
}
