/*
 * One stroke of an image unit: a color and a width fixed at construction, plus a point list that
 * callers fill.
 */
package garlatia.handwriting.basicData;

import java.util.ArrayList;
import java.util.List;

/**
 * 图形单元中的一笔：同一颜色和线宽的点列
 */
public class MyStroke {

	private List<BasePoint> points = new ArrayList<BasePoint>();
	private int color;
	private float strokeWidth;

	public MyStroke(int color, float strokeWidth) {
		this.color = color;
		this.strokeWidth = strokeWidth;
	}

	public List<BasePoint> getPoints() {
		// Returns the live list; the decoder appends points through it.
		return points;
	}

	public int getColor() {
		return color;
	}

	public float getStrokeWidth() {
		return strokeWidth;
	}
}
