package garlatia.handwriting.code;

import static garlatia.handwriting.Gui.*;
import static org.junit.jupiter.api.Assertions.*;

import garlatia.handwriting.basicData.BasePoint;
import garlatia.handwriting.basicData.DataUnit;
import garlatia.handwriting.basicData.type.CharUnit;
import garlatia.handwriting.basicData.type.ControlUnit;
import garlatia.handwriting.data.ListTable;
import garlatia.handwriting.data.ViewUnit;
import garlatia.handwriting.model.ParagraphFormat;
import garlatia.handwriting.ui.HwEditFrame;
import garlatia.handwriting.ui.HwEditPanel;
import garlatia.handwriting.view.CompareDialog;

import java.awt.EventQueue;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * 文件→保存/另存为 writes a .tf training file through MemoryDecoder and DocumentCoder, and
 * 文件→打开 reads it back through DocumentDecoder, as HwDocument_Temp joins them.
 */
class DocumentDecoderTest {

	@TempDir
	Path dir;

	/** Everything of a unit that the file keeps: its format, its points and their end flags. */
	private static List<String> describe(List<DataUnit> units) {
		List<String> lines = new ArrayList<String>();
		for (DataUnit unit : units) {
			StringBuilder line = new StringBuilder(unit.getDataType() + " " + unit.getCtrlType() + " h"
					+ unit.getHeight() + " " + unit.getCharFormat().getColor() + "/"
					+ unit.getFormatHeight() + "/" + unit.getCharFormat().getStrokeWidth());
			if (unit.getPoints() != null) {
				for (BasePoint p : unit.getPoints()) {
					line.append(" ").append(p.getX()).append(",").append(p.getY()).append(p.isEnd() ? "e" : "");
				}
			}
			lines.add(line.toString());
		}
		return lines;
	}

	private static ParagraphFormat lastParagraphFormat() {
		return ((ControlUnit) ListTable.globalIndexTable.get(ListTable.globalIndexTable.size() - 1)).getParaFormat();
	}

	@Test
	void aSavedTrainingFileOpensAgainWithItsTextWriterCharactersAndFormats() throws Exception {
		HwEditFrame frame = start();
		openCompareText(frame, compareText(dir.toFile(), "你好世界"), true);
		writeCharacter(300, 200);
		writeCharacter(400, 220);
		setParagraphFormat(frame, dialog -> {
			List<JSpinner> spinners = findAll(dialog, JSpinner.class, s -> true);
			spinners.get(0).setValue(-5);
			spinners.get(3).setValue(1.5);
		});
		List<String> written = describe(ListTable.globalIndexTable);
		ParagraphFormat format = lastParagraphFormat();

		// A save whose dialog is cancelled reports false, and the document is still changed.
		boolean[] savedFlag = { true };
		EventQueue.invokeLater(() -> savedFlag[0] = canvas().documentControl.saveDocument());
		onEdt(waitForDialogWith(JFileChooser.class)::cancelSelection);
		idle();
		assertFalse(savedFlag[0]);
		// So does answering No to overwriting a file of the chosen name; the save type lists folders.
		Files.writeString(dir.resolve("exists.tf"), "old");
		savedFlag[0] = true;
		EventQueue.invokeLater(() -> savedFlag[0] = canvas().documentControl.saveDocument());
		JFileChooser saveDialog = waitForDialogWith(JFileChooser.class);
		assertTrue(call(() -> saveDialog.getFileFilter().accept(dir.toFile())));
		chooseFile(dir.resolve("exists").toFile());
		assertEquals("文件 exists.tf已经存在，要覆盖掉吗", answer(JOptionPane.NO_OPTION));
		assertFalse(savedFlag[0]);
		assertEquals("old", Files.readString(dir.resolve("exists.tf")));
		clickLater(menuItem(frame, "新建(N)"));
		assertEquals("文件--未命名.hwe 已经修改，要保存吗？", answer(JOptionPane.CANCEL_OPTION));

		// The dialog opens on the .tf type, and the path keeps its case.
		File out = dir.resolve("Out").toFile();
		assertTrue(out.mkdir());
		clickLater(menuItem(frame, "另存为"));
		JFileChooser chooser = waitForDialogWith(JFileChooser.class);
		assertEquals("张三_1", call(() -> chooser.getSelectedFile().getName()));
		chooseFile(new File(out, "Zhang_1"));
		assertEquals("保存文件成功", answer(JOptionPane.OK_OPTION));
		File saved = new File(out, "Zhang_1.tf");
		assertTrue(saved.exists());
		assertEquals("Zhang_1.tf   ---手写图像编辑系统", call(frame::getTitle));

		clickLater(menuItem(start(), "打开(O)"));
		chooseFile(saved);
		waitFor("the function window shows", () -> call(() -> canvas().getFunWindow().isShowing()));
		idle();

		assertEquals("你好世界", call(() -> CompareDialog.textCompare.getText()));
		assertArrayEquals(new int[] { 1, 1, 0, 0 }, CompareDialog.indexWrite);
		assertEquals("张三", HwEditPanel.user.getName());
		assertEquals("北京", HwEditPanel.user.getHomeTown());
		assertEquals("男", HwEditPanel.user.getSex());
		assertEquals("20", HwEditPanel.user.getAge());
		assertEquals("1", HwEditPanel.user.getVersion());
		assertEquals("    张三 的文件", CompareDialog.userName.getText());
		assertEquals(written, describe(ListTable.globalIndexTable));
		ParagraphFormat read = lastParagraphFormat();
		assertEquals(-5, read.getLeftIndent());
		assertEquals(3, read.getIntervalBeforePara());
		assertEquals(format.getAlignMode(), read.getAlignMode());
		assertEquals(format.getRowSpaceUnit(), read.getRowSpaceUnit());
		assertEquals(format.getRowSpace(), read.getRowSpace());
		assertEquals(-5, ListTable.paragraphTable.get(0).getParaFormat().getLeftIndent());
		// Each character stands where it stood: widths come back from the points.
		CharUnit first = (CharUnit) ListTable.globalIndexTable.get(0);
		assertTrue(first.getWidth() > 30);

		// Writing goes on after the written characters, once the caret is placed after them.
		ViewUnit enter = call(() -> ListTable.slideWinIndexTable.get(0).get(2));
		mouse(canvas(), MouseEvent.MOUSE_CLICKED, enter.getX() + 2, enter.getY() + 2);
		writeCharacter(500, 200);
		assertArrayEquals(new int[] { 1, 1, 1, 0 }, CompareDialog.indexWrite);
		assertNoErrors();
	}

	@Test
	void savingRefusesWhenMoreCharactersAreWrittenThanTheCompareTextHolds() throws Exception {
		HwEditFrame frame = start();
		openCompareText(frame, compareText(dir.toFile(), "你"), true);
		writeCharacter(300, 200);
		// A second character of a one-character compare text finds no free slot and is not added;
		// one more unit in the document, as a split character leaves, goes past the text.
		onEdt(() -> ListTable.globalIndexTable.add(0, ListTable.globalIndexTable.get(0).clone()));

		clickLater(menuItem(frame, "另存为"));
		chooseFile(new File(dir.toFile(), "too_many"), TRAINING_FILE);
		assertEquals("抄写的文字数超过对照文件的文字数，可能原因是一个字被分割成两个字，请检查后再保存",
				answer(JOptionPane.OK_OPTION));
		idle();
		assertFalse(new File(dir.toFile(), "too_many.tf").exists());

		// A refused save, or one under another file type, leaves the file it would replace.
		onEdt(() -> ListTable.globalIndexTable.remove(0));
		clickLater(menuItem(frame, "另存为"));
		chooseFile(new File(dir.toFile(), "kept"), TRAINING_FILE);
		answer(JOptionPane.OK_OPTION);
		byte[] kept = Files.readAllBytes(dir.resolve("kept.tf"));
		onEdt(() -> ListTable.globalIndexTable.add(0, ListTable.globalIndexTable.get(0).clone()));
		// 确定 in 段落 marks the document changed, so 保存 writes it again.
		setParagraphFormat(frame, dialog -> {
		});
		clickLater(menuItem(frame, "保存(S)"));
		assertTrue(answer(JOptionPane.OK_OPTION).startsWith("抄写的文字数超过"));
		assertArrayEquals(kept, Files.readAllBytes(dir.resolve("kept.tf")));
		for (String type : new String[] { TRAINING_FILE, "训练文件 (*.tf)" }) {
			clickLater(menuItem(frame, "另存为"));
			chooseFile(new File(dir.toFile(), "kept.tf"), type);
			assertEquals("文件 kept.tf已经存在，要覆盖掉吗", answer(JOptionPane.YES_OPTION));
			if (type.equals(TRAINING_FILE)) {
				answer(JOptionPane.OK_OPTION);
			}
			assertArrayEquals(kept, Files.readAllBytes(dir.resolve("kept.tf")));
		}
		assertNoErrors();
	}

	@Test
	void lettersRoundTripAndAFailedSaveOrOpenIsNotTakenForDone() throws Exception {
		HwEditFrame frame = start();
		openCompareText(frame, compareText(dir.toFile(), "A你1"), true);
		writeCharacter(300, 200);
		writeCharacter(400, 200);
		// A save cancelled after Yes to 新建 keeps the writer and the written marks.
		clickLater(menuItem(frame, "新建(N)"));
		answer(JOptionPane.YES_OPTION);
		onEdt(waitForDialogWith(JFileChooser.class)::cancelSelection);
		idle();
		assertEquals("张三", HwEditPanel.user.getName());
		assertEquals(1, CompareDialog.indexWrite[1]);
		// A file that cannot be written, here in a missing folder, is not reported saved.
		boolean[] savedFlag = { true };
		EventQueue.invokeLater(() -> savedFlag[0] = canvas().documentControl.saveDocumentAs());
		chooseFile(new File(dir.toFile(), "missing/x"), TRAINING_FILE);
		assertFalse(savedFlag[0]);

		// Letters and digits in the compare text are saved and read back.
		clickLater(menuItem(frame, "另存为"));
		chooseFile(new File(dir.toFile(), "letters"), TRAINING_FILE);
		assertEquals("保存文件成功", answer(JOptionPane.OK_OPTION));
		clickLater(menuItem(frame, "打开(O)"));
		chooseFile(dir.resolve("letters.tf").toFile());
		idle();
		assertEquals("A你1", call(() -> CompareDialog.textCompare.getText()));

		// A file that is no training file is refused with its error, leaving a new document.
		Files.writeString(dir.resolve("bad.tf"), "old");
		clickLater(menuItem(frame, "打开(O)"));
		chooseFile(dir.resolve("bad.tf").toFile());
		assertEquals("java.util.zip.ZipException: Not in GZIP format", answer(JOptionPane.OK_OPTION));
		assertEquals(1, ListTable.globalIndexTable.size());
		assertNoErrors();
	}

	@Test
	void aRecordOfNoKnownKindIsAnError() throws Exception {
		HwEditFrame frame = start();
		openCompareText(frame, compareText(dir.toFile(), "你好"), true);
		writeCharacter(300, 200);
		clickLater(menuItem(frame, "另存为"));
		chooseFile(new File(dir.toFile(), "good"), TRAINING_FILE);
		answer(JOptionPane.OK_OPTION);
		byte[] file;
		try (InputStream in = new GZIPInputStream(Files.newInputStream(dir.resolve("good.tf")))) {
			file = in.readAllBytes();
		}
		byte[] broken = new byte[file.length + 1];
		System.arraycopy(file, 0, broken, 0, file.length);
		broken[file.length] = 99;

		DocumentDecoder decoder = new DocumentDecoder(new ByteArrayInputStream(broken));
		decoder.headDecoderTrain();
		IOException e = assertThrows(IOException.class, decoder::dataDecoderTrain);
		assertEquals("unknown record 99", e.getMessage());
	}
}
