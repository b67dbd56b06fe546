/*
 * One callback per record kind of the document stream. DocumentCoder writes each call as a tagged
 * record, and DocumentDecoder expects the color table first, then the page unit, an optional page
 * size and the margins, followed by paragraph, space and unit records. Each point belongs to the
 * unit most recently started.
 */
package garlatia.handwriting.code;

/**
 * 文档编码的各个调用，MemoryDecoder按文档顺序调用它们
 */
public interface DataHandler {

	public void setColorTable(int[] colors) throws ParseException;

	public void startPageUnit(boolean changeFlag, byte pageStyle) throws ParseException;

	public void setPageSize(short height, short width) throws ParseException;

	public void setPageMargin(short up, short down, short left, short right) throws ParseException;

	public void startParagraph() throws ParseException;

	public void addParagraph(byte rowIndent, byte leftIndent, byte rightIndent, byte alignMode, byte rowType,
			byte rowSpace, byte intervalBeforePara, byte intervalAfterPara) throws ParseException;

	public void addSpaceUnit(short size) throws ParseException;

	/**
	 * colorIndex indexes the table passed to setColorTable; the decoder looks it up there.
	 */
	public void startCharUnit(byte style, byte colorIndex, byte formatHeight, byte strokeWidth, short charHeight)
			throws ParseException;

	public void endCharUnit() throws ParseException;

	/**
	 * Height comes before width, and the decoder reads them in that order.
	 */
	public void startImageUnit(byte roundStyle, int height, int width) throws ParseException;

	public void endImageUnit() throws ParseException;

	public void startCalligraphyUnit(byte roundStyle, int height, int width) throws ParseException;

	public void endCalligraphyUnit() throws ParseException;

	/**
	 * A point after a stroke start; end marks the last point of a stroke.
	 */
	public void addPoint(short x, short y, boolean end) throws ParseException;

	/**
	 * 一笔的起点，带线宽和颜色索引
	 */
	public void addPoint(short x, short y, byte strokeWidth, byte colorIndex) throws ParseException;
}
