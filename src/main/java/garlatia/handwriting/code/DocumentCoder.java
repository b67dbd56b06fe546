/*
 * Writes the DataHandler calls as a binary stream. Each call emits its tag byte and then its
 * arguments through the private record method, big-endian as DataOutputStream writes them. Output
 * follows the call order exactly, so the caller must make calls in the order the decoder reads,
 * and the stream is neither flushed nor closed here.
 */
package garlatia.handwriting.code;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * .tf文档的编码器：每个调用写一条记录，即一个标识字节及其参数
 */
public class DocumentCoder implements DataHandler {

	/**
	 * Tag bytes shared with DocumentDecoder, which switches on them; changing any value breaks
	 * reading of existing files.
	 */
	static final byte COLOR_TABLE = 1;
	static final byte PAGE_UNIT = 2;
	static final byte PAGE_SIZE = 3;
	static final byte PAGE_MARGIN = 4;
	static final byte PARAGRAPH_START = 5;
	static final byte PARAGRAPH = 6;
	static final byte SPACE_UNIT = 7;
	static final byte CHAR_START = 8;
	static final byte CHAR_END = 9;
	static final byte IMAGE_START = 10;
	static final byte IMAGE_END = 11;
	static final byte CALLIGRAPHY_START = 12;
	static final byte CALLIGRAPHY_END = 13;
	static final byte POINT = 14;
	static final byte STROKE_START_POINT = 15;
	/** The text slots of a .tf file hold two bytes of each character's GBK encoding. */
	static final Charset TEXT_CHARSET = Charset.forName("GBK");

	private DataOutputStream out;

	public DocumentCoder(DataOutputStream out) {
		this.out = out;
	}

	/**
	 * 写一条记录：标识字节后依次是各参数，字节参数占一个字节，其余按其类型的长度写
	 */
	private void record(byte tag, Object... args) throws ParseException {
		try {
			out.writeByte(tag);
			for (Object arg : args) {
				if (arg instanceof Byte) {
					out.writeByte((Byte) arg);
				} else if (arg instanceof Boolean) {
					out.writeBoolean((Boolean) arg);
				} else if (arg instanceof Short) {
					out.writeShort((Short) arg);
				} else {
					out.writeInt((Integer) arg);
				}
			}
		} catch (IOException e) {
			throw new ParseException(e.toString());
		}
	}

	public void setColorTable(int[] colors) throws ParseException {
		// The count goes first so the reader can size its array. For example, two colors give the
		// tag, int 2 and two ints, 13 bytes in all.
		Object[] args = new Object[colors.length + 1];
		args[0] = colors.length;
		for (int i = 0; i < colors.length; i++) {
			args[i + 1] = colors[i];
		}
		record(COLOR_TABLE, args);
	}

	public void startPageUnit(boolean changeFlag, byte pageStyle) throws ParseException {
		record(PAGE_UNIT, changeFlag, pageStyle);
	}

	public void setPageSize(short height, short width) throws ParseException {
		record(PAGE_SIZE, height, width);
	}

	public void setPageMargin(short up, short down, short left, short right) throws ParseException {
		record(PAGE_MARGIN, up, down, left, right);
	}

	public void startParagraph() throws ParseException {
		record(PARAGRAPH_START);
	}

	public void addParagraph(byte rowIndent, byte leftIndent, byte rightIndent, byte alignMode, byte rowType,
			byte rowSpace, byte intervalBeforePara, byte intervalAfterPara) throws ParseException {
		record(PARAGRAPH, rowIndent, leftIndent, rightIndent, alignMode, rowType, rowSpace, intervalBeforePara,
				intervalAfterPara);
	}

	public void addSpaceUnit(short size) throws ParseException {
		record(SPACE_UNIT, size);
	}

	public void startCharUnit(byte style, byte colorIndex, byte formatHeight, byte strokeWidth, short charHeight)
			throws ParseException {
		record(CHAR_START, style, colorIndex, formatHeight, strokeWidth, charHeight);
	}

	public void endCharUnit() throws ParseException {
		record(CHAR_END);
	}

	public void startImageUnit(byte roundStyle, int height, int width) throws ParseException {
		// The casts make these 2-byte fields; an int would otherwise take 4. Values beyond the
		// short range wrap, so 40000 is written as -25536.
		record(IMAGE_START, roundStyle, (short) height, (short) width);
	}

	public void endImageUnit() throws ParseException {
		record(IMAGE_END);
	}

	public void startCalligraphyUnit(byte roundStyle, int height, int width) throws ParseException {
		record(CALLIGRAPHY_START, roundStyle, (short) height, (short) width);
	}

	public void endCalligraphyUnit() throws ParseException {
		record(CALLIGRAPHY_END);
	}

	public void addPoint(short x, short y, boolean end) throws ParseException {
		// Six bytes in all: the tag, x, y and a boolean flag.
		record(POINT, x, y, end);
	}

	public void addPoint(short x, short y, byte strokeWidth, byte colorIndex) throws ParseException {
		// Seven bytes in all: the tag, x, y, then one byte each for width and color index.
		record(STROKE_START_POINT, x, y, strokeWidth, colorIndex);
	}
}
