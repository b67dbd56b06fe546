/*
 * Splits one pen trace (points carrying an end flag) into typed basic strokes. The constructor
 * turns each step between neighbouring points into a direction code from 0 to 7, one per 45°
 * sector, and uses -1 where the next point ends a stroke. It then moves the shared cursor start
 * through those codes: short pieces become dots, and each other run is offered to classifier
 * methods. A classifier that accepts a run copies its points into dataExtracted, adds a Stroke
 * that points into that copy, and moves start past the run. Once the scan is done, each Stroke
 * gets a centre coordinate and neighbouring strokes may be merged, so the getters return finished
 * results as soon as construction returns.
 */
package garlatia.handwriting.search;

import garlatia.handwriting.data.MyVector;
import garlatia.handwriting.search.HwSearchWindow.PointOfEnergy;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

// 从一个笔划中提取基本笔划
public class ExtractStrokes {
	//笔画类型ID，同时这些ID也为弱笔画分类器的ID号
	public static final int _numOfStrokeType = 8;
	/**
	 * These IDs are also the direction codes that getCharacter produces, which is why the
	 * classifiers compare code values directly with the stroke IDs.
	 */
	public static final int _HENG_ID = 0;
	public static final int _DIAN_ID = 1;
	public static final int _NA_ID = 2;
	public static final int _SHU_ID = 3;
	public static final int _PIE_ID = 4;
	public static final int _HENGSHU_ID = 5;
	public static final int _HENGPIE_ID = 6;
	public static final int _TI_ID = 7;
	
	/**
	 * Copies of the points of every accepted stroke, in the order they were saved; the start and
	 * end of each Stroke are indices into this list, not into data.
	 */
	private List<PointOfEnergy> dataExtracted = new ArrayList<PointOfEnergy>();
	/**
	 * Saved strokes in scan order, so neighbouring entries cover neighbouring ranges of
	 * dataExtracted.
	 */
	private List<Stroke> stroke = new ArrayList<Stroke>();

	private List<PointOfEnergy> data;
	private List<Integer> eigenvector;
	/**
	 * Cursor into eigenvector shared by extract and every classifier; a classifier that succeeds
	 * moves it to end + 1, and one that fails leaves it where it was.
	 */
	private int start = 0;
	/**
	 * Reference direction (+x) used to measure the angle of each step in getCharacter.
	 */
	private MyVector xVector = new MyVector(1,0);
	
	//连续点个数阈值
	private int lianxuThreshold = 2;
	//弯曲判断时直线两侧点数比率的阈值
	private float ratioThreshold = (float)(0.15);
	
	/**
	 * All the work happens here: the codes must exist before extract runs, because extract reads
	 * eigenvector and moves start.
	 */
	public ExtractStrokes(List<PointOfEnergy> data){
		this.data = data;
		this.eigenvector = getCharacter(data);
		extract();
	}
	
	//使用各种弱笔画分类器提取基本笔画
	private void extract(){
		// True at the first code and after every -1, so the length of each new piece is checked
		// once before any classifier sees it.
		boolean isHead = true;
		//处理各个点
		while (start < eigenvector.size()) {
			if ( eigenvector.get(start) == -1 || isHead == true) {
				if(eigenvector.get(start) == -1){
					start++;
					isHead = true;
					continue;
				}
				if (isHead == true) {
					// Counts points in data from start up to and including the next end-flagged
					// point; for example, points 5, 6 and 7 with 7 flagged give 3.
					int strokeLen = getPointsNumberOfStroke(start, data);
					//对笔画节点数目少于阈值的笔画
					if(strokeLen < 4 && strokeLen > 1) {
						// A piece of 2 or 3 points is saved whole as a dot; with start = 5 and
						// length 3, points 5..7 are saved and start becomes 8.
						int end = start + strokeLen - 1;
						saveStroke(start, end, _DIAN_ID);
						start = end + 1;
						continue;
					}
					//跳过孤立点
					else if(strokeLen == 1) {
						start++;
						continue;
					}
					// A length of 0 (no end flag ahead) or of 4 or more falls through to here; the
					// loop then runs again on the same start and tries the classifiers.
					isHead = false;
				}
			}
			else if (eigenvector.get(start) == ExtractStrokes._HENG_ID && isHeng() == true) {

			}
			else if(eigenvector.get(start) == ExtractStrokes._NA_ID && isShu() == true){
				
			}
			else if ((eigenvector.get(start) == ExtractStrokes._NA_ID || eigenvector.get(start) == ExtractStrokes._SHU_ID) && isPie() == true) {

			} else if ((eigenvector.get(start) == ExtractStrokes._NA_ID || eigenvector.get(start) == ExtractStrokes._DIAN_ID) && isNa() == true) {

			} else if (eigenvector.get(start) == ExtractStrokes._TI_ID && isTi() == true) {

			} else {
				// Reached when the code at start has no classifier or every classifier tried
				// refused the run; a classifier that succeeds has already moved start itself.
				start++;
			}
		}
		//计算各个笔划所在位置的中心坐标
		for(int i = 0; i < stroke.size(); i++){
			// Stroke indices point into dataExtracted, so the centre is read from the copied
			// points.
			Zuobiao zuobiao = getStrokeZuobiao(stroke.get(i), dataExtracted);
			stroke.get(i).coordinate = zuobiao;
		}
		//合并
		mergeStrokes();
	}

	//获取笔划节点点数，若节点列表中没有结束点则返回0
	private int getPointsNumberOfStroke(int strokeStart, List<PointOfEnergy> data) {
		// Stays 0 when no later point has its end flag set.
		int result = 0;
		for(int i = strokeStart; i < data.size(); i++) {
			if(data.get(i).end == true) {
				result = i - strokeStart + 1;
				break;
			}
		}
		return result;
	}

	//若符合合并条件则合并
	private void mergeStrokes() {
		//捺和横合并为横
		mergeNaAndHeng();
	}

	//横和撇合并为横撇
	private void mergeHengAndPie() {
		// After a merge removes entry i + 1, the loop moves on, so the merged stroke is not
		// compared again with its new neighbour.
		for(int i = 0; i < stroke.size() - 1; i++) {
			//判断两笔画间距离dis，条件为dis小于某值
			if(stroke.get(i).type == _HENG_ID && stroke.get(i + 1).type == _PIE_ID) {
				int a = stroke.get(i).end;
				int b = stroke.get(i + 1).start;
				double dis = getDistanceOfTwoPoints(dataExtracted.get(a), dataExtracted.get(b));
				System.out.println("横撇dis=" + dis);
				if(dis < 3) {
					dataExtracted.get(a).end = false;
					stroke.get(i).end = stroke.get(i + 1).end;
					stroke.get(i).type = ExtractStrokes._HENGPIE_ID;
					stroke.remove(i + 1);
					System.out.println("已合并成'横撇'");
				}
			}
		}
	}

	//横和竖合并为横竖
	private void mergeHengAndShu() {
		for(int i = 0; i < stroke.size() - 1; i++) {
			//判断两笔画间距离dis，条件为dis小于某值
			if(stroke.get(i).type == _HENG_ID && stroke.get(i + 1).type == _SHU_ID) {
				int a = stroke.get(i).end;
				int b = stroke.get(i + 1).start;
				double dis = getDistanceOfTwoPoints(dataExtracted.get(a), dataExtracted.get(b));
				System.out.println("横竖dis=" + dis);
				if(dis < 3) {
					// The two strokes are adjacent in dataExtracted, so clearing the first one's
					// end flag and taking over the second one's end turns both into one run.
					dataExtracted.get(a).end = false;
					stroke.get(i).end = stroke.get(i + 1).end;
					stroke.get(i).type = ExtractStrokes._HENGSHU_ID;
					// 设置横竖类型时，纵坐标采用竖的纵坐标
					stroke.get(i).coordinate.y = stroke.get(i + 1).coordinate.y;
					stroke.remove(i + 1);
					System.out.println("已合并成'横竖'");
				}
			}
		}
	}
	
	//捺和横合并为横
	private void mergeNaAndHeng() {
		for(int i = 0; i < stroke.size() - 1; i++) {
			//判断两笔画间距离dis，条件为dis小于某值
			if(stroke.get(i).type == _NA_ID && stroke.get(i + 1).type == _HENG_ID) {
				int a = stroke.get(i).end;
				int b = stroke.get(i + 1).start;
				double dis = getDistanceOfTwoPoints(dataExtracted.get(a), dataExtracted.get(b));
				// A merge needs a gap under 3 units and the horizontal stroke starting at or right
				// of where the first one ends. The merged stroke becomes _HENG_ID.
				if(dis < 3 && (dataExtracted.get(a).x <= dataExtracted.get(b).x)) {
					// Clearing the end flag joins the two point ranges; the merged stroke keeps
					// the centre coordinate already computed for the first stroke.
					dataExtracted.get(a).end = false;
					stroke.get(i).end = stroke.get(i + 1).end;
					stroke.get(i).type = _HENG_ID;
					stroke.remove(i + 1);
				}
			}
		}
	}
	
	//是否为提笔画
	private boolean isTi(){
		boolean result = false;
		// The counts are for codes 7, 6 and 0; any other code adds to cerr and to the current run
		// of misses.
		int count7 = 0, count6 = 0, count0 = 0;
		int cerr = 0;
		int n = start;
		int lianxuCerr = 0;
		for(n = start; n < eigenvector.size(); n++){
			if(eigenvector.get(n) == -1){
				break;
			}
			else if(eigenvector.get(n) == ExtractStrokes._TI_ID){
				count7++;
				lianxuCerr = 0;
			}
			else if(eigenvector.get(n) == ExtractStrokes._HENGPIE_ID){
				count6++;
				lianxuCerr = 0;
			}
			else if(eigenvector.get(n) == ExtractStrokes._HENG_ID){
				count0++;
				lianxuCerr = 0;
			}
			else{
				cerr++;
				lianxuCerr++;
				if(lianxuCerr >= lianxuThreshold){
					break;
				}
			}
		}
		// The misses at the tail are not part of the stroke, so they are taken out of cerr and out
		// of the end index.
		cerr -= lianxuCerr;
		// The -1 that closes each stroke stops every scan before it passes the end of the list, so
		// n is always a valid index here; stepping back keeps the -1 itself out of the run.
		if(eigenvector.get(n) == -1){
			n--;
		}
		int end = n - lianxuCerr;
		float sum = count7 + count6 + count0 + cerr;
		int number = end - start + 1;
		
		// sum is a float, so each int count divides in floating point. Mostly 7s with few 0s makes
		// a rising stroke, a large share of 0s makes a horizontal one, and both need more than 4
		// codes.
		if ((count7 + count6 + count0) / sum > 0.8 && count7 / sum > 0.6 
				&& count0 / sum < 0.3 && number > 4) {
			saveStroke(start, end, ExtractStrokes._TI_ID);
			start = end + 1;
			result = true;
		}
		else if((count7 + count6 + count0) / sum > 0.6 && count0 / sum > 0.3 
				&& number > 4){
			saveStroke(start, end, ExtractStrokes._HENG_ID);
			start = end + 1;
			result = true;
		}
		
		return result;
	}
	
	//是否为横
	private boolean isHeng(){
		boolean result = false;
		int count0 = 0, count1 = 0, count7 = 0;
		float cerr = 0;
		int lianxu = 0;
		
		int n;
		// Accepts codes 0, 1 and 7. Two misses in a row (lianxuThreshold) end the run; for
		// 0,0,0,5,0,0,4,4 the loop stops on the second 4 with lianxu = 2.
		for(n = start; n < eigenvector.size(); n++){
			if(eigenvector.get(n) == -1){
				break;
			}
			else if(eigenvector.get(n) == ExtractStrokes._HENG_ID){
				count0++;
				lianxu = 0;
			}
			else if(eigenvector.get(n) == ExtractStrokes._DIAN_ID){
				count1++;
				lianxu = 0;
			}
			else if(eigenvector.get(n) == ExtractStrokes._TI_ID){
				count7++;
				lianxu = 0;
			}
			else{
				cerr++;
				lianxu++;
				if(lianxu >= lianxuThreshold){
					break;
				}
			}
		}
		// Continuing the example: cerr = 3 - 2 = 1, end = 7 - 2 = 5, count0 = 5, sum = 6, so 5/6
		// passes both ratio tests.
		cerr -= lianxu;
		if(eigenvector.get(n) == -1){
			n--;
		}
		int end = n - lianxu;
		float sum = count0 + count1 + count7 + cerr;
		int number = end - start + 1;
		
		if((count0 + count1 + count7) / sum > 0.8 && count0 / sum > 0.45 
				&& number > 3){
			// Code index end describes the step into point end + 1, so that point is where the run
			// finishes.
			PointOfEnergy startPoint = data.get(start);
			PointOfEnergy endPoint = data.get(end + 1);
			// For start (10,20) and finish (50,18) the slope is 2 / -40 = -0.05, which is no more
			// than 0.02, so the stroke is saved as horizontal right away.
			float slope = ((float) (startPoint.y - endPoint.y)) / (startPoint.x - endPoint.x);
			if(slope <= 0.02){
				saveStroke(start, end, _HENG_ID);
				start = end + 1;
				result = true;
			}
			else{
				// A straight line or a bend with type 2 stays horizontal, while a bend with type 1
				// turns the run into a _NA_ID stroke.
				int type = bendType(start, end + 1);
				if(type == 0 || type == 2){
					saveStroke(start, end, _HENG_ID);
					start = end + 1;
					result = true;
				}
				else if(type == 1){
					saveStroke(start, end, _NA_ID);
					start = end + 1;
					result = true;
				}
			}
		}
		return result;
	}

	//是否为竖
	private boolean isShu(){
		boolean result = false;
		int count2 = 0, count1 = 0, count3 = 0;
		int cerr = 0;
		int n;
		int lianxuCerr = 0;
		for(n = start; n < eigenvector.size(); n++){
			if(eigenvector.get(n) == -1){
				break;
			}
			else if(eigenvector.get(n) == ExtractStrokes._NA_ID){
				count2++;
				lianxuCerr = 0;
			}
			else if(eigenvector.get(n) == ExtractStrokes._DIAN_ID){
				count1++;
				lianxuCerr = 0;
			}
			else if(eigenvector.get(n) == ExtractStrokes._SHU_ID){
				count3++;
				lianxuCerr = 0;
			}
			else{
				cerr++;
				lianxuCerr++;
				if(lianxuCerr >= lianxuThreshold){
					break;
				}
			}
		}
		cerr -= lianxuCerr;
		if(eigenvector.get(n) == -1){
			n--;
		}
		int end = n - lianxuCerr;
		float sum = count2 + count1 + count3 + cerr;
		int number = end - start + 1;
		
		if((count2 + count1 + count3) / sum > 0.8 && count2 / sum > 0.5 
				&& number > 3){
			// Needs codes 2, 1 and 3 with code 2 above half; the shape of the points then decides
			// between vertical, left or right diagonal, and dot.
			int type = bendType(start, end + 1);
			if(type == 0){
				saveStroke(start, end, _SHU_ID);
				start = end + 1;
				result = true;
			}
			else if(type == 1){
				// For start (30,10) and finish (25,30), the slope is |-20 / -5| = 4, which is
				// below 5, and the finish lies to the left, so the result is _PIE_ID; a slope of 5
				// or more keeps _SHU_ID.
				PointOfEnergy startPoint = data.get(start);
				PointOfEnergy endPoint = data.get(end + 1);
				float slope = Math.abs((float)(startPoint.y - endPoint.y) / 
						(startPoint.x - endPoint.x));
				if(slope < 5.0){
					if(endPoint.x < startPoint.x){
						saveStroke(start, end, _PIE_ID);
						start = end + 1;
						result = true;
					}
					else if(endPoint.x > startPoint.x){
						saveStroke(start, end, _NA_ID);
						start = end + 1;
						result = true;
					}
				}
				else{
					saveStroke(start, end, _SHU_ID);
					start = end + 1;
					result = true;
				}
			}
			else if(type == 2){
				// With bend type 2 only a shallow run that finishes to the right becomes a dot; a
				// shallow run that finishes to the left is refused.
				PointOfEnergy startPoint = data.get(start);
				PointOfEnergy endPoint = data.get(end + 1);
				float slope = Math.abs((float)(startPoint.y - endPoint.y) / 
						(startPoint.x - endPoint.x));
				if(slope < 5.0){
					if(endPoint.x > startPoint.x){
						saveStroke(start, end, _DIAN_ID);
						start = end + 1;
						result = true;
					}
				}
				else{
					saveStroke(start, end, _SHU_ID);
					start = end + 1;
					result = true;
				}
			}
		}
		return result;
	}

	//是否为撇
	private boolean isPie(){
		boolean result = false;
		int count2 = 0, count3 = 0, count4 = 0;
		float cerr = 0;
		int n;
		int lianxu = 0;

		for(n = start; n < eigenvector.size(); n++){
			if(eigenvector.get(n) == -1){
				break;
			}
			else if(eigenvector.get(n) == ExtractStrokes._NA_ID){
				count2++;
				lianxu = 0;
			}
			else if(eigenvector.get(n) == ExtractStrokes._SHU_ID){
				count3++;
				lianxu = 0;
			}
			else if(eigenvector.get(n) == ExtractStrokes._PIE_ID){
				count4++;
				lianxu = 0;
			}
			else{
				cerr++;
				lianxu++;
				if(lianxu >= lianxuThreshold){
					break;
				}
			}
		}
		// Accepts codes 2, 3 and 4 and requires code 3 above 40%; a run that bends with type 2 is
		// refused.
		cerr -= lianxu;
		if(eigenvector.get(n) == -1){
			n--;
		}
		int end = n - lianxu;
		float sum = count2 + count3 + count4 + cerr;
		if((count2 + count3 + count4) / sum > 0.8 && (count2 + count3) / sum > 0.6 
				&& count3 / sum > 0.4 && end - start + 1 > 3){
			int type = bendType(start, end + 1);
			if(type == 0 || type == 1){
				saveStroke(start, end, _PIE_ID);
				start = end + 1;
				result = true;
			}
		}
		
		return result;
	}
	
	//是否为捺
	private boolean isNa(){
		boolean result = false;
		int count2 = 0, count1 = 0, count0 = 0;
		float cerr = 0;
		int n;
		int lianxu = 0, lianxu0 = 0;

		for(n = start; n < eigenvector.size(); n++){
			if(eigenvector.get(n) == -1){
				break;
			}
			else if(eigenvector.get(n) == ExtractStrokes._NA_ID){
				count2++;
				lianxu = 0;
				lianxu0 = 0;
			}
			else if(eigenvector.get(n) == ExtractStrokes._DIAN_ID){
				count1++;
				lianxu = 0;
				lianxu0 = 0;
			}
			else if(eigenvector.get(n) == ExtractStrokes._HENG_ID){
				count0++;
				lianxu = 0;
				lianxu0++;
				// The fifth 0 in a row stops the scan with lianxu at 0, so end = n and those 0
				// codes stay inside the stroke.
				if(lianxu0 > 4){
					break;
				}
			}
			else{
				cerr++;
				lianxu++;
				if(lianxu >= lianxuThreshold){
					break;
				}
			}
		}
		cerr -= lianxu;
		if(eigenvector.get(n) == -1){
			n--;
		}
		// Requires code 1 to be at least 40% of the counted codes; after that the bend type picks
		// a _NA_ID stroke or a dot.
		int end = n - lianxu;
		float sum = count2 + count1 + count0 + cerr;
		if((count2 + count1 + count0) / sum > 0.8 && count1 / sum >= 0.4 
				&& end - start + 1 > 3){
			int type = bendType(start, end + 1);
			if(type == 0 || type == 1){
				saveStroke(start, end, _NA_ID);
				start = end + 1;
				result = true;
			}
			else if(type == 2){
				// For bend type 2, only a run whose finish point lies to the right of its start is
				// saved, and it is saved as a dot.
				PointOfEnergy startPoint = data.get(start);
				PointOfEnergy endPoint = data.get(end + 1);
				if(endPoint.x > startPoint.x){
					saveStroke(start, end, _DIAN_ID);
					start = end + 1;
					result = true;
				}				
			}
		}
		
		return result;
	}

	//获取输入笔划的特征向量
	private List<Integer> getCharacter(List<PointOfEnergy> data){
		List<Integer> result = new ArrayList<Integer>();
		
		MyVector curVector;
		//第一个点值已采集，所以从第二个点进行处理
		for(int n = 1; n < data.size(); n++){
			if(data.get(n).end == false){
				//获取当前向量
				curVector = new MyVector(data.get(n).x - data.get(n - 1).x, data.get(n).y - data.get(n - 1).y);
				double cos = getCosOfAngle(xVector, curVector);
				// acos gives 0..180°, so the step (1,1) gives 45° and the step (0,-1) gives 90°
				// before the correction below.
				double angle = Math.round(Math.acos(cos) * 180 / Math.PI);
				//向量y分量为负时，角度取360°减去夹角
				if(data.get(n).y < data.get(n - 1).y){
					// Steps with decreasing y map to 180..360°, so (0,-1) becomes 270°.
					angle = 360 - angle;
				}
				// 270° gives code 6 and 45° gives code 1; a step such as (10,-1) gives about 354°,
				// which rounds to 8 and is folded into 0.
				int step = (int) Math.round(angle / 45);
				if(step == 8){
					step = 0;
				}
				result.add(step);
			}
			else{
				result.add(-1);
			}
		}
		// 需要在电子笔的最后加上-1来表示结束
		if(result.get(result.size() - 1) != -1){
			result.add(-1);
		}
		
		return result;
	}

	//获取两个向量夹角的cos值
	public double getCosOfAngle(MyVector a, MyVector b){
		// Dot product divided by the product of the two lengths; with (1,0) as a, it gives the x
		// share of b's direction.
		return neiJi(a, b) / (a.mod() * b.mod());
	}

	//获取两个向量的内积
	public double neiJi(MyVector a, MyVector b){
		// Adds the products of the i and j components.
		return a.i * b.i + a.j * b.j;
	}
	
	//判断一段点列是直线还是曲线。返回值：0表示为直线，1表示凹曲线，2表示凸曲线
	private int bendType(int begin, int end){
		int result = -1;
		int big = 0, small = 0;

		PointOfEnergy beginPoint = data.get(begin);
		PointOfEnergy endPoint = data.get(end);
		/*Ax + By + C = 0
		A = y2 - y1;
		B = x1 - x2;
		C = x2*y1 - x1*y2;*/
		int A = endPoint.y - beginPoint.y;
		// Line through the two end points written as Ax + By + C = 0; the signs are then flipped
		// so that B > 0, or A > 0 when B is 0.
		int B = beginPoint.x - endPoint.x;
		int C = endPoint.x * beginPoint.y - beginPoint.x * endPoint.y;
		if(B < 0){
			A = -A;
			B = -B;
			C = -C;
		}
		else if(B == 0 && A < 0){
			A = -A;
			C = -C;
		}
		// With B > 0, a positive value means the point has a larger y than the line at that x; for
		// a vertical line it means a larger x. The two end points give 0 and count only in the
		// totals.
		for(int n = begin; n <= end; n++){
			PointOfEnergy point = data.get(n);
			if(A * point.x + B * point.y + C > 0){
				big++;
			}
			else if(A * point.x + B * point.y + C < 0){
				small++;
			}
		}
		float big_ratio = (float) big / (end - begin + 1);
		float small_ratio = (float) small / (end - begin + 1);
		
		// The shares are over all points. For a chord from (0,0) to (10,0), where 3 of 10 points
		// have y > 0, big = 0.3 and small = 0, so the result is 1; points on both sides above 15%
		// give 0.
		if(small_ratio < ratioThreshold && big_ratio < ratioThreshold){
			result = 0;
		}
		else if(small_ratio < ratioThreshold){
			result = 1;
		}
		else if(big_ratio < ratioThreshold){
			result = 2;
		}
		else{
			result = 0;
		}
		
		return result;
	}

	//计算当前笔画的中心坐标，即将笔画视为一点
	private Zuobiao getStrokeZuobiao(Stroke stroke, List<PointOfEnergy> data){
		Zuobiao result = new Zuobiao();
		// start and end are indices into the data list passed in, which extract passes as
		// dataExtracted.
		int type = stroke.type, start = stroke.start, end = stroke.end;
		if(type == _HENG_ID){
			// Horizontal strokes use the middle point; for start 10 and end 19 that is index 14.
			int n = (start + end) / 2;
			result.x = data.get(n).x;
			result.y = data.get(n).y;
		}
		else if(type == _DIAN_ID){
			int n = start;
			result.x = data.get(n).x;
			result.y = data.get(n).y;
		}
		else if(type == _NA_ID){
			float x = 0, y = 0;
			int i;
			// Averages at most the first three points; a stroke with only two points is averaged
			// over those two.
			for(i = start; i < start + 3 && i <= end; i++){
				x += data.get(i).x;
				y += data.get(i).y;
			}
			result.x = x / (i - start);
			result.y = y / (i - start);
		}
		else if(type == _SHU_ID){
			// Vertical strokes use the point one third of the way along; for start 10 and end 19
			// that is index 13.
			int n = start + (end - start) / 3;
			result.x = data.get(n).x;
			result.y = data.get(n).y;
		}
		else if(type == _PIE_ID){
			float x = 0, y = 0;
			int i;
			for(i = start; i < start + 3 && i <= end; i++){
				x += data.get(i).x;
				y += data.get(i).y;
			}
			result.x = x / (i - start);
			result.y = y / (i - start);
		}
		else if(type == _TI_ID){
			int n = start;
			result.x = data.get(n).x;
			result.y = data.get(n).y;
		}
		else{
			System.out.println("计算笔画坐标出错!");
		}
		return result;
	}

	//记录笔画信息
	private void  saveStroke(int begin, int end, int type){
		// The record points to where the copy will sit: if dataExtracted already holds 10 points
		// and begin..end is 4..7, the Stroke covers 10..13.
		stroke.add(new Stroke(type, dataExtracted.size(), dataExtracted.size() + end - begin));
		for(int i = begin; i < end; i++){
			PointOfEnergy a = data.get(i);
			PointOfEnergy point = new PointOfEnergy(a.x, a.y, a.end, a.energy);
			dataExtracted.add(point);
		}
		// The last copied point always has its end flag set, so each saved stroke is closed off
		// inside dataExtracted.
		PointOfEnergy a = data.get(end);
		PointOfEnergy point = new PointOfEnergy(a.x, a.y, true, a.energy);
		dataExtracted.add(point);
	}
	
    //画笔画
 	private void paintAndSave(List<PointOfEnergy> data, List<Stroke> strokeList, String name) throws Exception{
 		// Draws the strokes on a 200×200 white image, one colour per type, and writes it as a PNG;
 		// the merged types fall to dark grey.
 		int width = 200; //矩形宽  
		int height = 200; //矩形高  
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB); 
		//给图像填充白色背景
		for (int x = 0; x < width; x++) {  
			for (int y = 0; y < height; y++) {  
				image.setRGB(x, y, 0xffffff);  
			}  
		}  
		for (int n = 0; n < strokeList.size(); n++){  
			int color, start = strokeList.get(n).start, end = strokeList.get(n).end, type = strokeList.get(n).type;
			switch (type) {
			case _DIAN_ID:
				color = Color.RED.getRGB();
				break;
			case _HENG_ID:
				color = Color.BLUE.getRGB();
				break;
			case _NA_ID:
				color = Color.YELLOW.getRGB();
				break;
			case _PIE_ID:
				color = Color.GREEN.getRGB();
				break;
			case _SHU_ID:
				color = Color.BLACK.getRGB();
				break;
			case _TI_ID:
				color = Color.PINK.getRGB();
				break;
			default:
				color = Color.darkGray.getRGB();
				break;
			}
			// Each point is shifted by 2 pixels; setRGB throws for pixels outside the image, so
			// coordinates must lie between 0 and 197.
			for(int i = start; i <= end; i++){  
				image.setRGB(2 + data.get(i).x, 2 + data.get(i).y, color);   
			}  
		}  
		// The file goes to a fixed directory and takes its name from name.
		File outFile =  new File("d:\\", name + ".png");  
		ImageIO.write(image, "png", outFile);  
 	}

	//获取两点间距离
 	private double getDistanceOfTwoPoints(PointOfEnergy a, PointOfEnergy b){
 		// Euclidean distance between the two points, used by the merges with a limit of 3.
 		double result = Math.hypot(a.x - b.x, a.y - b.y);
 		return result;
 	}
	
	public List<PointOfEnergy> getDataExtracted() {
		// Returns the list held inside this object, so changes made by callers change it as well.
		return dataExtracted;
	}

	public List<Stroke> getStroke() {
		return stroke;
	}

	//笔画分割操作时对笔画的表示
	public static class Stroke{
		/**
		 * Holds one of the stroke IDs; only a merge sets the _HENGSHU_ID and _HENGPIE_ID values.
		 */
		public int type;
		/**
		 * start and end are inclusive indices into dataExtracted.
		 */
		public int start;
		public int end;
		public Zuobiao coordinate;
		/**
		 * Starts at -1 and is not read or written anywhere else in this class.
		 */
		public int isMatched;
		
		public Stroke(int type, int start, int end){
			this.type = type;
			this.start = start;
			this.end = end;
			coordinate = null;
			isMatched = -1;
		}
	}

	//笔画所在区域的中心坐标
	public static class Zuobiao {
		public double x;
		public double y;
		
		public Zuobiao(double x, double y){
			this.x = x;
			this.y = y;
		}
		public Zuobiao(){
			
		}
	}
}
