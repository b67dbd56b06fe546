/*
 * Serves as the drawing surface of the handwriting editor. The constructor seeds the shared
 * ListTable model with one trailing node per table, and the panel then routes mouse input to two
 * places: clicks go to the EditDFA as insert requests, and drags and releases go to the function
 * window as stroke points. addData inserts recognised units into the global index table and marks
 * the matching slot in CompareDialog.indexWrite. LocallyRepaint renders the visible pages into
 * buffimage. paint copies that buffer to the screen once the table is non-empty, so LocallyRepaint
 * must have filled buffimage before paint runs.
 */
package garlatia.handwriting.ui;

import garlatia.handwriting.basicData.DataType;
import garlatia.handwriting.basicData.DataUnit;
import garlatia.handwriting.basicData.MyPoint;
import garlatia.handwriting.basicData.type.CharFormat;
import garlatia.handwriting.basicData.type.ControlUnit;
import garlatia.handwriting.data.ListTable;
import garlatia.handwriting.data.PageIndex;
import garlatia.handwriting.data.RowIndex;
import garlatia.handwriting.data.User;
import garlatia.handwriting.edit.EditDFA;
import garlatia.handwriting.model.ParagraphFormat;
import garlatia.handwriting.model.ParagraphUnit;
import garlatia.handwriting.model.SectionFormat;
import garlatia.handwriting.model.SectionUnit;
import garlatia.handwriting.tool.TableSearcher;
import garlatia.handwriting.util.HwDocument_Temp;
import garlatia.handwriting.view.CompareDialog;
import garlatia.handwriting.view.LayoutManager;
import garlatia.handwriting.view.LogicPage;
import garlatia.handwriting.view.UpdateView;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

public class HwEditPanel extends JPanel implements MouseListener, MouseMotionListener {

	
	/**
	 * Built with this panel as its owner; addData calls its setHaveChangedFlag after every insert
	 * batch.
	 */
	public HwDocument_Temp documentControl;//文档控制模块
	
	
	private HwFunctionWindow funWindow;// 字符写入面板
	private LayoutManager manageTool = LayoutManager.getInstance();//名字有误，所以这里不改了，本质上是负责屏幕模块的单例类
	private ParaSetPanel paraSetPanel;//段落窗口
	private PageSetPanel pageSetPanel;//页面窗口
	private InformationDialog informationDialog;
	private HwEditFrame editFrame;// 手写系统面板所显示的界面
	/**
	 * Recreated at the current view size on every LocallyRepaint; paint and getBufferImage hand
	 * out this same image.
	 */
	private BufferedImage buffimage;// 编辑界面缓存
	private EditDFA editDFA;
	private MyCursor cursor;// 编辑界面中显示的指针对象
	
	private UpdateView updateView =new UpdateView();
	public static User user;// 当前用户
	/**
	 * The EditDFA must exist before HwFunctionWindow is built, because the window is given it. The
	 * five ListTable tables are each seeded with one entry so that the document ends with a
	 * trailing ENTER node.
	 */
	public HwEditPanel(HwEditFrame editFrame) {
		documentControl = new HwDocument_Temp(this);
		Toolkit kit = Toolkit.getDefaultToolkit();
		Cursor penCursor;

		this.editFrame = editFrame;

		try {
			Image img = ImageIO.read((ClassLoader
					.getSystemResource("image/mouse173.gif")));// 读取光标图像
			int w = img.getWidth(null);
			int h = img.getHeight(null);
			BufferedImage image = new BufferedImage(w, h,
					BufferedImage.TYPE_4BYTE_ABGR);
			int[] pixels = new int[w * h];

			PixelGrabber pg = new PixelGrabber(img, 0, 0, w, h, pixels, 0, w);

			try {
				pg.grabPixels();
			} catch (InterruptedException e) {
				System.err
						.println("interrupted waiting for pixels in HwEditPanel.HwEditPanel()");
				return;
			}

			// 与左上角像素同色的像素设为透明
			int color = pixels[0];
			for (int i = 0; i < w * h; i++) {
				if (pixels[i] == color) {
					// Clearing the top byte sets alpha to zero in the ARGB int while keeping the
					// RGB bits, so the background colour becomes transparent.
					pixels[i] &= 0xFFFFFF;
				}
			}

			// pixels is stored row by row, so pixel (i, j) is at j*w+i.
			for (int i = 0; i < w; i++) {
				for (int j = 0; j < h; j++) {
					int rgb = pixels[j * w + i];
					image.setRGB(i, j, rgb);
				}
			}

			// The hotspot (8,14) is measured in pixels from the image's top-left corner.
			penCursor = kit.createCustomCursor(image, new Point(8, 14), "hello");//这里我们可以自己设置一个光标状
			setCursor(penCursor);
			
		} catch (IOException e) {
			// If the image cannot be read, the default cursor stays and construction continues.
			System.err.println("IOException in HwEditPanel.HwEditPanel()");
		}
		addMouseListener(this);
		addMouseMotionListener(this);
		setVisible(true);

		Point pageOffset = manageTool.getPageDisplaceInView(0);
		double ratio = manageTool.getRatioII();
		// 新建一个正在编辑的列表
		editDFA = new EditDFA(this);
		// The caret starts 10 pixels left of the first page's left margin. Example: offset.x 20,
		// margin 100 and ratio 0.5 give x = 60.
		int x = (int)(pageOffset.x + SectionFormat.defaultLeftPageMargin*ratio - 10);
		int y = (int)(pageOffset.y + SectionFormat.defaultUpMargin*ratio);
		cursor = new MyCursor(this,x,y);//光标的初始位置，即第一页的左边
		cursor.startCursor();
		//初始化文档模型
		ListTable.globalIndexTable.add(new ControlUnit(DataType.TYPE_CTRL_ENTER, CharFormat.getDefaultCharFormat()));//创建初始的全局索引表，功能表对应的节表、段落表都需要有一个末尾的节点
		ListTable.sectionTable.add(SectionUnit.getDefaultSection());
		ListTable.paragraphTable.add(ParagraphUnit.getDefaultParagraphUnit());
		// The first row starts at the top margin plus the spacing before a paragraph, in unscaled
		// units.
		ListTable.rowGlobalIndexTable.add(new RowIndex(0,SectionFormat.defaultUpMargin + ParagraphFormat.DefaultIntervalBeforePara));
		ListTable.pageGlobalIndexTable.add(new PageIndex(0,0));
		ListTable.imageDisplayStyle = 0;
		
		editFrame.setTitle("未命名文件   ---手写图像编辑系统");
		paraSetPanel=new ParaSetPanel(this.editFrame); //创建段落窗口
		paraSetPanel.setHwEditPanel(this);
		pageSetPanel=new PageSetPanel(this.editFrame);//创建页面窗口
		pageSetPanel.setEditPanel(this);
		informationDialog = new InformationDialog(editFrame);//创建信息窗口
		
		// user is static, so creating a panel clears the current user for every holder.
		user=null;//初始化，因为初始没有用户
		
		funWindow = new HwFunctionWindow(this.editFrame, editDFA);//新建手写识别的功能模块窗口对象
		funWindow.setEditPanel(this);
		setBackground(Color.WHITE);
	}

	// 监听者接口实现

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseClicked(MouseEvent e) {
		//用户在文档上点击鼠标时调用该函数
		List<MyPoint> points = new ArrayList<MyPoint>();//e表示点击的位置
		// Coordinates are narrowed to short, so values above 32767 wrap around.
		short x = (short) e.getX();
		short y = (short) e.getY();
		MyPoint p = new MyPoint(x, y, false);
		points.add(p);
		// A one-point list carries the click position, and the point is removed once processInsert
		// returns.
		editDFA.processInsert(points);//此处开始处理写入新的字符的逻辑
		points.remove(0);
		points = null;
	}

	public void mousePressed(MouseEvent e) {//鼠标按下处触发，e表示点击的地点
		// A press on the document ends any write-in session. Pending points are cleared only when
		// the write-in flag was set, and the buttons are enabled again in both cases.
		if (funWindow.isHasWritePanel()) {
			if (funWindow.getWriteInPanel()) {
				funWindow.clearPoints();//在注释点处功能面板的鼠标监听也进行清除
			}
			funWindow.setWriteInPanel(false);
			funWindow.setHasWritePanel(false);
			funWindow.setButtonEnable(true, true);
		}
	}

	public void mouseDragged(MouseEvent e) {
		// Drag points are sent with false and the release point with true, which marks the end of
		// the stroke; a fresh Graphics2D is fetched for each point.
		funWindow.addPoint(e.getX(), e.getY(), false, (Graphics2D) this.getGraphics());
	}

	public void mouseReleased(MouseEvent e) {
		funWindow.addPoint(e.getX(), e.getY(), true, (Graphics2D) this.getGraphics());
	}

	public void mouseMoved(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	// 空实现，重绘时不先清屏
	public void update(Graphics g) {

	}

	// 源数据修改函数族
	public void addData(List<DataUnit> dataUnit) {
		// Each unit is placed in the next empty indexWrite slot after `index` written slots, found
		// by a running sum of the 0/1 flags. Example: indexWrite [1,1,0,1], index 2: the sum
		// reaches 2 at i=1 and slot 2 is empty, so slot 2 is marked and the unit goes to global
		// index 2. If no slot matches, that unit is not inserted.
		int charnum = dataUnit.size();
		// A cursor index of -1 stands for the end of the document, before the trailing ENTER node.
		int globalIndex = editDFA.getCursorIndex() == -1 ? ListTable.globalIndexTable.size() - 1 : editDFA.getCursorIndex();
		int max=0;
		// Set once per batch from the position before the loop, and used below to decide whether
		// the dialog scrolls.
		if(globalIndex==ListTable.globalIndexTable.size()-1){
				writingAtEnd=true;
		}else{
			writingAtEnd=false;
		}
		
		for (int loop = 0; loop < charnum; loop++) {//这里写入的时候会遍历标签集移动
			//插入数据
			int index = editDFA.getCursorIndex();
			if (index == -1) {
				int temp=0;
				// The loop stops at length-1 so that indexWrite[i+1] stays in range.
				for(int i=0;i<CompareDialog.indexWrite.length-1;i++){
					temp+=CompareDialog.indexWrite[i];
					// At the end every unit but the trailing ENTER is a written slot, and the unit
					// goes before that ENTER.
					if(temp==ListTable.globalIndexTable.size()-1&&CompareDialog.indexWrite[i+1]==0){
						CompareDialog.changecolor(i+1, Color.red);
						CompareDialog.indexWrite[i+1] = 1;
						// 正常写入
						ListTable.globalIndexTable.add(ListTable.globalIndexTable.size()-1, dataUnit.get(loop));
						if(writingAtEnd){
							{
								for(int j=0;j<CompareDialog.indexWrite.length;j++){
									if(CompareDialog.indexWrite[j]==1){
										max=j+1;				
									}
								}
								// max is one past the last written slot. When it is a multiple of
								// colnum a row of the dialog is full, so the view moves down 35
								// pixels. Example: with colnum 10, max 20 gives cursorColumn 0 and one
								// scroll.
								cursorColumn=max%HwEditFrame.colnum;
								if(cursorColumn==0){
									p.y =p.y+ 35;			
									CompareDialog.scrollPane.getViewport().setViewPosition(p);
									cursorColumn=0;
								}
							}
							
						}
						// In this branch the cursor index is not advanced, so -1 keeps meaning
						// "end" for the next unit.
						break;
					}
				}
				
			} else if (index == 0 && CompareDialog.indexWrite[index]==0){
			
				// Slot 0 is used only when it is empty. If it is already written, the last branch
				// runs instead, where the running sum starts at 1 and cannot equal 0.
				CompareDialog.changecolor(index, Color.red);
				CompareDialog.indexWrite[0] = 1;
				// 正常写入
				ListTable.globalIndexTable.add(index, dataUnit.get(loop));
				if(writingAtEnd){
					for(int i=0;i<CompareDialog.indexWrite.length;i++){
						if(CompareDialog.indexWrite[i]==1){
							max=i+1;
								
						}
					}
					cursorColumn=max%HwEditFrame.colnum;
					if(cursorColumn==0){
						p.y =p.y+ 35;
						CompareDialog.scrollPane.getViewport().setViewPosition(p);
						cursorColumn=0;
					}
				}
				// Advancing the cursor places the next unit of the batch after this one.
				editDFA.plusCursorIndex();
			}
				
				
			else {
				int temp=0;
				for(int i=0;i<CompareDialog.indexWrite.length-1;i++){
					temp+=CompareDialog.indexWrite[i];
					if(temp==index&&CompareDialog.indexWrite[i+1]==0){
						CompareDialog.changecolor(i+1, Color.red);
						CompareDialog.indexWrite[i+1] = 1;
						// 正常写入
						ListTable.globalIndexTable.add(index, dataUnit.get(loop));
						if(writingAtEnd){
							for(int j=0;j<CompareDialog.indexWrite.length;j++){
								if(CompareDialog.indexWrite[j]==1){
									max=j+1;
										
								}
							}
							cursorColumn=max%HwEditFrame.colnum;
							if(cursorColumn==0){
								p.y =p.y+ 35;
								CompareDialog.scrollPane.getViewport().setViewPosition(p);
								cursorColumn=0;
							}
						}
						editDFA.plusCursorIndex();
						break;
					}
					
				}
			}
			
		}
		// The range runs from the position taken before the loop, globalIndex, for charnum units.
		TableSearcher.getInstance().resetchangeRangeGlobalIndex(globalIndex,
				globalIndex + charnum);
		documentControl.setHaveChangedFlag();

		this.repaint();
	}

	/**
	 * Draws the pages of the sliding window into a new buffer, starting at slideWindowStartPageNo,
	 * and rebuilds slideWinIndexTable with one index table per drawn page. When g is null, only
	 * the buffer is built.
	 */
	private void LocallyRepaint(Graphics g) {
		Dimension size = manageTool.getViewSize();
		buffimage = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
		Graphics graphicsOfBuffimge = buffimage.getGraphics();
		LogicPage curPage = null;
		Point offset = new Point(0, 0);
		updateView.update();

		if (g != null) {
			//绘制页的功能
			int pageNoShowed = manageTool.getPageNumInScreen();
			if (ListTable.globalIndexTable.size() > 0) {
				ListTable.slideWinIndexTable.clear();
				int firstPageNo = ListTable.slideWindowStartPageNo;
				//如果没有文档，还好说，如果有，则最大也不大于头结点编号的指,防止出现空白页
				int endPageNo = (ListTable.pageGlobalIndexTable.size() - 1 < firstPageNo + pageNoShowed - 1) ? 
						(ListTable.pageGlobalIndexTable.size() - 1) : (firstPageNo + pageNoShowed - 1);
				int p;
				// endPageNo is the smaller of the last page in the table and the last page that
				// fits on screen. Example: 3 pages, start 2 and 4 shown gives min(2, 5) = 2, so
				// page 2 is drawn and slots 3 to 5 get blank pages.
				for (p = firstPageNo; p <= endPageNo; p++) {
					offset = manageTool.getPageDisplaceInView(p - firstPageNo);
					curPage = LogicPage.getInstance();
					curPage.initialize(p, this.getBackground(), false, offset);
					// 绘制内容到缓存
					BufferedImage image_temp = curPage.getPageView();
					graphicsOfBuffimge.drawImage(image_temp, offset.x, offset.y,
							image_temp.getWidth(), image_temp.getHeight(), null);
					ListTable.slideWinIndexTable.add(curPage.getPageViewIndexTable());
				}
				// 填充空白页
				for (; p <= firstPageNo + pageNoShowed - 1; p++) {
					// Blank pages take the next view offsets, so they follow the drawn pages.
					offset = manageTool.getPageDisplaceInView(p
							- firstPageNo);
					BufferedImage image_temp = curPage.getBlankPage();
					graphicsOfBuffimge.drawImage(image_temp, offset.x, offset.y,
							image_temp.getWidth(), image_temp.getHeight(), null);
				}
			} else{
				// 初始化创建文档时，要同时把每一页的索引表填充
				curPage = LogicPage.getInstance();
				// With an empty table, one page-0 image is drawn into every visible slot.
				curPage.initialize(0, this.getBackground(), false, offset);
				BufferedImage image_temp = curPage.getPageView();// 获取根据模型获取的图像
				for (int p = 0; p < pageNoShowed; p++) {
					offset = manageTool.getPageDisplaceInView(p);// 为绘制图像获取坐标，其实指定位置的地点
					graphicsOfBuffimge.drawImage(image_temp, offset.x, offset.y,
							image_temp.getWidth(), image_temp.getHeight(), null);
				}
			}

			// The whole buffer is copied to g in one draw, so partly drawn pages do not reach the
			// screen.
			g.drawImage(buffimage, 0, 0, buffimage.getWidth(),
					buffimage.getHeight(), this);//一页的图片被绘制在buffimge里
		}
		graphicsOfBuffimge.dispose();
	}

	public void LocallyRepaint() {
		// getGraphics returns null when the panel is not displayable; the buffer is then still
		// rebuilt but nothing is drawn.
		LocallyRepaint(this.getGraphics());
	}

	public void paint(Graphics g) {

		super.paint(g);
		
		if (g != null) {

			// With an empty table the buffer is rebuilt here; otherwise paint only copies the last
			// buffer made by LocallyRepaint.
			if (ListTable.globalIndexTable.size() == 0) {
				LocallyRepaint(g);
			} else {//一般都走这里
					g.drawImage(buffimage, 0, 0, buffimage.getWidth(),
							buffimage.getHeight(), null);
			}
			if (editDFA.getCursorIndex() != -1){
				cursor.setPosition(editDFA.getCursorIndex());
			} else{
				// A cursor index of -1 places the caret after the last unit in the table.
				cursor.setPosition(ListTable.globalIndexTable.size());
			}
				funWindow.drawInPanel((Graphics2D) g);
				g.dispose();
		}
	}

	public void setCursorIndex(int globalIndex) {
		// The caret may settle on a different index than the one requested, so the index is read
		// back from the caret and synced to the EditDFA.
		cursor.setPosition(globalIndex);
		//把光标移动到指定索引处
		int cursorIndex = cursor.getCursorIndex();//获取指针的全局索引
		resetCursorGlobalIndex(cursorIndex);
		if (ListTable.globalIndexTable.size() != 0) {//如果表不为空
			//同步字体表框
			if (cursorIndex == 0) {//如果是在句首
				DataUnit dataUnit = ListTable.globalIndexTable.get(cursorIndex);//获取此处的数据单元
				if (dataUnit.getCtrlType() == DataType.TYPE_CTRL_SPACE//如果是空格或者字符
						|| dataUnit.getDataType() == DataType.TYPE_CHAR) {
					CharFormat cf = dataUnit.getCharFormat();
					funWindow.setCharFormat(cf);//则找到对应的数据数据
				}
			} else {//不在句首，则说明在中间
				DataUnit dataUnit = ListTable.globalIndexTable.get(cursorIndex - 1);//得到该数据
				if (dataUnit.getCtrlType() == DataType.TYPE_CTRL_SPACE
						|| dataUnit.getDataType() == DataType.TYPE_CHAR) { 
					CharFormat cf = dataUnit.getCharFormat();
					funWindow.setCharFormat(cf);
				}//同步字体表框
			}
		}
		//同步段落表框
		ParagraphFormat paraFormat = TableSearcher.getInstance().getParaFormat(cursorIndex);
		editDFA.setCurParaFormat(paraFormat);
		this.repaint();
	}

	public MyCursor getMyCursor() {
		return cursor;
	}

	public void resetEditFrameTitle(String titleName) {
		editFrame.setTitle(titleName);
	}

	public void resetCursorGlobalIndex(int CursorGlobalIndex) {
		editDFA.setCursorIndex(CursorGlobalIndex);
	}

	public HwEditFrame getFrame() {
		return editFrame;
	}



	public BufferedImage getBufferImage() {
		return buffimage;
	}

	/**
	 * A false flag leaves every format unchanged. The format read from the function window is
	 * pushed to the EditDFA and then written back to the window.
	 */
	public void setCharFormat(boolean flag) {
		if (flag) {
			CharFormat charFormat = funWindow.getCharFormat();//这里已经进行对应汉字的字体设置了，在函数funWindow.setCharFormat(charFormat);中，修改了汉字的宽高间距等等
			editDFA.setCharFormat(charFormat);//修改dfa中正在编辑的字体格式
			funWindow.setCharFormat(charFormat);
		}
	}
	public void setParaFormat(boolean flag) {
		if (flag) {
			// Applies the paragraph window's current format to the EditDFA.
			ParagraphFormat paraFormat = paraSetPanel.getParagraphFormat();
			editDFA.setParaFormat(paraFormat);
		}
	}
	public void setSectionFormat(boolean flag) {
		if(flag){
			// Applies the page window's section format to the EditDFA.
			SectionFormat sectionFormat = pageSetPanel.getSectionFormat();
			editDFA.setSectionFormat(sectionFormat);
		}		
	}

	public ParaSetPanel getParaSetPanel() {
		return paraSetPanel;
	}

	public void setParaSetPanel(ParaSetPanel paraSetPanel) {
		this.paraSetPanel = paraSetPanel;
	}
	public PageSetPanel getPageSetPanel() {
		return pageSetPanel;
	}

	public void setPageSetPanel(PageSetPanel pageSetPanel) {
		this.pageSetPanel = pageSetPanel;
	}

	public User getUser() {
		return user;
	}
	public InformationDialog getInformationDialog() {
		return informationDialog;
	}
	
	public HwFunctionWindow getFunWindow() {
		return funWindow;
	}
	
	//写入时光标是否位于文档末尾
    static public boolean writingAtEnd = true;
	/**
	 * Viewport position of the compare dialog; only its y changes, moving down 35 pixels each time
	 * a row of colnum slots fills.
	 */
	static public Point p = new Point();
	/**
	 * Column of the last written slot plus one, modulo colnum. The value 0 means a row just
	 * filled.
	 */
	static public int cursorColumn=0;
}
