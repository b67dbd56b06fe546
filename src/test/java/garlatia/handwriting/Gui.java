package garlatia.handwriting;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import garlatia.handwriting.data.ListTable;
import garlatia.handwriting.ui.HwEditFrame;
import garlatia.handwriting.ui.HwEditPanel;
import garlatia.handwriting.view.CompareDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

/**
 * Drives the program as a user would: starts it through main, clicks its buttons, answers its
 * dialogs and draws on its page. Each test class runs in a JVM of its own (see pom.xml).
 */
public final class Gui {

	public static final List<Throwable> errors = new ArrayList<Throwable>();

	private Gui() {
	}

	/** Starts the program as its main does and returns the frame once the first page is laid out. */
	public static HwEditFrame start() {
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> errors.add(e));
		// A new start within the same JVM begins, as a fresh program does, with no windows, no
		// writer and empty document tables.
		onEdt(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
			ListTable.globalIndexTable.clear();
			ListTable.sectionTable.clear();
			ListTable.paragraphTable.clear();
			ListTable.rowGlobalIndexTable.clear();
			ListTable.pageGlobalIndexTable.clear();
			ListTable.slideWinIndexTable.clear();
			ListTable.slideWindowStartPageNo = 0;
			CompareDialog.indexWrite = null;
		});
		HwEditFrame.main(new String[0]);
		HwEditFrame frame = call(() -> HwEditFrame.canvas.getFrame());
		waitFor("the frame is shown", () -> call(() -> frame.isShowing()));
		idle();
		return frame;
	}

	public static HwEditPanel canvas() {
		return HwEditFrame.canvas;
	}

	public static void onEdt(Runnable r) {
		try {
			EventQueue.invokeAndWait(r);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static <T> T call(Callable<T> c) {
		Object[] result = new Object[1];
		onEdt(() -> {
			try {
				result[0] = c.call();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}

	public static void idle() {
		for (int i = 0; i < 3; i++) {
			onEdt(() -> {
			});
		}
	}

	public static void waitFor(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (System.currentTimeMillis() < end) {
				if (condition.call()) {
					return;
				}
				Thread.sleep(50);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		fail("timed out waiting until " + what);
	}

	/** Clicks a button later on the event thread, so that a modal dialog it opens does not block. */
	public static void clickLater(AbstractButton button) {
		EventQueue.invokeLater(button::doClick);
	}

	public static <T extends Component> List<T> findAll(Container root, Class<T> type, Predicate<T> test) {
		List<T> found = new ArrayList<T>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && test.test(type.cast(c))) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				found.addAll(findAll((Container) c, type, test));
			}
		}
		if (root instanceof javax.swing.JMenu) {
			for (Component c : ((javax.swing.JMenu) root).getMenuComponents()) {
				if (type.isInstance(c) && test.test(type.cast(c))) {
					found.add(type.cast(c));
				}
			}
		}
		return found;
	}

	public static AbstractButton button(Container root, String text) {
		List<AbstractButton> found = call(() -> findAll(root, AbstractButton.class, b -> text.equals(b.getText())));
		assertTrue(found.size() > 0, "no button " + text);
		return found.get(0);
	}

	public static AbstractButton menuItem(HwEditFrame frame, String text) {
		return button(frame.getJMenuBar(), text);
	}

	/** Waits for a visible dialog holding a component of the given type. */
	public static <T extends Component> T waitForDialogWith(Class<T> type) {
		Object[] found = new Object[1];
		waitFor("a dialog with a " + type.getSimpleName(), () -> call(() -> {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && w instanceof JDialog) {
					List<T> all = findAll((Container) w, type, c -> true);
					if (!all.isEmpty()) {
						found[0] = all.get(0);
						return true;
					}
				}
			}
			return false;
		}));
		return type.cast(found[0]);
	}

	public static JDialog waitForDialogTitled(String title) {
		Object[] found = new Object[1];
		waitFor("the dialog " + title, () -> call(() -> {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && w instanceof JDialog && title.equals(((JDialog) w).getTitle())) {
					found[0] = w;
					return true;
				}
			}
			return false;
		}));
		return (JDialog) found[0];
	}

	/** 格式→段落: sets the dialog's fields, on the event thread, and confirms with 确定. */
	public static void setParagraphFormat(HwEditFrame frame, Consumer<JDialog> settings) {
		clickLater(menuItem(frame, "段落"));
		JDialog dialog = waitForDialogTitled("段落");
		onEdt(() -> settings.accept(dialog));
		clickLater(button(dialog, "确定"));
		waitFor("the paragraph dialog closes", () -> call(() -> !dialog.isShowing()));
		idle();
	}

	public static void chooseFile(File file) {
		chooseFile(file, null);
	}

	/** Chooses a file, and the file type whose description is given, as a user does in the chooser. */
	public static void chooseFile(File file, String type) {
		JFileChooser chooser = waitForDialogWith(JFileChooser.class);
		onEdt(() -> {
			for (FileFilter filter : chooser.getChoosableFileFilters()) {
				if (filter.getDescription().equals(type)) {
					chooser.setFileFilter(filter);
				}
			}
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		idle();
	}

	/** Answers the message or confirm dialog that is showing and returns its message. */
	public static String answer(int option) {
		JOptionPane pane = waitForDialogWith(JOptionPane.class);
		String message = call(() -> String.valueOf(pane.getMessage()));
		onEdt(() -> pane.setValue(option));
		idle();
		return message;
	}

	/** Fills the writer registration dialog with the given fields and confirms it. */
	public static void register(String name, String sex, String age, String homeTown, String version) {
		Window dialog = canvas().getInformationDialog();
		waitFor("the registration dialog shows", () -> call(dialog::isShowing));
		List<JTextField> fields = call(() -> findAll((Container) dialog, JTextField.class, f -> true));
		onEdt(() -> {
			fields.get(0).setText(name);
			fields.get(1).setText(sex);
			fields.get(2).setText(age);
			fields.get(3).setText(homeTown);
			fields.get(4).setText(version);
		});
		clickLater(button((Container) dialog, "确定"));
		waitFor("the registration dialog closes", () -> call(() -> !dialog.isShowing()));
	}

	public static File compareText(File dir, String text) throws IOException {
		File file = new File(dir, "compare.txt");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(text.getBytes(Charset.forName("GBK")));
		}
		return file;
	}

	/** 文件→打开 of a compare text, registering the writer when the program asks for one. */
	public static void openCompareText(HwEditFrame frame, File file, boolean register) {
		clickLater(menuItem(frame, "打开(O)"));
		chooseFile(file);
		if (register) {
			register("张三", "男", "20", "北京", "1");
		}
		waitFor("the function window shows", () -> call(() -> canvas().getFunWindow().isShowing()));
		idle();
	}

	public static final String TRAINING_FILE = "*.tf（tf手写训练文档）";

	public static void mouse(Component c, int id, int x, int y) {
		onEdt(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, x, y, 1, false,
				MouseEvent.BUTTON1)));
	}

	/** Draws one stroke through the given points, as a mouse drag. */
	public static void stroke(Component c, int... xy) {
		mouse(c, MouseEvent.MOUSE_PRESSED, xy[0], xy[1]);
		for (int i = 0; i < xy.length; i += 2) {
			mouse(c, MouseEvent.MOUSE_DRAGGED, xy[i], xy[i + 1]);
		}
		mouse(c, MouseEvent.MOUSE_RELEASED, xy[xy.length - 2], xy[xy.length - 1]);
	}

	/** Writes a character shaped like 口 with its top left corner at (x, y) and commits it with 写入. */
	public static void writeCharacter(int x, int y) {
		Component page = canvas();
		stroke(page, x, y, x, y + 10, x, y + 20, x, y + 30);
		stroke(page, x, y, x + 10, y, x + 20, y, x + 30, y, x + 30, y + 10, x + 30, y + 20, x + 30, y + 30);
		stroke(page, x, y + 30, x + 10, y + 30, x + 20, y + 30, x + 30, y + 30);
		AbstractButton write = button(canvas().getFunWindow(), "写入");
		onEdt(write::doClick);
		idle();
	}

	public static void assertNoErrors() {
		if (!errors.isEmpty()) {
			throw new AssertionError("uncaught exception on the event thread", errors.get(0));
		}
	}
}
