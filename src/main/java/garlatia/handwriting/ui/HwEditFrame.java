/*
 * Builds the main window of a handwriting editor: a menu bar and a toolbar whose items mostly pass
 * the work to the canvas's documentControl, a grey backing panel inside a scroll pane that holds
 * the editing canvas, and the search, compare and display windows. Page buttons move a shared
 * start-page number in ListTable and convert it through two index tables into a global index for
 * the canvas cursor. Opening a file also reads CompareDialog.indexWrite to mark written cells in
 * red and to work out where the cursor starts. The canvas is held in a static field, so any code
 * reaching HwEditFrame.canvas sees the canvas of the most recently built frame.
 */
package garlatia.handwriting.ui;

import garlatia.handwriting.data.ListTable;
import garlatia.handwriting.search.HwSearchWindow;
import garlatia.handwriting.search.Statistics;
import garlatia.handwriting.view.CompareDialog;
import garlatia.handwriting.view.LayoutManager;
import garlatia.handwriting.view.ShowCompare;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.InputEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Main editor frame; the constructor must finish before any menu or toolbar action runs, because
 * every handler reads canvas, searchWindow or compareDailog when it is clicked.
 */
public class HwEditFrame extends JFrame {

	private HwSearchWindow searchWindow;//检索窗口
	private ShowCompare compareDailog;//显示对比窗口
	/**
	 * Static and public: each new HwEditFrame overwrites it in the constructor, and getCanvas
	 * returns this same shared value.
	 */
	public static HwEditPanel canvas; // 编辑器的画布区域
	private JPanel backPanel; // 承托编辑器画布的背景区域
	private JScrollPane scrollPanel; // 背景区域的滚动区域
	private JScrollBar vBar; // 滚动区域的垂直方向的滚动条
	private JMenuBar menuBar; // 主菜单
	private JToolBar toolBar; // 快捷按钮区域
	private HwPageLayout pageLayout = null; // 页面属性
	private LayoutManager manageTool = null; // 布局管理工具
	private Dimension viewSize = null; // 浏览器显示的范围
	private Dimension screenSize = null; // 实际硬件上的画面大小
	public  CompareDialog dialog = null;
	public static int rawnum=0;
	/**
	 * Number of character cells per row used by open(); computed once from the compare text area's
	 * width and reused on later opens.
	 */
	public static int colnum=0;
	/**
	 * Stays true until the first successful open, so colnum is measured only once per frame.
	 */
	private boolean firstOpen=true;

	public HwEditFrame() {
		// 获取布局管理实例对象
		manageTool = LayoutManager.getInstance();
		// The frame registers itself with the shared layout manager before reading the view size
		// from it.
		manageTool.setFrame(this); // 设置该类对象为主体对象
		viewSize = manageTool.getViewSize();
		screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		dialog = new CompareDialog(this, screenSize, viewSize);
		// 设置窗口左上角的标志
        Image image = Toolkit.getDefaultToolkit().createImage(ClassLoader.getSystemResource("image/book.gif"));
		this.setIconImage(image);
		// 设置关闭窗口时退出程序
		this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// 设置光标
		this.setCursor(new Cursor(Cursor.HAND_CURSOR));

		Container cp = getContentPane();
		// This null layout does not last: JFrame.setLayout below forwards to the content pane, so
		// cp ends up with a BorderLayout before the scroll pane is added.
		cp.setLayout(null);

		backPanel = new JPanel();
		// With a null layout backPanel never positions the canvas, so the canvas keeps whatever
		// bounds it is given.
		backPanel.setLayout(null);
		backPanel.setBackground(new Color(189, 189, 189));
		this.setLayout(new BorderLayout());

		canvas = new HwEditPanel(this); // 创建编辑器的画布对象
		backPanel.add(canvas); // 将编辑器画布的对象添加到背景区域中
		scrollPanel = new JScrollPane(backPanel); // 将容器对象添加到滚动面板对象中
		// Added without a constraint, so under the BorderLayout set above the scroll pane fills
		// the CENTER and the toolbar later takes PAGE_START.
		cp.add(scrollPanel);

		iniMenuBar(); // 初始化选单条
		iniToolBar(); // 初始化工具条

		// 设置垂直滚动条
		vBar = scrollPanel.getVerticalScrollBar();
		// One arrow-click scrolls 60 pixels.
		vBar.setUnitIncrement(60);
		vBar.addAdjustmentListener(new AdjustmentListener() {
			public void adjustmentValueChanged(AdjustmentEvent e) {
			}
		});

		// Swing applies the default close operation after windowClosing listeners run, so
		// switching to DO_NOTHING_ON_CLOSE here keeps the window open whenever program_exit
		// returns false.
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				boolean exitFlag = canvas.documentControl.program_exit();
				if (!exitFlag) {
					HwEditFrame.this
							.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
				}
			}
		});

		// Built after the menus, which is fine because the menu listeners read these fields only
		// when clicked.
		searchWindow = new HwSearchWindow(this);//创建检索窗口对象
		compareDailog = new ShowCompare(this);//创建显示窗口对象
	}

	// 初始化选单条中的项
	private void iniMenuBar() {
		menuBar = new JMenuBar();
		menuBar.setLayout(new FlowLayout(FlowLayout.LEFT, 8, 5));
		menuBar.setBackground(new Color(164, 194, 245));
		final Font font = new Font("宋体", Font.PLAIN, 12);
		JMenu menuFile = new JMenu("文件(F)");
		menuFile.setFont(font);
		menuFile.setMnemonic('F');
		menuFile.setBackground(new Color(164, 194, 245));
		JMenu menuFormat = new JMenu("格式(O)");
		menuFormat.setFont(font);
		menuFormat.setMnemonic('O');
        menuFormat.setBackground(new Color(164, 194, 245));
		JMenu menuSearch = new JMenu("查找(S)");
		menuSearch.setFont(font);
		menuSearch.setMnemonic('S');
		menuSearch.setBackground(new Color(164, 194, 245));
		JMenu menuAbout = new JMenu("关于(A)");
		menuAbout.setFont(font);
		menuAbout.setMnemonic('A');
        menuAbout.setBackground(new Color(164, 194, 245));

		/*************** 选单条中"文件/F"项下拉的菜单项设置开始 *****************/
		ImageIcon oi = new ImageIcon(ClassLoader.getSystemResource("image/open.gif"));
		JMenuItem openItem = new JMenuItem("打开(O)", oi);
		openItem.setFont(font);
		openItem.setMnemonic('O');
		// The char 'O' widens to the int key code overload, and 'O' equals VK_O, so the shortcut
		// is Ctrl+O; Ctrl+S below works the same way.
		openItem.setAccelerator(KeyStroke.getKeyStroke('O',
				InputEvent.CTRL_DOWN_MASK));
		openItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				HwEditFrame.this.open(e);
			}
		});

		JMenuItem closeItem = new JMenuItem("退出(Q)");
		closeItem.setFont(font);
		closeItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Calls program_exit and then reinitialises the function window, whatever
				// program_exit returns.
				HwEditFrame.this.program_quit(e);
			}
		});

        oi = new ImageIcon(ClassLoader.getSystemResource("image/save.gif"));
		JMenuItem saveItem = new JMenuItem("保存(S)", oi);
		saveItem.setFont(font);
		saveItem.setMnemonic('S');
		saveItem.setAccelerator(KeyStroke.getKeyStroke('S',
				InputEvent.CTRL_DOWN_MASK));
		saveItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				HwEditFrame.this.save(e);
			}
		});

        oi = new ImageIcon(ClassLoader.getSystemResource("image/saveAs.gif"));
		JMenuItem saveAsItem = new JMenuItem("另存为", oi);
		saveAsItem.setFont(font);
		saveAsItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				HwEditFrame.this.saveAs(e);
			}
		});
		
		JMenuItem showCompare = new JMenuItem("显示");
		showCompare.setFont(font);
		showCompare.addActionListener(new ActionListener(){
			public void actionPerformed (ActionEvent e)
			{
				// The compare window is made visible first, then told to fill in its comparison.
				compareDailog.setVisible(true);
				compareDailog.showCompare();
			}
		});

		/*********** 选单条中"格式/F"项下拉菜单中的菜单项设置开始 **********************/
		JMenuItem pageSetItem = new JMenuItem("页面");
		pageSetItem.setFont(font);
		pageSetItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				canvas.getPageSetPanel().setVisible(true);
			}
		});
		JMenuItem paraSetItem = new JMenuItem("段落");
		paraSetItem.setFont(font);
		paraSetItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				canvas.getParaSetPanel().setVisible(true);
			}
		});

		/************* 选单条中"查找/S"项下拉菜单中的菜单项设置开始 ********************/
		JMenuItem showSegmentationLine = new JMenuItem("显示/取消文字间分割线",oi);
		showSegmentationLine.setFont(font);
		showSegmentationLine.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// Flips the static flag and repaints in both branches, so each click toggles the
				// separator lines on screen.
				if(!Statistics.drawSegmentationLine){
					Statistics.drawSegmentationLine = true;
					canvas.LocallyRepaint();
				}else{
					Statistics.drawSegmentationLine = false;
					canvas.LocallyRepaint();
				}
			}
		});
		
		JMenuItem searchCharacter = new JMenuItem("检索文字",oi);
		searchCharacter.setFont(font);
		searchCharacter.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				searchWindow.setVisible(true);
			}
		});
		
		
		
		
		/*************** 选单条中"关于/A"项下拉菜单中的菜单项设置开始 ********************/
		JMenuItem aboutUs = new JMenuItem("关于本系统");
		aboutUs.setFont(font);
		JTextPane textPane = new JTextPane();// 创建文本面板
		textPane.setFont(font);
		textPane.setBackground(Color.WHITE);
		textPane.setText("版权所有:\n    示例大学示例研究中心 \n\n联系人:  张三\n\nEmail :　contact@mail.example\n\n简介:\n    一个支持自由手写文字的编辑器\n");
		textPane.setEditable(false);
		// The text pane is built once and reused by every click; a null parent centres the dialog
		// on the screen.
		aboutUs.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JOptionPane.showOptionDialog(null, textPane, "关于本系统",
						JOptionPane.DEFAULT_OPTION,JOptionPane.INFORMATION_MESSAGE, null, null, null);
			}
		});

		/*************** 设置选单条中"文件/F"项下拉菜单中的菜单项部分结束 ********************/
		JMenuItem pageLayoutItem = new JMenuItem("页面设置");
		pageLayoutItem.setFont(font);
		pageLayoutItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The same page format dialog as 格式→页面.
				canvas.getPageSetPanel().setVisible(true);
			}
		});

		JMenuItem newItem = new JMenuItem("新建(N)");
		newItem.setFont(font);
		newItem.setMnemonic('N');
		newItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				HwEditFrame.this.newFile(e);
			}
		});

		// 选单添加到选单条中
		menuFile.add(newItem);
		menuFile.add(openItem);
		menuFile.add(saveItem);
		menuFile.add(saveAsItem);
		menuFile.add(showCompare);
		menuFile.add(pageLayoutItem);
		menuFile.add(closeItem);
		menuFormat.add(pageSetItem);
		menuFormat.add(paraSetItem);
		menuSearch.add(searchCharacter);
		menuSearch.add(showSegmentationLine);
		menuAbout.add(aboutUs);
		menuBar.add(menuFile);
		menuBar.add(menuFormat);
		menuBar.add(menuSearch);
		menuBar.add(menuAbout);
		this.setJMenuBar(menuBar);
	}

	// 设置快捷按钮区域中的所用快捷菜单
	private void iniToolBar() {
		toolBar = new JToolBar();
		toolBar.setBackground(new Color(203, 225, 252));
		toolBar.setFloatable(false);
		// Replaces the toolbar's default box layout with a left-aligned flow.
		toolBar.setLayout(new FlowLayout(FlowLayout.LEFT));

		// 设置工具条中打开快捷按钮
        ImageIcon oi = new ImageIcon(ClassLoader.getSystemResource("image/open.gif"));
		JButton open = new JButton("打开", oi);
		open.setToolTipText("打开");
		open.setBackground(new Color(203, 225, 252));
		open.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				HwEditFrame.this.open(e);
			}
		});
		// 工具条中保存的快捷按钮
        oi = new ImageIcon(ClassLoader.getSystemResource("image/save.gif"));
		JButton save = new JButton("保存", oi);
		save.setBackground(new Color(203, 225, 252));
		save.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				HwEditFrame.this.save(e);
			}
		});
		// 工具条中另存为快捷菜单
        oi = new ImageIcon(ClassLoader.getSystemResource("image/saveAs.gif"));
		JButton saveAs = new JButton("另存为", oi);
		saveAs.setBackground(new Color(203, 225, 252));
		saveAs.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				HwEditFrame.this.saveAs(e);
			}
		});

		// 工具条中放大快捷按钮
        oi = new ImageIcon(ClassLoader.getSystemResource("image/zoomIn.gif"));
		JButton zoomIn = new JButton("放大", oi);
		zoomIn.setBackground(new Color(203, 225, 252));
		zoomIn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				LayoutManager.getInstance().zoom(true);
			}
		});
		// 工具条中缩小快捷按钮
        oi = new ImageIcon(ClassLoader.getSystemResource("image/zoomOut.gif"));
		JButton zoomOut = new JButton("缩小", oi);
		zoomOut.setBackground(new Color(203, 225, 252));
		zoomOut.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				LayoutManager.getInstance().zoom(false);
			}
		});
		
		//前一页
		ImageIcon iconLeft = new ImageIcon(ClassLoader.getSystemResource("image/previouspage.jpg"));
		JButton previousPage = new JButton(iconLeft);
		previousPage.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				//判断滑动窗口高度起点是否已为首页
				if(ListTable.slideWindowStartPageNo == 0){
					// Two lookups: the page gives the row it starts on, and that row gives its
					// global character index; if page 2 starts at row 40 and row 40 starts at
					// index 800, the cursor goes to 800.
					int rowIndex = ListTable.pageGlobalIndexTable.get(ListTable.slideWindowStartPageNo).getRowNo();
					int globalIndex = ListTable.rowGlobalIndexTable.get(rowIndex).getGlobalIndex();
					canvas.setCursorIndex(globalIndex);
					JOptionPane.showMessageDialog(null,"  已到达第一页 ！","提示",JOptionPane.WARNING_MESSAGE);
				}else{
					ListTable.slideWindowStartPageNo--;
					// Repaint comes after the page number changes so the canvas draws the new
					// window before the cursor is placed.
					canvas.LocallyRepaint();
					int rowIndex = ListTable.pageGlobalIndexTable.get(ListTable.slideWindowStartPageNo).getRowNo();
					int globalIndex = ListTable.rowGlobalIndexTable.get(rowIndex).getGlobalIndex();
					canvas.setCursorIndex(globalIndex);
				}
			}
		});
		//下一页
		ImageIcon iconRight = new ImageIcon(ClassLoader.getSystemResource("image/nextpage.jpg"));
		JButton nextPage = new JButton(iconRight);
		nextPage.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				int curPageNo = ListTable.slideWindowStartPageNo;
				// Last valid page index; with 5 pages in the table it is 4.
				int endPageNo = ListTable.pageGlobalIndexTable.size()-1;
				if(curPageNo == endPageNo){
					int rowIndex = ListTable.pageGlobalIndexTable.get(curPageNo).getRowNo();
					int globalIndex = ListTable.rowGlobalIndexTable.get(rowIndex).getGlobalIndex();
					canvas.setCursorIndex(globalIndex);
					JOptionPane.showMessageDialog(null,"  已到达最后一页 ！","提示",JOptionPane.WARNING_MESSAGE);
				}else{
					// Mirrors previousPage: advance one page, repaint, then place the cursor at
					// the first character of the new start page.
					ListTable.slideWindowStartPageNo++;
					canvas.LocallyRepaint();
					int rowIndex = ListTable.pageGlobalIndexTable.get(ListTable.slideWindowStartPageNo).getRowNo();
					int globalIndex = ListTable.rowGlobalIndexTable.get(rowIndex).getGlobalIndex();
					canvas.setCursorIndex(globalIndex);
				}
			}
		});

		// 将快捷按钮添加到快捷菜单中
		toolBar.add(open);
		toolBar.add(save);
		toolBar.add(saveAs);
		toolBar.add(zoomOut);
		toolBar.add(zoomIn);
		toolBar.add(previousPage);
		toolBar.add(nextPage);
		// JFrame.add forwards to the content pane, putting the toolbar above the scroll pane.
		add(toolBar, BorderLayout.PAGE_START);

	}

	// 新建一个文件
	private void newFile(ActionEvent e) {
		canvas.documentControl.newDocument();
	}

	// 打开文件
	private void open(ActionEvent e) {
		
		// The rest of open runs only when openDocument returns false.
		boolean isTextEmpty = canvas.documentControl.openDocument();
		int max = 0;
		
		if(!isTextEmpty){
			// 设置编辑窗口的大小
			manageTool.setEditWinDimension(screenSize.width * 1 / 2,screenSize.height * 80 / 100);
			
			dialog.setVisible(true);
			// Every cell marked 1 is painted red, and max ends at the highest such index; if none
			// are marked, max stays 0.
			for(int i=0;i<CompareDialog.indexWrite.length;i++){
				if(CompareDialog.indexWrite[i]==1){
					max=i;
					CompareDialog.changecolor(i,Color.red);
				}
			}
			// Turns the last written index into a count of cells, so index 44 gives 45 and no
			// marks give 1.
			max=max+1;
			
			//设置编辑界面光标的位置
			if(firstOpen){
				// Width divided by 31.5 and truncated gives cells per row; a width of 630 gives
				// 20.
				colnum=(int)(CompareDialog.textCompare.getWidth()/31.5);
				firstOpen=false;
			}
			if( ListTable.globalIndexTable.size() > 1){
				// Column of the cursor within its row; with max 45 and colnum 20, cursorColumn is 5.
				HwEditPanel.cursorColumn=max%colnum;
			}else{
				HwEditPanel.cursorColumn=0;
			}								
			// The row count max/colnum times 35 gives y; with max 45 and colnum 20, p is (0, 70).
			// This runs even when cursorColumn was forced to 0.
			HwEditPanel.p = new Point(0,35*(max/colnum));
			// The function window is reset after the cursor state is set.
			canvas.getFunWindow().initial();
		}
	}

	// 保存当前文件
	private void save(ActionEvent e) {
		canvas.documentControl.saveDocument();
		// The function window is reset after each save, as it is after save-as and quit.
		canvas.getFunWindow().initial();
	}

	// 另存为
	private void saveAs(ActionEvent e) {
		canvas.documentControl.saveDocumentAs();
		canvas.getFunWindow().initial();
	}

	// 退出文本编辑器
	private void program_quit(ActionEvent e) {
		canvas.documentControl.program_exit();
		canvas.getFunWindow().initial();
	}

	// 程序入口：先建立视图布局，再创建主窗口，显示后设置编辑区尺寸以绘制首页
	public static void main(String[] args) {
		// Builds and shows the frame on the Swing event thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				LayoutManager.getInstance().initViewLayoutList();
				HwEditFrame frame = new HwEditFrame();
				Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
				// Frame takes full screen width and 80% of its height; on 1920x1080 that is
				// 1920x864, the same size then given to the edit window.
				frame.setSize(screenSize.width, screenSize.height * 80 / 100);
				frame.setVisible(true);
				LayoutManager.getInstance().setEditWinDimension(screenSize.width, screenSize.height * 80 / 100);
			}
		});
	}

	public HwEditPanel getCanvas() {
		// Returns the static canvas, which may belong to a later frame if more than one has been
		// built.
		return canvas;
	}

	public JPanel getBackPanel() {
		return backPanel;
	}

	public JScrollPane getScrollPanel() {
		return scrollPanel;
	}
}
