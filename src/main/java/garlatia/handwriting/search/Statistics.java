/*
 * Keeps character statistics in one static map shared across the program and saves or loads it as
 * a serialized Java object in .sta files. start asks whether to load existing data and calls
 * openDocument on Yes. openDocument first offers to save unsaved changes through saveDocument,
 * then reads a chosen file and replaces statisticsMap with its contents. saveDocument picks a
 * target, adds the .sta suffix when it is missing, confirms any overwrite, and hands the write to
 * writeDataToFile. The static fields are public and are used directly by other classes, such as
 * the search dialog.
 */
package garlatia.handwriting.search;

import garlatia.handwriting.ui.HwEditFrame;
import garlatia.handwriting.util.ExampleFileFilter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * 统计数据;定义一个Map<String, CharacterInfo>，这里的String就是相
 * 应的统计对象了;
 * 
 */
public class Statistics {
    // 一个Map<CharacterName,CharacterInfo> CharacterInfo(name, List<Integer>);
    public static Map<String, CharacterInfo> statisticsMap = new HashMap<String, CharacterInfo>();
    public static String nameOfCharacter;
    public static boolean begin = false;
    public static String nameSearched; // 被检索的当前文字;
    public static boolean isImported = false; // 是否已导入统计数据
    public static boolean drawSegmentationLine = true; // 是否绘制当前文字之间的分割线

    /**
     * Name shown in prompts; it stays as the default until a save or load succeeds.
     */
    private String nameOfFile; // 文件名
    /**
     * Cleared after a successful save or load; openDocument asks to save while it is true.
     */
    private boolean isHavaChanged; // 是否被修改
    private File abstractFile; // 保存的文件
    private HwEditFrame frame;

    public Statistics(HwEditFrame frame) {
	this.frame = frame;
	isHavaChanged = false;
	nameOfFile = "未命名.sta";
    }

    /**
     * Returns false only when the user cancels or closes the prompt; Yes and No both return true.
     */
    public boolean start() {
	boolean result = true;
	int answer = JOptionPane.showConfirmDialog(frame,
		" 是否需要载入已存在的统计数据？", "确认", JOptionPane.YES_NO_CANCEL_OPTION,
		JOptionPane.QUESTION_MESSAGE);
	if (answer == JOptionPane.YES_OPTION) {
	    openDocument();
	} else if (JOptionPane.NO_OPTION == answer) {
	    // 不载入,继续;
	} else
	    result = false;
	return result;
    }

    public boolean saveDocument() {
	boolean isSaveSucc = true;
	JFileChooser fileChooser = new JFileChooser();
	ExampleFileFilter filter = new ExampleFileFilter();// 自定义文件过滤器
	filter.addExtension("sta");
	filter.setDescription("统计数据");
	fileChooser.setFileFilter(filter);
	fileChooser.setDialogTitle("统计数据保存为");
	int returnValue = fileChooser.showSaveDialog(frame); // 显示文件对话框,返回对话框关闭结果;
	if (returnValue == JFileChooser.APPROVE_OPTION) {
	    // find() accepts a match anywhere in the name, so "data.sta" is kept as it is while "data"
	    // becomes "data.sta".
	    Pattern fileExtentPatt = Pattern.compile("[^\\.]+\\.sta");
	    Matcher fileExMatcher = fileExtentPatt.matcher(fileChooser
		    .getSelectedFile().getName());
	    if (fileExMatcher.find()) {
		abstractFile = new File(fileChooser.getSelectedFile()
			.getAbsolutePath()); // 获取文件的抽象名;
	    } else {
		// 补上默认后缀;
		abstractFile = new File(fileChooser.getSelectedFile()
			.getAbsolutePath() + ".sta"); // 获取文件的抽象名;
	    }
	    // Existence is checked on the final path, including any added suffix.
	    if (abstractFile.exists()) { // 文件已存在;
		int answer = JOptionPane.showConfirmDialog(frame, "文件 "
			+ fileChooser.getSelectedFile().getName()
			+ "已经存在，要覆盖掉吗",
			"确认", JOptionPane.YES_NO_OPTION,
			JOptionPane.QUESTION_MESSAGE);
		if (answer == JOptionPane.YES_OPTION) {
		    // The old file is deleted before writing, so if the write then fails the method
		    // returns false and the old file is gone.
		    if (abstractFile.delete()) {
			if (!writeDataToFile(abstractFile))
			    return false; // 写入失败,文档仍未保存
			isHavaChanged = false; // 文档未被更改;
			nameOfFile = fileChooser.getSelectedFile().getName(); // 设置显示的名字
		    } else {
			JOptionPane.showMessageDialog(frame, "覆盖失败", "错误",
				JOptionPane.ERROR_MESSAGE);
			isSaveSucc = false;
		    }
		} else {
		    isSaveSucc = false; // 不覆盖,未保存
		}
	    } else {
		if (!writeDataToFile(abstractFile))
		    return false; // 写入失败,文档仍未保存
		isHavaChanged = false; // 文档未被更改;
		nameOfFile = fileChooser.getSelectedFile().getName(); // 设置显示的名字
		// reset() repeats the same search on the same name, so the suffix is added to the shown
		// name exactly when it was added to the path.
		if (!(fileExMatcher.reset().find())) {
		    nameOfFile = nameOfFile + ".sta"; // 如果不包含指定后缀
		}
	    }
	} else {
	    isSaveSucc = false;
	}
	return isSaveSucc;
    }

    /*
     * 打开文件事件
     */
    public void openDocument() {
	boolean isContinueFlag = true;
	if (isHavaChanged) // 若文档被更改;
	{
	    int answer = JOptionPane.showConfirmDialog(frame, "文件--"
		    + nameOfFile + " 已经修改，要保存吗？", "确认",
		    JOptionPane.YES_NO_CANCEL_OPTION,
		    JOptionPane.QUESTION_MESSAGE);
	    if (answer == JOptionPane.YES_OPTION) {
		// Opening goes ahead only if the save actually succeeded.
		isContinueFlag = saveDocument(); // 先保存文档,且用户保存成功
	    } else if (JOptionPane.NO_OPTION == answer) {
		isContinueFlag = true; // 不需要保存此文档,继续执行打开操作
	    } else if (JOptionPane.CANCEL_OPTION == answer
		    || answer == JOptionPane.CLOSED_OPTION) {
		isContinueFlag = false; // 用户取消了操作
	    }
	}
	if (isContinueFlag) // 保存失败或用户取消时为false;
	{
	    JFileChooser fileChooser = new JFileChooser();
	    ExampleFileFilter filter = new ExampleFileFilter();// 自定义文件过滤器
	    filter.addExtension("sta");// sta
	    filter.setDescription("统计数据");
	    fileChooser.setFileFilter(filter);
	    fileChooser.setDialogTitle("打开文件");
	    int returnValue = fileChooser.showOpenDialog(frame); // 显示文件对话框
	    if (returnValue == JFileChooser.APPROVE_OPTION) {
		Pattern fileExtentPatt = Pattern.compile("[^\\.]+\\.sta");
		Matcher fileExMatcher = fileExtentPatt.matcher(fileChooser
			.getSelectedFile().getName());
		// Files without a .sta name are refused with an error dialog and nothing is read.
		if (fileExMatcher.find()) {
		    try {
			abstractFile = new File(fileChooser.getSelectedFile()
				.getAbsolutePath()); // 获取选中文件的抽象路径名
			ObjectInputStream randAccFile = new ObjectInputStream(
				new FileInputStream(abstractFile)); // 构造对象输入流
			try (randAccFile) {
			    // clear() empties the existing map object before the field is reassigned, so any
			    // other holder of the old map sees it empty.
			    statisticsMap.clear();
			    // The file must hold a Map<String, CharacterInfo> written by writeDataToFile; the
			    // cast is unchecked.
			    statisticsMap = (Map<String, CharacterInfo>) (randAccFile
				    .readObject());
			    randAccFile.close(); // 关闭文件;
			} catch (ClassNotFoundException e) {
			    e.printStackTrace();
			}
			// These flags are also set after a ClassNotFoundException, which leaves statisticsMap
			// as the emptied map.
			isImported = true; // 已经将信息读入内存;
			isHavaChanged = false;
			nameOfFile = fileChooser.getSelectedFile().getName(); // 设置显示文件名;
		    } catch (IOException e)
		    {
			System.err.println("IOException in Statistics.openDocument()");
			e.printStackTrace();// 将异常信息输出到控制台
		    }
		} else {
		    System.err.println("文件名后缀错误 in Statistics.openDocument()");
		    JOptionPane.showMessageDialog(frame, "不能打开此类型的文件",
			    "错误", JOptionPane.ERROR_MESSAGE);
		}
	    }
	}
    }

    /**
     * Returns true only after the whole map is written and flushed; on false, callers leave the
     * changed flag and file name as they were.
     */
    public boolean writeDataToFile(File abstractFile) {
	try (ObjectOutputStream randAccFile = new ObjectOutputStream(
		    new FileOutputStream(abstractFile))) {
	    randAccFile.writeObject(statisticsMap);
	    randAccFile.flush();
	    randAccFile.close();
	    return true;
	} catch (IOException e) {
	    System.err.println("IOException in Statistics.writeDataToFile()");
	    e.printStackTrace();
	    return false;
	}
    }

    /*
     * 字符串中的每个字，在文件中的信息，或者说在文件中的定位;
     */
    public static class CharacterInfo implements Serializable {
	public String name;
	public List<Integer> positionList; // 文字的位置集合;

	public CharacterInfo() {
	    name = "";
	    positionList = new ArrayList<Integer>();
	}

	public CharacterInfo(String name) {
	    this.name = name;
	    positionList = new ArrayList<Integer>();
	}
    }
    
}
