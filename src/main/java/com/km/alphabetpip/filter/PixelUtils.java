/*
 * Keeps computed channel values within one byte before they are shifted into a packed pixel.
 */
package com.km.alphabetpip.filter;

/**
 * Arithmetic on one 8-bit colour channel.
 */
public class PixelUtils {

	/**
	 * Clamps a channel value to 0..255.
	 */
	public static int clamp(int c) {
		return c < 0 ? 0 : c > 255 ? 255 : c;
	}
}
