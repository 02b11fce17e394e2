package com.brivotra.shapes.barchart;

/**
 * The chart colours. nextColor walks a fixed palette from COLOR_INDEX and wraps round at its end;
 * setting COLOR_INDEX to 0 starts the sequence over.
 */
public class ChartUtils {
	/**
	 * Dark enough to carry the white text of the week card that takes a column's colour.
	 */
	private static final int[] COLORS = { 0xFF1E88E5, 0xFF8E24AA, 0xFF43A047, 0xFFF4511E, 0xFF00897B };

	public static int COLOR_INDEX = 0;

	public static int nextColor() {
		if (COLOR_INDEX >= COLORS.length || COLOR_INDEX < 0) {
			COLOR_INDEX = 0;
		}
		return COLORS[COLOR_INDEX++];
	}
}
