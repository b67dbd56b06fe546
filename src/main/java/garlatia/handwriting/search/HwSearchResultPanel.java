/*
 * Shows search hits as a paged list drawn into an off-screen image. showResult stores the hits and
 * the query length, counts the pages and draws the first page. showNextPage and showPreviousPage
 * move within that range and keep the window's previous and next buttons in step. Each row gives
 * the hit's page and line, found by scanning the row and page index tables of ListTable, followed
 * by neighbouring DataUnits from ListTable.globalIndexTable scaled to 32 pixels high, with the
 * matched characters shaded. Pressing a row highlights it and, when the hit lies on another page,
 * moves ListTable.slideWindowStartPageNo there and repaints the edit canvas.
 */
package garlatia.handwriting.search;

import garlatia.handwriting.basicData.BasePoint;
import garlatia.handwriting.basicData.DataType;
import garlatia.handwriting.basicData.DataUnit;
import garlatia.handwriting.data.ListTable;
import garlatia.handwriting.tool.TableSearcher;
import garlatia.handwriting.ui.HwEditFrame;
import garlatia.handwriting.ui.HwEditPanel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.JPanel;

public class HwSearchResultPanel extends JPanel implements MouseListener {
    private static final long serialVersionUID = 1L;
    /**
     * Static and shared by every panel; it sets both how many hits a page draws and the range that
     * mousePressed accepts.
     */
    public static int _numPerPage = 5; // 候选显示行数
    private HwSearchWindow searchWindow; // 父窗体
    private HwEditFrame frame;
    private int curPage; // 当前第几页
    private int allPageNo; // 总共有几页

    private BufferedImage image; // 双缓冲

    /**
     * The RGB int used to shade matched characters; row selection uses this value plus 130 so the
     * two shadings can be undone separately.
     */
    private int offset = Color.LIGHT_GRAY.getRGB(); // 背景颜色偏移量
    private Graphics2D graphicOfImage; // 双缓冲图像的画笔
    private List<HwSearchWindow.MarkofCharacter> resultList = null; // 显示的搜索结果
    /**
     * Vertical pitch of result rows, used both for drawing and for turning a click's y into a row.
     */
    private int heightOfRow = 36; // 每行的高度
    private int rowOffSet = 130; // 每行的水平起始坐标
    private int curSelected; // 表示当前选中的结果
    /**
     * Number of character units, starting at the hit, that get shaded in each row.
     */
    private int queryNo = 1;
    private static final Cursor handCursor = new Cursor(Cursor.HAND_CURSOR);

    public HwSearchResultPanel(HwSearchWindow searchWindow, int width,
                               int height, HwEditFrame frame) {
        this.addMouseListener(this);
        setLayout(new GridLayout(5, 1));
        setBackground(Color.WHITE);
        this.searchWindow = searchWindow;
        curPage = 0;
        allPageNo = 1;
        // The image is sized once here, so anything drawn past this width or height is clipped.
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        clearBuffImageRGB(image, 0, 0, image.getWidth(), image.getHeight());

        graphicOfImage = (Graphics2D) image.getGraphics();
        this.frame = frame;
    }

    /**
     * 显示结果列表
     */
    public void showResult(List<HwSearchWindow.MarkofCharacter> list, int queryNo) {

        resultList = list;
        this.queryNo = queryNo;
        curPage = 0;
        curSelected = -1;
        // 计算总页数
        if (list.size() % _numPerPage > 0)
            allPageNo = list.size() / _numPerPage + 1;
        else
            allPageNo = list.size() / _numPerPage;
        int num = curPage * _numPerPage;
        // 显示第一页
        showOnePage(num);
        setButton();
    }

    private void setButton() {
        if (curPage > 0) {
            searchWindow.showPrevious.setEnabled(true);
        } else {
            searchWindow.showPrevious.setEnabled(false);
        }
        // Next stays enabled until the last page, index allPageNo - 1.
        if (curPage < allPageNo - 1) {
            searchWindow.showNext.setEnabled(true);
        } else {
            searchWindow.showNext.setEnabled(false);
        }
    }

    public void showNextPage() {
        // At the last page the index stays put and the same page is drawn again.
        if (curPage < allPageNo - 1) {
            curPage++;
        }
        int num = curPage * _numPerPage;

        showOnePage(num);
        setButton();
        // Redrawing wipes the row highlight, so the selection is reset to match.
        curSelected = -1;
    }

    public void showPreviousPage() {
        if (curPage > 0) {
            curPage--;
        }

        int num = curPage * _numPerPage;

        showOnePage(num);
        setButton();
        curSelected = -1;
    }

    /**
     * 根据结果列表的位置绘制每一项,num表示起始位置
     */
    private void showOnePage(int num) {
        clearBuffImageRGB(image, 0, 0, image.getWidth(), image.getHeight());
        short curX, curY = 5;
        Font font = new Font("黑体", Font.PLAIN, 15);
        graphicOfImage.setFont(font);

        int n, j, start, end, counter;
        DataUnit copyUnit = null;

        // Draws at most one page of hits, one row each, starting 5 pixels down and moving
        // heightOfRow per hit.
        for (int i = num; i < num + _numPerPage && i < resultList.size(); i++) {
            curX = 0;
            n = resultList.get(i).number;
            // 先获得该结果所在的页码以及行号
            int rowNo = getRowNumberForThisUnit(n);
            int pageNo = getPageNoForThisRow(rowNo);
            int rowNoInPage = rowNo
                    - ListTable.pageGlobalIndexTable.get(pageNo).getRowNo() + 1;

            // 首先输出索引输出
            graphicOfImage.setColor(Color.BLACK);
            graphicOfImage.drawString("(" + (i + 1) + ")" + "第"
                    + (pageNo + 1) + "页" + "第" + rowNoInPage + "行：", curX,
                    curY + heightOfRow / 2);

            curX += rowOffSet;
            // The context window runs from two units before the hit to queryNo + 3 after it,
            // clamped to the table; a hit at 10 with queryNo 2 shows units 8 to 15.
            start = (n - 2 < 0) ? 0 : (n - 2);
            end = (n + queryNo + 3 > ListTable.globalIndexTable.size() - 1) ? (ListTable.globalIndexTable
                    .size() - 1)
                    : n + queryNo + 3;
            counter = queryNo;
            for (j = start; j <= end; j++) {
                DataUnit data = ListTable.globalIndexTable.get(j);
                // 把data临时放大一下
                copyUnit = zoom(data);

                // 显示到最大结束处
                if (curX + copyUnit.getWidth() > image.getWidth())
                    break;

                // 临时放大后原始的图片长度增加了，curX应该随着增加
                if (copyUnit.getDataType() != DataType.TYPE_CHAR) {
                    // Non-character units are not drawn, but they take up width and push the
                    // window end one unit further (while end stays below size - 2), so they do not
                    // use up the context.
                    curX += copyUnit.getWidth();
                    if (end < ListTable.globalIndexTable.size() - 2)
                        end++;
                    continue;
                } else {
                    graphicOfImage.setColor(Color.BLACK);
                    paintUnitToImage(copyUnit, curX, curY);
                    // Only the first queryNo character units at or after the hit are shaded;
                    // counter counts them down, so skipped non-character units do not reduce it.
                    if (j >= n && counter > 0) {
                        setRectBackGrnd(curX, curY, copyUnit.getWidth(),
                                copyUnit.getHeight(), offset);
                        counter--;
                    }
                    curX += copyUnit.getWidth() + 5;
                    graphicOfImage.setColor(Color.BLUE);
                    // A blue divider is drawn 5 pixels after each character.
                    graphicOfImage.drawLine(curX, curY + 5, curX, curY + 30);

                }

            }
            curY += heightOfRow;
        }
		// getGraphics is null while the panel is not displayable; in that case the page lives only
		// in the image until paint draws it.
		Graphics2D g = (Graphics2D) getGraphics();
		if (g != null) {
			g.drawImage(image, 0, 0, image.getWidth(),
					image.getHeight(), null);
			g.dispose();
		}
	}   
   

    /**
     * 将ListTable中的每个Unit画到image对象中
     */
    private void paintUnitToImage(DataUnit data, short curX, short curY) {
        int width = image.getWidth();
        Graphics2D g = image.createGraphics();
        g.setColor(Color.BLACK);
        setPrefectGraphics(g);
        List<BasePoint> list = data.getPoints();
        int size = list.size();
        BasePoint p1, p2;
        short x1, x2, y1, y2;
        for (int i = 0; i < size - 1; i++) {
            p1 = list.get(i);
            p2 = list.get(i + 1);
            x1 = (short) (p1.getX() + curX);
            y1 = (short) (p1.getY() + curY);

            x2 = (short) (p2.getX() + curX);
            y2 = (short) (p2.getY() + curY);

            if (!p1.isEnd() && (x1 != x2 || y1 != y2)) {
                g.setStroke(new BasicStroke(p1.getStrokeWidth(),
                        BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
                g.drawLine(x1, y1, x2, y2);
            }
        }
        g.setColor(Color.gray);
        g.drawLine(0, curY + heightOfRow, width, curY + heightOfRow);
        g.dispose();
    }

    public void setPrefectGraphics(Graphics2D g) {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_RENDERING,
                RenderingHints.VALUE_RENDER_QUALITY);

    }

    private void clearBuffImageRGB(BufferedImage buffimage, int x, int y,
                                   int w, int h) {
        Graphics g = buffimage.getGraphics();
        g.setColor(this.getBackground());
        g.fillRect(x, y, w, h);
        g.dispose();

    }

    /**
     * Only pixels still in the background colour are recoloured, so ink and dividers remain
     * visible over the shading. The rectangle must lie inside the image, because getRGB is called
     * on every pixel.
     */
    public void setRectBackGrnd(int x, int y, int w, int h, int offset) {
        int bkGrndRgb = this.getBackground().getRGB();

        int rgbValue;// 用来存储imag中每一点的rgbValue
        for (int i = 0; i < w; i++) {
            for (int j = 0; j < h; j++) {
                rgbValue = image.getRGB(x + i, y + j);
                if (rgbValue == bkGrndRgb) {
                    rgbValue = offset;
                    image.setRGB(x + i, y + j, rgbValue);
                }
            }
        }

    }

    /**
     * 注销掉当前坐标的背景板块
     */
    public void cancelSetRectBackGrnd_temp(int x, int y, int w, int h, int offset) {
        int bkGrndRgb = this.getBackground().getRGB();

        int rgbValue;// 用来存储imag中每一点的rgbValue
        for (int i = 0; i < w; i++) {
            for (int j = 0; j < h; j++) {
                rgbValue = image.getRGB(x + i, y + j);
                if (rgbValue == offset) {
                    rgbValue = bkGrndRgb;
                }
                image.setRGB(x + i, y + j, rgbValue);
            }
        }

    }

    /**
     * 用于计算当前的unit属于第几行
     */
    private int getRowNumberForThisUnit(int curUnitIndex) {
        // Linear scan for the last row whose starting global index is not above the unit; with
        // rows starting at 0, 12 and 30, unit 15 gives row 1, and a unit before the first row
        // gives -1.
        int index = 0;
        while (index < ListTable.rowGlobalIndexTable.size()
                && curUnitIndex >= ListTable.rowGlobalIndexTable.get(index)
                .getGlobalIndex())
            index++;

        return index - 1;
    }

    /**
     * 用于计算rowNumber属于哪一页的哪一行 返回页码的编号
     */
    public int getPageNoForThisRow(int rowNumber) {
        // Same scan over pages, comparing row numbers; the result is the index of the last page
        // starting at or before the row.
        int index = 0;
        while (index < ListTable.pageGlobalIndexTable.size()
                && rowNumber >= ListTable.pageGlobalIndexTable.get(index)
                .getRowNo())
            index++;

        return index - 1;
    }

    public void paint(Graphics g) {
        if (g != null) {
            try {
                // super.paint clears the panel, and the buffered page is then drawn over it.
                super.paint(g);
                g.setColor(Color.WHITE);
                if (image != null) {
                    g.drawImage(image, 0, 0, image.getWidth(),
                            image.getHeight(), null);
                }
            } finally {
                g.dispose();

            }
        }
    }

    // -------响应mouse操作
    @Override
    public void mouseClicked(MouseEvent e) {
       
    }

    /**
     * Switches to the hand cursor on entry; nothing switches it back on exit.
     */
    @Override
    public void mouseEntered(MouseEvent e) {
        // 应该将鼠标设置成小手的样
        setCursor(handCursor);
       
    }

    @Override
    public void mouseExited(MouseEvent e) {       
       
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // Maps the click to a row of this page, for example y 80 gives row 2, then to the hit
        // index by adding the page start; clicks below the last drawn hit are ignored.
        int row=e.getY()/heightOfRow;
        int listNum = row+curPage*_numPerPage;
        if(row>=_numPerPage || resultList == null || listNum>=resultList.size())
            return;
        
        
        // The previous row's highlight is removed before the new one is applied, so only one row
        // is highlighted at a time.
        if(curSelected != -1)
           cancelSetRectBackGrnd_temp(0, curSelected * heightOfRow, image.getWidth(),heightOfRow, offset +130);
        curSelected = row;
        setRectBackGrnd(0, row * heightOfRow, image.getWidth(),
                heightOfRow, offset + 130);
        repaint();
        int num = resultList.get(listNum).number;
        HwEditPanel canvas = frame.getCanvas();
        // Here the row and page come from TableSearcher, whereas showOnePage uses the scans in
        // this class.
        int rowNo = TableSearcher.getInstance().getRowNumberForThisUnit(num);
        int pageNo = TableSearcher.getInstance().getPageNoForThisRow(rowNo);
        // The canvas is repainted only when the hit's page differs from the current slide window
        // start.
        if (pageNo != ListTable.slideWindowStartPageNo) {
            ListTable.slideWindowStartPageNo = pageNo;
            canvas.LocallyRepaint();
        }
       
    }

    @Override
    public void mouseReleased(MouseEvent e) {      
       
    }

    /**
     * zoom当前的页面上dataUnit为32
     */

    private DataUnit zoom(DataUnit unit) {
        // ratio is 32 divided by the unit height; a unit 64 high and 40 wide becomes 32 by 20, and
        // the clone's points are scaled in place and rounded to short.
        float basicHeight = 32.0f;

        double ratio = basicHeight / unit.getHeight();
        System.err.println("ratio : " + ratio);
        DataUnit copy = unit.clone();
        copy.setWidth((short) (unit.getWidth() * ratio));
        copy.setHeight((short) (unit.getHeight() * ratio));
        List<BasePoint> pointsPtr = null;
        if ((pointsPtr = copy.getPoints()) != null) {
            for (BasePoint point : pointsPtr) {
                if (point.isEnd()) {
                    point.setX((short) Math.round((float) (point.getX() * ratio)));
                    point.setEnd(true);
                } else
                    point.setX((short) Math.round((float) (point.getX() * ratio)));
                point.setY((short) Math.round((float) (point.getY() * ratio)));
            }
            return copy;
        }
        return copy;
    }

}
