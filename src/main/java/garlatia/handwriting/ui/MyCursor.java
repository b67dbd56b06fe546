/*
 * Draws a blinking text cursor straight onto a panel's Graphics. A Swing Timer alternates between
 * filling a rectangle in the cursor color and filling it over in white, and isShowing records
 * which was drawn last. Positions come either as raw coordinates or as a global character index,
 * which ListTable and TableSearcher resolve to a ViewUnit; the cursor is then placed just left of
 * that unit. Both setPosition methods erase the old rectangle before changing the coordinates.
 */
package garlatia.handwriting.ui;

import garlatia.handwriting.basicData.DataType;
import garlatia.handwriting.data.ListTable;
import garlatia.handwriting.data.ViewUnit;
import garlatia.handwriting.edit.Logger;
import garlatia.handwriting.tool.TableSearcher;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.Timer;

public class MyCursor {
	/*
	 * 光标相关属性
	 */
	private int x = 0;// 光标示例当前的x坐标
	private int y = 0;// 光标示例当前的y坐标
	private int width = 1;// 光标示例的宽度
	private int height = 30;// 光标示例的高度
	private int delay = 500;// 光标示例的闪烁频率，单位为毫秒
	private Color color = Color.RED;// 光标示例的颜色
	/**
	 * Index of the character the cursor sits before. setPosition(int) sets it and lowers it by one
	 * when the last unit is an enter control.
	 */
	public int cursorGlobalIndex = 0;
	
	/*
	 * 用于闪烁光标相关的属性
	 */
	private boolean isShowing = true;// 用于判断当前光标是否已经在屏幕上显示
	private JPanel panel; // 放置光标的panel
	private Timer timer; // 用于实现光标闪烁效果的时间控制器

	/**
	 * 实例化一个闪烁光标
	 * 
	 * @param panel
	 *            放置光标的Panel
	 */
	public MyCursor(JPanel panel) {
		this.panel = panel;
		initTimerTask();
	}

	/**
	 * 实例化一个闪烁光标
	 * 
	 * @param panel
	 *            放置光标的Panel
	 * @param x
	 *            光标放置的位置的x轴坐标
	 * @param y
	 *            光标放置的位置的y轴坐标
	 */
	public MyCursor(JPanel panel, int x, int y) {
		this.panel = panel;
		this.x = x;
		this.y = y;
		initTimerTask();
	}

	/**
	 * 实例化一个闪烁光标
	 * 
	 * @param panel
	 *            放置光标的Panel
	 * @param x
	 *            光标放置的位置的x轴坐标
	 * @param y
	 *            光标放置的位置的y轴坐标
	 * @param width
	 *            光标的宽度
	 * @param height
	 *            光标的高度
	 */
	public MyCursor(JPanel panel, int x, int y, int width, int height) {
		this.panel = panel;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		initTimerTask();
	}

	/**
	 * 初始化时间控制器
	 */
	private void initTimerTask() {
		// Each tick flips the state, so with the 500 ms delay a full on-off cycle takes 1000 ms;
		// blinking begins only when startCursor starts the timer.
		timer = new Timer(delay, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (!isShowing) {
					showCursor();
					isShowing = true;
				} else {
					hideCursor();
					isShowing = false;
				}
			}
		});
		timer.stop();
	}

	/**
	 * 开始光标的闪烁
	 */
	public void startCursor() {
		if (!timer.isRunning()) {
			timer.start();
		}
	}

	/**
	 * 停止光标的闪烁，并隐藏光标
	 */
	public void stopCursor() {
		// When the timer is running, this also erases the rectangle if the last tick drew it, so a
		// stopped cursor leaves that area white.
		if (timer.isRunning()) {
			timer.stop();
			if (isShowing) {
				hideCursor();
				isShowing = false;
			}
		}
	}

	/**
	 * 显示光标
	 */
	private void showCursor() {
		// getGraphics returns null while the panel is not displayable, and then nothing is drawn;
		// the Graphics obtained here is disposed after each use.
		if (panel != null) {
			Graphics g = panel.getGraphics();
			if (g != null) {
				g.setColor(color);
				// drawRect covers one pixel more in each direction than fillRect: with width 1 and
				// height 30, the outline spans 2 by 31 pixels and the fill 1 by 30.
				g.drawRect(x, y, width, height);
				g.fillRect(x, y, width, height);
				g.dispose();
			}
		}
	}

	/**
	 * 隐藏光标
	 */
	private void hideCursor() {
		if (panel != null) {
			Graphics g = panel.getGraphics();
			if (g != null) {
				// Erasing paints the same rectangle white, so anything under the cursor area,
				// including glyph pixels, is overwritten with white.
				g.setColor(Color.WHITE);
				g.drawRect(x, y, width, height);
				g.fillRect(x, y, width, height);
				g.dispose();
			}
		}
	}

	/**
	 * 设置光标的位置，并在调用此方法前隐藏光标示例
	 * 
	 * @param x
	 *            x坐标
	 * @param y
	 *            y坐标
	 */
	public void setPosition(int x, int y) {
		hideCursor();
		this.x = x;
		this.y = y;
	}

	/**
	 * 设置光标的位置，并在调用此方法前隐藏光标示例，使用该方法设置的光标在每页布局中总是放在上一个字符的右边
	 * 
	 * @param globalIndex
	 *            光标放置位置的后一个字符的全局索引
	 */
	public void setPosition(int globalIndex) {
		cursorGlobalIndex = globalIndex;

		ViewUnit unit = null;
		ViewUnit tempView = null;

		// An index equal to the table size means the cursor follows the last character. No unit
		// exists at that index, so the position is built from the last unit of the slide page
		// holding index - 1; if that lookup gives -1, unit stays null and the case is logged
		// below.
		if (globalIndex == ListTable.globalIndexTable.size()) {
			int no = TableSearcher.getInstance().slidepageNoOfGlobal(globalIndex - 1);
			if (no != -1) {
				List<ViewUnit> list = ListTable.slideWinIndexTable.get(no);
				int size = list.size();
				ViewUnit vu = list.get(size - 1);
				// Height comes from the second-to-last unit when there is one, otherwise from the
				// last unit.
				if (size > 1) {
					tempView = list.get(size - 2);
				} else {
					tempView = vu;
				}
				// After an ordinary character, the cursor goes 10 px past its right edge: a unit
				// at x 100 with width 24 gives 134, and after the offset below the cursor lands at
				// 134 - 1 - 3 = 130. After an enter control, the cursor stays on the enter unit
				// and the index is moved back by one.
				if (vu.getDataUnit().getCtrlType() != DataType.TYPE_CTRL_ENTER) {
					unit = new ViewUnit(globalIndex, vu.getX() + vu.getWidth() + 10, vu.getY(), 0,
							tempView.getHeight(), null);
				} else {
					cursorGlobalIndex = globalIndex - 1;
					unit = new ViewUnit(globalIndex - 1, vu.getX(), vu.getY(), 0, tempView.getHeight(), null);
				}
			}
		} else {
			// For any other index, the unit at that index is looked up and the cursor goes just
			// before it.
			unit = TableSearcher.getInstance().globalToSlide(globalIndex);
		}

		if (unit != null) {
			hideCursor();
			height = unit.getHeight();
			// The cursor width plus a 3 px gap keeps the cursor left of the unit: a unit at x 50
			// with width 1 puts the cursor at 46.
			x = unit.getX() - width - 3;
			y = unit.getY();
		} else {
			// With no unit, x, y and height are unchanged, but cursorGlobalIndex already holds the
			// requested index; only the index and table size are logged.
			Logger.logger.log(
					new Exception("预设光标索引为：" + globalIndex + ",全局索引的大小为：" + ListTable.globalIndexTable.size()));
		}
		unit = null;
	}

	/**
	 * 设置光标的颜色
	 * 
	 * @param color
	 *            颜色
	 */
	public void setColor(Color color) {
		this.color = color;
	}

	/**
	 * 设置光标的高度（及宽度），调用此方法前应先隐藏光标实例
	 * 
	 * @param size
	 *            高度，可选的第二个值为宽度
	 */
	public void setSize(int... size) {
		// With no values the size is unchanged; one value sets only the height; two or more set
		// height then width, and any extra values are ignored.
		if (size == null || size.length == 0) {
			return;
		} else if (size.length == 1) {
			height = size[0];
		} else {
			height = size[0];
			width = size[1];
		}
	}

	/**
	 * 设置光标实例的闪烁频率
	 * 
	 * @param delay
	 *            闪烁频率，单位为毫秒
	 */
	public void setDelay(int delay) {
		// Updates both the stored delay and the live timer, so the new period also applies to a
		// timer that is already running.
		this.delay = delay;
		timer.setDelay(delay);
	}

	/**
	 * 获取当前光标所处的位置
	 * 
	 * @return 光标位置索引
	 */
	public int getCursorIndex() {
		return cursorGlobalIndex;
	}
}
