/*
 * Pairs the global index of a paragraph's first unit with that paragraph's format; the default
 * entry starts at index 0 with the default paragraph format.
 */
package garlatia.handwriting.model;

/**
 * 段落表的条目：段首单元的全局索引和段落格式
 */
public class ParagraphUnit {

	private int globalIndex;
	private ParagraphFormat paraFormat;

	public ParagraphUnit(int globalIndex, ParagraphFormat paraFormat) {
		this.globalIndex = globalIndex;
		this.paraFormat = paraFormat;
	}

	public static ParagraphUnit getDefaultParagraphUnit() {
		return new ParagraphUnit(0, ParagraphFormat.getDefaultParaFormat());
	}

	public int getGlobalIndex() {
		return globalIndex;
	}

	public ParagraphFormat getParaFormat() {
		return paraFormat;
	}
}
