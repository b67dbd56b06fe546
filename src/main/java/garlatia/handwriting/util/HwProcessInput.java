/*
 * Turns the pen points written in the writing area into single-character units and appends them to
 * the document. save draws the points into an image, HwImageControl segments it into pieces, and
 * each piece claims the points that land on its pixels. The claimed points are shifted into the
 * piece's own coordinates with stroke ends marked, and constructDataUnit wraps them in a padded
 * CharUnit. setEditPanel and setPoints must be called before save; the units are collected in the
 * static tempcPicBuf and handed to the edit panel in one batch.
 */
package garlatia.handwriting.util;

import garlatia.handwriting.basicData.CharPoint;
import garlatia.handwriting.basicData.DataUnit;
import garlatia.handwriting.basicData.MyPoint;
import garlatia.handwriting.basicData.type.CharFormat;
import garlatia.handwriting.basicData.type.CharUnit;
import garlatia.handwriting.data.Picpixel;
import garlatia.handwriting.ink.DrawingTool;
import garlatia.handwriting.model.ParagraphFormat;
import garlatia.handwriting.segment.HwImageControl;
import garlatia.handwriting.ui.HwEditPanel;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

/**
 * 将用户在书写区写入的笔点切分成单字并添加到文档中
 * 
 */
public class HwProcessInput {

	/**
	 * A static field, so a color set through any instance applies to every instance.
	 */
	public static int charaColor = Color.BLUE.getRGB();//全局
	private ArrayList<MyPoint> points = null;
	private CharFormat curCharFormat = null;//获取字符格式
	private ParagraphFormat curParaFormat = null; //获取段落格式
	private HwEditPanel editPanel = null;

	private static DrawingTool tool = DrawingTool.getInstance();//单例
	
	private HwImageControl hic=new HwImageControl();

	static{
		tool.setStrokeWidth(2.0f);//设置画笔宽度
	}

	/**
	 * Static and shared by all instances; it is filled and cleared within one save call.
	 */
	public  static final ArrayList<DataUnit> tempcPicBuf = new ArrayList<DataUnit>();

	public HwProcessInput() {
		curParaFormat = ParagraphFormat.getDefaultParaFormat();
	}

	/**
	 * An empty point list does nothing. If segmentation throws, the method returns before
	 * clearPoints, so the points stay for another try.
	 */
	public void save(int width, int height) {
		if (editPanel == null) {
			System.err.println("editPanel is null: HwProcessorInput.save()");
			return;
		}
		if (points == null) {
			System.err.println("points is null: HwProcessorInput.save()");
			return;
		}
		if (points.size() > 0) {
			BufferedImage bi=null;
			List<Picpixel> resultOfSplit=null;//未处理的分割图片
			// The points are drawn at scale 1.0 onto an image of the given size so that pixel
			// positions in the pieces match point coordinates.
			bi=tool.myPointsToImage(width, height, points, 1.0f, Color.black, false);
			try {
				resultOfSplit=hic.segmentation(bi);
			} catch (Exception e) {
				System.err.println("there are some Segmentation error in HwImageControl.java");
				return;
			}
			ArrayList<MyPoint> al = new ArrayList<MyPoint>();//缓存生成DataUnit的点的集合
			for(int n=0;n<resultOfSplit.size();n++){//遍历所有分割结果
				List<Integer> pix=resultOfSplit.get(n).getData();
				int startX = resultOfSplit.get(n).getStartX();
				int w=resultOfSplit.get(n).getWidth();
				int h=resultOfSplit.get(n).getHeight();
				
				int entryIndex=0;
				for(int i=0;i<points.size();i++){
					MyPoint pp=points.get(i);
					
					int x=pp.getX();
					int y=pp.getY();
					// The piece's pixels are stored row by row with width w and its left edge at
					// startX: with w = 40 and startX = 100, the point (105, 3) gives index 3 × 40
					// + 5 = 125. A value of -1 means the point misses the piece.
					int index = y*w+x-startX;
					//判断某个点是否在该笔点集合里
					if(x>=startX&&(x-startX)<w&&index<pix.size()&&index>=0&&pix.get(index)!=-1){
						// entryIndex is -1 after a point outside the piece, so re-entering marks
						// the preceding remaining point as a stroke end.
						if(entryIndex==-1){//说明在上个单字结束了
							if(i>0){
								points.get(i-1).setEnd(true);
							}
							entryIndex=i;
						}
						
						/*受汉字书写的启发，标记起笔的那个点是否是结束*/
						short px=(short)(x-startX+2);//加2的目的是使汉字与周围存在一定的距离
						// The sign of x carries the end flag: with x = 105 and startX = 100, px is
						// 7, stored as -7 when the point ends a stroke.
						if(pp.isEnd() ){
							pp.setX((short)-px);
						}else{
							pp.setX(px);
						}
						
						al.add(pp);
						// Claimed points leave the shared list, so later pieces see only the
						// remaining points, and i-- keeps the next point from being skipped.
						points.remove(i);
						
						i--;//返回一个因为remove(i)之后，再移除的元素的指针向前移动了一个 所以这里i要减1
					}else{
						// Leaving the piece after points were claimed marks the last claimed point
						// as the end of its stroke.
						if(entryIndex>=0&&al.size()>0){
							al.get(al.size()-1).setEnd(true);
						}
						entryIndex=-1;
					}
				}			
				// The height passed is 5 less than the piece's, and the points are cleared after
				// each piece so every unit gets only its own points.
				tempcPicBuf.add(constructDataUnit(al, w, h-5));//5给上下加的额度
				
				al.clear();
			}
			resultOfSplit.clear();//清除上切分的结果
			clearPoints();
			editPanel.addData(tempcPicBuf);//添加字集
			tempcPicBuf.clear();//清除自己写的缓存
			editPanel.LocallyRepaint();// 局部重画
			bi=null;
		}
	}
	
	//把切分出的笔点集合构造成字符单元
	private DataUnit constructDataUnit(List<MyPoint> list, int width, int height) {
		// The unit is 4 wider and taller than the piece, with 2 on each side; x values keep their
		// shift and sign, and y is moved down by offsetY.
		int size = list.size();
		CharUnit dataUnit = new CharUnit((short) (width + 4),
				(short) (height + 4));// 左右边缘留白
		int offsetY=0;
		// Short pieces are centered in a height of 63: a height of 41 gives offsetY = (63 - 41) /
		// 2 = 11. Taller pieces use offset 2, matching the padding.
		if(height<59){
			offsetY=(63-height)/2;
			dataUnit.setHeight((short)63);
		}else{
			offsetY=2;
		}
		for (int n = 0; n < size; n++) {
				short x = list.get(n).getX();
				short y = list.get(n).getY();
				dataUnit.addPoint(new CharPoint(x, (short)(y+offsetY),
						list.get(n).isEnd(), list.get(n).getStrokeWidth()));
		}
		dataUnit.setCharFormat(curCharFormat);
		
		return dataUnit;
	}

	public void clearPoints() {
		if (points != null && points.size() > 0) {
			points.clear();
		}
	}

	public ArrayList<MyPoint> getPoints() {
		return points;
	}

	public void setPoints(ArrayList<MyPoint> points) {
		this.points = points;
	}

	public HwEditPanel getEditPanel() {
		return editPanel;
	}

	public void setEditPanel(HwEditPanel editPanel) {
		this.editPanel = editPanel;
	}

	public void setCharFormat(CharFormat charFormat) {
		curCharFormat = charFormat;
	}

	public void setParaFormat(ParagraphFormat paraFormat) {
		curParaFormat = paraFormat;
	}

	/**
	 * Although called on an instance, this writes the static field shared by all instances.
	 */
	public void setCharaColor(int charaColor) {
		this.charaColor = charaColor;
	}
}
