/*
 * A row's first unit, given by its global index, plus the row's bottom y; only the y can change
 * after construction.
 */
package garlatia.handwriting.data;

/**
 * 行索引：行首单元的全局索引和行底的纵坐标
 */
public class RowIndex {

	private int globalIndex;
	private int valueOfY;

	public RowIndex(int globalIndex, int valueOfY) {
		this.globalIndex = globalIndex;
		this.valueOfY = valueOfY;
	}

	public int getGlobalIndex() {
		return globalIndex;
	}

	public int getValueOfY() {
		return valueOfY;
	}

	public void setValueOfY(int valueOfY) {
		this.valueOfY = valueOfY;
	}
}
