/*
 * Turns the editor's in-memory document into a binary stream. headCoderCopy writes optional user
 * details, the text length, index bytes, a fixed extension marker, a random byte, a version and
 * reserved bytes. dataCoderCopy then writes the plain text, the color table, the first section's
 * page data and every character, image, calligraphy, space and paragraph unit. Both methods read
 * shared static state (HwEditPanel.user, CompareDialog.indexWrite, HwFunctionWindow.colortable and
 * ListTable's tables), so these must be filled before encoding. IOException and ParseException are
 * caught and printed, so a failed step does not stop later steps.
 */
package garlatia.handwriting.code;

import garlatia.handwriting.basicData.BasePoint;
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
import garlatia.handwriting.model.SectionFormat;
import garlatia.handwriting.tool.MyLog;
import garlatia.handwriting.ui.HwEditPanel;
import garlatia.handwriting.ui.HwFunctionWindow;
import garlatia.handwriting.view.CompareDialog;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * 内存编码，将数据进行编码生成输出流
 * 
 */
public class MemoryDecoder {

	/**
	 * Encodes the structured units; it is built on outputStream, so its output and this class's
	 * raw writes go to the same stream.
	 */
	private DataHandler documentCoder;
	private DataOutputStream outputStream;
	/**
	 * Page style codes written by sectionCoder; any paper other than A4 or B5 uses Other_Size and
	 * also gets an explicit height and width.
	 */
	private static final byte A4_Size = 0;
	private static final byte B5_Size = 1;
	private static final byte Other_Size = 7;
	public static final byte[] fileExtension = { 0, 0x68, 0x77, 0x65 };
	public static final int version = 0x01;
	/**
	 * Eight zero bytes, written as padding at the end of the header.
	 */
	public static final byte[] reserve = new byte[8];

	private static ParagraphFormat preParaFormat = null;

	/**
	 * Its character count goes into the header and its characters into the data; a null value
	 * makes both methods throw NullPointerException, which they do not catch.
	 */
	private String textData = "";

	/**
	 * 构造一个文档编码器
	 * 
	 * @param out
	 *            要输出编码的目标
	 */

	public MemoryDecoder(OutputStream out , String textData) {
		outputStream = new DataOutputStream(out);
		documentCoder = new DocumentCoder(outputStream);
		this.textData = textData;
	}

	/*
	 * 文件的头部编码
	 */
	public void headCoderCopy() {
		try {
			// With no user set, the header starts directly with the text length.
			if(HwEditPanel.user != null){
				userCoder(HwEditPanel.user);
			}
			//文本数据的字符个数
			int textDataSize = textData.length();
			int  indexWrite[]  = CompareDialog.indexWrite;
			
			// Character count as four big-endian bytes, e.g. 300 characters gives 00 00 01 2C.
			outputStream.write((byte) (textDataSize >> 24 & 0xff));
			outputStream.write((byte) (textDataSize >> 16 & 0xff));
			outputStream.write((byte) (textDataSize >> 8 & 0xff));
			outputStream.write((byte) (textDataSize & 0xff));
			
			for (int i = 0; i < indexWrite.length; i++) {
				// DataOutputStream.write(int) keeps only the low eight bits, so each index is
				// stored as one byte, e.g. 258 becomes 2.
				outputStream.write(indexWrite[i]);
			}
			
			outputStream.write(fileExtension);
			// One random byte from 0 to 99, so two encodings of the same document can differ here.
			outputStream.write((byte) (100 * Math.random()));
			// version is an int, but write(int) emits a single byte.
			outputStream.write(version);
			outputStream.write(reserve);

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/*
	 * 文本数据的编码
	 */
	public void dataCoderCopy() {

		try {
			byte [] bb = new byte [2];
			//纯中文
			int textDataSize = this.textData.length();//字符串的长度
			
			// Each character is written as exactly two bytes of its GBK encoding, whatever the
			// default charset, so the data is 2 × count bytes. A one-byte character, such as an
			// ASCII letter, is followed by a zero byte.
			for (int j = 0; j < textDataSize; j++) {
				byte[] cb = this.textData.substring(j, j+1).getBytes(DocumentCoder.TEXT_CHARSET);
				bb[0] = cb[0];
				bb[1] = cb.length > 1 ? cb[1] : 0;
				outputStream.write(bb);
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		// 编文档编码前，将颜色表写进去
		int[] colors = new int[HwFunctionWindow.colortable.size()];
		for (int i = 0; i < HwFunctionWindow.colortable.size(); i++) {
			colors[i] = HwFunctionWindow.colortable.get(i);
		}
		try {
			documentCoder.setColorTable(colors);
			// 处理数据、段落控制字符
			DataUnit dataUnit;
			int i = 0, j = 0;
			// Character style and image round style are always written as 0.
			byte style = 0;
			int sectionSize = ListTable.sectionTable.size();
			int dataSize = ListTable.globalIndexTable.size();
			// 继续往下编码
			for (i = 0; i < sectionSize; i++) {
				sectionCoder(i);// 节的编码
				// 数据索引在各节之间连续，不重新从头开始
				for (; j < dataSize; j++) {
					dataUnit = ListTable.globalIndexTable.get(j);
					// 根据数据类型进行编码
					DataType dataType = dataUnit.getDataType();
					byte roundStyle = 0;
					switch (dataType) {
					case TYPE_CHAR:// 字符
						charUnitCoder(dataUnit, style);
						break;
					case TYPE_IMAGE:// 图形
						imageUnitCoder(dataUnit, roundStyle);
						break;
					case TYPE_CONTROL:// 控制字符
						int ctrlSize = dataUnit.getWidth();
						DataType ctrlType = dataUnit.getCtrlType();
						switch (ctrlType) {
						case TYPE_CTRL_SPACE:
							documentCoder.addSpaceUnit((short) ctrlSize);
							// continue moves on to the next unit; without it, control would fall
							// through into the TYPE_BITMAP case.
							continue;
						case TYPE_CTRL_ENTER:
							paragraphCoder(dataUnit);
							continue;
						// Control types other than space and enter write nothing.
						default:
							continue;
						}
					case TYPE_BITMAP:
						// Bitmap units are skipped without output.
						break;
					case TYPE_CALLIGRAPHY:
						calligraphyCoder(dataUnit, roundStyle);
						break;
					default:
						// An unknown type is reported and skipped, and the loop goes on.
						System.err.println("there are some mistake in MemoryDecoder.java.dataCoderCopy() ");
					}
				}// end j

			}// end i
		} catch (ParseException e) {
			e.printStackTrace();
		}

	}

	private void charUnitCoder(DataUnit dataUnit, byte style) {
		CharUnit charUnit = (CharUnit) dataUnit;
		CharFormat charFormat = charUnit.getCharFormat();
		int j;

		// indexOf returns -1 for a color not in the table, which becomes the byte 0xFF.
		byte colorIndex = (byte) HwFunctionWindow.colortable.indexOf(charFormat.getColor());// 颜色索引
		// The byte cast keeps the low eight bits, so a height of 300 is written as 44.
		byte formatHeight = (byte) charFormat.getHeight();// 格式高度
		byte strokeWidth = (byte) charFormat.getStrokeWidth();// 笔画宽度

		// 字符的高度
		short charHeight = charUnit.getHeight();

		try {
			// 编码开始标识符
			documentCoder.startCharUnit(style, colorIndex, formatHeight, strokeWidth, charHeight);// 字符结构编码的开头部分
			// Dumps the points to a text file before encoding; an IOException there is printed and
			// encoding continues.
			writePointFile(charUnit.getPoints());
			int pointSize = charUnit.getPoints().size();
			for (j = 0; j < pointSize - 1; j++) {
				BasePoint point = charUnit.getPoints().get(j);
				documentCoder.addPoint(point.getX(), point.getY(), point.isEnd());
			}
			// 最后一个点算结束，单独标识结束点
			BasePoint point = charUnit.getPoints().get(pointSize - 1);
			documentCoder.addPoint(point.getX(), point.getY(), true);

			documentCoder.endCharUnit();// 字符单元编码末标识符

		} catch (ParseException e) {
			MyLog.logPrint(String.valueOf(e.getMessage()));
			e.printStackTrace();
		}

	}

	/**
	 * The first point of each stroke carries that stroke's width and color. endImageUnit follows
	 * the last stroke, whatever its number of points, and closes a unit with no strokes too.
	 */
	private void imageUnitCoder(DataUnit dataUnit, byte roundStyle) {
		ImageUnit imageUnit = (ImageUnit) dataUnit;
		int height = imageUnit.getHeight();
		int width = imageUnit.getWidth();
		try {
			documentCoder.startImageUnit(roundStyle, height, width);
			List<MyStroke> strokes = imageUnit.getStrokes();
			
			int strokeSize = strokes.size();
			// Writes each stroke's points to a text file, one per line, with a blank line after
			// each stroke.
			writeFile(strokes);
			for(int j= 0; j<strokeSize; j++){
				int pointSize = strokes.get(j).getPoints().size();
				// Every stroke needs a point, since get(0) throws on an empty stroke.
				BasePoint point = strokes.get(j).getPoints().get(0);
				byte colorIndex = (byte) HwFunctionWindow.colortable.indexOf(strokes.get(j).getColor());// 颜色索引
				documentCoder.addPoint(point.getX(), point.getY(),
						(byte) (strokes.get(j).getStrokeWidth()),colorIndex);
				for (int index = 1; index < pointSize; index++) {
					 point = strokes.get(j).getPoints().get(index);
					// Only the last point of the last stroke is forced to end; other points keep
					// their own end flag.
					if (j == strokeSize - 1 && index == pointSize - 1) {
						documentCoder.addPoint(point.getX(), point.getY(), true);

					} else {
						documentCoder.addPoint(point.getX(), point.getY(),
								point.isEnd());
					}
				}
			}
			documentCoder.endImageUnit();
		} catch (ParseException e) {

			e.printStackTrace();
		}

	}

	private void calligraphyCoder(DataUnit dataUnit, byte roundStyle) {
		CalligraphyUnit calligraphyUnit = (CalligraphyUnit) dataUnit;
		boolean newStroke = true;
		int height  = calligraphyUnit.getHeight();
	    int	width = calligraphyUnit.getWidth();
		try {
			
			documentCoder.startCalligraphyUnit(roundStyle, height, width);
			
			byte colorIndex = (byte) HwFunctionWindow.colortable.indexOf(calligraphyUnit.getColor());// 颜色索引
			int pointSize = calligraphyUnit.getPoints().size();
			writePointFile(calligraphyUnit.getPoints());
			// One width serves all strokes: the first point's width doubled, e.g. 1.5 becomes 3,
			// with fractions cut so 1.2 becomes 2.
			byte strokeWidth = (byte)(calligraphyUnit.getPoints().get(0).getStrokeWidth()*2.0f);
			// The last point is left out of the loop and written below as the end point.
			for (int index = 0; index < pointSize - 1; index++) {
				BasePoint point = calligraphyUnit.getPoints().get(index);
				// The first point of each stroke carries width and color without its own end flag;
				// the point after an end-flagged point starts the next stroke.
				if (newStroke) {
					documentCoder.addPoint(point.getX(), point.getY(), strokeWidth,colorIndex);
					newStroke = false;
				} else {
					documentCoder.addPoint(point.getX(), point.getY(), point.isEnd());
					if (point.isEnd()) {
						newStroke = true;
					}
				}
			}
			
			BasePoint point = calligraphyUnit.getPoints().get(pointSize - 1);
			documentCoder.addPoint(point.getX(), point.getY(), true);
			documentCoder.endCalligraphyUnit();
			
		} catch (ParseException e) {

			e.printStackTrace();
		}

	}

	/**
	 * <p/>
	 * 节结构进行编码
	 * 
	 * @param index
	 *            节的索引
	 */

	private void sectionCoder(int index) {
		boolean changeFlag = true;
		byte pageStyle = 0;
		int flagByte = 0x80;
		try {
			// Only the first section writes page data; for later sections the formats are read and
			// nothing is written.
			if (index == 0) {
				SectionFormat sectionFormat = ListTable.sectionTable.get(index).getSectionFormat();
				System.out.println("\nsection is ok: in memoryDecoder.java");
				if (sectionFormat.getPaperSize() == SectionFormat.PaperSize.A4) {
					pageStyle = A4_Size;
				} else if (sectionFormat.getPaperSize() == SectionFormat.PaperSize.B5) {
					pageStyle = B5_Size;
				} else {
					pageStyle = Other_Size;
				}
				documentCoder.startPageUnit(changeFlag, pageStyle);
				boolean vertical = sectionFormat.isVertically();
				if (vertical == false) {
					// Bit 0x80 is always set and bit 4 is added for horizontal pages, giving 0x84.
					flagByte = flagByte | 4;
				}

				try {
					// Written straight to the stream as one byte, after startPageUnit.
					outputStream.write(flagByte);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Only a non-standard paper size carries its height and width, as shorts.
				if (pageStyle == Other_Size) {
					int height = sectionFormat.getPageHeight();
					int width = sectionFormat.getPageWidth();
					documentCoder.setPageSize((short) height, (short) width);
				}
				int up = sectionFormat.getUpMargin();
				int down = sectionFormat.getDownMargin();
				int left = sectionFormat.getLeftPageMargin();
				int right = sectionFormat.getRightPageMargin();

				// Margins are cast to short, so values above 32767 wrap.
				documentCoder.setPageMargin((short) up, (short) down, (short) left, (short) right);

			} else {
				// 后续节目前只取出前后节的格式，不做编码
				SectionFormat preSectionFormat = ListTable.sectionTable.get(index - 1).getSectionFormat();
				SectionFormat curSectionFormat = ListTable.sectionTable.get(index).getSectionFormat();

			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 段落结构编码
	 * 
	 * @param dataUnit
	 *            控制字符
	 */
	private void paragraphCoder(DataUnit dataUnit) {
		ControlUnit controlUnit = (ControlUnit) dataUnit;
		ParagraphFormat curParaFormat = controlUnit.getParaFormat();
		byte alignModel = 0;
		// 段落编码开始
		try {
			// Runs once for each enter control unit; indents, spacing and intervals are cast to
			// byte, so 200 becomes -56.
			documentCoder.startParagraph();

			byte rowType = 0;// 行类型
			// Row spacing unit: 0 for BaseSpce, 1 for any other unit.
			if (curParaFormat.getRowSpaceUnit() == ParagraphFormat.RowSpaceUnit.BaseSpce) {
				rowType = 0x00;
			} else {
				rowType = 0x01;
			}
			// Align codes: middle 0, right 1, left 2, both sides 3; an unmatched mode keeps 0
			// after printing a message.
			switch (curParaFormat.getAlignMode()) {
			case LeftAlign:
				alignModel = 2;
				break;
			case RightAlign:
				alignModel = 1;
				break;
			case MinddleAlign:
				alignModel = 0;
				break;
			case BothSideAlign:
				alignModel = 3;
				break;
			default:
				System.err.println("there is some mistake in ");
			}
			// 写进段落的属性
			documentCoder.addParagraph((byte) curParaFormat.getRowIndent(), (byte) curParaFormat.getLeftIndent(),
					(byte) curParaFormat.getRightIndent(), alignModel, rowType, (byte) curParaFormat.getRowSpace(),
					(byte) curParaFormat.getIntervalBeforePara(), (byte) curParaFormat.getIntervalAfterPara());
			System.err.println("\nParagraph is ok: in memoryDecoder.java ");
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	private void writeFile(List<MyStroke> list){
		FileWriter fileWriter;
		try {
			// FileWriter replaces the file on every call, so only the last image unit's points
			// remain.
			File file = new File("d://in.txt");
			fileWriter = new FileWriter(file);
			for(int i= 0; i<list.size(); i++){
				for(int j=0; j<list.get(i).getPoints().size(); j++){
					fileWriter.write(list.get(i).getPoints().get(j).getX() + "   " + list.get(i).getPoints().get(j).getY() + "\n");
				}
					fileWriter.write("\n");
			}
			fileWriter.close();	
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void writePointFile(List<BasePoint> list ){
		FileWriter fileWriter;
		try {
			// Replaced on each call; holds x, y and width per point, with a blank line after each
			// end-flagged point.
			File file = new File("d://calligraphy_in.txt");
			fileWriter = new FileWriter(file);
				for(int j=0; j<list.size(); j++){
					fileWriter.write(list.get(j).getX() + "  " + list.get(j).getY() + "  " + list.get(j).getStrokeWidth()+ "\n");
					if(list.get(j).isEnd() == true)	
						fileWriter.write("\n");
				}	
			fileWriter.close();	
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	private void userCoder(User user){
		try{
			String name = user.getName();
	    	String home = user.getHomeTown();
	    	String sex = user.getSex();
	    	String age = user.getAge();
	    	String version = user.getVersion();
	    	
	    	// Each field is a four-byte big-endian byte count followed by its bytes in the
	    	// platform default charset, in the order name, home town, sex, age, version; a null
	    	// field throws an uncaught NullPointerException.
	    	outputStream.writeInt(name.getBytes().length);
	    	outputStream.write(name.getBytes());
	    	outputStream.writeInt(home.getBytes().length);
	    	outputStream.write(home.getBytes());
	    	outputStream.writeInt(sex.getBytes().length);
	    	outputStream.write(sex.getBytes());
	    	outputStream.writeInt(age.getBytes().length);
	    	outputStream.write(age.getBytes());
	    	outputStream.writeInt(version.getBytes().length);
	    	outputStream.write(version.getBytes());
	    	
	    }catch(IOException io){
	    	io.printStackTrace();
	    }
	}
}
