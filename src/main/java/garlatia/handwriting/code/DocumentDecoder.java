/*
 * Reads a .tf document back into the shared static tables. headDecoderTrain must run first,
 * because it reads the header and sets the character count that dataDecoderTrain uses for the text
 * block. dataDecoderTrain then reads the text, the color table and the section, and hands the unit
 * records to readUnits, which appends units to ListTable.globalIndexTable and routes points to the
 * last unit started. Finally it seeds the paragraph table from the first enter unit.
 */
package garlatia.handwriting.code;

import garlatia.handwriting.basicData.BasePoint;
import garlatia.handwriting.basicData.CharPoint;
import garlatia.handwriting.basicData.DataType;
import garlatia.handwriting.basicData.DataUnit;
import garlatia.handwriting.basicData.MyStroke;
import garlatia.handwriting.basicData.type.CalligraphyUnit;
import garlatia.handwriting.basicData.type.CharFormat;
import garlatia.handwriting.basicData.type.CharUnit;
import garlatia.handwriting.basicData.type.ControlUnit;
import garlatia.handwriting.basicData.type.ImageUnit;
import garlatia.handwriting.data.ListTable;
import garlatia.handwriting.data.User;
import garlatia.handwriting.model.ParagraphFormat;
import garlatia.handwriting.model.ParagraphFormat.AlignMode;
import garlatia.handwriting.model.ParagraphFormat.RowSpaceUnit;
import garlatia.handwriting.model.ParagraphUnit;
import garlatia.handwriting.model.SectionFormat;
import garlatia.handwriting.model.SectionFormat.PaperSize;
import garlatia.handwriting.model.SectionUnit;
import garlatia.handwriting.ui.HwEditPanel;
import garlatia.handwriting.ui.HwFunctionWindow;
import garlatia.handwriting.view.CompareDialog;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * .tf文档的解码器，读回MemoryDecoder和DocumentCoder写出的流
 */
public class DocumentDecoder {

	// 对齐方式的编码，下标即paragraphCoder写出的代码
	private static final AlignMode[] alignModes = { AlignMode.MinddleAlign, AlignMode.RightAlign,
			AlignMode.LeftAlign, AlignMode.BothSideAlign };

	private DataInputStream in;
	/**
	 * Set by the header and used as the character count of the text block.
	 */
	private int textDataSize;
	/**
	 * The file's color table; color indexes in character and stroke records look up this array.
	 */
	private int[] colors;

	public DocumentDecoder(InputStream in) {
		this.in = new DataInputStream(in);
	}

	/**
	 * 文件头：用户信息、文本长度、已写标志、扩展名、随机数、版本和保留字节
	 */
	public void headDecoderTrain() throws IOException {
		// The five strings are read in this order, then passed to User in the constructor's own
		// order: age, sex, homeTown, version, name.
		String name = readString();
		String homeTown = readString();
		String sex = readString();
		String age = readString();
		String version = readString();
		HwEditPanel.user = new User(age, sex, homeTown, version, name);
		textDataSize = in.readInt();
		// One byte per character of the text, stored in order into CompareDialog.indexWrite.
		CompareDialog.indexWrite = new int[textDataSize];
		for (int i = 0; i < textDataSize; i++) {
			CompareDialog.indexWrite[i] = in.readByte();
		}
		// Skips the extension bytes, 2 more bytes and the reserved bytes without interpreting
		// them, so the next read lands on the text block.
		in.readFully(new byte[MemoryDecoder.fileExtension.length + 2 + MemoryDecoder.reserve.length]);
	}

	private String readString() throws IOException {
		// Each string is an int byte length followed by that many bytes, decoded with the platform
		// default charset.
		byte[] bytes = new byte[in.readInt()];
		in.readFully(bytes);
		return new String(bytes);
	}

	/**
	 * 文本、颜色表、节格式，然后读到流尾的全部数据单元。返回文本。
	 */
	public String dataDecoderTrain() throws IOException {
		StringBuilder text = new StringBuilder();
		byte[] bb = new byte[2];
		for (int i = 0; i < textDataSize; i++) {
			in.readFully(bb);
			// A zero second byte marks a single-byte character: bytes 0x41 0x00 decode only the
			// first byte and give "A". Otherwise both bytes form one GBK character.
			text.append(new String(bb, 0, bb[1] == 0 ? 1 : 2, DocumentCoder.TEXT_CHARSET));
		}
		readTag(DocumentCoder.COLOR_TABLE);
		colors = new int[in.readInt()];
		for (int i = 0; i < colors.length; i++) {
			colors[i] = in.readInt();
			// Adds only colors the global table lacks, so repeated loads do not duplicate entries.
			if (!HwFunctionWindow.colortable.contains(colors[i])) {
				HwFunctionWindow.colortable.add(colors[i]);
			}
		}
		// The whole document becomes one section starting at page index 0.
		ListTable.sectionTable.add(new SectionUnit(0, readSection()));
		readUnits();
		ParagraphFormat firstParaFormat = ParagraphFormat.getDefaultParaFormat();
		// The first paragraph takes the format stored on the first enter unit; with no enter unit
		// it keeps the default.
		for (DataUnit dataUnit : ListTable.globalIndexTable) {
			if (dataUnit.getCtrlType() == DataType.TYPE_CTRL_ENTER) {
				firstParaFormat = ((ControlUnit) dataUnit).getParaFormat();
				break;
			}
		}
		ListTable.paragraphTable.add(new ParagraphUnit(0, firstParaFormat));
		return text.toString();
	}

	/**
	 * Stops the load with an IOException naming both tags when the stream is out of step.
	 */
	private void readTag(byte expected) throws IOException {
		byte tag = in.readByte();
		if (tag != expected) {
			throw new IOException("unexpected record " + tag + ", expected " + expected);
		}
	}

	private SectionFormat readSection() throws IOException {
		readTag(DocumentCoder.PAGE_UNIT);
		// The change flag is read only to advance the stream.
		in.readBoolean();
		byte pageStyle = in.readByte();
		// A third byte: when its bit of value 4 is clear, vertically is true.
		boolean vertically = (in.readByte() & 4) == 0;
		// Style 0 is A4, 1 is B5, and anything else is Other, for which an explicit page-size
		// record must follow.
		PaperSize paperSize = pageStyle == 0 ? PaperSize.A4 : pageStyle == 1 ? PaperSize.B5 : PaperSize.Other;
		int pageHeight = paperSize.getHeight();
		int pageWidth = paperSize.getWidth();
		if (paperSize == PaperSize.Other) {
			readTag(DocumentCoder.PAGE_SIZE);
			pageHeight = in.readShort();
			pageWidth = in.readShort();
		}
		readTag(DocumentCoder.PAGE_MARGIN);
		int up = in.readShort();
		int down = in.readShort();
		int left = in.readShort();
		int right = in.readShort();
		// The content area is the page minus its margins: width 600 with left and right margins of
		// 50 gives 500.
		return new SectionFormat(pageWidth - left - right, pageHeight - up - down, left, right, up, down, vertically,
				paperSize);
	}

	/**
	 * 读出所有单元记录。开始记录即建立单元并加入全局索引表，其后的点记录加到最近的单元中。
	 */
	private void readUnits() throws IOException {
		DataUnit current = null;
		MyStroke stroke = null;
		int tag;
		// read returns the tag as 0..255 and -1 only at the end of the stream, which ends the
		// loop. Any unknown tag stops the load.
		while ((tag = in.read()) != -1) {
			switch (tag) {
			case DocumentCoder.PARAGRAPH_START:
				break;
			case DocumentCoder.PARAGRAPH:
				ControlUnit enter = new ControlUnit(DataType.TYPE_CTRL_ENTER, CharFormat.getDefaultCharFormat());
				// Fields are read in the order addParagraph writes them; rowType 0 selects
				// BaseSpce and any other value selects Pound.
				int rowIndent = in.readByte();
				int leftIndent = in.readByte();
				int rightIndent = in.readByte();
				AlignMode alignMode = alignModes[in.readByte()];
				RowSpaceUnit rowSpaceUnit = in.readByte() == 0 ? RowSpaceUnit.BaseSpce : RowSpaceUnit.Pound;
				int rowSpace = in.readByte();
				int intervalBeforePara = in.readByte();
				int intervalAfterPara = in.readByte();
				// The after-paragraph interval comes before the before-paragraph interval in
				// getParagraphFormat's parameter list.
				enter.setParaFormat(ParagraphFormat.getParagraphFormat(leftIndent, rightIndent, rowIndent,
						intervalAfterPara, intervalBeforePara, alignMode, rowSpaceUnit, rowSpace));
				ListTable.globalIndexTable.add(enter);
				break;
			case DocumentCoder.SPACE_UNIT:
				ControlUnit space = new ControlUnit(DataType.TYPE_CTRL_SPACE, CharFormat.getDefaultCharFormat());
				// Only the width is stored; the height stays at the default format height.
				space.setWidth(in.readShort());
				ListTable.globalIndexTable.add(space);
				break;
			case DocumentCoder.CHAR_START:
				// The style byte is skipped. A color index outside the file's table throws
				// ArrayIndexOutOfBoundsException.
				in.readByte();
				int color = colors[in.readByte()];
				int formatHeight = in.readByte();
				int strokeWidth = in.readByte();
				// The width starts at 0 and is raised by addPoint.
				current = new CharUnit((short) 0, in.readShort());
				current.setCharFormat(new CharFormat(color, formatHeight, strokeWidth));
				ListTable.globalIndexTable.add(current);
				break;
			case DocumentCoder.IMAGE_START:
			case DocumentCoder.CALLIGRAPHY_START:
				in.readByte();
				short height = in.readShort();
				short width = in.readShort();
				// The constructors take width first, the reverse of the stream. A calligraphy unit
				// gets the default color until its first stroke start.
				current = tag == DocumentCoder.IMAGE_START ? new ImageUnit(width, height)
						: new CalligraphyUnit(width, height, HwFunctionWindow.defaultColor);
				ListTable.globalIndexTable.add(current);
				break;
			case DocumentCoder.STROKE_START_POINT:
				short x = in.readShort();
				short y = in.readShort();
				float pointWidth = in.readByte();
				int strokeColor = colors[in.readByte()];
				if (current instanceof ImageUnit) {
					stroke = new MyStroke(strokeColor, pointWidth);
					((ImageUnit) current).getStrokes().add(stroke);
					stroke.getPoints().add(new CharPoint(x, y, false, pointWidth));
				} else {
					// Any non-image unit still without points, a character unit included, is
					// replaced by a calligraphy unit in the stroke's color. The replacement
					// assumes current is still the last table entry, so no paragraph or space
					// record may come between a unit start and its first point. A point before any
					// unit start throws NullPointerException.
					if (current.getPoints().isEmpty()) {
						current = new CalligraphyUnit(current.getWidth(), current.getHeight(), strokeColor);
						ListTable.globalIndexTable.set(ListTable.globalIndexTable.size() - 1, current);
					}
					// 书法的线宽编码时乘了2
					current.getPoints().add(new CharPoint(x, y, false, pointWidth / 2));
				}
				break;
			case DocumentCoder.POINT:
				// Java evaluates the arguments left to right, so x, y and the end flag are read in
				// the order they were written. The 0 width is a placeholder that addPoint
				// replaces.
				addPoint(current, stroke, new CharPoint(in.readShort(), in.readShort(), in.readBoolean(), 0));
				break;
			case DocumentCoder.CHAR_END:
			case DocumentCoder.IMAGE_END:
			case DocumentCoder.CALLIGRAPHY_END:
				break;
			default:
				throw new IOException("unknown record " + tag);
			}
		}
	}

	/**
	 * 点加到当前单元：字符的宽度由点的最大横坐标恢复（写入时点距右边留3），
	 * 点的线宽取前一点的，字符取格式的笔画宽度
	 */
	private void addPoint(DataUnit current, MyStroke stroke, CharPoint point) {
		// An image point joins the latest stroke and takes its width, so it needs a preceding
		// stroke start. A character point at x 40 widens its unit to at least 43. A calligraphy
		// point copies the width of the point before it, which the stroke start provides.
		if (current instanceof ImageUnit) {
			stroke.getPoints().add(point);
			point.setStrokeWidth(stroke.getStrokeWidth());
		} else if (current instanceof CharUnit) {
			((CharUnit) current).addPoint(point);
			point.setStrokeWidth(current.getCharFormat().getStrokeWidth());
			current.setWidth((short) Math.max(current.getWidth(), point.getX() + 3));
		} else {
			BasePoint previous = current.getPoints().get(current.getPoints().size() - 1);
			point.setStrokeWidth(previous.getStrokeWidth());
			current.getPoints().add(point);
		}
	}
}
