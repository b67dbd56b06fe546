/*
 * Starts the editor through the GUI helpers and checks the main window: its menus and title, and
 * the first page as laid out and painted. It also covers the segmentation-line flag, a margin set
 * through 页面设置, and 新建 after writing, which asks to save and then resets the document.
 */
package garlatia.handwriting.ui;

import static garlatia.handwriting.Gui.*;
import static org.junit.jupiter.api.Assertions.*;

import garlatia.handwriting.basicData.DataType;
import garlatia.handwriting.data.ListTable;
import garlatia.handwriting.search.Statistics;
import garlatia.handwriting.view.CompareDialog;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The start and the main window's menu items.
 */
class HwEditFrameTest {

	@TempDir
	Path dir;

	@Test
	void theProgramStartsWithItsMenusAndABlankFirstPage() {
		HwEditFrame frame = start();
		List<String> menus = call(() -> {
			List<String> names = new java.util.ArrayList<String>();
			// Only the bar's JMenu components are gathered, in the order findAll returns them.
			for (JMenu menu : findAll(frame.getJMenuBar(), JMenu.class, m -> true)) {
				names.add(menu.getText());
			}
			return names;
		});
		assertEquals(List.of("文件(F)", "格式(O)", "查找(S)", "关于(A)"), menus);
		assertEquals("未命名文件   ---手写图像编辑系统", call(frame::getTitle));

		// The first page is laid out with its one ENTER and painted white with its corner marks.
		assertEquals(1, ListTable.slideWinIndexTable.size());
		assertEquals(DataType.TYPE_CTRL_ENTER, ListTable.slideWinIndexTable.get(0).get(0).getDataUnit().getCtrlType());
		BufferedImage page = call(canvas()::getBufferImage);
		assertEquals(595, page.getWidth());
		// One pixel inside the page and one on a corner mark show that the page was painted and
		// not just sized.
		assertEquals(Color.WHITE.getRGB(), page.getRGB(300, 400));
		assertEquals(Color.LIGHT_GRAY.getRGB(), page.getRGB(70, 67));
		assertNoErrors();
	}

	@Test
	void theSegmentationLineItemFlipsTheFlagAndPageLayoutSetsThePageFormat() {
		HwEditFrame frame = start();
		assertTrue(Statistics.drawSegmentationLine);
		onEdt(menuItem(frame, "显示/取消文字间分割线")::doClick);
		assertFalse(Statistics.drawSegmentationLine);
		onEdt(menuItem(frame, "显示/取消文字间分割线")::doClick);
		assertTrue(Statistics.drawSegmentationLine);

		// 页面设置 opens the page format dialog of 格式→页面; its spinners: page width, page height,
		// then the up, left, down and right margins, in mm.
		clickLater(menuItem(frame, "页面设置"));
		JDialog dialog = waitForDialogTitled("页面");
		// Spinner 5 is the right margin; 40 mm comes out as 113 units, in the scale where 10 mm
		// gives 28.
		onEdt(() -> findAll(dialog, JSpinner.class, s -> true).get(5).setValue(40.0));
		clickLater(button(dialog, "确定"));
		waitFor("the page dialog closes", () -> call(() -> !dialog.isShowing()));
		assertEquals(113, ListTable.sectionTable.get(0).getSectionFormat().getRightPageMargin());
		assertNoErrors();
	}

	@Test
	void newFileAsksToSaveAChangedDocumentAndLeavesAnEmptyOne() throws Exception {
		HwEditFrame frame = start();
		openCompareText(frame, compareText(dir.toFile(), "你好"), true);
		writeCharacter(300, 200);

		clickLater(menuItem(frame, "新建(N)"));
		// Answering NO drops the writing unsaved; the new document then holds only its ENTER at
		// the left margin x 90, with no user or compare write index left from before.
		assertEquals("文件--未命名.hwe 已经修改，要保存吗？", answer(JOptionPane.NO_OPTION));
		idle();
		assertEquals(1, ListTable.globalIndexTable.size());
		assertEquals(DataType.TYPE_CTRL_ENTER, ListTable.globalIndexTable.get(0).getCtrlType());
		assertNull(HwEditPanel.user);
		assertNull(CompareDialog.indexWrite);
		assertEquals("未命名   ---手写图像编辑系统", call(frame::getTitle));
		assertEquals(90, (int) call(() -> ListTable.slideWinIndexTable.get(0).get(0).getX()));
		assertNoErrors();
	}
}
