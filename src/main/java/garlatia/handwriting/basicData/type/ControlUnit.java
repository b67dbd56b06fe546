/*
 * A space or paragraph-break unit. Its size comes from the character format, it has no point list,
 * and it carries a paragraph format that is used when it ends a paragraph.
 */
package garlatia.handwriting.basicData.type;

import garlatia.handwriting.basicData.DataType;
import garlatia.handwriting.basicData.DataUnit;
import garlatia.handwriting.model.ParagraphFormat;

/**
 * 控制字符：空格或回车。回车结束一个段落并带有该段落的格式，空格的宽度即其大小。
 */
public class ControlUnit extends DataUnit {

	private DataType ctrlType;
	/**
	 * Every instance gets its own default format object.
	 */
	private ParagraphFormat paraFormat = ParagraphFormat.getDefaultParaFormat();

	public ControlUnit(DataType ctrlType, CharFormat charFormat) {
		this.ctrlType = ctrlType;
		setCharFormat(charFormat);
		// Integer half of the format height: 32 gives 16, and 33 also gives 16. The decoder
		// overwrites this with the stored width for spaces.
		setWidth((short) (charFormat.getHeight() / 2));
		setHeight((short) charFormat.getHeight());
	}

	@Override
	public DataType getDataType() {
		// Always the control kind; the space or enter distinction is returned by getCtrlType.
		return DataType.TYPE_CONTROL;
	}

	@Override
	public DataType getCtrlType() {
		return ctrlType;
	}

	public ParagraphFormat getParaFormat() {
		return paraFormat;
	}

	public void setParaFormat(ParagraphFormat paraFormat) {
		this.paraFormat = paraFormat;
	}
}
