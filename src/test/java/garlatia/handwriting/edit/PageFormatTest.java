package garlatia.handwriting.edit;

import static garlatia.handwriting.Gui.*;
import static org.junit.jupiter.api.Assertions.*;

import garlatia.handwriting.data.ListTable;
import garlatia.handwriting.model.SectionFormat;
import garlatia.handwriting.ui.HwEditFrame;

import java.util.List;

import javax.swing.JDialog;
import javax.swing.JSpinner;

import org.junit.jupiter.api.Test;

/**
 * 格式→页面 gives the section a new page format; the page is laid out and sized again. It runs in
 * a JVM of its own, since the layout manager keeps the page format for the rest of the run.
 */
class PageFormatTest {

	@Test
	void aPageFormatIsGivenToTheSectionAndTheViewIsSizedAgain() {
		HwEditFrame frame = start();
		clickLater(menuItem(frame, "页面"));
		JDialog dialog = waitForDialogTitled("页面");
		List<JSpinner> spinners = call(() -> findAll(dialog, JSpinner.class, s -> true));
		// The spinners: page width, page height, then the up, left, down and right margins, in mm.
		onEdt(() -> {
			spinners.get(0).setValue(150.0);
			spinners.get(3).setValue(20.0);
		});
		clickLater(button(dialog, "确定"));
		waitFor("the page dialog closes", () -> call(() -> !dialog.isShowing()));
		idle();

		SectionFormat format = ListTable.sectionTable.get(0).getSectionFormat();
		assertEquals(425, format.getPageWidth());
		assertEquals(56, format.getLeftPageMargin());
		assertEquals(425, (int) call(() -> canvas().getWidth()));
		// The caret's ENTER now stands at the new left margin.
		assertEquals(56, (int) call(() -> ListTable.slideWinIndexTable.get(0).get(0).getX()));
		assertNoErrors();
	}
}
