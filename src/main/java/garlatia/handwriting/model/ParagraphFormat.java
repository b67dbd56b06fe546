/*
 * Immutable paragraph settings kept in dialog units, with getters that turn indents, intervals and
 * row space into layout values.
 */
package garlatia.handwriting.model;

import garlatia.handwriting.basicData.type.CharFormat;

/**
 * 段落格式。缩进以毫米为单位；段前、段后间距以半行为单位，行距为倍数或磅值的两倍（1.5 → 3），
 * 与段落对话框的取值一致。get…Value 返回排版单位下的值。
 */
public class ParagraphFormat {

	/**
	 * Declaration order does not match the decoder's file codes, which map through their own
	 * table.
	 */
	public enum AlignMode {
		LeftAlign, RightAlign, MinddleAlign, BothSideAlign
	}

	/**
	 * 行距单位：BaseSpce为倍数，Pound为磅
	 */
	public enum RowSpaceUnit {
		BaseSpce, Pound
	}

	public static final int DefaultLeftIndent = 0;
	public static final int DefaultRightIndent = 0;
	public static final int DefaultRowIndent = 0;
	public static final int DefaultIntervalAfterPara = 0;
	public static final int DefaultIntervalBeforePara = 0;
	public static final AlignMode DefaultAlignMode = AlignMode.BothSideAlign;
	public static final RowSpaceUnit defaultRowSpaceUnit = RowSpaceUnit.BaseSpce;
	/**
	 * Stored doubled, so 2 means 1.0.
	 */
	public static final int DefaultRowSpace = 2;// 单倍行距

	/**
	 * 一行的高度：默认格式高度加8，与排版中的行高一致
	 */
	private static final int lineHeight = CharFormat.defaultHeight + 8;

	private int leftIndent;
	private int rightIndent;
	private int rowIndent;
	private int intervalAfterPara;
	private int intervalBeforePara;
	private AlignMode alignMode;
	private RowSpaceUnit rowSpaceUnit;
	private int rowSpace;

	/**
	 * Only the static factories create instances, and with no setters every instance keeps its
	 * values.
	 */
	private ParagraphFormat(int leftIndent, int rightIndent, int rowIndent, int intervalAfterPara,
			int intervalBeforePara, AlignMode alignMode, RowSpaceUnit rowSpaceUnit, int rowSpace) {
		this.leftIndent = leftIndent;
		this.rightIndent = rightIndent;
		this.rowIndent = rowIndent;
		this.intervalAfterPara = intervalAfterPara;
		this.intervalBeforePara = intervalBeforePara;
		this.alignMode = alignMode;
		this.rowSpaceUnit = rowSpaceUnit;
		this.rowSpace = rowSpace;
	}

	public static ParagraphFormat getParagraphFormat(int leftIndent, int rightIndent, int rowIndent,
			int intervalAfterPara, int intervalBeforePara, AlignMode alignMode, RowSpaceUnit rowSpaceUnit, int rowSpace) {
		return new ParagraphFormat(leftIndent, rightIndent, rowIndent, intervalAfterPara, intervalBeforePara,
				alignMode, rowSpaceUnit, rowSpace);
	}

	public static ParagraphFormat getDefaultParaFormat() {
		// Returns a new object on every call.
		return new ParagraphFormat(DefaultLeftIndent, DefaultRightIndent, DefaultRowIndent, DefaultIntervalAfterPara,
				DefaultIntervalBeforePara, DefaultAlignMode, defaultRowSpaceUnit, DefaultRowSpace);
	}

	private static int millimetreToValue(int millimetre) {
		// Rounds to the nearest layout unit using the millimetre factor of
		// SectionFormat.UnitOfInterval.
		return (int) Math.round(millimetre * SectionFormat.UnitOfInterval.Millimetre.getUnit());
	}

	public int getLeftIndentValue() {
		return millimetreToValue(leftIndent);
	}

	public int getRightIndentValue() {
		return millimetreToValue(rightIndent);
	}

	public int getRowIndentValue() {
		return millimetreToValue(rowIndent);
	}

	public int getIntervalBeforeParaValue() {
		// Half-lines of 40: a value of 3 gives 3 * 40 / 2 = 60, and 1 gives 20. The division is
		// integer division.
		return intervalBeforePara * lineHeight / 2;
	}

	public int getIntervalAfterParaValue() {
		return intervalAfterPara * lineHeight / 2;
	}

	/**
	 * 正值为 (格式高度 + 8) 的倍数；负值的绝对值为固定行高（磅）
	 */
	public float getRowSpaceValue() {
		// BaseSpce with 3 gives 1.5. Pound with 24 gives -12.0, a fixed height of 12 points.
		if (rowSpaceUnit == RowSpaceUnit.BaseSpce) {
			return rowSpace / 2f;
		}
		return -rowSpace / 2f;
	}

	public int getLeftIndent() {
		return leftIndent;
	}

	public int getRightIndent() {
		return rightIndent;
	}

	public int getRowIndent() {
		return rowIndent;
	}

	public int getIntervalAfterPara() {
		return intervalAfterPara;
	}

	public int getIntervalBeforePara() {
		return intervalBeforePara;
	}

	public AlignMode getAlignMode() {
		return alignMode;
	}

	public RowSpaceUnit getRowSpaceUnit() {
		return rowSpaceUnit;
	}

	public int getRowSpace() {
		return rowSpace;
	}
}
