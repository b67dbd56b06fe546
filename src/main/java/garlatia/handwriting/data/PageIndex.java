/*
 * A page's first row, given by its number in the row table, plus a vertical offset.
 */
package garlatia.handwriting.data;

/**
 * 页索引：页首行在行索引表中的行号
 */
public class PageIndex {

	private int rowNo;
	private int offsetY;

	public PageIndex(int rowNo, int offsetY) {
		this.rowNo = rowNo;
		this.offsetY = offsetY;
	}

	public int getRowNo() {
		return rowNo;
	}
}
