/*
 * Drives the handwriting search dialog through the GUI helpers. Each test starts the editor, opens
 * the dialog from the 检索文字 menu item, draws query strokes on its writing panel and presses its
 * buttons. It then checks the panel's points, the result list or the message shown. Blocking
 * dialogs are clicked later and then answered or given a file, and Enter in the AWT name fields
 * goes straight to their action listeners.
 */
package garlatia.handwriting.search;

import static garlatia.handwriting.Gui.*;
import static org.junit.jupiter.api.Assertions.*;

import garlatia.handwriting.basicData.MyPoint;
import garlatia.handwriting.ui.HwEditFrame;

import java.awt.Color;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The search window's 打开, 保存 and 精度 buttons, and Enter in the name dialogs.
 */
class HwSearchWindowTest {

	@TempDir
	Path dir;

	/**
	 * Writes each point as "x,y", with "e" after a point that ends a stroke, so two lists compare
	 * equal only when the coordinates and the stroke ends both match.
	 */
	private static List<String> describe(List<MyPoint> points) {
		List<String> lines = new ArrayList<String>();
		for (MyPoint p : points) {
			lines.add(p.getX() + "," + p.getY() + (p.isEnd() ? "e" : ""));
		}
		return lines;
	}

	/** Waits until the writing panel, painted again, shows dark ink on the screen (its border is red). */
	private static void waitForInkOnScreen(HwSearchWindow window) {
		HwsearchWritePanel panel = window.writePanel;
		waitFor("the query's ink shows on the panel", () -> call(() -> {
			// Paints at once, flushes the toolkit, captures the panel's screen area and looks for
			// a pixel whose red part is under 100; white and the red border both fail that test,
			// so only dark ink passes, and waitFor repeats the check until one does.
			panel.paintImmediately(0, 0, panel.getWidth(), panel.getHeight());
			Toolkit.getDefaultToolkit().sync();
			BufferedImage shot = new Robot().createScreenCapture(
					new Rectangle(panel.getLocationOnScreen(), panel.getSize()));
			for (int x = 0; x < shot.getWidth(); x++) {
				for (int y = 0; y < shot.getHeight(); y++) {
					if (new Color(shot.getRGB(x, y)).getRed() < 100) {
						return true;
					}
				}
			}
			return false;
		}));
	}

	private static HwSearchWindow openSearchWindow(HwEditFrame frame) {
		// The item is clicked on the event thread, and the dialog found by its title is cast to
		// the search window.
		onEdt(menuItem(frame, "检索文字")::doClick);
		return (HwSearchWindow) waitForDialogTitled("搜索窗口");
	}

	/** Presses Enter in an AWT text field: the field fires its action event to its listeners. */
	private static void pressEnter(TextField field) {
		// Each listener gets, later on the event thread, an ACTION_PERFORMED event whose command
		// is the field's text; idle() follows before the caller checks the outcome.
		java.awt.EventQueue.invokeLater(() -> {
			for (ActionListener l : field.getActionListeners()) {
				l.actionPerformed(new ActionEvent(field, ActionEvent.ACTION_PERFORMED, field.getText()));
			}
		});
		idle();
	}

	@Test
	void aSavedQueryOpensAgainWithItsPointsAndIsPaintedAwayFromTheCorner() {
		HwSearchWindow window = openSearchWindow(start());
		stroke(window.writePanel, 220, 120, 240, 130, 260, 140);
		stroke(window.writePanel, 220, 160, 260, 160);
		// The points of the two strokes are kept so they can be compared with the points read back
		// from the file.
		List<String> query = describe(window.writePanel.points);
		assertTrue(call(window.save::isEnabled));

		clickLater(button(window, "保存"));
		// The name is given without an extension, and saving writes it as query.sea.
		chooseFile(new File(dir.toFile(), "query"));
		assertTrue(new File(dir.toFile(), "query.sea").exists());
		// The ink stays when the panel is painted again, as when the chooser closes over it.
		waitForInkOnScreen(window);
		// The panel is emptied first, so the check after 打开 passes only if the points come from
		// the file.
		onEdt(button(window, "清空")::doClick);
		assertTrue(window.writePanel.points.isEmpty());

		clickLater(button(window, "打开"));
		chooseFile(new File(dir.toFile(), "query.sea"));
		assertEquals(query, describe(window.writePanel.points));
		waitForInkOnScreen(window);
		assertNoErrors();
	}

	@Test
	void precisionAndRecallOfTheLastSearchAgainstAStatisticsFile() throws Exception {
		HwEditFrame frame = start();
		openCompareText(frame, compareText(dir.toFile(), "口口口"), true);
		writeCharacter(300, 200);
		writeCharacter(400, 200);
		// The statistics record 口 at positions 0 and 7 and are serialized as the .sta file that 精度
		// loads.
		Map<String, Statistics.CharacterInfo> statistics = new HashMap<String, Statistics.CharacterInfo>();
		Statistics.CharacterInfo info = new Statistics.CharacterInfo("口");
		info.positionList.add(0);
		info.positionList.add(7);
		statistics.put("口", info);
		File sta = new File(dir.toFile(), "counts.sta");
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(sta))) {
			out.writeObject(statistics);
		}

		HwSearchWindow window = openSearchWindow(frame);
		int x = 30;
		// The three strokes trace a left side, a top running into a right side, and a bottom, from
		// x 30 to 60.
		stroke(window.writePanel, x, 20, x, 50);
		stroke(window.writePanel, x, 20, x + 30, 20, x + 30, 50);
		stroke(window.writePanel, x, 50, x + 30, 50);
		// 精度 is of the last search, so it waits for one.
		assertFalse(call(button(window, "精度")::isEnabled));
		onEdt(button(window, "查找")::doClick);
		assertEquals(2, window.listOfResult.size());

		// With no statistics loaded yet, 精度 shows a message first, then a file chooser for the
		// .sta file, then the dialog that asks which character to rate.
		clickLater(button(window, "精度"));
		assertEquals("还未导入统计数据，请先导入!", answer(JOptionPane.OK_OPTION));
		chooseFile(sta);
		Container dialog = waitForDialogTitled("输入要检索的文字");
		TextField name = call(() -> findAll(dialog, TextField.class, f -> true).get(0));

		onEdt(() -> name.setText("  "));
		pressEnter(name);
		assertEquals("  文字中文名输入有误，请重新输入 ！", answer(JOptionPane.OK_OPTION));
		onEdt(() -> name.setText("田"));
		pressEnter(name);
		assertEquals("  统计数据中不存在文字“田”，请重新输入 ！", answer(JOptionPane.OK_OPTION));

		// Both written characters are found and one of the two recorded positions is among them.
		onEdt(() -> name.setText("口"));
		// The search found two characters and one matches a recorded position, so precision is 1 /
		// 2 = 0.5; one of the two recorded positions was found, so recall is 1 / 2 = 0.5. The
		// result replaces the field's text.
		pressEnter(name);
		assertEquals("准确率0.5  召回率0.5", call(name::getText));

		// A query that finds nothing has precision 0.
		onEdt(button(window, "清空")::doClick);
		stroke(window.writePanel, x, 20, x + 10, 30, x + 20, 40, x + 30, 50);
		onEdt(button(window, "查找")::doClick);
		assertEquals(0, window.listOfResult.size());
		onEdt(() -> name.setText("口"));
		pressEnter(name);
		assertEquals("准确率0.0  召回率0.0", call(name::getText));
		assertNoErrors();
	}

	@Test
	void enterInTheCountingDialogRecordsTheName() {
		HwEditFrame frame = start();
		// The counting dialog is built and shown on the event thread, and Enter in its field is
		// expected to store the name and set Statistics.begin.
		HwSearchInputName dialog = call(() -> new HwSearchInputName(frame));
		onEdt(() -> dialog.setVisible(true));
		TextField name = call(() -> findAll(dialog, TextField.class, f -> true).get(0));
		onEdt(() -> name.setText("永"));
		pressEnter(name);
		assertEquals("永", Statistics.nameOfCharacter);
		assertTrue(Statistics.begin);
		java.awt.Label note = call(() -> findAll(dialog, java.awt.Label.class, f -> true).get(0));
		assertEquals("已统计的“永”字数:0", call(note::getText));
		assertNoErrors();
	}

	@Test
	void aSlantRunningOnIntoAHorizontalIsSearchedAsAHorizontal() throws Exception {
		HwEditFrame frame = start();
		openCompareText(frame, compareText(dir.toFile(), "一"), true);
		// One pen stroke: a short slant down to the right that runs on into a horizontal.
		stroke(canvas(), 300, 200, 304, 204, 308, 208, 318, 208, 328, 208, 338, 208);
		onEdt(button(canvas().getFunWindow(), "写入")::doClick);
		idle();

		HwSearchWindow window = openSearchWindow(frame);
		stroke(window.writePanel, 30, 20, 40, 20, 50, 20);
		stroke(window.writePanel, 54, 28, 64, 28, 74, 28);
		onEdt(button(window, "查找")::doClick);
		// Exactly one result shows that the written stroke was matched by a query of two
		// horizontals.
		assertEquals(1, window.listOfResult.size());
		assertNoErrors();
	}
}
