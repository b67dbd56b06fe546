/*
 * A captured pen point that adds a color and a sampling interval to BasePoint; both are 0 unless
 * they are set or copied.
 */
package garlatia.handwriting.basicData;

/**
 * 书写时采集的笔迹点，带颜色和采样时间间隔
 */
public class MyPoint extends BasePoint {

	private static final long serialVersionUID = 1L;

	private int color;
	private short interval;

	public MyPoint(short x, short y, boolean end) {
		// Without a width argument the stroke width defaults to 1.0.
		this(x, y, 1.0f, end);
	}

	public MyPoint(short x, short y, float strokeWidth, boolean end) {
		super(x, y, end, strokeWidth);
	}

	public MyPoint(MyPoint point) {
		// getX gives the absolute x and isEnd gives the flag, and the super constructor recombines
		// them into the signed x.
		this(point.getX(), point.getY(), point.getStrokeWidth(), point.isEnd());
		color = point.color;
		interval = point.interval;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public short getInterval() {
		return interval;
	}

	public void setInterval(short interval) {
		this.interval = interval;
	}
}
