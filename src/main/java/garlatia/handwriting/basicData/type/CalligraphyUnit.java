/*
 * A unit whose points carry their own stroke widths and share one color. The color cannot change
 * after construction, so the decoder swaps in a new unit to recolor one.
 */
package garlatia.handwriting.basicData.type;

import garlatia.handwriting.basicData.BasePoint;
import garlatia.handwriting.basicData.DataType;
import garlatia.handwriting.basicData.DataUnit;

import java.util.ArrayList;

/**
 * 书法单元：一种颜色、按点线宽绘制的笔迹
 */
public class CalligraphyUnit extends DataUnit {

	private int color;

	public CalligraphyUnit(short width, short height, int color) {
		setWidth(width);
		setHeight(height);
		setCharFormat(CharFormat.getDefaultCharFormat());
		this.color = color;
		// Starts empty; the decoder uses an empty list to detect that the first stroke has not yet
		// arrived.
		points = new ArrayList<BasePoint>();
	}

	@Override
	public DataType getDataType() {
		return DataType.TYPE_CALLIGRAPHY;
	}

	public int getColor() {
		return color;
	}
}
