/*
 * A small non-modal dialog that gathers pen points drawn on the edit panel, then commits them to
 * the document or discards them. Points arrive through addPoint, which passes them to DrawingTool
 * with the current character colour and stroke width. write then runs the buffer through
 * HwCoordinateTransform and HwProcessInput, which share the edit panel given to setEditPanel.
 * setEditPanel must be called before either button is used, because Clear repaints that panel and
 * write's helpers depend on it.
 */
package garlatia.handwriting.ui;

import garlatia.handwriting.basicData.MyPoint;
import garlatia.handwriting.basicData.type.CharFormat;
import garlatia.handwriting.edit.EditDFA;
import garlatia.handwriting.ink.DrawingTool;
import garlatia.handwriting.util.HwCoordinateTransform;
import garlatia.handwriting.util.HwProcessInput;
import garlatia.handwriting.view.CompareDialog;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;

/**
 * 字符写入面板：把编辑区上的笔迹写入文档（写入）或丢弃（清除）
 */
public class HwFunctionWindow extends JDialog {

	/**
	 * The table starts with only the default blue, so that colour has index 0.
	 */
	public static int defaultColor = Color.BLUE.getRGB();// 默认笔迹颜色
	/**
	 * 笔迹颜色表，编码时字符颜色记为其在表中的索引
	 */
	public static List<Integer> colortable = new ArrayList<Integer>();
	static {
		colortable.add(defaultColor);
	}

	private HwEditFrame editFrame;
	private HwEditPanel editPanel;
	private JButton writeButton;
	private JButton clearButton;
	private ArrayList<MyPoint> points = new ArrayList<MyPoint>();// 待写入的笔迹
	private CharFormat charFormat;
	private HwCoordinateTransform transform = new HwCoordinateTransform();
	private HwProcessInput processInput = new HwProcessInput();
	private boolean hasWritePanel = false;
	private boolean writeInPanel = false;
	private int state = 0;// 模式，0为默认模式

	public HwFunctionWindow(HwEditFrame frame, EditDFA editDFA) {
		super(frame, false);
		setTitle("字符写入面板");
		this.editFrame = frame;
		setCharFormat(CharFormat.getDefaultCharFormat());

		writeButton = new JButton("写入");
		writeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				write();
			}
		});
		clearButton = new JButton("清除");
		clearButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clearPoints();
				editPanel.repaint();
			}
		});
		setLayout(new FlowLayout());
		add(writeButton);
		add(clearButton);
		setSize(200, 80);
		setResizable(false);
	}

	/**
	 * 把待写入的笔迹矫正、归一化后切分成字符，加入文档
	 */
	private void write() {
		// An empty buffer, for example right after Clear, makes Write do nothing.
		if (points.isEmpty()) {
			return;
		}
		// The transform is reset and refilled on every write. Its parameters must be computed
		// before transform and normalize run.
		transform.init();
		transform.clearPoints();
		transform.setPoints(points);
		transform.computeParams();
		transform.transform();
		transform.normalize();
		processInput.setPoints(transform.getPoints());
		// save receives the size that the transform reports after normalize, together with the
		// normalized points.
		processInput.save(transform.getWidth(), transform.getHeight());
		// Starts a fresh buffer for the next character.
		points = new ArrayList<MyPoint>();
	}

	public void addPoint(int x, int y, boolean end, Graphics2D g) {
		DrawingTool.getInstance().addPointAsWord(x, y, charFormat.getColor(), charFormat.getStrokeWidth(), end,
				(short) -1, points, g);
	}

	public void drawInPanel(Graphics2D g) {
		DrawingTool.getInstance().drawInPanel(g, points);
	}

	public void clearPoints() {
		points.clear();
	}

	public void setButtonEnable(boolean write, boolean clear) {
		writeButton.setEnabled(write);
		clearButton.setEnabled(clear);
	}

	public CharFormat getCharFormat() {
		return charFormat;
	}

	/**
	 * Keeps processInput's format in step with this window's, so committed characters take the
	 * format set here.
	 */
	public void setCharFormat(CharFormat charFormat) {
		this.charFormat = charFormat;
		processInput.setCharFormat(charFormat);
	}

	public boolean isHasWritePanel() {
		return hasWritePanel;
	}

	public void setHasWritePanel(boolean hasWritePanel) {
		this.hasWritePanel = hasWritePanel;
	}

	public boolean getWriteInPanel() {
		return writeInPanel;
	}

	public void setWriteInPanel(boolean writeInPanel) {
		this.writeInPanel = writeInPanel;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setEditPanel(HwEditPanel editPanel) {
		this.editPanel = editPanel;
		transform.setPanel(editPanel);
		processInput.setEditPanel(editPanel);
	}

	/**
	 * 打开、保存、另存为和退出后调用：丢弃笔迹，回到默认模式，在对照窗口下方显示本窗口；
	 * 还没有用户时请用户注册
	 */
	public void initial() {
		clearPoints();
		setState(0);
		setButtonEnable(true, true);
		CompareDialog dialog = editFrame.dialog;
		// The compare dialog must already be laid out, because this window is placed 10 pixels
		// below its bottom edge and left-aligned with it.
		setLocation(dialog.getX(), dialog.getY() + dialog.getHeight() + 10);
		setVisible(true);
		if (HwEditPanel.user == null) {
			editPanel.getInformationDialog().setVisible(true);
		}
	}
}
