/*
 * Lays out scaled copies of a page in a grid of rowNo rows and columnNo columns. From the section
 * format's page size and a zoom ratio it derives each page's size, the size of the whole view and
 * the top-left point of every page. Points are stored row by row, so the page at row i and column
 * j sits at index i * columnNo + j. setRatioII recomputes everything for a new ratio while keeping
 * the same grid.
 */
package garlatia.handwriting.view;

import garlatia.handwriting.model.SectionFormat;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

/**
 * 编辑视图布局
 *
 */
public class ViewLayout {

	
	/**
	 * 页面个数
	 */
	private double pageNo;
	
	/**
	 * 页面伸缩比例
	 */
	private double ratioII;
	
	/**
	 * 页面宽度
	 */
	private int pageWidth;
	
	/**
	 * 页面高度
	 */
	private int pageHeight;
	
	
	/**
	 * 页面排列行数
	 */
	private int rowNo;
	
	
	/**
	 * 页面排列列数
	 */
	private int columnNo;
	
	
	/**
	 * 总体页面布局宽度
	 */
	private int viewWidth;
	
	
	/**
	 * 总体页面布局高度
	 */
	private int viewHeight;
	
	/**
	 * 页面位置列表
	 */
	private List<Point> pageLocationList;
	
	
	/**
	 * The constructor always replaces this default with its sectionFormat argument.
	 */
	private SectionFormat curSectionFormat=SectionFormat.getDefaultSectionformat();
	
	/**
	 * 构造函数
	 * @param pageNo 页面个数
	 * @param ratio 页面伸缩比例
	 * @param rowNo 页面排列行数
	 * @param columnNo 页面排列列数
	 * @param sectionFormat 页面格式
	 */
	public ViewLayout(int pageNo,double ratio,int rowNo,int columnNo,SectionFormat sectionFormat)
	{
		this.curSectionFormat=sectionFormat;
		this.pageNo=pageNo;
		this.ratioII=ratio;
		// Page size truncates the scaled size, while the view size below rounds the total. With a
		// page width of 601 and a ratio of 0.5, pageWidth is 300, but three columns give a
		// viewWidth of round(901.5) = 902.
		this.pageWidth=(int)(ratio*curSectionFormat.getPageWidth());
		this.pageHeight=(int)(ratio*curSectionFormat.getPageHeight());
		this.rowNo=rowNo;
		this.columnNo=columnNo;
		this.viewWidth=Math.round((float)(this.curSectionFormat.getPageWidth()*ratio*columnNo));
		this.viewHeight=Math.round((float)(this.curSectionFormat.getPageHeight()*ratio*rowNo));
		
		pageLocationList=new ArrayList<Point>();
		for (int i=0;i<rowNo;i++)
		{
			for (int j=0;j<columnNo;j++)
			{
				// Positions divide the rounded view size evenly instead of multiplying pageWidth,
				// so in the example above column 1 starts at round(902 / 3) = 301, not 300.
				int locationx=Math.round((float)(this.viewWidth*j)/(float)columnNo);
				int locationy=Math.round((float)(this.viewHeight*i)/(float)rowNo);
				pageLocationList.add(new Point(locationx,locationy));
			}
		}
	}
	
	/**
	 * 取得页面伸缩比例
	 */
	public double getRatioII()
	{
		return this.ratioII;
	}
	
	
	/**
	 * 设置页面伸缩比例
	 */
	public void setRatioII(double ratio)
	{
		// Only the ratio changes; rows, columns and the section format keep their constructor
		// values.
		this.ratioII=ratio;
		this.reCalculate();
	}
	
	
	/**
	 * 重新计算各个参数
	 */
	private void reCalculate()
	{
		this.viewWidth=Math.round((float)(this.curSectionFormat.getPageWidth()*this.ratioII*this.columnNo));
		this.viewHeight=Math.round((float)(this.curSectionFormat.getPageHeight()*this.ratioII*this.rowNo));
		this.pageWidth=(int)(this.ratioII*curSectionFormat.getPageWidth());
		this.pageHeight=(int)(this.ratioII*curSectionFormat.getPageHeight());
		
		// The same list object is cleared and refilled, so a list obtained earlier from
		// getPageLocationList shows the new positions.
		pageLocationList.clear();
		for (int i=0;i<rowNo;i++)
		{
			for (int j=0;j<columnNo;j++)
			{
				int locationx=Math.round((float)(this.viewWidth*j)/(float)this.columnNo);
				int locationy=Math.round((float)(this.viewHeight*i)/(float)this.rowNo);
				pageLocationList.add(new Point(locationx,locationy));
			}
		}
	}

	/**
	 * 取得视图的宽度
	 */
	public int getViewWidth()
	{
		return this.viewWidth;
	}
	
	
	/**
	 * 取得视图的高度
	 */
	public int getViewHeight()
	{
		return this.viewHeight;
	}
	
	
	/**
	 * 取得容器左上角坐标地点
	 * @return 容器左上角在当前布局中的位置列表
	 */
	public List<Point> getPageLocationList()
	{
		return this.pageLocationList;
	}
	
	/**
	 * 取当前每页宽度
	 */
	public int getPageWidth()
	{
		return this.pageWidth;
	}
	
	/**
	 * 取当前每页高度
	 */
	public int getPageHeight()
	{
		return this.pageHeight;
	}
	
}
