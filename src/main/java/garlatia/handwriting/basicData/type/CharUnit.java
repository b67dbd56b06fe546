/*
 * A handwritten character unit that collects its points in order through addPoint.
 */
package garlatia.handwriting.basicData.type;

import garlatia.handwriting.basicData.BasePoint;
import garlatia.handwriting.basicData.DataType;
import garlatia.handwriting.basicData.DataUnit;

import java.util.ArrayList;

/**
 * 手写字符单元
 */
public class CharUnit extends DataUnit {

	/**
	 * The decoder passes width 0 here and widens the unit as points arrive.
	 */
	public CharUnit(short width, short height) {
		setWidth(width);
		setHeight(height);
		setCharFormat(CharFormat.getDefaultCharFormat());
		points = new ArrayList<BasePoint>();
	}

	@Override
	public DataType getDataType() {
		return DataType.TYPE_CHAR;
	}

	public void addPoint(BasePoint point) {
		// The end-of-stroke flag travels in the point's x sign, so no separate marker is needed.
		points.add(point);
	}
}
