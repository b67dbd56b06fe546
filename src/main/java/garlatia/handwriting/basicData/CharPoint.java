/*
 * A BasePoint kept in the point list of a character or calligraphy unit.
 */
package garlatia.handwriting.basicData;

/**
 * 字符单元中的笔迹点
 */
public class CharPoint extends BasePoint {

	private static final long serialVersionUID = 1L;

	public CharPoint(short x, short y, boolean end, float strokeWidth) {
		super(x, y, end, strokeWidth);
	}
}
