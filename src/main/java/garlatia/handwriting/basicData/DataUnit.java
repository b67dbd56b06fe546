/*
 * The common base of document units: a stored width and height, a character format, and an
 * optional point list. The format height rescales the width for layout.
 */
package garlatia.handwriting.basicData;

import garlatia.handwriting.basicData.type.CharFormat;

import java.util.ArrayList;
import java.util.List;

/**
 * 文档中的数据单元：字符、图形、书法或控制字符
 */
public abstract class DataUnit implements Cloneable {

	private short width;
	private short height;
	private CharFormat charFormat;
	/**
	 * 没有笔迹点的单元为null
	 */
	protected List<BasePoint> points;

	public abstract DataType getDataType();

	/**
	 * 控制单元的种类，其他单元没有
	 */
	public DataType getCtrlType() {
		return null;
	}

	public CharFormat getCharFormat() {
		return charFormat;
	}

	public void setCharFormat(CharFormat charFormat) {
		this.charFormat = charFormat;
	}

	public short getWidth() {
		return width;
	}

	public void setWidth(short width) {
		this.width = width;
	}

	public short getHeight() {
		return height;
	}

	public void setHeight(short height) {
		this.height = height;
	}

	public int getFormatHeight() {
		// Throws NullPointerException if no format has been set; every shown subclass constructor
		// sets one.
		return charFormat.getHeight();
	}

	/**
	 * 按格式高度缩放后的宽度，单元缩放时不变
	 */
	public int getFormatWidth() {
		// For example, width 60, height 40 and format height 32 give round(60 * 32 / 40) = 48.
		// Because the division is in float, height 0 does not throw.
		return Math.round((float) width * getFormatHeight() / height);
	}

	public List<BasePoint> getPoints() {
		return points;
	}

	/**
	 * 点列深拷贝，缩放拷贝时不改变文档中的点
	 */
	@Override
	public DataUnit clone() {
		try {
			// The charFormat is shared with the copy, and subclass fields such as an image unit's
			// stroke list are copied by reference; only the points get fresh objects.
			DataUnit copy = (DataUnit) super.clone();
			if (points != null) {
				copy.points = new ArrayList<BasePoint>();
				for (BasePoint point : points) {
					copy.points.add(point.clone());
				}
			}
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
