/*
 * Editing state around one panel: the cursor's global index and the current character and
 * paragraph formats. A click picks the laid-out unit nearest the pen. Format changes write into
 * the shared tables, mark the affected global index range through TableSearcher, flag the document
 * as changed, and trigger layout.
 */
package garlatia.handwriting.edit;

import garlatia.handwriting.basicData.DataType;
import garlatia.handwriting.basicData.DataUnit;
import garlatia.handwriting.basicData.MyPoint;
import garlatia.handwriting.basicData.type.CharFormat;
import garlatia.handwriting.basicData.type.ControlUnit;
import garlatia.handwriting.data.ListTable;
import garlatia.handwriting.data.ViewUnit;
import garlatia.handwriting.model.ParagraphFormat;
import garlatia.handwriting.model.ParagraphUnit;
import garlatia.handwriting.model.SectionFormat;
import garlatia.handwriting.model.SectionUnit;
import garlatia.handwriting.tool.TableSearcher;
import garlatia.handwriting.ui.HwEditPanel;
import garlatia.handwriting.view.LayoutManager;

import java.util.List;

/**
 * 编辑状态：光标的全局索引和当前的字符、段落格式
 */
public class EditDFA {

	private HwEditPanel editPanel;
	private int cursorIndex = 0;// 光标的全局索引
	private CharFormat curCharFormat = CharFormat.getDefaultCharFormat();
	private ParagraphFormat curParaFormat = ParagraphFormat.getDefaultParaFormat();
	/**
	 * A shared instance that maps global indexes to paragraph, page and section numbers.
	 */
	private TableSearcher tableSearcher = TableSearcher.getInstance();

	public EditDFA(HwEditPanel editPanel) {
		this.editPanel = editPanel;
	}

	public int getCursorIndex() {
		return cursorIndex;
	}

	public void setCursorIndex(int cursorIndex) {
		this.cursorIndex = cursorIndex;
	}

	public void plusCursorIndex() {
		cursorIndex++;
	}

	/**
	 * 点击文档：光标移到点击处的单元，没有则移到最近的显示单元
	 */
	public void processInsert(List<MyPoint> points) {
		// Only the first point counts, so an empty list throws IndexOutOfBoundsException.
		MyPoint p = points.get(0);
		ViewUnit nearest = null;
		double minDistance = Double.MAX_VALUE;
		for (List<ViewUnit> page : ListTable.slideWinIndexTable) {
			for (ViewUnit unit : page) {
				// 点到单元框的距离，框内为0
				double dx = Math.max(Math.max(unit.getX() - p.getX(), p.getX() - unit.getX() - unit.getWidth()), 0);
				double dy = Math.max(Math.max(unit.getY() - p.getY(), p.getY() - unit.getY() - unit.getHeight()), 0);
				double distance = dx * dx + dy * dy;
				if (distance < minDistance) {
					minDistance = distance;
					nearest = unit;
				}
			}
		}
		// With no laid-out units the cursor stays where it was.
		if (nearest != null) {
			editPanel.setCursorIndex(nearest.getGlobalIndex());
		}
	}

	public void setCharFormat(CharFormat charFormat) {
		curCharFormat = charFormat;
	}

	public void setCurParaFormat(ParagraphFormat paraFormat) {
		curParaFormat = paraFormat;
	}

	/**
	 * 光标所在段落取新格式：写到结束该段的回车和段落表中，然后重新排版
	 */
	public void setParaFormat(ParagraphFormat paraFormat) {
		// The enter unit is searched from the cursor forward; without one, enterIndex ends at the
		// table size and no unit stores the format.
		int paraNo = tableSearcher.getParaNoForThisUnit(cursorIndex);
		int firstIndex = ListTable.paragraphTable.get(paraNo).getGlobalIndex();
		int enterIndex = cursorIndex;
		for (; enterIndex < ListTable.globalIndexTable.size(); enterIndex++) {
			DataUnit dataUnit = ListTable.globalIndexTable.get(enterIndex);
			if (dataUnit.getCtrlType() == DataType.TYPE_CTRL_ENTER) {
				((ControlUnit) dataUnit).setParaFormat(paraFormat);
				break;
			}
		}
		// The paragraph entry is replaced at its old start index. Both stores happen before the
		// change range is reset and the panel repaints, so layout sees the new format.
		ListTable.paragraphTable.set(paraNo, new ParagraphUnit(firstIndex, paraFormat));
		curParaFormat = paraFormat;
		tableSearcher.resetchangeRangeGlobalIndex(firstIndex, enterIndex);
		editPanel.documentControl.setHaveChangedFlag();
		editPanel.LocallyRepaint();
		editPanel.repaint();
	}

	/**
	 * 光标所在的节取新的页面格式，然后重新排版并调整视图大小
	 */
	public void setSectionFormat(SectionFormat sectionFormat) {
		// Chain of lookups: the cursor gives the page, the page gives the section, and the
		// section's first page gives its first row, whose global index starts the change range.
		int pageNo = tableSearcher.getPageNoForThisUnit(cursorIndex);
		int sectionNo = tableSearcher.getSectionNumForPage(pageNo);
		int pageIndex = ListTable.sectionTable.get(sectionNo).getPageIndex();
		ListTable.sectionTable.set(sectionNo, new SectionUnit(pageIndex, sectionFormat));
		int firstRow = ListTable.pageGlobalIndexTable.get(pageIndex).getRowNo();
		tableSearcher.resetchangeRangeGlobalIndex(ListTable.rowGlobalIndexTable.get(firstRow).getGlobalIndex(),
				cursorIndex);
		// Unlike setParaFormat, this method does not repaint.
		LayoutManager.getInstance().setSectionFormat(sectionFormat);
		editPanel.documentControl.setHaveChangedFlag();
	}
}
