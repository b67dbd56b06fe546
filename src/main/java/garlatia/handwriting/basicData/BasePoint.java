/*
 * A pen point with short coordinates and a stroke width. The sign of the stored x doubles as the
 * stroke-end flag, so getX and setEnd work on the absolute value while isEnd reads the sign.
 */
package garlatia.handwriting.basicData;

import java.io.Serializable;

/**
 * 笔迹点。笔画的结束点以负的x坐标标记：getX返回绝对值，isEnd判断符号。
 */
public class BasePoint implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	private short x;
	private short y;
	private float strokeWidth;

	public BasePoint(short x, short y, boolean end, float strokeWidth) {
		this.x = x;
		this.y = y;
		this.strokeWidth = strokeWidth;
		// setEnd must run after x is stored because it rewrites x's sign. With x 0 the sign cannot
		// hold the mark, so isEnd stays false.
		setEnd(end);
	}

	public short getX() {
		return (short) Math.abs(x);
	}

	/**
	 * 按原值保存，负值即标记为结束点
	 */
	public void setX(short x) {
		this.x = x;
	}

	public short getY() {
		return y;
	}

	public void setY(short y) {
		this.y = y;
	}

	public boolean isEnd() {
		return x < 0;
	}

	public void setEnd(boolean end) {
		x = (short) (end ? -Math.abs(x) : Math.abs(x));
	}

	public float getStrokeWidth() {
		return strokeWidth;
	}

	public void setStrokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
	}

	@Override
	public BasePoint clone() {
		try {
			// Object.clone copies all three primitive fields, so the copy shares nothing with the
			// original.
			return (BasePoint) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
