/*
 * A drawing unit made of colored strokes. Its points are held per stroke rather than in the
 * inherited list, which stays null.
 */
package garlatia.handwriting.basicData.type;

import garlatia.handwriting.basicData.DataType;
import garlatia.handwriting.basicData.DataUnit;
import garlatia.handwriting.basicData.MyStroke;

import java.util.ArrayList;
import java.util.List;

/**
 * 图形单元：由若干笔画组成
 */
public class ImageUnit extends DataUnit {

	/**
	 * The list is created with the unit, so callers add strokes to it directly.
	 */
	private List<MyStroke> strokes = new ArrayList<MyStroke>();

	public ImageUnit(short width, short height) {
		setWidth(width);
		setHeight(height);
		setCharFormat(CharFormat.getDefaultCharFormat());
	}

	@Override
	public DataType getDataType() {
		return DataType.TYPE_IMAGE;
	}

	public List<MyStroke> getStrokes() {
		return strokes;
	}
}
