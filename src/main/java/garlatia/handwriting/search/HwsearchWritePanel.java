/*
 * Collects pen strokes drawn with the mouse, shows them, and splits them into character units on
 * request. Press, drag and release each pass a position through add into the shared points list,
 * and release marks a stroke end. qiefen copies and shifts those points, renders them to an image,
 * and asks HwImageControl for segments. It gives each copied point to the first segment whose
 * pixel it hits and builds one CharUnit per segment into segmentationResult. Until a split, paint
 * rebuilds an image of the raw ink; after one, buffimage holds the raw ink with the split units
 * drawn over it from the top-left corner.
 */
package garlatia.handwriting.search;

import garlatia.handwriting.basicData.CharPoint;
import garlatia.handwriting.basicData.DataUnit;
import garlatia.handwriting.basicData.MyPoint;
import garlatia.handwriting.basicData.type.CharFormat;
import garlatia.handwriting.basicData.type.CharUnit;
import garlatia.handwriting.data.Picpixel;
import garlatia.handwriting.ink.DrawingTool;
import garlatia.handwriting.segment.HwImageControl;
import garlatia.handwriting.ui.HwFunctionWindow;
import garlatia.handwriting.util.HwDocument_Temp;

import java.awt.Color;
import java.awt.Cursor;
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
import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * 混合编辑测试面板类。用于测试切分
 */
public class HwsearchWritePanel extends JPanel implements MouseListener,
	MouseMotionListener {
    private static final long serialVersionUID = 1L;
    /**
     * Owner window whose clearPoints and save buttons are enabled when a stroke ends.
     */
    private HwSearchWindow searcgWindow;
    /**
     * Filled by DrawingTool.addPointAsWord through add, in panel coordinates; qiefen works on
     * copies, so these points keep their original positions.
     */
    public List<MyPoint> points;// List<MyPoint>
    /**
     * One DataUnit is appended per segment on each qiefen call; the shown code only adds to this
     * list.
     */
    public List<DataUnit> segmentationResult;// List<dataUnit>
    public BufferedImage buffimage;
    public HwDocument_Temp documentControl;
    /**
     * A textWidth of 0 tells paint to measure the ink again with getWidthAndHeight; mousePressed
     * resets both, and adjustCoordinate overwrites them with the size of the shifted copy.
     */
    public int textWidth, textHeight;

    public boolean isChanged; // 笔迹是否改变了;
    public boolean isQiefened; // 是否截分过了;

    private int width, height; // 面板的大小;
    /**
     * Scratch values shared by getWidthAndHeight and adjustCoordinate; each call resets them
     * before it scans.
     */
    private int xMin, yMin, xMax, yMax; // 保存笔迹坐标的极值;
    private int xCur, yCur; // 当前的MyPoint坐标;

    /**
     * Taken on the first press and then reused by drag and release, so every stroke draws through
     * the same Graphics.
     */
    private Graphics2D g = null;// 获得面板的Graphics2D对象;

    public HwsearchWritePanel(HwSearchWindow searcgWindow, int width, int height) {
	super();
	// 初始化;
	this.isQiefened = false; // 未截分;
	this.isChanged = false;
	this.textWidth = 0;
	this.textHeight = 0;
	this.points = new ArrayList<MyPoint>();
	this.segmentationResult = new ArrayList<DataUnit>();
	this.buffimage = null;

	this.searcgWindow = searcgWindow;
	this.width = width;
	this.height = height;
	// 初始化面板
	setSize(width, height);
	setBackground(Color.white);
	setBorder(BorderFactory.createLineBorder(Color.red));// 设置边框
	addMouseListener(this);// 添加鼠标监听
	addMouseMotionListener(this);// 添加鼠标运动监听;
	try {
	    Image img = ImageIO.read(ClassLoader.getSystemResource("image/mouse173.gif"));
	    int w = img.getWidth(null);
	    int h = img.getHeight(null);
	    BufferedImage image = new BufferedImage(w, h,
		    BufferedImage.TYPE_4BYTE_ABGR);
	    int[] pixels = new int[w * h];
	    PixelGrabber pg = new PixelGrabber(img, 0, 0, w, h, pixels, 0, w);
	    try {
		// 实际获取输入图像的像素
		pg.grabPixels();
	    } catch (InterruptedException e) {
		System.err.println("interrupted waiting for pixels in HwEditPanel.HwEditPanel()");
		// Returning here leaves the default cursor; the mouse listeners are already registered, so
		// drawing still works.
		return;
	    }
	    // 将与左上角像素同色的像素设为透明;
	    int color = pixels[0];
	    for (int i = 0; i < w * h; i++) {
		if (pixels[i] == color) {
		    // The mask clears only the alpha byte and keeps the RGB bits, for example 0xFFFFFFFF
		    // becomes 0x00FFFFFF.
		    pixels[i] = pixels[i] & 0x00ffffff;// 将该像素alpha设为0,透明;
		}
	    }
	    // 将处理后的像素点设置到image中去
	    for (int i = 0; i < w; i++) {
		for (int j = 0; j < h; j++) {
		    int rgb = pixels[j * w + i];
		    image.setRGB(i, j, rgb);
		}
	    }
	    // 实现该自定义的cursor
	    Cursor cur = Toolkit.getDefaultToolkit().createCustomCursor(image,
		    new Point(8, 14), "penCursor");
	    // (8, 14) is the hotspot, the pixel of the cursor image that lines up with the mouse
	    // position.
	    setCursor(cur);
	} catch (IOException ex) {
	    System.err.println("create cursor ERROR: HwFunctionWindow.WritePanel()");
	    return;
	}
    }

    public void qiefen() {
	HwImageControl hic = new HwImageControl();
	// The copies absorb the shifting by adjustCoordinate and the removals below, so
	// paintSegmentationResult can still draw the unshifted originals.
	List<MyPoint> copyPoints = new ArrayList<MyPoint>();
	for (MyPoint a : points) {
	    MyPoint b = new MyPoint(a);
	    copyPoints.add(b);
	}
	// 获得点数据的textWidth,textHeight属性
	adjustCoordinate(copyPoints);
	// 将原始数据转化为图片数据;
	BufferedImage bi = DrawingTool.getInstance().myPointsToImage(textWidth,
		textHeight, copyPoints, 1.0f, Color.black, false);
	// 进行切分操作;
	List<Picpixel> resultOfSplit = hic.segmentation(bi);
	// 将图像解析出来的数据绘制到面板上;
	List<MyPoint> al = new ArrayList<MyPoint>();
	for (int n = 0; n < resultOfSplit.size(); n++) {
	    List<Integer> pix = resultOfSplit.get(n).getData();
	    int startX = resultOfSplit.get(n).getStartX();
	    int w = resultOfSplit.get(n).getWidth();
	    int h = resultOfSplit.get(n).getHeight();
	    int match = 0;
	    for (int i = 0; i < copyPoints.size(); i++) {
		MyPoint pp = copyPoints.get(i);
		int x = pp.getX();
		int y = pp.getY();
		// Row-major index into the segment's pixel list, with w entries per row and the column
		// measured from startX; for w=30, startX=100 and point (112, 5) the index is 5*30+12 =
		// 162.
		int index = y * w + x - startX;
		// The point belongs to this segment when its column lies in [0, w) and its pixel is
		// present and not -1.
		if (x >= startX && x - startX < w && (index) < pix.size()
			&& index >= 0 && pix.get(index) != -1) { // 在区域范围内;
		    // On re-entering after unmatched points, the unmatched point just before is flagged as
		    // a stroke end, so the points left for later segments break where this run is cut out.
		    if (match == -1) {
			if (i > 0) {
			    copyPoints.get(i - 1).setEnd(true);
			}
			match = i;
		    }
		    // The column inside the segment plus a 2-pixel left margin; x=112 with startX=100
		    // gives 14.
		    short px = (short) (x - startX + 2); // 将坐标对齐到左边;
		    // End points carry a negated X, the same convention adjustCoordinate uses.
		    if (pp.isEnd()) {
			pp.setX((short) -px);
		    } else {
			pp.setX(px);
		    }
		    al.add(pp);
		    // Removing the point keeps a later segment from claiming it; the i-- keeps the element
		    // that shifts into slot i from being skipped.
		    copyPoints.remove(i); // 删去此点;
		    i--;
		} else {
		    // Leaving a run closes the last collected point, so the unit does not join strokes
		    // across the gap.
		    if (match >= 0 && al.size() > 0) {
			al.get(al.size() - 1).setEnd(true); // 将上一点结束;
		    }
		    match = -1;
		}
	    }
	    // constructDataUnit copies the values into new CharPoint objects, which is why al can be
	    // cleared and reused for the next segment.
	    segmentationResult.add(constructDataUnit(al, w, h - 5));
	    al.clear();
	}
	resultOfSplit.clear();
	// 将其在界面上出来;
	paintSegmentationResult();

	// With this set, paint shows buffimage as built here instead of rebuilding the raw ink image.
	isQiefened = true; // 已经切分过;

	paint(getGraphics());
    }

    private void paintSegmentationResult() {
	// 将分割结果显示在界面上;
	short offsetX = 0; // 在X轴上的偏移x坐标;
	short offsetY = 0;// 在Y轴上的偏移坐标;
	Color color = new Color(HwFunctionWindow.defaultColor);
	// A panel-sized image of the original points; the units are then painted onto this same image
	// starting at (0, 0).
	buffimage = DrawingTool.getInstance().myPointToPerfectImage(width,
		height, color, points);
	Graphics2D g = buffimage.createGraphics();
	for (DataUnit a : segmentationResult) {
	    int rgb = a.getCharFormat().getColor();
	    DrawingTool.getInstance().drawPerfectImage(a, g, rgb, offsetX,
		    offsetY);
	    // Units sit side by side with a gray line after each and a 2-pixel gap; widths 30 and 40
	    // put the lines at x=30 and x=72, and the next unit at 74.
	    offsetX += a.getWidth();
	    g.setColor(Color.gray);
	    g.drawLine(offsetX, offsetY, offsetX, offsetY + a.getHeight());
	    offsetX += 2;
	}
	g.setColor(Color.red);
	g.dispose();
    }

    // 添加鼠标的点击事件
    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    // 鼠标按键按下;
    @Override
    public void mousePressed(MouseEvent e) {
	// A new stroke invalidates the measured size and any split, so the next paint rebuilds the raw
	// ink image.
	this.textWidth = 0;
	this.textHeight = 0;
	this.isQiefened = false;
	this.isChanged = true;
	if (g == null) {
	    g = (Graphics2D) getGraphics();
	}
	add(e.getX(), e.getY(), false, g);
    }

    // 鼠标按键松开;
    @Override
    public void mouseReleased(MouseEvent e) {
	// 添加结束点;标志为true;
	add(e.getX(), e.getY(), true, g);
	// 设置相应的按钮为可用
	searcgWindow.clearPoints.setEnabled(true);
	// Saving is offered only after at least one stroke has ended.
	searcgWindow.save.setEnabled(true);
    }

    @Override
    public void mouseDragged(MouseEvent e) {
	add(e.getX(), e.getY(), false, g);
    }

    @Override
    public void mouseMoved(MouseEvent e) {
    }

    // 获得笔迹图像的宽度和高度: one past the largest coordinates, since the image draws the points
    // where they stand on the panel.
    public void getWidthAndHeight(List<MyPoint> points) {
	// The minimums are tracked but only the maximums set the result, since the image starts at the
	// panel origin.
	yMin = Integer.MAX_VALUE;
	xMin = Integer.MAX_VALUE;
	yMax = Integer.MIN_VALUE;
	xMax = Integer.MIN_VALUE;
	for (int i = 0; i < points.size(); i++) {
	    xCur = points.get(i).getX();
	    yCur = points.get(i).getY();
	    if (xMax < xCur) {
		xMax = xCur;
	    }
	    if (yMax < yCur) {
		yMax = yCur;
	    }
	    if (xMin > xCur) {
		xMin = xCur;
	    }
	    if (yMin > yCur) {
		yMin = yCur;
	    }
	}
	textWidth = xMax + 1;
	textHeight = yMax + 1;
    }

    /*
     * 将坐标规整化至[0, textWidth] [0, textHeight];
     */
    public void adjustCoordinate(List<MyPoint> points) {
	yMin = Integer.MAX_VALUE;
	xMin = Integer.MAX_VALUE;
	yMax = Integer.MIN_VALUE;
	xMax = Integer.MIN_VALUE;
	for (int i = 0; i < points.size(); i++) {
	    xCur = points.get(i).getX();
	    yCur = points.get(i).getY();
	    if (xMin > xCur) {
		xMin = xCur;
	    }
	    if (yMin > yCur) {
		yMin = yCur;
	    }
	    if (xMax < xCur) {
		xMax = xCur;
	    }
	    if (yMax < yCur) {
		yMax = yCur;
	    }
	}
	// The smallest coordinate becomes 2 after the shift; xs from 10 to 50 give xMin=8 and a
	// shifted range of 2 to 42.
	xMin -= 2;
	yMin -= 2; // 左,上外包2个像素;

	for (int i = 0; i < points.size(); i++) {
	    MyPoint point = points.get(i);
	    xCur = point.getX();
	    yCur = point.getY();
	    // End points are stored with a negated X.
	    if (point.isEnd()) {
		point.setX((short) -(xCur - xMin));
	    } else {
		point.setX((short) (xCur - xMin));
	    }
	    points.get(i).setY((short) (yCur - yMin));
	}
	// Prints the index of each end point to standard error.
	for (int i = 0; i < points.size(); i++) {
	    if (points.get(i).isEnd()) {
		System.err.println(" 结束点 ：" + i);
	    }
	}
	// With xs 10 to 50 the width is 50-8+3 = 45; with ys 20 to 60 the height is 60-18+4 = 46.
	textWidth = xMax - xMin + 3;
	textHeight = yMax - yMin + 4;
    }

    @Override
    public void paint(Graphics g) {
	if (g != null) {
	    try {
		super.paint(g);
		// The image is rebuilt only while no split has happened and the ink has changed since the
		// last build.
		if ((!isQiefened) && isChanged) { // 未经切分,且笔迹改变了;
		    if (textWidth == 0) { // 未修改时;
			getWidthAndHeight(points);
		    }
		    buffimage = DrawingTool.getInstance()
			    .myPointToPerfectImage(textWidth, textHeight,
				    Color.black, points);
		    isChanged = false; // 设置新修改
		}
		if (buffimage != null) {
		    // Offset by one pixel so the image sits inside the line border, whose default
		    // thickness is 1.
		    g.drawImage(buffimage, 1, 1, buffimage.getWidth(),
			    buffimage.getHeight(), null);
		}
	    } finally {
		g.dispose(); // 结束
	    }
	}
    }

    /**
     * 添加点
     * @param x
     * @param y
     * @param end
     * @param g
     */
    public void add(int x, int y, boolean end, Graphics2D g) {
	// Every point is drawn with a stroke width of 4.0f in HwFunctionWindow.defaultColor.
	DrawingTool.getInstance().addPointAsWord(x, y,
		HwFunctionWindow.defaultColor, 4.0f, end,
		(short) -1, points, g);
    }

    /*
     * 将List<MyPoint> 点集坐标规整为CharUnit，主要是考虑到每个字的高度;不足则增加其height;
     */
    private DataUnit constructDataUnit(List<MyPoint> list, int width,
	    int height) {
	int size = list.size();
	// The unit box is 4 pixels wider and taller than the segment.
	CharUnit dataUnit = new CharUnit((short) (width + 4),
		(short) (height + 4));
	int offsetY = 0;
	// Short units are padded to a height of 63 and centred vertically: a height of 40 gives
	// offsetY = (63-40)/2 = 11; a height of 60 keeps 64 with offsetY 2.
	if (height < 59) {
	    offsetY = (63 - height) / 2;
	    dataUnit.setHeight((short) 63);
	} else {
	    offsetY = 2;
	}

	for (int n = 0; n < size; n++) {
	    short x = list.get(n).getX();
	    short y = list.get(n).getY();
	    dataUnit.addPoint(new CharPoint(x,
		    (short) (y + offsetY), list.get(n).isEnd(), list.get(n)
			    .getStrokeWidth()));
	}
	dataUnit.setCharFormat(CharFormat.getDefaultCharFormat());
	return dataUnit;
    }

}
