/*
 * Answers position lookups over the static ListTable tables: global index to row, row to page,
 * global index to page or paragraph, page to section, and global index to a slide-window page and
 * view unit. The row, page, paragraph and section lookups share one linear scan that counts
 * entries whose start is at or below the key and subtracts one. That gives -1 for a key before the
 * first entry or for an empty table. resetSlideWindowStartRowNo consumes changeEndGlobalIndex, set
 * through resetchangeRangeGlobalIndex, and clears it to -1 once the window start page is moved.
 */
package garlatia.handwriting.tool;

import garlatia.handwriting.basicData.DataType;
import garlatia.handwriting.basicData.DataUnit;
import garlatia.handwriting.basicData.type.ControlUnit;
import garlatia.handwriting.data.ListTable;
import garlatia.handwriting.data.ViewUnit;
import garlatia.handwriting.model.ParagraphFormat;
import garlatia.handwriting.view.LayoutManager;

import java.util.List;

public class TableSearcher {
	
	private static TableSearcher tool = null;
	

	
	private TableSearcher(){
		
		
	}
	
	/**
	 * The first call creates the single instance, and later calls return that same object.
	 */
	public static TableSearcher getInstance(){
		
		if (tool == null){
			tool = new TableSearcher();
		}
		
		return tool;
	}
	
	/**
	 * 根据当前的无修饰索引查找当前条目所在行
	 * 
	 * @param curUnitIndex
	 */
	public int getRowNumberForThisUnit(int curUnitIndex){
		
		// With row start indexes 0, 5 and 12, unit 7 passes 0 and 5 and stops at 12, so index is 2
		// and row 1 is returned.
		int index = 0;
		while (index < ListTable.rowGlobalIndexTable.size()) {
			if (curUnitIndex >= ListTable.rowGlobalIndexTable.get(index)
					.getGlobalIndex()) {
				index++;
			} else {
				break;
			}
		}
		
		return index - 1;
	}
	
	/**
	 * 根据无修饰索引查到当前的条目所在的页码
	 *  
	 * @param curUnitIndex,当前条目的无修饰索引
	 * @return int,当前条目所在的页
	 */
	public int getPageNoForThisUnit(int curUnitIndex){
		
		//当前条目所在的行号
		int rowNumberOfthisUnit = getRowNumberForThisUnit(curUnitIndex);
		
		//条目所在的页
		int pageNO = getPageNoForThisRow(rowNumberOfthisUnit);
		
		return pageNO;
	}
	
	/**
	 * 得到当前行所在的页
	 * 
	 * @param rowNumber,当前行号
	 * @return int,行所在的页
	 */
	public int getPageNoForThisRow(int rowNumber){
		
        // Same scan as the row lookup, but over the first row number of each page.
        int index = 0;
		
		while (index < ListTable.pageGlobalIndexTable.size()) {
			if (rowNumber >= ListTable.pageGlobalIndexTable.get(index)
					.getRowNo()) {
				index++;
			} else {
				break;
			}
		}
		
		return index - 1;
	}
	
	/**
	 * 得到从index到下一个回车的段落格式
	 * 
	 * @param index
	 *            ,无修饰的全局索引
	 * @return 段落格式
	 */
	public ParagraphFormat getParaFormat(int globalIndex){
		
		int i = globalIndex;
		int j = ListTable.globalIndexTable.size();
		ControlUnit ctrlUnit = null;
		ParagraphFormat paraFormat = null;
		// Walks forward to the first ENTER control unit, whose paragraph format covers this index,
		// and returns null if none follows or globalIndex is past the table end.
		for (; i < j; i++) {
			DataUnit dataUnit = ListTable.globalIndexTable.get(i);

			if (dataUnit.getDataType() == DataType.TYPE_CONTROL && dataUnit.getCtrlType() == DataType.TYPE_CTRL_ENTER) {
				ctrlUnit = (ControlUnit) dataUnit;
				paraFormat = ctrlUnit.getParaFormat();
				break;
			}
		}
		
		return paraFormat;
	}
	
	/**
	 * 根据全局索引查找条目所在段落号
	 * 
	 * @param globalIndex
	 *            ,当前条目的全局索引
	 * @return int , 当前条目所在的段落号
	 */
	public int getParaNoForThisUnit(int globalIndex) {
		int index = 0;
		int j = ListTable.paragraphTable.size();
	
		// Index 0 maps to paragraph 0 without scanning, even when paragraphTable is empty.
		if (globalIndex == 0){
			return 0;
		}

		while (index < j) {
          if (globalIndex >=  ListTable.paragraphTable.get(index).getGlobalIndex()){
			index++;
          }else{
        	  break;
          }
			
		}
		return index - 1;
	}
	
	
	public int getSectionNumForPage(int pageNum){
		
		int i = 0;
		int j = ListTable.sectionTable.size();
		
		while (i < j) {
			if (pageNum >= ListTable.sectionTable.get(i).getPageIndex()) {
				i++;
			} else {
				break;
			}
		}
		
		// A page before the first section's start page gives -1.
		return i - 1; // 当前页所在章节的索引
	}
	
	/**
	 * 得到该章的最后一个索引
	 * @return
	 */
	public int getLastIndexForSection(int sectionNum){
		int j = ListTable.sectionTable.size();
		if (j <= 0) {
			System.err.println("ListTable.sectionTable.size() == null int TableSearcher.java");
			return -1;
		}
		// With one section, whatever sectionNum is, and for the last section, the last index of the
		// whole table is returned.
		if (j == 1 || sectionNum == j - 1) {
			return ListTable.globalIndexTable.size() - 1;
		}
		
		// Returns the global index just before the first row of the first page of section
		// sectionNum + 1.
		int pageIndex = ListTable.sectionTable.get(sectionNum + 1)
				.getPageIndex();
		// The chain runs from the next section's start page to that page's first row, then to that
		// row's first global index.
		int rowIndex = ListTable.pageGlobalIndexTable.get(pageIndex).getRowNo();
		int index = ListTable.rowGlobalIndexTable.get(rowIndex)
				.getGlobalIndex();
		return index - 1;
	}

	/**
	 * 根据滑动窗口的变更条目全局索引重置滑动窗口中的起始行号
	 * <p>
	 * 变更在编辑区内时不更新起始行号，修改位置的行对应上次起始行号时向上更新到当前变更中行的索引不变<br>
	 * 在下方时向下滑动窗口以成可视区域内为原则<br>
	 * 在上方时向上滑动窗口以成可视区域内为原则<br>
	 */
	public void resetSlideWindowStartRowNo() {
		if (-1 != ListTable.changeEndGlobalIndex) {
			int pageNumInScreen = LayoutManager.getInstance()
					.getPageNumInScreen();
			int oldPageNo = ListTable.slideWindowStartPageNo;
			int currentPageNo = TableSearcher.getInstance().getPageNoForThisUnit(ListTable.changeEndGlobalIndex);
			// With two pages on screen, old start 3 and change on page 6, 6 - 3 = 3 > 1, so the
			// start becomes 5 and page 6 is the last visible page. A change on page 1 moves the
			// start to 0, one page above it. Anything from old start to old start + 1 leaves it
			// unchanged.
			if ((currentPageNo - oldPageNo) > pageNumInScreen - 1) {
				ListTable.slideWindowStartPageNo = currentPageNo
						- pageNumInScreen + 1;
			} else if (currentPageNo < oldPageNo) {
				if (currentPageNo > 0) {
					ListTable.slideWindowStartPageNo = currentPageNo - 1;
				} else {
					ListTable.slideWindowStartPageNo = currentPageNo;
				}
			}
			// 完成后置-1
			ListTable.changeEndGlobalIndex = -1;
		}
	}
	
	/**
	 * 在将要进行批量处理（跨段落操作）时设定变更区域起始结束全局索引<br>
	 * 在视图进行重刷后也需要重置变更区域起始结束全局索引<br>
	 * 
	 * @param changeStartIndex
	 * @param changeEndIndex
	 */
	public void resetchangeRangeGlobalIndex(int changeStartIndex,
			int changeEndIndex) {
		ListTable.changeStartGlobalIndex = changeStartIndex;
		ListTable.changeEndGlobalIndex = changeEndIndex;
	}
	
	/**
	 * 根据条目的globalIndex查找到其所在滑动窗口视图的pagetable对应的页面索引<br>
	 * 如果找不到则返回-1<br>
	 * 
	 * @param global
	 * @return
	 */
	public int slidepageNoOfGlobal(int global) {

		int size = ListTable.slideWinIndexTable.size();
		// find the first pagetable whose globalIndex range (first to last ViewUnit) contains the given globalIndex
		for (int p = 0; p < size; p++) {
			List<ViewUnit> page = ListTable.slideWinIndexTable.get(p);
			// Each page list must be nonempty, since its first and last units bound the page's
			// range.
			ViewUnit firstViewUnitInCurrentPage = page.get(0);
			ViewUnit lastViewUnitInCurrentPage = page.get(page.size() - 1);

			if (global >= firstViewUnitInCurrentPage.getGlobalIndex()
					&& global <= lastViewUnitInCurrentPage.getGlobalIndex()) {
				return p;
			}
		}
		return -1;
	}
	
	/**
	 * 根据全局索引查询其在滑动窗口中对应的视图条目
	 * 
	 * @param global
	 * @return
	 */
	public ViewUnit globalToSlide(int global) {

		// Null comes back both when no page range covers global and when the covering page has no
		// unit with exactly that index.
		int p = slidepageNoOfGlobal(global);// 我知道你在这一页里面
		if (p != -1) {// 记住，p这里等于-1说明已经出了当前页面的范围，得到没有这个点
			List<ViewUnit> pagetable = ListTable.slideWinIndexTable.get(p);// 得到这一页
			int size = pagetable.size();
			for (int n = 0; n < size; n++) {
				ViewUnit currentViewUnit = pagetable.get(n);
				if (currentViewUnit.getGlobalIndex() == global) {// 当前条目拥有对应的全局索引
					return currentViewUnit;
				}
			}
			return null;
		}
		return null;
	}
}
