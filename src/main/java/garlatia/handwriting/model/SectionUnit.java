/*
 * Pairs a section's starting page index with its page format; the default entry starts at page 0
 * with the default A4 portrait format.
 */
package garlatia.handwriting.model;

/**
 * 节表的条目：节的起始页和格式
 */
public class SectionUnit {

	private int pageIndex;
	private SectionFormat sectionFormat;

	public SectionUnit(int pageIndex, SectionFormat sectionFormat) {
		this.pageIndex = pageIndex;
		this.sectionFormat = sectionFormat;
	}

	public static SectionUnit getDefaultSection() {
		return new SectionUnit(0, SectionFormat.getDefaultSectionformat());
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public SectionFormat getSectionFormat() {
		return sectionFormat;
	}
}
