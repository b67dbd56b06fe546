/*
 * Describes a page layout in points: a core area, four margins, orientation and paper size, with a
 * default built from A4 and fixed margins. Page width and height are not stored but summed from
 * the core and the margins, so they always agree with whatever core and margins the constructor
 * received.
 */
package garlatia.handwriting.model;

/**
 * 节（页面）格式。排版单位为磅（1/72英寸），A4纸为595 × 842；页面大小 = 核心区域 + 页边距。
 */
public class SectionFormat {

	/**
	 * 纸张大小，带有其纵向的宽和高
	 */
	public enum PaperSize {
		A4(595, 842), B5(499, 709), Other(0, 0);

		private final int width;
		private final int height;

		private PaperSize(int width, int height) {
			this.width = width;
			this.height = height;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}
	}

	/**
	 * 页码位置
	 */
	public enum PageNumLocation {
		Top, Bottom
	}

	/**
	 * 长度单位，getUnit为每单位的排版单位数
	 */
	public enum UnitOfInterval {
		/**
		 * Pixel assumes 96 pixels per inch, so one pixel is 0.75 points; one millimetre is 72 /
		 * 25.4, about 2.83 points, so 10 mm gives about 28.35.
		 */
		Bound(1.0), Inch(72.0), Pixel(72.0 / 96), Millimetre(72 / 25.4);

		private final double unit;

		private UnitOfInterval(double unit) {
			this.unit = unit;
		}

		public double getUnit() {
			return unit;
		}
	}

	/**
	 * A static, non-final flag shared across all instances rather than kept per section.
	 */
	public static boolean showLine = false;// 是否显示行线

	public static final int defaulePageWidth = PaperSize.A4.getWidth();
	public static final int defaultPageHeight = PaperSize.A4.getHeight();
	public static final int defaultUpMargin = 72;
	public static final int defaultDownMargin = 72;
	public static final int defaultLeftPageMargin = 90;
	public static final int defaultRightPageMargin = 90;
	/**
	 * The default core is 595 - 90 - 90 = 415 points wide and 842 - 72 - 72 = 698 points high;
	 * getPageWidth and getPageHeight add the margins back to give the A4 size.
	 */
	public static final int defaultCoreWidth = defaulePageWidth - defaultLeftPageMargin - defaultRightPageMargin;
	public static final int defautCoreHeight = defaultPageHeight - defaultUpMargin - defaultDownMargin;

	private int coreWidth;
	private int coreHeight;
	private int leftPageMargin;
	private int rightPageMargin;
	private int upMargin;
	private int downMargin;
	private boolean vertically;
	private PaperSize paperSize;

	/**
	 * The page size is not passed in but follows from the core and margin arguments, and paperSize
	 * is not checked against them.
	 */
	public SectionFormat(int coreWidth, int coreHeight, int leftPageMargin, int rightPageMargin, int upMargin,
			int downMargin, boolean vertically, PaperSize paperSize) {
		this.coreWidth = coreWidth;
		this.coreHeight = coreHeight;
		this.leftPageMargin = leftPageMargin;
		this.rightPageMargin = rightPageMargin;
		this.upMargin = upMargin;
		this.downMargin = downMargin;
		this.vertically = vertically;
		this.paperSize = paperSize;
	}

	/**
	 * 默认格式：A4纵向
	 */
	public static SectionFormat getDefaultSectionformat() {
		return new SectionFormat(defaultCoreWidth, defautCoreHeight, defaultLeftPageMargin, defaultRightPageMargin,
				defaultUpMargin, defaultDownMargin, true, PaperSize.A4);
	}

	public int getPageWidth() {
		return coreWidth + leftPageMargin + rightPageMargin;
	}

	public int getPageHeight() {
		return coreHeight + upMargin + downMargin;
	}

	public int getCoreWidth() {
		return coreWidth;
	}

	public int getCoreHeight() {
		return coreHeight;
	}

	public int getLeftPageMargin() {
		return leftPageMargin;
	}

	public int getRightPageMargin() {
		return rightPageMargin;
	}

	public int getUpMargin() {
		return upMargin;
	}

	public int getDownMargin() {
		return downMargin;
	}

	public boolean isVertically() {
		return vertically;
	}

	public PaperSize getPaperSize() {
		return paperSize;
	}
}
