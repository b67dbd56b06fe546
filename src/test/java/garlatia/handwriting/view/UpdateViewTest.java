/*
 * Builds documents of written 口, with one character written by the pen helpers and the others
 * cloned from it, then checks how ListTable's layout tables place them. The checks cover rows kept
 * between x 90 and 505, page breaks, TableSearcher's row and page lookups, caret moves, zoom, and
 * paragraph row spacing and indents. The tables are read after each repaint.
 */
package garlatia.handwriting.view;

import static garlatia.handwriting.Gui.*;
import static org.junit.jupiter.api.Assertions.*;

import garlatia.handwriting.basicData.BasePoint;
import garlatia.handwriting.basicData.DataType;
import garlatia.handwriting.basicData.DataUnit;
import garlatia.handwriting.basicData.type.CharFormat;
import garlatia.handwriting.basicData.type.ControlUnit;
import garlatia.handwriting.data.ListTable;
import garlatia.handwriting.data.ViewUnit;
import garlatia.handwriting.tool.TableSearcher;
import garlatia.handwriting.ui.HwEditFrame;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JSpinner;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Written characters laid out in rows and pages, the caret placed on them, and a zoomed repaint.
 */
class UpdateViewTest {

	@TempDir
	Path dir;

	/** Writes one character, then hands count - 1 copies of it to the panel as written ones. */
	private HwEditFrame writeCharacters(int count) throws Exception {
		HwEditFrame frame = start();
		// The first 口 is written with the pen and count - 1 clones of unit 0 are added in one
		// call, so a count of 300 gives 300 characters plus the trailing ENTER.
		openCompareText(frame, compareText(dir.toFile(), "口".repeat(count)), true);
		writeCharacter(300, 200);
		List<DataUnit> copies = new ArrayList<DataUnit>();
		for (int i = 1; i < count; i++) {
			copies.add(ListTable.globalIndexTable.get(0).clone());
		}
		onEdt(() -> canvas().addData(copies));
		onEdt(canvas()::LocallyRepaint);
		idle();
		return frame;
	}

	/**
	 * For each unit, lists its points as x,y, an e for a stroke end and the stroke width, followed
	 * by the unit's size; a change to the stored data, not only to the view, alters the list.
	 */
	private static List<String> points() {
		List<String> all = new ArrayList<String>();
		for (DataUnit unit : ListTable.globalIndexTable) {
			if (unit.getPoints() != null) {
				for (BasePoint p : unit.getPoints()) {
					all.add(p.getX() + "," + p.getY() + (p.isEnd() ? "e" : "") + "/" + p.getStrokeWidth());
				}
			}
			all.add(unit.getWidth() + "x" + unit.getHeight());
		}
		return all;
	}

	@Test
	void charactersFillRowsWithinTheMarginsThenAPageAndTheCaretFollows() throws Exception {
		HwEditFrame frame = writeCharacters(300);
		assertEquals(301, ListTable.globalIndexTable.size());
		assertEquals(2, ListTable.pageGlobalIndexTable.size());
		// The view follows the writing to the second page.
		assertEquals(1, ListTable.slideWindowStartPageNo);
		// One past the end the caret stands at the trailing ENTER.
		onEdt(() -> canvas().getMyCursor().setPosition(ListTable.globalIndexTable.size()));
		// Position 301 lies past the last unit, and the caret is expected to settle on index 300,
		// the trailing ENTER.
		assertEquals(300, canvas().getMyCursor().getCursorIndex());

		// The previous-page arrow shows page 1 and puts the caret on its first character.
		AbstractButton previous = call(() -> findAll(frame.getContentPane(), AbstractButton.class,
				b -> b.getIcon() != null && b.getText().isEmpty()).get(0));
		onEdt(previous::doClick);
		idle();
		assertEquals(0, ListTable.slideWindowStartPageNo);
		assertEquals(0, canvas().getMyCursor().getCursorIndex());

		List<ViewUnit> page = ListTable.slideWinIndexTable.get(0);
		int rows = 0;
		for (int i = 0; i < page.size(); i++) {
			ViewUnit unit = page.get(i);
			// 505 is 595 less the same 90. A unit left of the one before it starts a new row, at x
			// 90 and lower down, and TableSearcher's row number for it equals the rows counted so
			// far, the first row being row 0.
			assertTrue(unit.getX() >= 90 && unit.getX() + unit.getWidth() <= 505, "unit " + i + " in the core");
			if (i > 0 && unit.getX() < page.get(i - 1).getX()) {
				rows++;
				assertEquals(90, unit.getX());
				assertTrue(unit.getY() > page.get(i - 1).getY());
				assertEquals(rows, TableSearcher.getInstance().getRowNumberForThisUnit(unit.getGlobalIndex()));
			}
		}
		// One past the last view unit of page 0 is the first unit of the next page; that page's
		// first row is rows + 1 because page 0's rows are counted from 0.
		int firstOfPage2 = page.get(page.size() - 1).getGlobalIndex() + 1;
		assertEquals(rows + 1, ListTable.pageGlobalIndexTable.get(1).getRowNo());
		assertEquals(1, TableSearcher.getInstance().getPageNoForThisUnit(firstOfPage2));
		assertEquals(0, TableSearcher.getInstance().getPageNoForThisUnit(firstOfPage2 - 1));

		// A taller character after a space grows its row as it does after a character: the top
		// margin 72 plus (40 + 8) times the single spacing.
		openCompareText(start(), compareText(dir.toFile(), "口口口"), true);
		writeCharacter(300, 200);
		DataUnit written = ListTable.globalIndexTable.get(0);
		DataUnit taller = written.clone();
		// Same color, size 40 and width 2f; the space in front must not keep the row from growing
		// to 72 + 48 = 120.
		taller.setCharFormat(new CharFormat(written.getCharFormat().getColor(), 40, 2f));
		onEdt(() -> canvas().addData(List.of(new ControlUnit(DataType.TYPE_CTRL_SPACE, written.getCharFormat()), taller)));
		onEdt(canvas()::LocallyRepaint);
		assertEquals(120, ListTable.rowGlobalIndexTable.get(0).getValueOfY());
		assertNoErrors();
	}

	@Test
	void aZoomedRepaintScalesTheViewAndLeavesTheDocumentsPointsAsTheyWere() throws Exception {
		HwEditFrame frame = writeCharacters(3);
		List<String> before = points();
		ViewUnit unit = ListTable.slideWinIndexTable.get(0).get(1);

		onEdt(button(frame.getContentPane(), "放大")::doClick);
		idle();
		onEdt(canvas()::LocallyRepaint);

		assertEquals(before, points());
		ViewUnit zoomed = ListTable.slideWinIndexTable.get(0).get(1);
		// x is compared after rounding and height within 1, and the canvas width grows from 595 to
		// round(624.75) = 625.
		assertEquals(Math.round(unit.getX() * 1.05), zoomed.getX(), 1);
		assertEquals(unit.getHeight() * 1.05, zoomed.getHeight(), 1);
		assertEquals(Math.round(595 * 1.05), (int) call(() -> canvas().getWidth()));
		assertNoErrors();
	}

	@Test
	void aFixedRowSpacingSetsTheDistanceBetweenRowsAndASpecialFormatTheFirstRow() throws Exception {
		HwEditFrame frame = writeCharacters(40);
		// 固定值 sets 24 points.
		setParagraphFormat(frame, dialog -> findAll(dialog, JComboBox.class, b -> true).get(2).setSelectedIndex(4));

		assertTrue(ListTable.rowGlobalIndexTable.size() >= 3);
		// Every gap between consecutive row tops is checked, so the 40 characters must fill at
		// least three rows.
		for (int row = 1; row < ListTable.rowGlobalIndexTable.size(); row++) {
			assertEquals(24, ListTable.rowGlobalIndexTable.get(row).getValueOfY()
					- ListTable.rowGlobalIndexTable.get(row - 1).getValueOfY());
		}

		// Two steps up the points give 25.
		setParagraphFormat(frame, dialog -> {
			JSpinner points = findAll(dialog, JSpinner.class, s -> true).get(5);
			points.setValue(points.getNextValue());
			points.setValue(points.getNextValue());
		});
		assertEquals(25, ListTable.rowGlobalIndexTable.get(2).getValueOfY()
				- ListTable.rowGlobalIndexTable.get(1).getValueOfY());

		// 悬挂缩进 of 10 mm (28 units) sets the rows after the first in; (无) leaves the measure unused.
		setParagraphFormat(frame, dialog -> {
			findAll(dialog, JSpinner.class, s -> true).get(2).setValue(10);
			findAll(dialog, JComboBox.class, b -> true).get(1).setSelectedIndex(2);
		});
		// This is the second row's first global index, which on page 0 is also its place in the
		// view list; the hanging indent puts it 28 units in, at 118, and setting (无) puts it back
		// at 90.
		int secondRow = ListTable.rowGlobalIndexTable.get(1).getGlobalIndex();
		assertEquals(90, ListTable.slideWinIndexTable.get(0).get(0).getX());
		assertEquals(118, ListTable.slideWinIndexTable.get(0).get(secondRow).getX());
		setParagraphFormat(frame, dialog -> findAll(dialog, JComboBox.class, b -> true).get(1).setSelectedIndex(0));
		assertEquals(90, ListTable.slideWinIndexTable.get(0).get(0).getX());
		assertEquals(90, ListTable.slideWinIndexTable.get(0).get(secondRow).getX());
		assertNoErrors();
	}
}
