/*
 * Renders one page of the document into a BufferedImage, scaled by the layout zoom for display or
 * at scale 1 for printing. A caller gets the shared instance from getInstance, calls initialize
 * with page number, background, print flag and page offset, then getPageView. initialize finds the
 * page's section format and scales page size and margins. getPageView builds a blank page with
 * corner marks, walks the page's rows and their units from the global ListTable tables, zooms and
 * draws each unit, and for display records its position. The format fields are static and
 * overwritten as rows and units are processed, so later steps read what earlier ones left.
 */
package garlatia.handwriting.view;

import garlatia.handwriting.basicData.BasePoint;
import garlatia.handwriting.basicData.DataType;
import garlatia.handwriting.basicData.DataUnit;
import garlatia.handwriting.basicData.type.CalligraphyUnit;
import garlatia.handwriting.basicData.type.CharFormat;
import garlatia.handwriting.basicData.type.CharUnit;
import garlatia.handwriting.basicData.type.ControlUnit;
import garlatia.handwriting.basicData.type.ImageUnit;
import garlatia.handwriting.data.ListTable;
import garlatia.handwriting.data.ViewUnit;
import garlatia.handwriting.ink.DrawingTool;
import garlatia.handwriting.model.ParagraphFormat;
import garlatia.handwriting.model.SectionFormat;
import garlatia.handwriting.search.Statistics;
import garlatia.handwriting.tool.TableSearcher;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

/**
 * 这个类描述的是一般意义上的逻辑页面， 主要用于
 * 获得一个页面的BufferedImage分两种情况，一种是用于显示的，一种是用于打印的，两者的区别在于打印需
 * 要高精度。
 */
public class LogicPage {
	/**
	 * Shared instance; initialize writes through it, so the fields only hold a page's state on the
	 * object returned by getInstance.
	 */
	private static LogicPage instance = null;

	private int pageNumber;// 当前绘制页的页码。

	private Color backColor; // 背景色

	private int pageWidth; // 整个页的宽，是根据纸张大小来确定的

	private int pageHeight; // 整个页的高
	// 边距

	private int leftPageMargin;// 左页边距

	private int rightPageMargin;// 右页边距

	private int upMargin;// 上页边距

	private int downMargin;// 下页边距

	private int rowMargin;// 行间距

	private int unitInterval; // 单位间隔

	/**
	 * Set by initialize from the page's section; paintPageView and paintLine replace curParaFormat
	 * per row and paintPageView replaces curCharFormat per unit, so paintLine sees the character
	 * format of the last unit drawn.
	 */
	private static SectionFormat curSectionFormat = SectionFormat.getDefaultSectionformat();

	private static ParagraphFormat curParaFormat = ParagraphFormat.getDefaultParaFormat();

	private static CharFormat curCharFormat = CharFormat.getDefaultCharFormat();

	/**
	 * Filled only when useForPrint is false, one ViewUnit per drawn unit, with coordinates shifted
	 * by pageOffSet into the scrolling view's coordinate system.
	 */
	private List<ViewUnit> pageViewIndexTable; // 立即视口索引表

	private Point pageOffSet; // 该页的偏移量

	/**
	 * Set per unit in paintPageView as format height over raw height; only character units use it
	 * in zoom.
	 */
	private double ratioI;

	private float ratioII; // 放大比例。放大比例分两段，第一段是物理大小，即字体大小。第二段是缩放大小，应该为有物理大小乘以百分比，再根据参数设置来调整等等

	private static DrawingTool drawTool = DrawingTool.getInstance();

	private boolean useForPrint;// 如果是用于打印的则不会计算偏移量和立即视口表

	public static LogicPage getInstance() {

		if (instance == null) {
			instance = new LogicPage();
		}
		return instance;
	}

	/**
	 * 初始化一个LogicPage实例
	 * 
	 * @param pageNumber
	 *            当前页的页码
	 * @param back
	 *            当前页的背景色
	 * @param useForPrint
	 *            是否用于打印
	 * 
	 * @param pageOffSet
	 *            当前页相对于整个滚动页的偏移量
	 */
	public void initialize(int pageNumber, Color back, boolean useForPrint, Point pageOffSet) {
		// A fresh list per call, so entries from the previous page are dropped.
		instance.pageViewIndexTable = new ArrayList<ViewUnit>();
		instance.pageNumber = pageNumber;
		instance.backColor = back;
		instance.useForPrint = useForPrint;
		instance.pageOffSet = pageOffSet;

		// 读取当前页所在节的格式
		int sectionIndex = TableSearcher.getInstance().getSectionNumForPage(pageNumber);
		LogicPage.curSectionFormat = ListTable.sectionTable.get(sectionIndex).getSectionFormat();

		// 打印时比例为1：打印坐标以磅为单位，与排版单位相同
		instance.ratioII = 1;
		// 如果不是打印状态则将各参数乘上缩放比例
		if (!instance.useForPrint) {
			instance.ratioII = (float) LayoutManager.getInstance().getRatioII(); // 获得缩放比例,当前排版管理器上设置的缩放比例
		}
		// The page size and margins are scaled by ratioII, truncating each product: ratioII 1.5 on
		// a width of 797 gives 1195.
		instance.pageWidth = (int) (instance.ratioII * curSectionFormat.getPageWidth());
		instance.pageHeight = (int) (instance.ratioII * curSectionFormat.getPageHeight());
		instance.leftPageMargin = (int) (instance.ratioII * curSectionFormat.getLeftPageMargin());
		instance.rightPageMargin = (int) (instance.ratioII * curSectionFormat.getRightPageMargin());
		instance.upMargin = (int) (instance.ratioII * curSectionFormat.getUpMargin());
		instance.downMargin = (int) (instance.ratioII * curSectionFormat.getDownMargin());
	}

	public BufferedImage getPageView() {
		BufferedImage pageImage = getBlankPage();
		Graphics2D g = (Graphics2D) pageImage.getGraphics();
		g.setColor(Color.BLACK);

		// Any other display style leaves only the blank page, its corner marks and the optional
		// ruled lines.
		if (ListTable.imageDisplayStyle == 0) {// ON
			paintPageView(g);
		}

		if (SectionFormat.showLine) {
			paintLine(pageImage, pageNumber);
		}
		g.dispose();

		return pageImage;

	}

	/*
	 * 真正的绘制在此方法中进行。是最核心的绘制方法。
	 * 
	 */
	private void paintPageView(Graphics2D g) {
		double hCumulation = 0; // 部分页面元素在显示放大时应于放大系数的平方成比例。如汉字。计算出指数以方便计算
		double unitError = 0; // 对于每个页面内的元素，保留一个误差，误差累计，但可通过修改字间距来调整
		int actualExpiation = 0; // 最终修正的字间距。

		DataUnit zoomedDataUnit = null;
		// The page's rows run from its own first row to the row before the next page's first row;
		// for page 2 starting at row 40 with page 3 at row 58, rows 40 to 57 are drawn.
		int firstRow = ListTable.pageGlobalIndexTable.get(pageNumber).getRowNo(); // 每页第一行
		int lastRow; // 每页最后一行
		if (pageNumber == ListTable.pageGlobalIndexTable.size() - 1) {// 最后一页
			lastRow = ListTable.rowGlobalIndexTable.size() - 1;
		} else {
			lastRow = ListTable.pageGlobalIndexTable.get(pageNumber + 1).getRowNo() - 1;
		}

		for (int rowIndex = firstRow; rowIndex <= lastRow; rowIndex++) {// 遍历该页

			// Rows split the global unit list the same way: a row ends one unit before the next
			// row begins, or at the last unit for the last row.
			int rowBegin = ListTable.rowGlobalIndexTable.get(rowIndex).getGlobalIndex();
			int rowEnd; // 该行结束位置
			if (rowIndex == ListTable.rowGlobalIndexTable.size() - 1) {// 如果是最后一行
				rowEnd = ListTable.globalIndexTable.size() - 1;
			} else
				// 如果不是最后一行
				rowEnd = ListTable.rowGlobalIndexTable.get(rowIndex + 1).getGlobalIndex() - 1;

			/**
			 * 通过TableSearcher来搜索该unit所在的段落信息。
			 */
			int paraIndex = TableSearcher.getInstance().getParaNoForThisUnit(rowBegin);

			// 读取段落格式信息
			curParaFormat = ListTable.paragraphTable.get(paraIndex).getParaFormat();

			int firstIndexOfPara = ListTable.paragraphTable.get(paraIndex).getGlobalIndex();

			// 至此获取了段落格式信息
			int valueOfY = Math.round(ListTable.rowGlobalIndexTable.get(rowIndex).getValueOfY() * ratioII);
			// x restarts on each row at the section's left margin plus the paragraph's left
			// indent, both scaled.
			int valueOfX = Math
					.round((curSectionFormat.getLeftPageMargin() + curParaFormat.getLeftIndentValue()) * ratioII);

			// 遍历该行
			// "index" point the current data unit to be paint .
			for (int index = rowBegin; index <= rowEnd; index++) { // 行内遍历
				DataUnit curDataUnit = ListTable.globalIndexTable.get(index);

				curCharFormat = curDataUnit.getCharFormat();

				// Float division; a unit with format height 32 and raw height 64 gives 0.5, so a
				// character is drawn at half its stored size before zooming.
				this.ratioI = (float) curDataUnit.getFormatHeight() / curDataUnit.getHeight(); // 字体物理比例

				zoomedDataUnit = zoom(curDataUnit, ratioI, ratioII); // 计算两个系数，进行缩放

				// The first-line indent is added only on the row holding the paragraph's first
				// unit, and it then carries along that row.
				if (firstIndexOfPara == index) {
					valueOfX += curParaFormat.getRowIndentValue(); // 计算每个段的首行进行缩进。
				}

				paintToImage(g, zoomedDataUnit, valueOfX, valueOfY); // 进行绘制

				/** 进行定位 */
				if (!useForPrint) {// 如果不是用于打印则要执行写立即视口表的操作
					// The stored top-left is the bottom y minus the scaled format height, plus the
					// page offset, matching where a character is drawn.
					writeIntoPageViewIndexTable(index, valueOfX + pageOffSet.x, valueOfY
							- Math.round(zoomedDataUnit.getFormatHeight() * ratioII) + pageOffSet.y, zoomedDataUnit); // 更新统一坐标系，并写立即视口表。
				}

				// Advances past the zoomed width plus a fixed gap of 8; a unit 24 wide moves x on
				// by 32.
				valueOfX = valueOfX + 8 + zoomedDataUnit.getWidth();
			}
		}
	}

	/*
	 * 根据所传入的dataUnit，在合适的位置写立即视口表并更新统一坐标系。
	 * globalIndex 当前该dataUnit的全景索引值
	 */
	private void writeIntoPageViewIndexTable(int globalIndex, int x, int y, DataUnit dataUnit) {

		// Width and height come from the zoomed unit, so hit areas match the drawn size.
		ViewUnit curViewUnit = new ViewUnit(globalIndex, x, y, dataUnit.getWidth(), dataUnit.getHeight(), dataUnit);
		pageViewIndexTable.add(curViewUnit);

	}

	// 窗口的放大，真正的大小值，是所有信息的缩放的综合值
	// 每个表信息则因内容不同，而除以各自的一个系数
	// 对子表和公式，才除以一个系数，其它只是影响坐标位置
	private DataUnit zoom(DataUnit dataUnit, double ratioI, double ratioII) {
		double ratio;
		// Characters scale by both factors, everything else by the zoom alone; with ratioI 0.5 and
		// ratioII 2 a character stays at 1.0 while an image doubles.
		if (DataType.TYPE_CHAR == dataUnit.getDataType()) {
			ratio = ratioI * ratioII;
		} else {
			ratio = ratioII;
		}

		// Sizes and points are changed on the object returned by clone(), not on the table's unit.
		DataUnit zoomedUnit = dataUnit.clone();

		// Products are truncated to int then cast to short; width 30 at 1.5 becomes 45.
		zoomedUnit.setWidth((short) ((int) (dataUnit.getWidth() * ratio)));
		zoomedUnit.setHeight((short) ((int) (dataUnit.getHeight() * ratio)));

		if (zoomedUnit.getPoints() != null) {// 由点组成的图像进行放大，此代码没有add 和 sub矢量的代码。这些显然会造成不精确
			for (BasePoint point : zoomedUnit.getPoints()) {
				if (point.isEnd()) {
					// x is rounded up while y is rounded to nearest; at ratio 1.5 a point at 7
					// gets x 11 and y 11 (10.5 rounds up).
					point.setX((short) (int) Math.ceil((float) (point.getX() * ratio)));
					point.setEnd(true);
				} else
					point.setX((short) ((int) Math.ceil((float) (point.getX() * ratio))));
				point.setY((short) Math.round((float) (point.getY() * ratio)));
				// Stroke width scales with the same ratio so lines thicken with zoom.
				point.setStrokeWidth((float) (ratio * point.getStrokeWidth()));
			}
			return zoomedUnit;
		}
		return zoomedUnit;
	}

	/**
	 * 绘制一个单位，
	 * 
	 * @param g
	 *            global graphics to draw
	 * @param copyUnit
	 *            the script to be draw, copyUnit could be one of : CHAR
	 *            CALLIGRAPHY CONTROL IMAGE
	 * @param x
	 *            the corrdinate of x for paint
	 * @param y
	 *            the coordinate of y for paint
	 * 
	 */
	private void paintToImage(Graphics2D g, DataUnit copyUnit, int x, int y) {
		// Each case turns the bottom y into a top y before drawing, in its own way; that shifted y
		// is also what the segmentation line uses.
		switch (copyUnit.getDataType()) {
		case TYPE_CONTROL:

			ControlUnit controlUnit = (ControlUnit) copyUnit;

			// Control marks are placed a fixed 32 units above the bottom, scaled; at ratioII 1.5
			// that is 48.
			y = y - Math.round(32 * ratioII);

			if (controlUnit.getCtrlType() == DataType.TYPE_CTRL_ENTER) {
				drawEnter(g, x, y);
			} else if (controlUnit.getCtrlType() == DataType.TYPE_CTRL_SPACE) {

				int width = controlUnit.getFormatWidth();
				drawSpace(g, x, y, width);
			}
			break;
		case TYPE_IMAGE:

			ImageUnit imageUnit = (ImageUnit) copyUnit;

			y = y - copyUnit.getHeight();

			this.drawTool.drawImageUnit(imageUnit, g, (short) x, (short) y);

			break;

		case TYPE_CHAR:
			CharUnit charUnit = (CharUnit) copyUnit;

			int rgb = charUnit.getCharFormat().getColor();

			// Characters move up by their scaled format height, not their zoomed height, matching
			// the y written to the view table.
			y = y - Math.round(copyUnit.getFormatHeight() * ratioII);

			this.drawTool.drawPerfectImage(copyUnit, g, rgb, (short) x, (short) y);

			break;

		case TYPE_CALLIGRAPHY:

			CalligraphyUnit calligraphyUnit = (CalligraphyUnit) copyUnit;

			int rgb1 = calligraphyUnit.getColor();

			y = y - copyUnit.getHeight();

			this.drawTool.drawPerfectImage(copyUnit, g, rgb1, (short) x, (short) y);
			break;

		default:
			// An unknown type draws nothing, but the segmentation line below is still drawn if
			// enabled.
			System.err.println("there is data type error int method paintToImage() of LogicPage.java ");
		}

		if (Statistics.drawSegmentationLine) {
			drawSegmentationLine(g, copyUnit, x, y);
		}

	}

	/**
	 * 绘制一个完全空白页面。
	 * 
	 * @return 一个空白页
	 */
	public BufferedImage getBlankPage() {
		// Size comes from the scaled page size set in initialize; a zero width or height makes the
		// BufferedImage constructor throw IllegalArgumentException.
		BufferedImage pageImage = new BufferedImage(pageWidth, pageHeight, BufferedImage.TYPE_INT_RGB);
		this.clearBuffImageRGB(pageImage, 0, 0, pageImage.getWidth(), pageImage.getHeight());
		this.drawCorner(pageImage, pageNumber);
		return pageImage;
	}

	public void paintCorner(BufferedImage image, int upMargine, int downMargine, int leftMargine, int pageNum) {

	}

	private void clearBuffImageRGB(BufferedImage buffimage, int x, int y, int w, int h) {
		java.awt.Graphics graphics = buffimage.getGraphics();
		graphics.setColor(backColor);
		graphics.fillRect(x, y, w, h);
		graphics.dispose();
	}

	/**
	 * Draws a light gray rule along each row's bottom on this page, then keeps drawing rules at
	 * the last row's spacing down to the bottom of the text area.
	 */
	public void paintLine(BufferedImage image, int pageNum) {
		Graphics2D g = (Graphics2D) image.getGraphics();
		g.setColor(Color.lightGray);

		int pageIndex = pageNum;

		int firstRow = ListTable.pageGlobalIndexTable.get(pageIndex).getRowNo(); // 每页第一行
		int leftX = 0;
		int rightX = 0;
		int lastRow;
		int y = 0;

		if (pageIndex == ListTable.pageGlobalIndexTable.size() - 1) {// 最后一页
			lastRow = ListTable.rowGlobalIndexTable.size() - 1;
		} else {
			lastRow = ListTable.pageGlobalIndexTable.get(pageIndex + 1).getRowNo() - 1;
		}
		// These starting values only survive when the page has no rows; otherwise the loop
		// replaces them with the last row's values.
		y = Math.round((curSectionFormat.getUpMargin() + curParaFormat.getIntervalBeforeParaValue()) * ratioII);
		leftX = Math.round((curSectionFormat.getLeftPageMargin() + curParaFormat.getLeftIndentValue() * ratioII));
		rightX = Math.round((curSectionFormat.getPageWidth() - curSectionFormat.getRightPageMargin() - curParaFormat
				.getRightIndentValue()) * ratioII);

		for (int index = firstRow; index <= lastRow; index++) {// 遍历该页

			int globalIndex = ListTable.rowGlobalIndexTable.get(index).getGlobalIndex();
			int paraIndex = TableSearcher.getInstance().getParaNoForThisUnit(globalIndex);

			curParaFormat = ListTable.paragraphTable.get(paraIndex).getParaFormat();
			leftX = Math.round((curSectionFormat.getLeftPageMargin() + curParaFormat.getLeftIndentValue()) * ratioII);
			rightX = Math.round((curSectionFormat.getPageWidth() - curSectionFormat.getRightPageMargin() - curParaFormat
					.getRightIndentValue()) * ratioII);

			y = Math.round((ListTable.rowGlobalIndexTable.get(index).getValueOfY() * ratioII));
			g.drawLine(leftX, y, rightX, y);
		}

		float height = 0f;
		// A positive row space is a multiple of character height plus 8; with height 24, row space
		// 1.5 and ratioII 1 the step is 48.
		height = curParaFormat.getRowSpaceValue();
		if (height > 0) {
			y += Math.round((curCharFormat.getHeight() + 8) * height * ratioII);
			height = Math.round((curCharFormat.getHeight() + 8) * height * ratioII);
		} else {
			// A non-positive row space is read as an absolute step: -20 gives 20 times ratioII.
			height = -height;
			y += Math.round(height * ratioII);
			height = height * ratioII;
		}

		// Rules stop at the section's core height below the top margin, less the paragraph's
		// after-interval, scaled.
		int bound = Math.round((curSectionFormat.getCoreHeight() + curSectionFormat.getUpMargin() - curParaFormat
				.getIntervalAfterParaValue()) * ratioII);

		// The compound assignment below truncates the float step back to int on each pass, so a
		// step under one (a row space of 0, or a tiny absolute one) would never advance y.
		while (y <= bound && height >= 1) {
			g.drawLine(leftX, y, rightX, y);
			y += height;
		}
		g.dispose();
	}

	/**
	 * 作用是画分割线。
	 * 
	 * @param gOfBufImage
	 * @param curUnit
	 * @param x
	 * @param y
	 *            由于此处的y已经被减成新的纵坐标，所以此处的高度为curunit.height而不是formatheight.
	 */
	public void drawSegmentationLine(Graphics2D gOfBufImage, DataUnit curUnit, int x, int y) {

		gOfBufImage.setColor(Color.GRAY);
		gOfBufImage.drawLine(x + curUnit.getWidth() + 3, y, x + curUnit.getWidth() + 3, y +curUnit.getHeight());
	}

	private void drawEnter(Graphics2D gOfBufImage, int x, int y) {
		gOfBufImage.setColor(Color.GRAY);
		// Draws a down-and-left arrow: at ratioII 1 a stroke from (x+14, y) down to y+15, left to
		// x+5, then two 5-long arrowhead strokes.
		int x_1 = Math.round(x + 14 * ratioII);
		int y_1 = y;
		int x_2 = Math.round(x + 5 * ratioII);
		int y_2 = Math.round(y + 15 * ratioII);

		gOfBufImage.drawLine(x_1, y_1, x_1, y_2);
		gOfBufImage.drawLine(x_1, y_2, x_2, y_2);
		gOfBufImage.drawLine(x_2, y_2, Math.round(x_2 + 5 * ratioII), Math.round(y_2 - 3 * ratioII));
		gOfBufImage.drawLine(x_2, y_2, Math.round(x_2 + 5 * ratioII), Math.round(y_2 + 3 * ratioII));
	}

	private void drawSpace(Graphics2D gOfBufImage, int x, int y, int width) {
		// Draws a light bracket under a space: uprights at x+2 and x+width from y+10 to y+20,
		// joined along the bottom, all scaled.
		gOfBufImage.setColor(new Color(210, 210, 210));
		int x_1 = Math.round(x + 2 * ratioII);
		int y_1 = Math.round(y + 10 * ratioII);
		int x_2 = Math.round(x + width * ratioII);
		int y_2 = y_1;

		gOfBufImage.drawLine(x_1, y_1, x_1, Math.round(y_1 + 10 * ratioII));
		gOfBufImage.drawLine(x_1, Math.round(y_1 + 10 * ratioII), x_2, Math.round(y_2 + 10 * ratioII));
		gOfBufImage.drawLine(x_2, y_2, x_2, Math.round(y_2 + 10 * ratioII));
	}

	/**
	 * Returns the list itself; it is replaced on the next initialize.
	 */
	public List<ViewUnit> getPageViewIndexTable() {
		return pageViewIndexTable;
	}

	public float getRatioII() {
		return ratioII;
	}

	private void drawCorner(BufferedImage image, int pageNum) {
		Graphics2D g = (Graphics2D) image.getGraphics();
		g.setColor(Color.lightGray);

		// Corner marks are L shapes just outside each corner of the text area, 30 long and 5 off
		// the margin; at ratioII 2 these become 10, 60 and 70.
		int x5 = Math.round(5 * ratioII);
		int x30 = Math.round(30 * ratioII);
		int x35 = Math.round(35 * ratioII);

		g.drawLine(leftPageMargin - x30, upMargin - x5, leftPageMargin, upMargin - x5);
		g.drawLine(leftPageMargin, upMargin - x35, leftPageMargin, upMargin - x5);

		g.drawLine(pageWidth - rightPageMargin, upMargin - x5, pageWidth - rightPageMargin + x30, upMargin - x5);
		g.drawLine(pageWidth - rightPageMargin, upMargin - x35, pageWidth - rightPageMargin, upMargin - x5);

		g.drawLine(leftPageMargin - x30, pageHeight - downMargin + x5, leftPageMargin, pageHeight - downMargin + x5);
		g.drawLine(leftPageMargin, pageHeight - downMargin + x5, leftPageMargin, pageHeight - downMargin + x35);

		g.drawLine(pageWidth - rightPageMargin, pageHeight - downMargin + x5, pageWidth - rightPageMargin + x30,
				pageHeight - downMargin + x5);
		g.drawLine(pageWidth - rightPageMargin, pageHeight - downMargin + x5, pageWidth - rightPageMargin, pageHeight
				- downMargin + x35);
		g.dispose();
	}
}
