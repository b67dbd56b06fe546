/*
 * Recomputes the on-screen layout of the document held in the shared ListTable tables after an
 * edit, giving each unit x/y coordinates and rebuilding the row, page and paragraph index tables
 * from the edited page onward. update() acts only when ListTable.changeStartGlobalIndex is set. It
 * maps that unit to the page holding the start of its paragraph, and to that page's section.
 * update(int, int) then cuts the row, page and paragraph tables back to that page and lays out
 * every section again from there. computeCoordinate places each unit relative to the one placed
 * before it, wrapping rows at the section's right bound and starting pages at its bottom bound.
 * The fields carry state between these calls: the current section and paragraph formats, the row
 * spacing, the row-start x and the list of row bottoms for the current page.
 */
package garlatia.handwriting.view;

import garlatia.handwriting.basicData.DataType;
import garlatia.handwriting.basicData.DataUnit;
import garlatia.handwriting.basicData.type.CharFormat;
import garlatia.handwriting.basicData.type.ControlUnit;
import garlatia.handwriting.data.ListTable;
import garlatia.handwriting.data.PageIndex;
import garlatia.handwriting.data.RowIndex;
import garlatia.handwriting.data.ViewUnit;
import garlatia.handwriting.model.ParagraphFormat;
import garlatia.handwriting.model.ParagraphUnit;
import garlatia.handwriting.model.SectionFormat;
import garlatia.handwriting.model.SectionUnit;
import garlatia.handwriting.tool.TableSearcher;

import java.util.ArrayList;
import java.util.List;

public class UpdateView {

    /**
     * One shared searcher that answers lookups over the ListTable tables: paragraph, row, page and
     * section of a unit, the last unit of a section, and paragraph formats.
     */
    private static final TableSearcher tableSearcher = TableSearcher.getInstance();
    /**
     * The format fields start at defaults and keep their last values between runs; the row-0 reset
     * in update(int, int) reads them before the loop reassigns them.
     */
    private SectionFormat curSectionFormat = SectionFormat.getDefaultSectionformat();
    private ParagraphFormat curParaFormat = ParagraphFormat.getDefaultParaFormat();
    //存放各行像素的纵坐标
    private ArrayList<Integer> valueOfY;
    private int beginRow;
    /**
     * For the current page, valueOfY.get(curRowIndex) is the current row's bottom and
     * valueOfY.get(curRowIndex - 1) is its top, so index 0 holds the top of the page's first row.
     */
    private int curRowIndex;//indicate the row index in valueOfY
    /**
     * A positive value multiplies (formatHeight + 8) to get the row height; a zero or negative
     * value is a fixed height stored negated, so -40 means 40 pixels.
     */
    private float curRowHeight;
    /**
     * Left x where a new row starts: the section's left margin plus the paragraph's left indent,
     * without the first-line indent.
     */
    private int valueOfX;
    private List<ViewUnit> imageCollectionForOnePage = new ArrayList<ViewUnit>();

    /**
     * Relays out the document only when an edit marked a start unit. The slide-window row is reset
     * either way.
     */
    public void update() {
        // -1 is the "no pending change" marker, which is written back below once the layout is
        // done.
        if (-1 != ListTable.changeStartGlobalIndex) {
            // A fresh row-bottom list for this run; update(int, int) and computeCoordinate add to
            // it and read it without checking for null.
            valueOfY = new ArrayList<Integer>();
            update(ListTable.changeStartGlobalIndex);
            // Relayout can leave fewer pages than before, so a window start past the end is moved
            // to the last page.
            if (ListTable.slideWindowStartPageNo >= ListTable.pageGlobalIndexTable.size()) {
                ListTable.slideWindowStartPageNo = ListTable.pageGlobalIndexTable.size() - 1;
            }
            ListTable.changeStartGlobalIndex = -1;//更新到页面后就应该清除这个标记
        }
        TableSearcher.getInstance().resetSlideWindowStartRowNo();
    }

    /**
     * Relayout always starts at a page boundary. For example, an edit at unit 57 in a paragraph
     * that starts at unit 40 relays out from the page whose first row holds unit 40. This keeps
     * the whole paragraph's indent and spacing consistent. It needs valueOfY to exist, which
     * update() provides.
     */
    public void update(int index) {
        int paraNum = tableSearcher.getParaNoForThisUnit(index);
        int firstIndex = ListTable.paragraphTable.get(paraNum).getGlobalIndex();
        int rowNum = tableSearcher.getRowNumberForThisUnit(firstIndex);
        int pageNum = tableSearcher.getPageNoForThisRow(rowNum);
        int sectionNum = tableSearcher.getSectionNumForPage(pageNum);
        update(sectionNum, pageNum);

    }

    /**
     * Cuts the index tables back to the given page, then places every unit from that page's first
     * row to the end of the document, section by section.
     */
    private void update(int sectionNum, int pageNum) {
        int sectionIndex = sectionNum;
        int pageIndex = pageNum;//pageIndex都是用来接收pageGlobalIndexTable中的页号
        int sectionSize = ListTable.sectionTable.size();
        int dataSize = ListTable.globalIndexTable.size();
        int rowSize = ListTable.rowGlobalIndexTable.size();
        int pageSize = ListTable.pageGlobalIndexTable.size();
        int paraSize = ListTable.paragraphTable.size();
        // With at most one unit there is only the paragraph mark, so the tables are rebuilt by
        // hand instead of running the layout loop.
        if (dataSize <= 1) {
            if (dataSize == 0) {
                // An empty document gets an ENTER control unit and a default paragraph, so unit 0
                // exists for the code below.
                ListTable.globalIndexTable.add(new ControlUnit(DataType.TYPE_CTRL_ENTER, CharFormat.getDefaultCharFormat()));
                ListTable.paragraphTable.clear();
                ListTable.paragraphTable.add(ParagraphUnit.getDefaultParagraphUnit());
                System.err.println("\nthere is mistake in update.java : glotal table is null");
            }
            // Casts unit 0 to ControlUnit because unit 0 is expected to be the paragraph mark; the
            // check below only prints a message.
            ControlUnit dataUnit = (ControlUnit) ListTable.globalIndexTable.get(0);
            if (dataUnit.getCtrlType() != DataType.TYPE_CTRL_ENTER) {
                System.err.println("\nthere is mistake in update.java : the first unit is not a paraUnit");
            }
            curParaFormat = dataUnit.getParaFormat();
            curRowHeight = curParaFormat.getRowSpaceValue();
            curSectionFormat = ListTable.sectionTable.get(0).getSectionFormat();
            if (curSectionFormat == null) {
                System.err.println("节单元为空");
            }
            if (curParaFormat == null) {
                System.err.println("段单元为空");
            }
            // Bottom of the lone row. With a multiplier, upMargin 50 + before 10 + (32 + 8) * 1.5
            // = 120. With fixed spacing, the larger of -curRowHeight and formatHeight + 8 is used.
            int temp = curSectionFormat.getUpMargin() + curParaFormat.getIntervalBeforeParaValue();
            if (curRowHeight > 0) {
                temp += (dataUnit.getFormatHeight() + 8) * curRowHeight;
            } else {
                int x = (int) -curRowHeight;
                if (x > dataUnit.getFormatHeight() + 8) {
                    temp += x;
                } else {
                    temp += dataUnit.getFormatHeight() + 8;
                }
            }
            // Each table is reset to one entry: row 0 ends at temp, page 0 starts at row 0, and
            // section 0 keeps the current section format.
            ListTable.rowGlobalIndexTable.clear();
            ListTable.rowGlobalIndexTable.add(new RowIndex(0, temp));
            ListTable.pageGlobalIndexTable.clear();
            ListTable.pageGlobalIndexTable.add(new PageIndex(0, 0));
            ListTable.sectionTable.clear();
            ListTable.sectionTable.add(new SectionUnit(0, curSectionFormat));
            return;
        }
        // Keeps rows only up to the page's first row. For example, if the page starts at row 12
        // and there are 30 rows, rows 13 to 29 are removed and row 12 remains as the last entry.
        int rowNum = ListTable.pageGlobalIndexTable.get(pageIndex).getRowNo();
        if (rowNum != 0) {
            while (rowSize - 1 > rowNum) {
                ListTable.rowGlobalIndexTable.remove(rowSize - 1);
                rowSize = ListTable.rowGlobalIndexTable.size();
            }
            // If the table was shorter than the page's first row, the process exits.
            if (rowSize - 1 != rowNum) {
                System.err.println("ListTable.rowGlobalIndexTable : fatal error in HwEditPanel.maintainRowAndPageIndexTable()");
                System.exit(0);
            }
        } else {
            // Rebuilding from the first page restarts the row table with a single row whose top
            // comes from the format fields.
            ListTable.rowGlobalIndexTable.clear();
            ListTable.rowGlobalIndexTable.add(new RowIndex(0, curSectionFormat.getUpMargin() + curParaFormat.getIntervalBeforeParaValue()));
        }
        // Page entries after the relaid page are dropped in the same way; computeCoordinate adds
        // them back as it breaks pages.
        if (pageIndex != 0) {
            while (pageSize - 1 > pageIndex) {
                ListTable.pageGlobalIndexTable.remove(pageSize - 1);
                pageSize = ListTable.pageGlobalIndexTable.size();
            }
            if (pageSize - 1 != pageIndex) {
                System.err.println("ListTable.pageGlobalIndexTable : fatal error in HwEditPanel.maintainRowAndPageIndexTable()");
                System.exit(0);
            }
        } else {
            ListTable.pageGlobalIndexTable.clear();
            ListTable.pageGlobalIndexTable.add(new PageIndex(0, 0));
        }
        // Paragraph entries are cut back to the paragraph holding the page's first unit;
        // computeCoordinate adds a new entry each time it passes an ENTER unit.
        int firstRow = ListTable.pageGlobalIndexTable.get(pageIndex).getRowNo();
        int tempFirstIndex = ListTable.rowGlobalIndexTable.get(firstRow).getGlobalIndex();
        int tempParaNum = tableSearcher.getParaNoForThisUnit(tempFirstIndex);
        if (tempParaNum != 0) {
            while (paraSize - 1 > tempParaNum) {
                ListTable.paragraphTable.remove(paraSize - 1);
                paraSize = ListTable.paragraphTable.size();
            }
            if (paraSize - 1 != tempParaNum) {
                System.err.println("ListTable.paragraphTable : fatal error in HwEditPanel.maintainRowAndPageIndexTable()");
                System.exit(0);
            }
        } else {
            // On a rebuild from paragraph 0, that paragraph's format is kept and the rest of the
            // list is discarded.
            curParaFormat = ListTable.paragraphTable.get(0).getParaFormat();
            ListTable.paragraphTable.clear();
            ListTable.paragraphTable.add(new ParagraphUnit(0, curParaFormat));
        }
        ViewUnit previousUnit = null;
        ViewUnit currentUnit = null;
        DataUnit globalIndexUnit = null;

        // The first pass starts at the edited page. Later sections start at their own first page,
        // taken from their section entry.
        for (; sectionIndex < sectionSize; sectionIndex++) {
            if (sectionIndex != sectionNum) {
                pageIndex = ListTable.sectionTable.get(sectionIndex).getPageIndex();
            }
            curSectionFormat = ListTable.sectionTable.get(sectionIndex).getSectionFormat();
            int rowIndex = ListTable.pageGlobalIndexTable.get(pageIndex).getRowNo();
            int firstIndex = ListTable.rowGlobalIndexTable.get(rowIndex).getGlobalIndex();
            // Units firstIndex through lastIndex, both included, make up this section's share of
            // the relayout.
            int lastIndex = tableSearcher.getLastIndexForSection(sectionIndex);
            if (firstIndex <= lastIndex) {
                // A range of exactly one unit makes the process exit.
                if (firstIndex == lastIndex) {
                    System.err.println("there is a special condition when update in update(int, int)");
                    System.exit(0);
                } else {
                    // The first unit gets the first-line indent only when it is the first unit of
                    // its paragraph, not when the page starts in the middle of one.
                    int paragraphIndex = tableSearcher.getParaNoForThisUnit(firstIndex);
                    int tempIndex = ListTable.paragraphTable.get(paragraphIndex).getGlobalIndex();
                    curParaFormat = ListTable.paragraphTable.get(paragraphIndex).getParaFormat();
                    valueOfX = curSectionFormat.getLeftPageMargin() + curParaFormat.getLeftIndentValue();
                    if (tempIndex == firstIndex) {
                        valueOfX += curParaFormat.getRowIndentValue();
                    }
                    // Top of the page's first row: the upper margin plus the paragraph's space
                    // before.
                    valueOfY.add(curSectionFormat.getUpMargin() + curParaFormat.getIntervalBeforeParaValue());
                    curRowIndex = 0;
                    curRowHeight = curParaFormat.getRowSpaceValue();
                    globalIndexUnit = ListTable.globalIndexTable.get(firstIndex);
                    // Display scale of the unit: formatted height over stored height, with float
                    // division. For example, 32 / 64 gives 0.5.
                    double ratio = (float) globalIndexUnit.getFormatHeight() / globalIndexUnit.getHeight();
                    currentUnit = new ViewUnit(globalIndexUnit, ratio);
                    currentUnit.setGlobalIndex(firstIndex);
                    computeCoordinate(currentUnit, null);
                    // The first-line indent is taken back off so that later rows of the paragraph
                    // start at the left indent.
                    if (tempIndex == firstIndex) {
                        valueOfX -= curParaFormat.getRowIndentValue();
                    }
                }
            }
            // Each later unit is placed relative to the unit just placed, which is how row wraps
            // and page breaks carry forward.
            for (int globalIndex = firstIndex + 1; globalIndex <= lastIndex; globalIndex++) {
                previousUnit = currentUnit;
                globalIndexUnit = ListTable.globalIndexTable.get(globalIndex);
                double ratio = (float) globalIndexUnit.getFormatHeight() / globalIndexUnit.getHeight();
                currentUnit = new ViewUnit(globalIndexUnit, ratio);
                currentUnit.setGlobalIndex(globalIndex);
                computeCoordinate(currentUnit, previousUnit);

            }/* **** End of for globalIndex *** */
        }
    }

    /**
     * compute the position of current data unit and compute the global index item of the corresponding row, if necessary.
     */
    private int computeCoordinate(ViewUnit currentData, ViewUnit previousData) {
        // Return code: 0 means the unit stayed on the current row, 1 means it opened a new row,
        // and 2 means it opened a new page.
        int result = 0;
        // Units wrap when they reach rightBound, and a page breaks when a row bottom would pass
        // downBound.
        int rightBound = curSectionFormat.getLeftPageMargin() + curSectionFormat.getCoreWidth();
        int downBound = curSectionFormat.getUpMargin() + curSectionFormat.getCoreHeight();
        // The first unit of a run goes at the current row top and sets that row's bottom.
        if (previousData == null) {
            int temp = valueOfY.get(curRowIndex);
            curRowIndex++;
            currentData.setX(valueOfX);
            currentData.setY(temp);
            // Images and calligraphy use their own height plus an 8-pixel gap instead of the
            // row-spacing rule.
            if ((currentData.getDataUnit().getDataType() == DataType.TYPE_CALLIGRAPHY)
                    || (currentData.getDataUnit().getDataType() == DataType.TYPE_IMAGE)) {
                temp += currentData.getHeight() + 8;
            } else {
                // Multiplier case: a top of 60, formatHeight 32 and spacing 1.5 give 60 + 40 * 1.5
                // = 120. Fixed case: a curRowHeight of -50 gives 60 + 50 = 110.
                if (curRowHeight > 0) {
                    temp += (currentData.getDataUnit().getFormatHeight() + 8) * curRowHeight;
                } else {
                    temp = (int) (temp - curRowHeight);
                }
            }
            valueOfY.add(curRowIndex, temp);
            result = 1;
            // When the table holds only the seed row that update(int, int) created, that row's
            // bottom is updated instead of adding a duplicate row.
            if (ListTable.rowGlobalIndexTable.size() == 1) {
                ListTable.rowGlobalIndexTable.get(0).setValueOfY(temp);
            } else {
                ListTable.rowGlobalIndexTable.add(new RowIndex(currentData.getGlobalIndex(), temp));
            }
        } else if (currentData.getDataUnit().getDataType() == DataType.TYPE_IMAGE || currentData.getDataUnit().getDataType() == DataType.TYPE_CALLIGRAPHY) {
            // An image or calligraphy unit always goes on its own new row, 8 pixels below the
            // current row's bottom.
            int temp = valueOfY.get(curRowIndex) + 8;
            if ((temp + currentData.getHeight()) > downBound) {//switch to a new page
                valueOfX = curSectionFormat.getLeftPageMargin() + curParaFormat.getLeftIndentValue();
                valueOfY.clear();
                temp = curSectionFormat.getUpMargin();
                curRowIndex = 0;
                valueOfY.add(curRowIndex, temp);
                currentData.setX(valueOfX);
                currentData.setY(temp);
                result = 2;
                temp += currentData.getHeight();
                curRowIndex++;
                valueOfY.add(curRowIndex, temp);
                // The new page entry points at the row just added, which is now the last row in
                // the table.
                ListTable.rowGlobalIndexTable.add(new RowIndex(currentData.getGlobalIndex(), temp));
                ListTable.pageGlobalIndexTable.add(new PageIndex(ListTable.rowGlobalIndexTable.size() - 1, 0));
            } else {
                // It fits on the page, so it keeps the current row-start x and its bottom becomes
                // the new row's bottom.
                currentData.setX(valueOfX);
                currentData.setY(temp);
                temp += currentData.getHeight();
                curRowIndex++;
                valueOfY.add(curRowIndex, temp);
                result = 1;
                ListTable.rowGlobalIndexTable.add(new RowIndex(currentData.getGlobalIndex(), temp));
            }
        } else {
            // The previous unit's type decides whether the current unit starts a paragraph, wraps,
            // follows an image, or continues the row.
            switch (previousData.getDataUnit().getDataType()) {
                case TYPE_CONTROL:
                    ControlUnit controlUnit = (ControlUnit) previousData.getDataUnit();
                    // A unit after ENTER starts a new paragraph. Its row bottom adds the old
                    // paragraph's space after, the new paragraph's space before, and the row
                    // height.
                    if (controlUnit.getCtrlType() == DataType.TYPE_CTRL_ENTER) {
                        int globalIndex = currentData.getGlobalIndex();
                        int temp = curParaFormat.getIntervalAfterParaValue() + valueOfY.get(curRowIndex);
                        // The new paragraph's format comes from its first unit. From here on it
                        // governs the row spacing and is added to the paragraph table.
                        curParaFormat = tableSearcher.getParaFormat(globalIndex);
                        curRowHeight = curParaFormat.getRowSpaceValue();
                        ListTable.paragraphTable.add(new ParagraphUnit(globalIndex, curParaFormat));
                        temp += curParaFormat.getIntervalBeforeParaValue();
                        if (curRowHeight > 0) {
                            temp += (currentData.getDataUnit().getFormatHeight() + 8) * curRowHeight;
                        } else {
                            temp = (int) (temp - curRowHeight);
                        }
                        // For example, a bottom of 120, space after 10, space before 10,
                        // formatHeight 32 and spacing 1 give 180, so the unit's y is 148.
                        if (downBound >= temp) {
                            valueOfX = curSectionFormat.getLeftPageMargin() + curParaFormat.getLeftIndentValue() + curParaFormat.getRowIndentValue();
                            currentData.setX(valueOfX);
                            currentData.setY(temp - currentData.getDataUnit().getFormatHeight());
                            curRowIndex++;
                            valueOfY.add(curRowIndex, temp);
                            // Only the first row of the paragraph keeps the first-line indent.
                            valueOfX -= curParaFormat.getRowIndentValue();
                            ListTable.rowGlobalIndexTable.add(new RowIndex(globalIndex, temp));
                            result = 1;
                        } else {
                            // A paragraph that would pass the bottom starts a new page without the
                            // first-line indent. Its row bottom is the upper margin plus
                            // formatHeight, with no spacing added.
                            valueOfX = curSectionFormat.getLeftPageMargin() + curParaFormat.getLeftIndentValue();
                            valueOfY.clear();
                            temp = curSectionFormat.getUpMargin();
                            curRowIndex = 0;
                            valueOfY.add(curRowIndex, temp);
                            currentData.setX(valueOfX);
                            currentData.setY(temp);
                            curRowIndex++;
                            temp += currentData.getDataUnit().getFormatHeight();
                            valueOfY.add(curRowIndex, temp);
                            ListTable.rowGlobalIndexTable.add(new RowIndex(currentData.getGlobalIndex(), temp));
                            ListTable.pageGlobalIndexTable.add(new PageIndex(ListTable.rowGlobalIndexTable.size() - 1, 0));
                            result = 2;
                        }
                    } else // control unit and its type is TYPE_CTRL_SPACE
                    if (controlUnit.getCtrlType() == DataType.TYPE_CTRL_SPACE) {
                        // For example, a previous unit at x 100 with width 30 puts the next one at
                        // 138.
                        int WidthSum = previousData.getX() + previousData.getWidth() + 8;
                        if ((WidthSum + currentData.getWidth()) >= rightBound) {
                            int temp = valueOfY.get(curRowIndex);
                            if (curRowHeight > 0) {
                                temp += (currentData.getDataUnit().getFormatHeight() + 8) * curRowHeight;
                            } else {
                                temp = (int) (temp - curRowHeight);
                            }
                            // The row index moves forward before the fit check, and both outcomes
                            // below use the new index.
                            curRowIndex++;
                            if (downBound >= temp) {
                                currentData.setX(valueOfX);
                                currentData.setY(temp - currentData.getDataUnit().getFormatHeight());
                                valueOfY.add(curRowIndex, temp);
                                result = 1;
                                ListTable.rowGlobalIndexTable.add(new RowIndex(currentData.getGlobalIndex(), temp));
                            } else {
                                // Only a non-control unit opens a new page here; a control unit is
                                // left on the current row at the previous unit's y.
                                if (currentData.getDataUnit().getDataType() != DataType.TYPE_CONTROL) {
                                    valueOfX = curSectionFormat.getLeftPageMargin() + curParaFormat.getLeftIndentValue();
                                    valueOfY.clear();
                                    temp = curSectionFormat.getUpMargin();
                                    curRowIndex = 0;
                                    valueOfY.add(curRowIndex, temp);
                                    currentData.setX(valueOfX);
                                    currentData.setY(temp);
                                    temp += currentData.getHeight();
                                    curRowIndex++;
                                    valueOfY.add(curRowIndex, temp);
                                    ListTable.rowGlobalIndexTable.add(new RowIndex(currentData.getGlobalIndex(), temp));
                                    ListTable.pageGlobalIndexTable.add(new PageIndex(ListTable.rowGlobalIndexTable.size() - 1, 0));
                                    result = 2;
                                } else {
                                    currentData.setX(WidthSum);
                                    currentData.setY(previousData.getY());
                                    result = 0;
                                }
                            }
                        } else {
                            currentData.setX(WidthSum);
                            // On the same row, the row's top is the previous row's bottom. If this
                            // unit is taller, the row bottom grows, and the row table entry for
                            // this unit's row grows with it, as after a char.
                            int height = valueOfY.get(curRowIndex);
                            int temp = valueOfY.get(curRowIndex - 1);
                            if (curRowHeight > 0) {
                                temp += (currentData.getDataUnit().getFormatHeight() + 8) * curRowHeight;
                            } else {
                                temp = (int) (temp - curRowHeight);
                            }
                            // For example, with the row top at 60 and its bottom at 100, a unit
                            // with formatHeight 40 at spacing 1 gives 108, so the row's bottom
                            // becomes 108.
                            if (temp > height) {
                                int globelIndex = currentData.getGlobalIndex();
                                int globelRowIndex = tableSearcher.getRowNumberForThisUnit(globelIndex);
                                valueOfY.set(curRowIndex, temp);
                                ListTable.rowGlobalIndexTable.get(globelRowIndex).setValueOfY(temp);
                            }
                            currentData.setY(temp - currentData.getDataUnit().getFormatHeight());
                            result = 0;
                        }
                    }
                    // A control unit that is neither ENTER nor SPACE sets no coordinates, and the
                    // method returns 0.
                    break;
                // The unit after an image or calligraphy always starts a new row below it, using
                // the row-spacing rule.
                case TYPE_CALLIGRAPHY:
                case TYPE_IMAGE: {
                    int temp;
                    temp = valueOfY.get(curRowIndex);
                    if (curRowHeight > 0) {
                        temp += (currentData.getDataUnit().getFormatHeight() + 8) * curRowHeight;
                    } else {
                        temp = (int) (temp - curRowHeight);
                    }
                    curRowIndex++;

                    if (downBound >= temp) {
                        currentData.setX(valueOfX);
                        currentData.setY(temp - currentData.getDataUnit().getFormatHeight());
                        valueOfY.add(curRowIndex, temp);
                        result = 1;
                        ListTable.rowGlobalIndexTable.add(new RowIndex(currentData.getGlobalIndex(), temp));
                    } else {
                        //  switch to a new page
                        valueOfX = curSectionFormat.getLeftPageMargin() + curParaFormat.getLeftIndentValue();
                        valueOfY.clear();
                        temp = curSectionFormat.getUpMargin();
                        curRowIndex = 0;
                        valueOfY.add(curRowIndex, temp);
                        currentData.setX(valueOfX);
                        currentData.setY(temp);
                        temp += currentData.getHeight();
                        curRowIndex++;
                        valueOfY.add(curRowIndex, temp);
                        ListTable.rowGlobalIndexTable.add(new RowIndex(currentData.getGlobalIndex(), temp));
                        ListTable.pageGlobalIndexTable.add(new PageIndex(ListTable.rowGlobalIndexTable.size() - 1, 0));
                        result = 2;
                    }
                }
                break;
                // After a char, the wrap and row-growth rules are the same as after a space.
                case TYPE_CHAR: {
                    int WidthSum = previousData.getX() + previousData.getWidth() + 8;
                    if ((WidthSum + currentData.getWidth()) >= rightBound) {
                        int temp = valueOfY.get(curRowIndex);
                        if (curRowHeight > 0) {
                            temp += (currentData.getDataUnit().getFormatHeight() + 8) * curRowHeight;
                        } else {
                            temp = (int) (temp - curRowHeight);
                        }
                        curRowIndex++;
                        if (downBound >= temp) {
                            currentData.setX(valueOfX);
                            currentData.setY(temp - currentData.getDataUnit().getFormatHeight());
                            valueOfY.add(curRowIndex, temp);
                            result = 1;
                            ListTable.rowGlobalIndexTable.add(new RowIndex(currentData.getGlobalIndex(), temp));
                        } else {

                            // As after a space, a control unit that does not fit stays at the end
                            // of the current row instead of opening a page.
                            if (currentData.getDataUnit().getDataType() != DataType.TYPE_CONTROL) {
                                valueOfX = curSectionFormat.getLeftPageMargin() + curParaFormat.getLeftIndentValue();
                                valueOfY.clear();
                                temp = curSectionFormat.getUpMargin();
                                curRowIndex = 0;
                                valueOfY.add(curRowIndex, temp);
                                currentData.setX(valueOfX);
                                currentData.setY(temp);
                                temp += currentData.getHeight();
                                curRowIndex++;
                                valueOfY.add(curRowIndex, temp);
                                ListTable.rowGlobalIndexTable.add(new RowIndex(currentData.getGlobalIndex(), temp));
                                ListTable.pageGlobalIndexTable.add(new PageIndex(ListTable.rowGlobalIndexTable.size() - 1, 0));
                                result = 2;
                            } else {
                                // a control unit stays at the end of the current row
                                currentData.setX(WidthSum);
                                currentData.setY(previousData.getY());
                                result = 0;
                            }
                        }
                    } else {
                        currentData.setX(WidthSum);
                        int height = valueOfY.get(curRowIndex);
                        int temp = valueOfY.get(curRowIndex - 1);
                        if (curRowHeight > 0) {
                            temp += (currentData.getDataUnit().getFormatHeight() + 8) * curRowHeight;
                        } else {
                            temp = (int) (temp - curRowHeight);
                        }
                        // The row grows only when this unit needs a lower bottom. The same value
                        // goes into both valueOfY and this unit's row-table entry, so the two stay
                        // in step.
                        if (temp > height) {
                            int globelIndex = currentData.getGlobalIndex();
                            int globelRowIndex = tableSearcher.getRowNumberForThisUnit(globelIndex);
                            valueOfY.set(curRowIndex, temp);
                            ListTable.rowGlobalIndexTable.get(globelRowIndex).setValueOfY(temp);
                        }
                        currentData.setY(temp - currentData.getDataUnit().getFormatHeight());
                        result = 0;
                    }
                }
                break;
                // Any other previous type only prints a message; the current unit gets no
                // coordinates and the method returns 0.
                default:
                    System.err.println("wrong control character ID in HwEditPanel.compUnitCoordNotInInsertState()");
                    break;
            }
        }
        return result;
    }

    //judge whether the firstUnit is within the secondUnit
    private boolean isFirstUnitInSecond(ViewUnit firstUnit, ViewUnit secondUnit) {
        // Tests whether the first unit's top edge falls inside the second unit. Each range
        // includes the low end and excludes the high end, so y == secondUnit.getY() + getHeight()
        // counts as outside.
        boolean resultOfJudge = false;
        //得到第一个单元的各个坐标值
        int upLeft_x = firstUnit.getX();
        int upLeft_y = firstUnit.getY();
        int upRight_x = upLeft_x + firstUnit.getWidth();
        int upRight_y = upLeft_y;
        // Style 0 checks only the first unit's top y against the second unit's vertical span.
        // Style 1 needs the top-left or top-right corner inside the second unit's rectangle.
        if (ListTable.imageDisplayStyle == 0) {
            //判断板块
            if (upLeft_y >= secondUnit.getY() && upLeft_y < secondUnit.getY() + secondUnit.getHeight()) {
                resultOfJudge = true;
            }
        } else if (1 == ListTable.imageDisplayStyle) {
            //先判断字符左上角坐标
            if (upLeft_x >= secondUnit.getX() && upLeft_x < secondUnit.getX() + secondUnit.getWidth()
                    && upLeft_y >= secondUnit.getY() && upLeft_y < secondUnit.getY() + secondUnit.getHeight()) {
                resultOfJudge = true;
            } //再判断字符右上角坐标
            else if (upRight_x >= secondUnit.getX() && upRight_x < secondUnit.getX() + secondUnit.getWidth()
                    && upRight_y >= secondUnit.getY() && upRight_y < secondUnit.getY() + secondUnit.getHeight()) {
                resultOfJudge = true;
            }
        }
        // Any other imageDisplayStyle value leaves the result false.
        return resultOfJudge;
    }
}
