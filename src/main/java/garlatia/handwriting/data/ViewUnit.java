/*
 * Position and size of one unit on a page, linked to the unit and its global index.
 */
package garlatia.handwriting.data;

import garlatia.handwriting.basicData.DataUnit;

/**
 * 视图单元：数据单元在视图中的位置和大小
 */
public class ViewUnit {

	private int globalIndex;
	private int x;
	private int y;
	private int width;
	private int height;
	private DataUnit dataUnit;

	public ViewUnit(int globalIndex, int x, int y, int width, int height, DataUnit dataUnit) {
		this.globalIndex = globalIndex;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.dataUnit = dataUnit;
	}

	/**
	 * 按比例缩放数据单元的大小，例如按格式高度排版
	 */
	public ViewUnit(DataUnit dataUnit, double ratio) {
		// Sizes are truncated: width 30 and height 21 at ratio 1.5 give 45 and 31. Position and
		// index start at 0 for the caller to set.
		this(0, 0, 0, (int) (dataUnit.getWidth() * ratio), (int) (dataUnit.getHeight() * ratio), dataUnit);
	}

	public int getGlobalIndex() {
		return globalIndex;
	}

	public void setGlobalIndex(int globalIndex) {
		this.globalIndex = globalIndex;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public DataUnit getDataUnit() {
		return dataUnit;
	}
}
