package garlatia.handwriting.view;

import garlatia.handwriting.model.SectionFormat;
import garlatia.handwriting.ui.HwEditFrame;

import java.awt.Dimension;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

/**
 * Lazily created singleton. getInstance has no locking, so call it from one thread.
 */
public class LayoutManager {

    private static LayoutManager tool = null;

    /**private constructor
     */
    private LayoutManager()  {

    }

    /**getting single instance of the class
     * @return single instance of layoutmanager
     */
    public static LayoutManager getInstance(){
        if(tool==null){
            tool=new LayoutManager();
        }
        return tool;
    }

    // main frame　reference
    private HwEditFrame frame;

    // edit window dimension
    private  int editWinWidth;
    private int editWinHeight;

    // the default offset from edit window to canvas
    private final int margin = 15;

    // canvas offset
    private Point viewOffset;

    //[start] fields about layout
    // the number of page show in canvas
    private int pageNumInScreen = 1;

    // factor applied to the ratio on each zoom step
    private double zoomFactor = 1.05;

    // layout list
    private  List<ViewLayout> viewLayoutList;
    //[end] fields

    // sections' format parameter
    private static SectionFormat curSectionFormat = SectionFormat.getDefaultSectionformat();
    /**
     * should do after section format setting
     */
    public  void initViewLayoutList(){
        // The list is indexed by pages per screen, and entry i is built with i first. Slots 0, 5
        // and 7 are null, so pageNumInScreen must be 1-4, 6, 8 or 9, or the getters throw.
        // Rebuilding discards any zoom set through setRatioII. This must run before any getter.
        viewLayoutList = new ArrayList<>();
        viewLayoutList.add(null);
        viewLayoutList.add(new ViewLayout(1,1.0,1,1, curSectionFormat));
        viewLayoutList.add(new ViewLayout(2,0.88,1,2, curSectionFormat));
        viewLayoutList.add(new ViewLayout(3,0.77,1,3, curSectionFormat));
        viewLayoutList.add(new ViewLayout(4,0.77,2,2, curSectionFormat));
        viewLayoutList.add(null);
        viewLayoutList.add(new ViewLayout(6,0.77,2,3, curSectionFormat));
        viewLayoutList.add(null);
        viewLayoutList.add(new ViewLayout(8,0.6,2,4, curSectionFormat));
        viewLayoutList.add(new ViewLayout(9,0.6,3,3, curSectionFormat));
    }

    /**set the main fram
     * @param frame the main frame
     */
    public void setFrame(HwEditFrame frame){
        this.frame = frame;
    }

    public void setEditWinDimension(int width,int height){
        editWinWidth = width;
        editWinHeight = height;
        // resetScreen uses frame, so setFrame must be called first.
        resetScreen();
    }


    // 调整布局
    private void resetScreen(){

        // view 偏移量
        setViewOffset();

        // view 尺寸
        Dimension viewSize = getViewSize();

        // 设置背景尺寸
        frame.getBackPanel().setPreferredSize(
                new Dimension(viewSize.width + viewOffset.x*2,viewSize.height+ viewOffset.y*2));
        frame.getCanvas().setSize(viewSize);
        frame.getCanvas().setLocation(viewOffset);


        // 更新画板
        frame.getScrollPanel().updateUI();
        frame.getCanvas().LocallyRepaint();
    }

    /**set the number of page to show in the screen
     * @param i the number of page to show in the screen
     */
    public void setPageNumInScreen(int i){
        // The value is not checked; it must index a non-null layout.
        pageNumInScreen = i;
        resetScreen();
    }

    /**
     * get the number of page show in the screen
     * @return  number of page
     */
    public int getPageNumInScreen(){
        return pageNumInScreen;
    }

    private  void setViewOffset(){
        Dimension viewSize = getViewSize();
        int offsetX,offsetY;
        // The view is centred when it fits: a window width of 1920 and a view width of 1200 give
        // an offset of 360. Otherwise a fixed 15 margin is used. The back panel adds the offset on
        // both sides, so the scroll area shows it.
        if(editWinWidth > viewSize.width){
            offsetX = (editWinWidth - viewSize.width)/2;
        }
        else{
            offsetX = margin;
        }
        if(editWinHeight > viewSize.height){
            offsetY = (editWinHeight - viewSize.height)/2;
        }
        else {
            offsetY = margin;
        }
        viewOffset = new Point(offsetX,offsetY);

    }
    protected Point getViewOffset(){
        return viewOffset;
    }

    /**to get size of the whole view. view consist of some pages
     * @return view size
     */
    public  Dimension getViewSize() {

        int w = viewLayoutList.get(pageNumInScreen).getViewWidth();
        int h = viewLayoutList.get(pageNumInScreen).getViewHeight();
        return new Dimension(w,h);
    }

    /**zoom the current view by the zoom factor, within the allowed ratio range
     * @param zoomIn if true zoom in, else, zoom out
     */
    public  void zoom(boolean zoomIn){
        double curRatio = getRatioII();
        if(zoomIn){
            curRatio = curRatio * zoomFactor;
        }
        else{
            curRatio = curRatio / zoomFactor;
        }
        // The bounds are exclusive, and a step that would leave them is dropped rather than
        // clamped. For example, 2.4 * 1.05 = 2.52 is ignored and the ratio stays 2.4.
        if(curRatio > 0.1 && curRatio< 2.5){
            setRatioII(curRatio);
            resetScreen();
        }
    }

    /**
     * set the ratio of the current view layout
     * @param ratioII  ratio
     */
    private  void setRatioII(double ratioII){
        // The ratio is stored per layout, so each page count keeps its own zoom.
        viewLayoutList.get(pageNumInScreen).setRatioII(ratioII);
    }


    /**get edit window width
     * @return edit window width
     */
    protected  int getEditWinWidth(){
        return editWinWidth;
    }
    protected int getEditWinHeight(){
        return editWinHeight;
    }

    /**to get RatioII of the view. the relationship between view  with canvas
     * @return the relationship
     */
    public double getRatioII() {
        return viewLayoutList.get(pageNumInScreen).getRatioII();
    }

    /**to get the location of a page in the view
     * @param n the nth page in the view
     * @return the location of the nth page
     */
    public Point getPageDisplaceInView(int n ){
        // An out-of-range n yields (-1,-1) instead of throwing.
        if(n>-1 && n<pageNumInScreen){
            return viewLayoutList.get(pageNumInScreen).getPageLocationList().get(n);
        }
        return new Point(-1,-1);
    }

    /**to get width of one page
     * @return width of one page
     */
    public int getPageWidth(){
        return viewLayoutList.get(pageNumInScreen).getPageWidth();
    }
    /**to get height of one page
     * @return height of one page
     */
    public int getPageHeight(){
        return viewLayoutList.get(pageNumInScreen).getPageHeight();
    }



    /**设置一个新段落模式
     * @param sectionFormat section format
     */
    public  void setSectionFormat(SectionFormat sectionFormat){
        // The field is static, so this format applies to every later rebuild, and zoom ratios are
        // reset.
        curSectionFormat = sectionFormat;
        initViewLayoutList();
        resetScreen();
    }




}
