/*
 * Immutable color, format height and stroke width for a unit, with a factory for the default
 * format.
 */
package garlatia.handwriting.basicData.type;

import garlatia.handwriting.ui.HwFunctionWindow;

/**
 * 字符格式：颜色（RGB）、格式高度和笔画宽度
 */
public class CharFormat {

	/**
	 * 默认格式高度，排版注释中的32
	 */
	public static final int defaultHeight = 32;
	/**
	 * Default pen width used by getDefaultCharFormat.
	 */
	public static final float defaultStrokeWidth = 2.0f;

	private int color;
	private int height;
	private float strokeWidth;

	public CharFormat(int color, int height, float strokeWidth) {
		this.color = color;
		this.height = height;
		this.strokeWidth = strokeWidth;
	}

	public static CharFormat getDefaultCharFormat() {
		// Each call builds a new instance and reads HwFunctionWindow.defaultColor at that moment,
		// so callers never share a default object.
		return new CharFormat(HwFunctionWindow.defaultColor, defaultHeight, defaultStrokeWidth);
	}

	public int getColor() {
		return color;
	}

	public int getHeight() {
		return height;
	}

	public float getStrokeWidth() {
		return strokeWidth;
	}
}
