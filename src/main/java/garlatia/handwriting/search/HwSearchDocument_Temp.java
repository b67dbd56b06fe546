/*
 * Keeps the search window's handwriting sample in memory and moves its point list to and from .sea
 * files through Swing file dialogs. saveDocument picks a target path, adding ".sea" when the name
 * lacks it, confirms any overwrite, then calls writeDataToFile, which serializes the write panel's
 * point list as one object. openDocument first offers a save while the changed flag is set, then
 * reads the list back through a stream whose class resolution admits only the handwriting package,
 * java.lang and java.util. It then sizes an image to the points and redraws the panel from them.
 * After a successful save or open, the file flags, directory and name are updated.
 */
package garlatia.handwriting.search;

import garlatia.handwriting.basicData.MyPoint;
import garlatia.handwriting.ink.DrawingTool;
import garlatia.handwriting.util.ExampleFileFilter;

import java.awt.Color;
import java.awt.Graphics;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * 这资源管理类是先在内存中运行的,如果你想保存数据的话请主动调用存盘接口
 */
public class HwSearchDocument_Temp {
	/**
	 * Starts as the working directory and is replaced by the chooser's current directory after
	 * each successful save or open.
	 */
	private String dirOfFile; // 文件目录名称
	private String nameOfFile; // 文件名称
	/**
	 * While true, openDocument asks whether to save before it replaces the points; a successful
	 * save or open sets it back to false.
	 */
	private boolean isHavaChanged = false;// 必须为false
	/**
	 * Set to true once a save or open has completed for the file named in dirOfFile and
	 * nameOfFile.
	 */
	private boolean isHaveCorrespondingFile = false;// 默认为false

	private File abstractFile;
	private HwSearchWindow searchDialog;

	public int verticalMargin;
	public int horizontalMargin;
	final static byte CHECKCODE = 127;
	public Graphics g;// 书写面板上的g，用来draw打开的笔迹
	/**
	 * Filled by getWidthAndHeight from the loaded points and used as the size of the image that
	 * openDocument draws them into.
	 */
	private int width, height;

	public HwSearchDocument_Temp(HwSearchWindow searchDialog) {

		// An empty path resolves against the process's working directory, so this is the directory
		// the program was started from.
		dirOfFile = new File("").getAbsolutePath();
		this.searchDialog = searchDialog;
		nameOfFile = "未命名.sea";
		verticalMargin = 50;
		horizontalMargin = 30;
	}

	/**
	 * 存盘时将书写面板中的点数据存入文件
	 */

	public boolean saveDocument() {

		// Stays true only on the paths that wrote the file; cancel, No and a failed delete set it
		// to false, and a failed write returns false directly.
		boolean isSaveSucc = true;

		JFileChooser fileChooser = new JFileChooser();

		ExampleFileFilter filter = new ExampleFileFilter();

		filter.addExtension("sea");
		filter.setDescription("笔迹文档检索测试文档");
		fileChooser.setFileFilter(filter);

		fileChooser.setDialogTitle("测试文件保存为");
		int returnValue = fileChooser.showSaveDialog(searchDialog);
		// 如果选择的是APPROVE
		if (returnValue == JFileChooser.APPROVE_OPTION) {
			// 如果没有为文件提供扩展名
			Pattern fileExtentPatt = Pattern.compile("[^\\.]+\\.sea");
			// find() searches rather than matches the whole name, so any name with ".sea" after a
			// non-dot character passes; "notes.sea" and "a.sea.bak" are used as typed, while
			// "notes" and "notes.txt" get ".sea" appended.
			Matcher fileExMatcher = fileExtentPatt.matcher(fileChooser
					.getSelectedFile().getName());
			if (fileExMatcher.find()) {
				abstractFile = new File(fileChooser.getSelectedFile()
						.getAbsolutePath());
			} else {
				// 获取文件路径
				abstractFile = new File(
						fileChooser.getSelectedFile().getAbsolutePath()
								+ ".sea");
			}

			// 如果文件已存在
			if (abstractFile.exists()) {
				// 弹出一个确认对话框
				int answer = JOptionPane.showConfirmDialog(searchDialog, "文件 "
						+ fileChooser.getSelectedFile().getName()
						+ "已经存在，要覆盖掉吗", "确认", JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE);
				// 如果选者确认
				if (answer == JOptionPane.YES_OPTION) {
					// 如果在删除源文件时出错
					if (!abstractFile.delete()) {
						// The old file could not be removed, so nothing is written and the state
						// fields keep their previous values.
						JOptionPane.showMessageDialog(searchDialog, "覆盖失败",
								"错误", JOptionPane.ERROR_MESSAGE);
						isSaveSucc = false;
					} else {
						// 调用写数据方法
						if (!writeDataToFile(abstractFile)) {
							// A failed write leaves the flags, directory and name unchanged.
							return false;
						}
						// 调用成功以后改变内部成员变量的值
						isHaveCorrespondingFile = true;
						isHavaChanged = false;
						dirOfFile = fileChooser.getCurrentDirectory()
								.getAbsolutePath();
						// This records the name as typed in the chooser, so a name that was given
						// ".sea" above is stored without it.
						nameOfFile = fileChooser.getSelectedFile().getName();
					}
				} else {
					// Answering No writes nothing, so the save reports false.
					isSaveSucc = false;
				}
			} else {
				// 调用写数据方法
				if (!writeDataToFile(abstractFile)) {
					return false;
				}
				isHaveCorrespondingFile = true;
				isHavaChanged = false;
				dirOfFile = fileChooser.getCurrentDirectory().getAbsolutePath();
				nameOfFile = fileChooser.getSelectedFile().getName();
			}

		}
		// 用户选择取消时
		else {
			isSaveSucc = false;

		}

		return isSaveSucc;
	}

	/**
	 * Writes the panel's point list as one serialized object. openDocument reads it back with a
	 * single readObject, so both sides must keep to one object. Returns false when writing fails.
	 */
	public boolean writeDataToFile(File abstractFile) {
		try (ObjectOutputStream randAccFile = new ObjectOutputStream(
					new FileOutputStream(abstractFile))) {
			// The whole list is written as a single object; openDocument casts the one object it
			// reads back to List<MyPoint>.
			randAccFile.writeObject(searchDialog.writePanel.points);

			randAccFile.flush();
			randAccFile.close();

			// The save button stays disabled until other code enables it again.
			searchDialog.save.setEnabled(false);
			return true;
		}

		catch (IOException e) {
			System.err
					.println("IOException in HwSearchDocument_Temp.writeDataToFile()");
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 打开存盘文档并将其中的点数据显示到书写面板上
	 */
	public void openDocument() {

		// 设置确认对话框初始值
		boolean isContinueFlag = true;
		// 如果原始文档已经改变则让用户保存原始文档
		if (isHavaChanged) {

			int answer = JOptionPane.showConfirmDialog(searchDialog, "文件--"
					+ nameOfFile + " 已经修改，要保存吗？", "确认", JOptionPane.YES_NO_CANCEL_OPTION,
					JOptionPane.QUESTION_MESSAGE);
			// OK_OPTION has the same value as YES_OPTION, so Yes runs saveDocument and the open
			// goes on only if that save succeeded; No goes on without saving.
			if (answer == JOptionPane.OK_OPTION) {
				isContinueFlag = saveDocument();
			}
			// 如果选择的是取消或者关闭窗口
			else if (JOptionPane.CANCEL_OPTION == answer
					|| answer == JOptionPane.CLOSED_OPTION) {
				isContinueFlag = false;
			}
		}

		// 如果是确认继续执行就执行
		if (isContinueFlag) {
			JFileChooser fileChooser = new JFileChooser();

			ExampleFileFilter filter = new ExampleFileFilter();

			filter.addExtension("sea");
			filter.setDescription("笔迹文档检索测试文档");
			fileChooser.setFileFilter(filter);

			fileChooser.setDialogTitle("打开文件");
			int returnValue = fileChooser.showOpenDialog(searchDialog);
			if (returnValue == JFileChooser.APPROVE_OPTION) {
				// Names that fail this pattern are refused with an error dialog rather than read.
				Pattern fileExtentPatt = Pattern.compile("[^\\.]+\\.sea");
				Matcher fileExMatcher = fileExtentPatt.matcher(fileChooser
						.getSelectedFile().getName());

				// 判断文件名是否是正确的.sea后缀文件
				if (fileExMatcher.find()) {
					try {
						abstractFile = new File(fileChooser.getSelectedFile()
								.getAbsolutePath());

						// The filtered stream throws InvalidClassException, an IOException, for
						// any class outside the allowed prefixes, so the catch below handles a
						// rejected file.
						ObjectInputStream randAccFile = openPointStream(abstractFile);
						// 读入数据
						try (randAccFile) {

							// The old points are cleared before the read, so an exception from
							// readObject leaves the panel holding the cleared list.
							searchDialog.writePanel.points.clear();// 再开始写前首先清除以前在panel中的数据
							searchDialog.writePanel.points = (List<MyPoint>) randAccFile
									.readObject();

							randAccFile.close();
						} catch (ClassNotFoundException e) {

							e.printStackTrace();
						}
		
						isHaveCorrespondingFile = true;
						isHavaChanged = false;
						dirOfFile = fileChooser.getCurrentDirectory()
								.getAbsolutePath();
						nameOfFile = fileChooser.getSelectedFile().getName();

						// The image must be at least as large as the highest coordinates; for
						// example, points reaching x 199 and y 99 give a 200 by 100 image.
						getWidthAndHeight(searchDialog.writePanel.points);
						searchDialog.writePanel.buffimage = DrawingTool
								.getInstance().myPointToPerfectImage(width,
										height, Color.black,
										searchDialog.writePanel.points);
						searchDialog.writePanel.isChanged = true;
						searchDialog.writePanel.textWidth = 0;
						searchDialog.writePanel.textHeight = 0;
						g = searchDialog.writePanel.getGraphics();
						searchDialog.writePanel.paint(g);
						// 读入数据成功后使清零按钮可用
						searchDialog.clearPoints.setEnabled(true);
					} catch (IOException e) {
						System.err
								.println("IOException in HwDocument_Temp.openDocument()");
						e.printStackTrace();
					}

				} else {
					System.err.println("文件名后缀错误 in HwDocument_Temp.openDocument()");
					JOptionPane.showMessageDialog(searchDialog, "不能打开此类型的文件",
							"错误", JOptionPane.ERROR_MESSAGE);

				}

			}
		}

	}

	/**
	 * resolveClass runs for every class descriptor in the stream before that class is loaded, so
	 * any type that isPointDataClass refuses stops deserialization at that point.
	 */
	private static ObjectInputStream openPointStream(File file)
			throws IOException {
		return new ObjectInputStream(new FileInputStream(file)) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc)
					throws IOException, ClassNotFoundException {
				if (!isPointDataClass(desc.getName())) {
					throw new InvalidClassException(desc.getName(),
							"unexpected class in .sea document");
				}
				return super.resolveClass(desc);
			}
		};
	}

	/**
	 * Accepts a class name only when it lies under garlatia.handwriting., java.lang. or java.util.,
	 * with array wrappers removed first. For example "[[Ljava.util.ArrayList;" becomes
	 * "java.util.ArrayList". A primitive array such as "[I" leaves a single letter and is accepted
	 * directly.
	 */
	private static boolean isPointDataClass(String name) {
		String element = name;
		boolean isArray = false;
		while (element.startsWith("[")) {
			element = element.substring(1);
			isArray = true;
		}
		if (isArray) {
			if (element.length() == 1) {
				return true;
			}
			if (element.startsWith("L") && element.endsWith(";")) {
				element = element.substring(1, element.length() - 1);
			}
		}
		// For a plain class name such as "java.util.ArrayList", this prefix test alone decides;
		// "javax.swing.JPanel" is rejected.
		return element.startsWith("garlatia.handwriting.")
				|| element.startsWith("java.lang.")
				|| element.startsWith("java.util.");
	}

	/**
	 * Sets width and height to the largest x and y plus one. With an empty list, both maxima stay
	 * at Integer.MIN_VALUE, so the sizes come out negative.
	 */
	private void getWidthAndHeight(List<MyPoint> points) {
		int xMax = Integer.MIN_VALUE;
		int yMax = Integer.MIN_VALUE;
		for (MyPoint data : points) {
			if (xMax < data.getX()) {
				xMax = data.getX();
			}
			if (yMax < data.getY()) {
				yMax = data.getY();
			}
		}
		width = xMax + 1;
		height = yMax + 1;
	}

}
