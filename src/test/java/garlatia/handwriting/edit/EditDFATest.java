/*
 * GUI tests that drive the whole program through the Gui helpers. Each test starts the program and
 * opens a compare text, then mostly writes, commits, clicks or formats, checking the document
 * table, the compare text's written marks and the caret index. A second start within a test resets
 * windows and tables, so later checks see only the new document.
 */
package garlatia.handwriting.edit;

import static garlatia.handwriting.Gui.*;
import static org.junit.jupiter.api.Assertions.*;

import garlatia.handwriting.basicData.BasePoint;
import garlatia.handwriting.basicData.DataType;
import garlatia.handwriting.basicData.type.CharUnit;
import garlatia.handwriting.basicData.type.ControlUnit;
import garlatia.handwriting.data.ListTable;
import garlatia.handwriting.data.ViewUnit;
import garlatia.handwriting.ui.HwEditFrame;
import garlatia.handwriting.ui.HwEditPanel;
import garlatia.handwriting.view.CompareDialog;

import java.awt.event.MouseEvent;
import java.nio.file.Path;
import java.util.IntSummaryStatistics;

import javax.swing.JSpinner;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The writing jobs: register a writer, write and commit characters, move the caret by clicking,
 * and give the caret's paragraph a new format.
 */
class EditDFATest {

	@TempDir
	Path dir;

	@Test
	void openingACompareTextRegistersTheWriterOnlyWithEveryField() throws Exception {
		HwEditFrame frame = start();
		openCompareText(frame, compareText(dir.toFile(), "你好世界"), false);
		// Registering with an empty name is refused, so no user is set.
		register("", "男", "20", "北京", "1");
		assertNull(HwEditPanel.user);

		start();
		openCompareText(HwEditFrame.canvas.getFrame(), compareText(dir.toFile(), "你好世界"), true);
		assertEquals("张三", HwEditPanel.user.getName());
		assertEquals("    张三 的文件", CompareDialog.userName.getText());
		assertNoErrors();
	}

	@Test
	void writingCommitsACharacterAtTheCaretAndClearDropsTheInk() throws Exception {
		HwEditFrame frame = start();
		openCompareText(frame, compareText(dir.toFile(), "你好世界"), true);
		writeCharacter(300, 200);

		// One committed character gives two units, the character and the trailing ENTER, and marks
		// the first slot of the compare text as written.
		assertEquals(2, ListTable.globalIndexTable.size());
		assertTrue(ListTable.globalIndexTable.get(0) instanceof CharUnit);
		assertFalse(ListTable.globalIndexTable.get(0).getPoints().isEmpty());
		assertEquals(DataType.TYPE_CTRL_ENTER, ListTable.globalIndexTable.get(1).getCtrlType());
		assertArrayEquals(new int[] { 1, 0, 0, 0 }, CompareDialog.indexWrite);
		assertEquals(1, canvas().getMyCursor().getCursorIndex());

		writeCharacter(400, 200);
		assertArrayEquals(new int[] { 1, 1, 0, 0 }, CompareDialog.indexWrite);
		assertEquals(2, canvas().getMyCursor().getCursorIndex());

		// Clear empties the ink before Write, so Write finds no points; the document keeps three
		// units and the marks are unchanged.
		stroke(canvas(), 300, 300, 320, 320, 340, 340);
		onEdt(button(canvas().getFunWindow(), "清除")::doClick);
		onEdt(button(canvas().getFunWindow(), "写入")::doClick);
		assertEquals(3, ListTable.globalIndexTable.size());
		assertArrayEquals(new int[] { 1, 1, 0, 0 }, CompareDialog.indexWrite);

		// A vertical stroke begun with the pen held still is a character of finite widths, a tap
		// leaves no ink to commit, and lines tilted either way, of 10 and of 11 points, come out
		// straight.
		start();
		openCompareText(HwEditFrame.canvas.getFrame(), compareText(dir.toFile(), "丨一一"), true);
		// The three repeated starting points model a pen held still before moving, and the stroke
		// widths derived from them must not be NaN.
		stroke(canvas(), 300, 200, 300, 200, 300, 200, 300, 210, 300, 220, 300, 230);
		onEdt(button(canvas().getFunWindow(), "写入")::doClick);
		// A single-point stroke is a tap; committing it adds nothing, so only one character and
		// the ENTER remain.
		stroke(canvas(), 350, 200);
		onEdt(button(canvas().getFunWindow(), "写入")::doClick);
		assertEquals(2, ListTable.globalIndexTable.size());
		for (BasePoint p : ListTable.globalIndexTable.get(0).getPoints()) {
			assertFalse(Float.isNaN(p.getStrokeWidth()));
		}
		for (int n = 10; n <= 11; n++) {
			int[] line = new int[2 * n];
			for (int i = 0; i < n; i++) {
				line[2 * i] = 300 + 10 * i;
				// For n = 10 the line climbs from y 240 to 204, and for n = 11 it falls from 200
				// to 240. Both tilt 4 per 10 across, and each must come out with a vertical spread
				// of at most 1.
				line[2 * i + 1] = n == 10 ? 240 - 4 * i : 200 + 4 * i;
			}
			stroke(canvas(), line);
			onEdt(button(canvas().getFunWindow(), "写入")::doClick);
			// After the vertical stroke at unit 0, the n = 10 line is unit 1 and the n = 11 line
			// is unit 2.
			IntSummaryStatistics ys = ListTable.globalIndexTable.get(n - 9).getPoints().stream()
					.mapToInt(BasePoint::getY).summaryStatistics();
			assertTrue(ys.getMax() - ys.getMin() <= 1, "height " + (ys.getMax() - ys.getMin()));
		}
		// Three characters fill all three slots of the compare text 丨一一.
		assertArrayEquals(new int[] { 1, 1, 1 }, CompareDialog.indexWrite);
		assertNoErrors();
	}

	@Test
	void clickingOnThePageMovesTheCaretToTheCharacterUnderIt() throws Exception {
		HwEditFrame frame = start();
		openCompareText(frame, compareText(dir.toFile(), "你好世界"), true);
		writeCharacter(300, 200);
		writeCharacter(400, 200);
		ViewUnit first = call(() -> ListTable.slideWinIndexTable.get(0).get(0));

		// Clicking the centre of the first laid-out unit puts the caret at index 0.
		mouse(canvas(), MouseEvent.MOUSE_CLICKED, first.getX() + first.getWidth() / 2,
				first.getY() + first.getHeight() / 2);
		assertEquals(0, canvas().getMyCursor().getCursorIndex());

		// A click beside every character goes to the nearest one shown: the trailing ENTER.
		mouse(canvas(), MouseEvent.MOUSE_CLICKED, first.getX() + 400, first.getY() + 5);
		assertEquals(2, canvas().getMyCursor().getCursorIndex());
		assertNoErrors();
	}

	@Test
	void aParagraphFormatIsGivenToTheCaretsParagraphAndLaidOut() throws Exception {
		HwEditFrame frame = start();
		openCompareText(frame, compareText(dir.toFile(), "你好世界"), true);
		writeCharacter(300, 200);
		// The x of the first laid-out unit before any indent, kept to compare against afterwards.
		int before = call(() -> ListTable.slideWinIndexTable.get(0).get(0).getX());

		setParagraphFormat(frame, dialog -> findAll(dialog, JSpinner.class, s -> true).get(0).setValue(10));

		ControlUnit enter = (ControlUnit) ListTable.globalIndexTable.get(1);
		assertEquals(10, enter.getParaFormat().getLeftIndent());
		// The format goes both into the ENTER that ends the paragraph and into the first entry of
		// the paragraph table.
		assertEquals(10, ListTable.paragraphTable.get(0).getParaFormat().getLeftIndent());
		int after = call(() -> ListTable.slideWinIndexTable.get(0).get(0).getX());
		// 10 mm is 28 layout units at the view's ratio of 1.
		assertEquals(before + 28, after);
		assertNoErrors();
	}

	@Test
	void writingWithTheCaretAtTheEndOfTheDocumentAddsTheCharacterThere() throws Exception {
		HwEditFrame frame = start();
		openCompareText(frame, compareText(dir.toFile(), "你好世界"), true);
		writeCharacter(300, 200);
		// A caret index of -1 stands for the end of the document.
		onEdt(() -> canvas().resetCursorGlobalIndex(-1));
		writeCharacter(400, 200);

		assertEquals(3, ListTable.globalIndexTable.size());
		assertTrue(ListTable.globalIndexTable.get(1) instanceof CharUnit);
		assertEquals(DataType.TYPE_CTRL_ENTER, ListTable.globalIndexTable.get(2).getCtrlType());
		assertArrayEquals(new int[] { 1, 1, 0, 0 }, CompareDialog.indexWrite);
		// The first page of the slide window lists all three units.
		assertEquals(3, ListTable.slideWinIndexTable.get(0).size());
		assertNoErrors();
	}
}
