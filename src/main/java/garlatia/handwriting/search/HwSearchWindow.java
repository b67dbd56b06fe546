/*
 * Lets the user draw a handwritten query, splits it into units and ranks characters from
 * ListTable.globalIndexTable by shape similarity, shown page by page in the result panel.
 * searchEntrance drives the search: writePanel.qiefen segments the ink, and each unit goes through
 * searchInList. That method rasterises strokes into per-pixel energy (fill, getArray), cuts the
 * energy into equal-energy bands (getGridding), compares periphery profiles and stroke positions,
 * and scores each candidate with getMark. Grid lines live in the shared lists hLines/vLines for
 * the query and chLines/cvLines for the current candidate. listOfResult holds the ranked hits that
 * computePrecision later checks against the imported Statistics data.
 */
package garlatia.handwriting.search;

import garlatia.handwriting.basicData.BasePoint;
import garlatia.handwriting.basicData.CharPoint;
import garlatia.handwriting.basicData.DataType;
import garlatia.handwriting.basicData.DataUnit;
import garlatia.handwriting.basicData.MyPoint;
import garlatia.handwriting.data.ListTable;
import garlatia.handwriting.data.MyVector;
import garlatia.handwriting.ui.HwEditFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * 搜索窗口类
 */

public class HwSearchWindow extends JDialog {

	/**
	 * Owner frame; it is the parent for this dialog, the warning box and the name-input dialog.
	 */
	private HwEditFrame frame;

	private HwSearchResultPanel resultPanel;							// 搜索结果窗口
	/**
	 * Null until the first search; each searchEntrance replaces it. Afterwards it holds at most
	 * selectNum entries in descending ballot order, and each number is an index into
	 * ListTable.globalIndexTable.
	 */
	public List<MarkofCharacter> listOfResult;							// 搜索结果

	private static final long serialVersionUID = 6402674851978692901L;

	private HwSearchDocument_Temp searchDocument;

	public HwsearchWritePanel writePanel;								//画图的地方

	private JPanel funPanel;

	public JButton save;

	public JButton searchStart;

	public JButton showPrevious;

	public JButton showNext;

	public JButton clearPoints;

	public JButton computePrecision;

	public JButton testButton;
	private InputCharacterNameSearched inputNameSearched;

	private static final Cursor handCursor = new Cursor(Cursor.HAND_CURSOR);

	/**
	 * Query grid boundaries, cleared and refilled by searchInList for every unit;
	 * paintAndSaveForPointOfEnergy draws them when tag is 1.
	 */
	private List<Integer> hLines = new ArrayList<Integer>();
	private List<Integer> vLines = new ArrayList<Integer>();

	/**
	 * Candidate grid boundaries, cleared and refilled for every candidate character inside
	 * searchInList.
	 */
	private List<Integer> chLines = new ArrayList<Integer>();
	private List<Integer> cvLines = new ArrayList<Integer>();

  /**
   * How many top-scoring hits sort keeps, both after the first unit and in the final ranking; the
   * test button sweeps it and then restores 15.
   */
  private int selectNum = 15;

  /**
   * Maximum grid-space distance at which two strokes count as matching, also used as a divisor in
   * getMark and as part of the test output file name.
   */
  private double regionThreshold = 2.71;

  /**
   * Number of equal-energy bands per axis that getGridding builds for both query and candidates.
   */
  private int gridNumber = 8;

  /**
   * Only a first-unit candidate whose mark is strictly above this value enters the hit list.
   */
  private double characterThreshold = 0.1;

  /**
   * One rasterised pixel of a stroke; energy is that pixel's share of its segment, and end is set
   * for points that close a stroke or the whole point list.
   */
  public static class PointOfEnergy {
    public int x;
    public int y;
    public boolean end;
    public double energy;

    public PointOfEnergy(int x, int y, boolean end, double energy) {
      this.x = x;
      this.y = y;
      this.end = end;
      this.energy = energy;
    }
  }

  /**
   * A search hit: number is the candidate's index in the global index table, and ballot is its
   * score, summed across units for multi-unit queries.
   */
  public static class MarkofCharacter {
    public int number;
    public double ballot;

    public MarkofCharacter(int n, double ballot) {
      number = n;
      this.ballot = ballot;
    }

    public MarkofCharacter(MarkofCharacter m) {
      number = m.number;
      ballot = m.ballot;
    }
  }

	/**
	 * 构造方法
	 * @param frame
	 */
	public HwSearchWindow(HwEditFrame frame) {
		// The dialog is laid out as the write panel in the upper half and the result panel in the
		// lower half of a 2x1 grid, with the button bar along the top.
		super(frame);
		setTitle("搜索窗口");
		this.frame = frame;

		searchDocument = new HwSearchDocument_Temp(this);
		inputNameSearched = new InputCharacterNameSearched(frame,this);
		// The name-input dialog is created hidden; only the precision button shows it, and only
		// after statistics are imported.
		inputNameSearched.setVisible(false);

		writePanel = new HwsearchWritePanel(this,500, 200);	//加入了背景画板，说明画板在上面
		writePanel.setBackground(Color.WHITE);
		resultPanel = new HwSearchResultPanel(this,500, 200,frame);


		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(2, 1));
		panel.add(writePanel);
		panel.add(resultPanel);

		funPanel = new JPanel();
		funPanel.setBackground(Color.WHITE);
		funPanel.setOpaque(true);

//		 initial the searchStart button
		searchStart = new JButton("查找");
		searchStart.setCursor(handCursor);
		searchStart.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
        long begin = Calendar.getInstance().getTimeInMillis();	//获取当前时间
				if (writePanel.points.size() > 4) searchEntrance();	//坐标点多于4个时才查找
        long end =  Calendar.getInstance().getTimeInMillis();	//获取当前时间
			}
		});

		ImageIcon oi = new ImageIcon(ClassLoader.getSystemResource("image/open.gif"));
//		 Create the open button
		JButton open = new JButton("打开",oi);
		open.setToolTipText("打开一个已有的文档文件并显示到搜索窗口中");
		open.setBackground(new Color(203, 225, 252));

		open.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				open();
			}// end actionPerformed
		});//end ActionListener

		oi = new ImageIcon(ClassLoader.getSystemResource("image/save.gif"));
//		 Create the save button
		save = new JButton("保存", oi);
		// The clear handler disables these buttons again, so they never stay active for an empty
		// drawing.
		save.setEnabled(false);
		save.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save();
			}// end actionPerformed
		});//end ActionListener


		// Create the PreviousPage button
		showPrevious = new JButton("上翻");
		// Paging only moves through the result panel's current result list.
		showPrevious.setEnabled(false);
		showPrevious.setCursor(handCursor);
		showPrevious.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				resultPanel.showPreviousPage();
			}
		});

//		 Create the NextPage button
		showNext = new JButton("下翻");
		showNext.setEnabled(false);
		showNext.setCursor(handCursor);
		showNext.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				resultPanel.showNextPage();
			}
		});//end ActionListener

//		 Create the clear button
		clearPoints = new JButton("清空");
		clearPoints.setEnabled(false);
		clearPoints.setCursor(handCursor);
		clearPoints.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Resets every piece of write-panel state a search depends on: points,
				// segmentation units, cached image, text bounds and both flags. It then paints
				// straight through getGraphics, so the blank panel shows before the handler
				// returns.
				clearPoints.setEnabled(false);
				save.setEnabled(false);
				computePrecision.setEnabled(false);
				writePanel.points.clear();
				writePanel.segmentationResult.clear();
				writePanel.buffimage = null;
				writePanel.textWidth = 0;
				writePanel.textHeight = 0;
				writePanel.isChanged = false;
				writePanel.isQiefened = false;
				writePanel.paint(writePanel.getGraphics());
				System.gc();
			}
		});

		computePrecision = new JButton("精度");
		computePrecision.setEnabled(false);
		computePrecision.setCursor(handCursor);
		computePrecision.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// loadStatisticsData may open a loader. Statistics.isImported is checked again
				// afterwards, so the name dialog appears only once data is really present.
				loadStatisticsData();	//导入统计数据
				if(Statistics.isImported){
					inputNameSearched.setVisible(true);
				}

			}
		});


//		 Create the test button
		testButton = new JButton("测试");
		testButton.setEnabled(true);
		testButton.setCursor(handCursor);
		testButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Runs the full evaluation once for each selectNum from 1 through 60, each run
				// appending one result line, then puts the default of 15 back.
				selectNum =1;
				while(selectNum < 61) {
					testForOneSelectedNum();
					selectNum = selectNum + 1;
				}
				selectNum = 15;
			}
		});//end ActionListener

		funPanel.add(searchStart);
		funPanel.add(showPrevious);
		funPanel.add(showNext);
		funPanel.add(clearPoints);
		funPanel.add(open);
		funPanel.add(save);
		funPanel.add(computePrecision);
		funPanel.setSize(550, 100);
		add(funPanel, BorderLayout.NORTH);
		add(panel, BorderLayout.CENTER);
		setSize(550, 500);
		setLocationRelativeTo(frame);
	}

	/**
	 * Runs a batch evaluation. It loads the statistics map from a fixed file, then for each of ten
	 * writers and ten characters it loads the stored .sea points, searches, and scores precision
	 * and recall. Scores are averaged per writer over characters, then over writers; for example,
	 * ten per-writer precisions averaging 0.4 give 0.4 overall. The line is printed and appended
	 * to a text file.
	 */
	private void testForOneSelectedNum(){

		//导入统计数据

		try {
			File file = new File("d:\\测试数据(编号版)\\"+"综合统计数据.sta");
			ObjectInputStream input = new ObjectInputStream(new FileInputStream(file));
			// The clear happens only after the file has opened. If readObject then fails, the map
			// is left empty.
			Statistics.statisticsMap.clear();

				try {
					Statistics.statisticsMap =(Map) input.readObject();

					input.close();

				} catch (ClassNotFoundException e) {
				}

		} catch (IOException e1) {
			System.err.println("IOException in HwSearchWindow.test()");
			e1.printStackTrace();
		}
		//统计数据已导入

		List<Character> personList = new ArrayList<Character>();
		personList.add('A');
		personList.add('B');
		personList.add('C');
		personList.add('D');
		personList.add('E');
		personList.add('F');
		personList.add('G');
		personList.add('H');
		personList.add('I');
		personList.add('J');

		List<String> characterList = new ArrayList<String>();
		characterList.add("你");
		characterList.add("我");
		characterList.add("他");
		characterList.add("的");
		characterList.add("在");
		characterList.add("看");
		characterList.add("自");
		characterList.add("日");
		characterList.add("都");
		characterList.add("平");

		double precision = 0,recall = 0;

		for(int j=0;j<personList.size();j++){
			double precisionPerson = 0,recallPerson = 0;	//统计这个人的精度和召回率
			for(int i=0;i<characterList.size();i++){

//======开始测试即搜索==============================================

				//导入.sea文件到“输入窗口”
				try {
					File file = new File("d:\\测试数据(编号版)\\" + personList.get(j) +"\\" +  characterList.get(i) + ".sea");
					ObjectInputStream input = new ObjectInputStream(new FileInputStream(file));

						try  {

							writePanel.points.clear();
							// The deserialised list replaces writePanel.points, so searchEntrance
							// treats the stored strokes as if they had just been drawn.
							writePanel.points = (List) input.readObject();

							input.close();
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}

				} catch (IOException e1) {
					System.err.println("IOException in HwSearchWindow.test()");
					e1.printStackTrace();
				}


				searchEntrance();
				// The name is set after the search and before computePrecision, which looks up the
				// target's stored positions under this name.
				Statistics.nameSearched = characterList.get(i);

				float[] result = computePrecision();

            precisionPerson += result[0];
            recallPerson += result[1];

			}
			//精度和召回率的累加
			precisionPerson = precisionPerson / characterList.size();
			recallPerson = recallPerson / characterList.size();

			precision += precisionPerson;
			recall += recallPerson;
		}
		precision = precision/personList.size();
		recall = recall/personList.size();
System.out.println("selectNum=" + selectNum + " 准确率 " +precision + "  召回率 " + recall);
		String s = "selectNum=" + selectNum + " 准确率 " +precision + "  召回率 " + recall + "\r\n";
		try {
			// The true flag appends, so each selectNum in a sweep adds one line to the file named
			// after gridNumber and regionThreshold.
			FileOutputStream out = new FileOutputStream("d:/"+ gridNumber +"格"+regionThreshold +".txt",true);
			out.write(s.getBytes());
			out.close();
		} catch (IOException e) { }
	}

	/**
	 * 导入统计数据，窗口实现
	 */
	private void loadStatisticsData(){
		// Only warns and opens the statistics loader when nothing has been imported; callers must
		// re-check Statistics.isImported afterwards.
		if(!Statistics.isImported)
    {
            JOptionPane.showMessageDialog(frame, "还未导入统计数据，请先导入!", "提示", JOptionPane.WARNING_MESSAGE);

            //导入统计窗口
            Statistics tongji = new Statistics(frame);
            tongji.openDocument();

      }

	}

	/**
	 * 计算准确率
	 */
	public float[] computePrecision(){
		//精度:前N名中正确的个数/N。    召回率:前N名中正确的个数/test里面正确的个数
	  float[] result = new float[2];
		//test里面正确的个数
		List<Integer> listOfCharacterSearched =
					Statistics.statisticsMap.get(Statistics.nameSearched).positionList;

		// Number of true positions of the searched character. The name must be a key in
		// statisticsMap, and with zero positions the recall division yields NaN or infinity.
		int curCharacterNum = listOfCharacterSearched.size();


		//前N名中正确的个数
		int counter = 0,lastHit = 0;
		// Counts hits and remembers the rank of the last one. For example, 5 true positions and 15
		// results with hits at ranks 0, 2 and 9 give counter 3 and lastHit 9.
		for(int i = 0;i<listOfResult.size();i++){
			if(listOfCharacterSearched.contains(listOfResult.get(i).number)){
				counter++;
			  lastHit = i;
			}
		}
		//精度
		int end;
		// The precision denominator is the number of true positions, stretched to cover the last
		// hit and capped at the result count. In the example, 5 < 15 and lastHit+1 = 10 > 5, so
		// end is 10 and precision is 3/10 = 0.3.
		if(curCharacterNum < listOfResult.size()){
		  if(lastHit+1 > curCharacterNum){
				end = lastHit+1;
		  }
		  else{
			  end = curCharacterNum;
		  }
		}
		else{
		  end = listOfResult.size();
		}

		// No result above the threshold gives end 0, and so precision 0.
		float rightRatio = (end == 0) ? 0 : counter/(float)end;

		//召回率
		counter = 0;
		// Recounts the same hits for recall; in the example 3 of 5 true positions were found,
		// giving 0.6.
		for(int i = 0;i<listOfResult.size();i++){
			if(listOfCharacterSearched.contains(listOfResult.get(i).number)){
				counter++;
			}
		}

	  float recalRatio = counter/(float)curCharacterNum;

	  result[0] = rightRatio;
	  result[1] = recalRatio;
	  return result;
	}

	/**
	 * To open an existing document
	 */
	private void open() {
		searchDocument.openDocument();
	}

	/**
	 * To save the document information
	 */
	private void save() {
		searchDocument.saveDocument();
	}

  //将数据保存为图片
  private void paintAndSaveForMyPoint(List<MyPoint> points,String name){
    // Paints each point as one blue pixel on a white 500x500 image and writes it as a PNG under
    // the given name. A coordinate outside 0..499 makes setRGB throw outside the try block.
    int width = 500;
    int height = 500;

    BufferedImage image = new BufferedImage(width,height,BufferedImage.TYPE_INT_RGB);

    for(int x = 0;x < width;x++){
      for(int y = 0;y <height;y++){
        image.setRGB(x,y,0xFFFFFF);
      }
    }

    for(int i=0;i<points.size();i++){
      image.setRGB(points.get(i).getX(),points.get(i).getY(),Color.BLUE.getRGB());
    }

    File outFile = new File("d:\\",name+".png");
    try {
      ImageIO.write(image,"png",outFile);

    } catch(Exception exc) {System.out.println("画图失败 ！");}
  }

    //将数据保存为图片
    private void paintAndSaveForPointOfEnergy(List<PointOfEnergy> points, String name, int tag){
        // Same image as paintAndSaveForMyPoint, but everything is shifted 20 pixels right and
        // down. When tag is 1, the query grid lines from hLines/vLines are drawn in dark grey
        // before the points are set.
        int width = 500;
        int height = 500;

        BufferedImage image = new BufferedImage(width,height,BufferedImage.TYPE_INT_RGB);
        Graphics2D g = (Graphics2D)image.getGraphics();
        g.setColor(Color.darkGray);


        for(int x = 0;x < width;x++){
            for(int y = 0;y <height;y++){
                image.setRGB(x,y,0xFFFFFF);
            }
        }

        if (1 == tag){
            for (int pos : hLines){
                g.drawLine(20,pos+20,width+20,pos+20);
            }
            for (int pos : vLines){
                g.drawLine(pos+20,20,pos+20,height+20);
            }
        }

        for(int i=0;i<points.size();i++){
            image.setRGB(points.get(i).x+20,points.get(i).y+20,Color.BLUE.getRGB());
        }


        File outFile = new File("d:\\",name+".png");
        try {
            ImageIO.write(image,"png",outFile);

        } catch(Exception exc) {System.out.println("画图失败 ！");}
    }
    /**
	 * 从这里进入搜索过程
	 */
  private void searchEntrance(){
    // The segmented input is searched unit by unit. The first unit is searched in the whole index
    // table; each later unit is scored on the character following the previous unit's character
    // in the same slot, and scores are summed per hit.
    listOfResult = new ArrayList<MarkofCharacter>();
        // 切分
        writePanel.segmentationResult.clear();
        // Old units are cleared before segmenting, so a repeated search never keeps units from the
        // previous drawing.
        writePanel.qiefen();
	  //取出每个切分单元依次搜索，后一单元在前一单元结果的下一个字中搜索
	  List<DataUnit> listToSearch = ListTable.globalIndexTable;
    for(int i = 0;i<writePanel.segmentationResult.size();i++){
      DataUnit query = writePanel.segmentationResult.get(i);
      List<MarkofCharacter> sortList = searchInList(query,listToSearch,listOfResult,i);

        // 建立新的集合：每个结果之后的下一个字
        if(i < writePanel.segmentationResult.size() -1){
            List<DataUnit> searched = listToSearch;
            listToSearch = new ArrayList<DataUnit>();
            for (int k = 0; k < sortList.size(); k++){
                // After the first unit, sortList keeps the first hit's number, so a slot goes on from
                // the character it has just searched; a null slot (index -1) stays null.
                int number = (i == 0) ? sortList.get(k).number : ListTable.globalIndexTable.indexOf(searched.get(k));
                // Walks forward from the hit to the next TYPE_CHAR entry. For a hit at 10 where
                // entry 11 is another type and 12 is a character, the slot gets entry 12; running
                // off the table's end, or starting at its last index, gives null.
                if (number >= 0 && number < ListTable.globalIndexTable.size()-1){
                    int cur = number;
                    do{
                        cur++;
                    }while (cur < ListTable.globalIndexTable.size() && ListTable.globalIndexTable.get(cur).getDataType() != DataType.TYPE_CHAR);

                    if (cur == ListTable.globalIndexTable.size())
                        listToSearch.add(null);
                    else
                        listToSearch.add(ListTable.globalIndexTable.get(cur));
                }
                else {
                    listToSearch.add(null);
                }
            }
        }

        // The first unit's sorted hits seed listOfResult. Later units return one entry per slot in
        // the same order, so marks are added position by position; the print flags a slot whose
        // numbers disagree.
        if (i == 0){
            for (MarkofCharacter character : sortList){
                listOfResult.add(character);
            }
        }
        else {
            for (int n=0;n<listOfResult.size();n++ ){
                if (listOfResult.get(n).number == sortList.get(n).number)
                    listOfResult.get(n).ballot += sortList.get(n).ballot;	// 累加评分
                else
                    System.out.println("词组序号居然未匹配！！！！");

            }
        }
    }
      // Re-ranks by summed ballot and trims to selectNum. sort empties the list it is given, which
      // is why its result is reassigned here.
      listOfResult = sort(listOfResult,selectNum);
	  resultPanel.showResult( listOfResult,writePanel.segmentationResult.size());	//要传返回结果
        computePrecision.setEnabled(true);
  }

    /**
     * 在listToSearch中搜索query，并将结果存放在序列中
     * @param query 搜索的输入序列
     * @param listToSearch 供搜索的列表
     * @param listOfResult 该list应当与listToSearch一一对应
     * @return 返回叠加评分的序列
     */
  private List<MarkofCharacter> searchInList(DataUnit query,List<DataUnit> listToSearch,List<MarkofCharacter> listOfResult,int runNum){
        // The query unit is processed once per call: pixel fill, energy array, equal-energy grid
        // in hLines/vLines, periphery profiles, and each stroke's position in grid coordinates.
        // Every candidate is then compared against these.
        double[][] curArray = null;

          List<BasePoint> queryData = query.getPoints();
          List<PointOfEnergy> queryDataFilled = fill(queryData);

          int queryWidth = query.getWidth();
          int queryHeight = query.getHeight();

          double[][] queryArray = getArray(queryDataFilled,queryWidth,queryHeight);

          hLines.clear();
          vLines.clear();
          getGridding(queryArray,getSumOfEnergy(queryDataFilled),queryWidth,queryHeight,gridNumber,hLines,vLines);//按能量方格化

          List<List<Double>> queryPeriphery = getPeriphery(queryArray,queryWidth,queryHeight,hLines,vLines);//得到查询字的周边

          ExtractStrokes queryStrokes = new ExtractStrokes(queryDataFilled);

          List<double[]> queryGridCoorList =getListOfGridCoor(queryStrokes.getStroke(),hLines,vLines);	//取得查询字每一笔划中心点的相对于格子的坐标
          //============处理查询字完毕============


          List<MarkofCharacter> tempList = new ArrayList<MarkofCharacter>();	//搜索结果的叠加

    // For runNum 0, listToSearch is the global table, so n itself becomes the hit number and
    // non-character entries are skipped. For later runs every slot produces exactly one entry,
    // null slots with mark 0, keeping alignment with listOfResult.
    for(int n = 0;n<listToSearch.size();n++){
        if(listToSearch.get(n) != null){

        DataType dataType = listToSearch.get(n).getDataType();  //取出类型
        if(dataType == DataType.TYPE_CHAR){ //是字

          List<BasePoint> curData = listToSearch.get(n).getPoints();
          int curWidth = listToSearch.get(n).getWidth();
          int curHeight = listToSearch.get(n).getHeight();


          List<PointOfEnergy> curDataFilled = fill(curData);

          //============准备处理每个字============
          curArray = getArray(curDataFilled,curWidth,curHeight);    //某一个字的能量数组

          chLines.clear();
          cvLines.clear();
          getGridding(curArray,getSumOfEnergy(curDataFilled),curWidth,curHeight,gridNumber,chLines,cvLines);
          List<List<Double>> curPeriphery = getPeriphery(curArray,curWidth,curHeight,chLines,cvLines);
          double peripheryRatio = getDisOfPeriphery(curPeriphery,queryPeriphery);

          //============处理每个字============
          ExtractStrokes curStrokes = new ExtractStrokes(curDataFilled);

          List<double[]> curGridCoorList = getListOfGridCoor(curStrokes.getStroke(),chLines,cvLines);

          // getMark links matched strokes through isMatched and then resets the query strokes to
          // -1, which lets the same queryStrokes be reused for the next candidate.
          double mark = getMark(curStrokes.getStroke(),queryStrokes.getStroke(),curGridCoorList,queryGridCoorList,peripheryRatio);

          if (runNum == 0){
              if (characterThreshold < mark){
                  MarkofCharacter markForOneUnit = new MarkofCharacter(n,mark);	//单字的结果
                  tempList.add(markForOneUnit);	//将这个字的搜索结果加入进所有字符集的汇总
              }
          }
          else if (runNum>0){
              MarkofCharacter markForOneUnit = new MarkofCharacter(listOfResult.get(n).number,mark);
              tempList.add(markForOneUnit);	//将这个字的搜索结果加入进所有字符集的汇总
          }
        }
        }
        else {
            MarkofCharacter markForOneUnit = new MarkofCharacter(listOfResult.get(n).number,0);
            tempList.add(markForOneUnit);	//将这个字的搜索结果加入进所有字符集的汇总

        }

    }	//===个词组的取得结果完毕
        // Only the first run is sorted and trimmed; later runs stay in slot order so
        // searchEntrance can add them index by index.
        if (runNum==0)	return sort(tempList,selectNum);
        else {
            return tempList;
        }
  }


    /**
     * Gives each stroke's coordinate as a fractional grid position via getRegion; entry i belongs
     * to stroke i, which getMarkForOneStroke relies on.
     */
    private List<double[]> getListOfGridCoor(List<ExtractStrokes.Stroke> stroke,List<Integer> hList,List<Integer> vList){
        List<double[]> result =new ArrayList<double[]>();
        for (ExtractStrokes.Stroke item: stroke){
            result.add(getRegion(item.coordinate.x,item.coordinate.y,hList,vList));
        }
        return result;
    }

    /**
     * Expects boundary lists in getGridding's form, from -1 up to size-1. It takes the first
     * boundary n at or past the coordinate (the last one if none) and returns cell index n-1 plus
     * the offset inside that cell. For vList [-1,3,7,...] and x=5: n=2, the cell is 4 wide, offset
     * (5-3-0.5)/4 = 0.375, result 1.375; a zero-width cell gives offset 0.5.
     */
    public double[] getRegion(double x,double y,List<Integer> hList,List<Integer> vList){
        double[] result = new double[2];

        int n;//所在格子右侧分隔线的序号
        for (n=1;n<vList.size()-1;n++){
            if(x<=vList.get(n))
                break;
        }
        int lineNum = vList.get(n)-vList.get(n-1);

        double displace;//相对于每个格子的偏移
        if (lineNum == 0)
            displace = 0.5;
        else {
            double unit = 1.0F / lineNum;
            displace = (x - vList.get(n-1) - 0.5) * unit;
        }
        result[0] = n - 1 + displace;

        for (n=1;n<hList.size()-1;n++){
            if(y<=hList.get(n))
                break;
        }
        lineNum = hList.get(n)-hList.get(n-1);

        if (lineNum == 0) {
            displace = 0.5;
        }
        else{
            double unit = 1.0F / lineNum;
            displace = (y - hList.get(n-1) - 0.5) * unit;
        }
        result[1] = n - 1 + displace;

        return result;
    }

    /**
     * The total energy that getGridding divides into equal bands.
     */
    private double getSumOfEnergy(List<PointOfEnergy> data){
        double result = 0;
        for(PointOfEnergy point:data){
            result += point.energy;
        }
        return result;
    }

    /**
     *
     * @param curStrokes    笔画序列
     * @return  匹配得分，值越大越相似
     */
    private double getMark(List<ExtractStrokes.Stroke> curStrokes,List<ExtractStrokes.Stroke> queryStrokes,List<double[]> curGridCoorList,List<double[]> queryGridCoorList,double peripheryRatio){

        double mark = 0;
        for(int i=0;i<curStrokes.size();i++ ){
            mark += getMarkForOneStroke(curStrokes.get(i),i,
                    queryStrokes,curGridCoorList,queryGridCoorList);
        }

        if (mark > 0) {
            List<Float> queryList = new ArrayList<Float>();
            List<Float> curList = new ArrayList<Float>();
            int[] querySerial = new int[queryStrokes.size()];
            // Indexed by stroke type, so types must lie in 0..7. Repeated types get 0.001 steps,
            // so each matched query stroke gets a distinct value in query order.
            float[] typeOffset = new float[8];	// 每种笔画类型的微小偏移，使同类笔画可区分
            for (int n = 0; n < queryStrokes.size(); n++) {
                // Collects matched query strokes in query order and clears their isMatched.
                // querySerial keeps each one's position in queryList for the candidate side.
                if (queryStrokes.get(n).isMatched != -1 ){
                    queryList.add(queryStrokes.get(n).type + typeOffset[queryStrokes.get(n).type]);
                    querySerial[n] = queryList.size() - 1;
                    typeOffset[queryStrokes.get(n).type] += 0.001F;
                    queryStrokes.get(n).isMatched = -1;
                }
            }
            double queryRatio = (float)queryList.size() / queryStrokes.size();

            // Lists, in candidate stroke order, the value of each matched candidate stroke's query
            // partner. The LCS then measures how far the two stroke orders agree.
            for (int n = 0; n<curStrokes.size();n++){
                if (curStrokes.get(n).isMatched != -1) {
                    int bianhao = querySerial[curStrokes.get(n).isMatched];
                    curList.add(queryList.get(bianhao));
                }
            }
            double curRatio = (float)curList.size() / curStrokes.size();



            // The candidate list holds the very Float objects taken from queryList, which is what
            // lets getLCSlen's == comparison find equal entries.
            int lcsLen = getLCSlen(queryList,curList);

            mark *= curRatio * queryRatio * peripheryRatio * lcsLen / (float)queryList.size();
            mark /= (queryList.size()* regionThreshold);
            return mark;
        }
        else
            return mark;
    }

    /**
     * @return 两个笔划的相似度，值越大越相似
     */
    private double getMarkForOneStroke(ExtractStrokes.Stroke curStroke,int curNo,List<ExtractStrokes.Stroke> queryStroke,List<double[]> curGridCoorList,List<double[]> queryCoorList){

        double[] curRegion = curGridCoorList.get(curNo);
        double result = 0,temp;

        int bestMatch=-1;
        for (int i=0;i<queryStroke.size();i++){
            // 若已匹配，则不遍历
            if ( -1 == queryStroke.get(i).isMatched && curStroke.type == queryStroke.get(i).type){
                double[] queryRegion = queryCoorList.get(i);
                double dx = curRegion[0] - queryRegion[0];
                double dy = curRegion[1] - queryRegion[1];
                temp = Math.sqrt(dx*dx+dy*dy);

                // 距离超出区域阈值则不计
                if (temp > regionThreshold)
                    temp = 0;
                else
                    temp = regionThreshold - temp;

                if (result < temp) {
                    result = temp;
                    bestMatch = i;
                }
            }

        }

        // At exactly the threshold distance the score is 0, and a zero score links nothing.
        if (result>0) {
            curStroke.isMatched = bestMatch;
            queryStroke.get(bestMatch).isMatched = curNo;
        }

        return result;
    }


    /**
     * Averages the cosine similarity of the four direction profiles, dividing by 4. Each candidate
     * list must be at least as long as the matching query list, and an all-zero profile makes its
     * cosine NaN.
     */
    private double getDisOfPeriphery(List<List<Double>> curPeriphery,List<List<Double>> queryPeriphery){
        double average = 0;
        for (int direction = 0; direction<queryPeriphery.size();direction++){
            List<Double> query = queryPeriphery.get(direction);
            List<Double> cur = curPeriphery.get(direction);


            double queryMod = 0;
            double curMod = 0;
            double neiji = 0;
            for (int x=0;x<query.size();x++){
                neiji += query.get(x)*cur.get(x);
                queryMod += query.get(x)*query.get(x);
                curMod += cur.get(x)*cur.get(x);
            }

            queryMod = Math.sqrt(queryMod);
            curMod = Math.sqrt(curMod);
            double cos = neiji / (queryMod * curMod);
            average += cos;
        }
        average /= 4;
        return average;
    }

    /**
     * @return 每条线的外围，返回左右上下四条外围
     */
    private List<List<Double>> getPeriphery(double[][] array,int width,int height,List<Integer> hList,List<Integer> vList) {
        List<Double> left = new ArrayList<Double>();
        List<Double> right = new ArrayList<Double>();
        List<Double> up = new ArrayList<Double>();
        List<Double> down = new ArrayList<Double>();

        double p;
        int i,j,start,end;
        for(int n = 0;n<hList.size()-1;n++){
            int s = 0;
            start = hList.get(n);
            end = hList.get(n+1);
            for(i=start+1;i<=end;i++){
                for(j=0;j<width;j++){
                    if(array[i][j] > 0)
                        break;
                }
                s = s+j;
            }
            if((end-start) > 0) {
                p = (double) s / (width * (end - start));
            }
            else
                p = (double) s / width;

            left.add(p);
        }
        for(int n = 0;n<hList.size()-1;n++){
            int s = 0;
            start = hList.get(n);
            end = hList.get(n+1);
            for(i=start+1;i<=end;i++){
                for(j=width-1;j>=0;j--){
                    if(array[i][j] > 0)
                        break;
                }
                s = s+width-1-j;
            }
            if((end-start) > 0) {
                p = (double) s / (width * (end - start));
            }
            else
                p = (double) s / width;

            right.add(p);
        }

        for(int n = 0;n<vList.size()-1;n++){
            int s = 0;
            start = vList.get(n);
            end = vList.get(n+1);
            for(j=start+1;j<=end;j++){
                for(i=0;i<height;i++){

                    if(array[i][j] > 0)
                        break;
                }
                s = s+i;
            }
            if((end-start) > 0) {
                p = (double) s / (height * (end - start));
            }
            else
                p = (double) s / height;
            up.add(p);
        }

        for(int n = 0;n<vList.size()-1;n++){
            int s = 0;
            start = vList.get(n);
            end = vList.get(n+1);
            for(j=start+1;j<=end;j++){
                for(i=height-1;i>=0;i--){
                    if(array[i][j] > 0)
                        break;
                }
                s = s+height-1-i;
            }
            if((end-start) > 0) {
                p = (double) s / (height * (end - start));
            }
            else
                p = (double) s / height;

            down.add(p);
        }

        List<List<Double>> periphery = new ArrayList<List<Double>>();
        periphery.add(left);
        periphery.add(right);
        periphery.add(up);
        periphery.add(down);

        return periphery;
    }

  /**
   * 方格化
   * @param data 能量数组
   * @param sum  能量总和
   * @param width 宽度
   * @param height 高度
   * @param parts 方格数目
   */
    private void getGridding(double[][] data,double sum,int width,int height,int parts,List<Integer> hList,List<Integer> vList){

        double part = sum / parts;
        int i,j,counter;
        double tempSum,p;

        // 水平线，“取横线”
        hList.add(-1);//用来标识首坐标
        tempSum = 0;
        p = part;
        counter = 1;

        for (i = 0; i<height ;i++){
            for (j=0;j<width;j++){
                if (data[i][j] > 0) tempSum += data[i][j];

                if (tempSum >= p){
                    hList.add(i);
                    p += part;
                    counter++;
                    if (counter == parts) break;
                }
            }
            if (counter == parts) break;
        }
        hList.add(height-1);  //用来标识末尾坐标
        // ====水平线方格化完毕

        // 垂直线，“取竖线”
        vList.add(-1);//用来标识首坐标
        tempSum = 0;
        p = part;
        counter = 1;

        for (j = 0; j < width ;j++){
            for (i=0;i<height;i++){
                if (data[i][j] > 0) tempSum += data[i][j];

                if (tempSum >= p){
                    vList.add(j);
                    p += part;
                    counter++;
                    if (counter == parts) break;
                }
            }
            if (counter == parts) break;
        }
        vList.add(width-1);  //用来标识末尾坐标
    }


    /**
     * 返回能量矩阵，超出width、height范围的点不计入
     */
    private double[][] getArray(List<PointOfEnergy> data,int width,int height){
        // Indexed [y][x]. Energies of coinciding points add up; points beyond width or height are
        // reported and dropped, while negative coordinates would throw.
        double[][] planarArray = new double[height][width];

        for (PointOfEnergy point :data){
            if(point.x<width && point.y<height)
                planarArray[point.y][point.x] += point.energy;
            else
                System.out.println("HwSearchWindow.getArray error! x=" +point.x+",y="+point.y+" width="+width +" height="+height);
        }

       return planarArray;
    }

    /**
     * 对于处理过的供搜索的字
     * 填满每一个点
     */
    private List<PointOfEnergy> fill(List<BasePoint> data){
        List<PointOfEnergy> curDataFilled = new ArrayList<PointOfEnergy>();
        PointOfEnergy newUnit;
        double aver = 1;

        int n;
        for(n=0;n<data.size()-1;n++){


            // 若当前笔画结束，则不填充
            short x1 = data.get(n).getX();
            short y1 = data.get(n).getY();
            // A stroke's end point is kept but not joined to the next stroke's start. It carries
            // the energy of the last segment filled (initially 1).
            if(data.get(n).isEnd()){
                newUnit = new PointOfEnergy(x1,y1,true,aver);
                curDataFilled.add(newUnit);
            }
            else {
                short x2 = data.get(n + 1).getX();
                short y2 = data.get(n + 1).getY();

                // Both coordinates differ, so a slope exists. A steep segment steps along y and a
                // shallow one along x, which keeps the line free of gaps; vertical and horizontal
                // segments are handled below without dividing by zero.
                if ((x1 != x2) && (y1 != y2)) {
                    float k = ((float) (y1 - y2)) / (x1 - x2);
                    if (Math.abs(k) >= 1) {
                        if (y1 < y2) {
                            aver = 1F / (y2 - y1);
                            for (int y = y1; y < y2; y++) {	// 这段代码就是y值变化的时候x的填充
                                int x = Math.round(x1 + (y - y1) / k);
                                newUnit = new PointOfEnergy(x, y, false, aver);
                                curDataFilled.add(newUnit);
                            }

                        } else {
                            aver = 1F / (y1 - y2);
                            for (int y = y1; y > y2; y--) {
                                int x = Math.round(x1 + (y - y1) / k);
                                newUnit = new PointOfEnergy(x, y, false, aver);
                                curDataFilled.add(newUnit);
                            }
                        }
                    } else if (Math.abs(k) < 1) {
                        if (x1 < x2) {
                            aver = 1F / (x2 - x1);
                            for (int x = x1; x < x2; x++) {
                                int y = Math.round(k * (x - x1) + y1);
                                newUnit = new PointOfEnergy(x, y, false, aver);
                                curDataFilled.add(newUnit);
                            }
                        } else {
                            aver = 1F / (x1 - x2);
                            for (int x = x1; x > x2; x--) {
                                int y = Math.round(k * (x - x1) + y1);
                                newUnit = new PointOfEnergy(x, y, false, aver);
                                curDataFilled.add(newUnit);
                            }
                        }
                    }
                } else if ((x1 == x2) && (y1 == y2)) {//重合点，不填充
                    ;
                } else if (x1 == x2) {
                    if (y1 < y2) {
                        aver = 1F / (y2 - y1);
                        for (int y = y1; y < y2; y++) {
                            newUnit = new PointOfEnergy(x1, y, false, aver);
                            curDataFilled.add(newUnit);
                        }
                    } else {
                        aver = 1F / (y1 - y2);
                        for (int y = y1; y > y2; y--) {
                            newUnit = new PointOfEnergy(x1, y, false, aver);
                            curDataFilled.add(newUnit);
                        }
                    }
                } else if (y1 == y2) {
                    if (x1 < x2) {
                        aver = 1F / (x2 - x1);
                        for (int x = x1; x < x2; x++) {
                            newUnit = new PointOfEnergy(x, y1, false, aver);
                            curDataFilled.add(newUnit);
                        }
                    } else {
                        aver = 1F / (x1 - x2);
                        for (int x = x1; x > x2; x--) {
                            newUnit = new PointOfEnergy(x, y1, false, aver);
                            curDataFilled.add(newUnit);
                        }
                    }
                }
            }
        }
        //  ---将末点填充上
        short x1 = data.get(n).getX();
        short y1 = data.get(n).getY();
        newUnit = new PointOfEnergy(x1,y1,true,aver);
        curDataFilled.add(newUnit);


        return curDataFilled;
    }



	/**
	 * 功能描述：根据范围之间的坐标信息，计算复杂度期望向量， list内是查询字信息，getWidth，heitht外接矩形，为了正则化用
	 * @param points
	 */
	private MyVector getcomplexExpOfPointInfo(List<CharPoint> points, int width, int height) {
		double cx, cy;
		double sum =  points.size();
		int tempX = 0, tempY = 0;
		double xOfCentroid, yOfCentroid;
		double xOfErCiJu, yOfErCiJu;
		int Ly = 0, Lx = 0;
		int[] xArray, yArray;

		for (CharPoint point: points) {
			tempX += point.getX();
			tempY += point.getY();
		}
		xOfCentroid = tempX / sum;
		yOfCentroid = tempY / sum;

		xOfErCiJu = 0;
		yOfErCiJu = 0;
		for (CharPoint point: points) {
			xOfErCiJu += (point.getX() - xOfCentroid) * (point.getX() - xOfCentroid);	//x、y方向分别求方差
			yOfErCiJu += (point.getY() - yOfCentroid) * (point.getY() - yOfCentroid);
		}
		xOfErCiJu /= sum;
		yOfErCiJu /= sum;


		xArray = new int[width];
		yArray = new int[height];
		for (CharPoint point : points) {
			int x = point.getX();
			int y = point.getY();
			if (xArray[x] == 0) {//数组全初始为0
				xArray[x] = 1;	//碰到这个X点，就置1
			}
			if (yArray[y] == 0) {//数组全初始为0
				yArray[y] = 1;
			}
		}
		for (int flag : xArray) {
			if (flag != 0) {
				Lx++;	//Lx为出现过的x坐标个数
			}
		}
		for (int flag : yArray) {
			if (flag != 0) {
				Ly++;	//同理
			}
		}
		cx = (Ly ) / Math.sqrt(xOfErCiJu);
		cy =  (Lx ) / Math.sqrt(yOfErCiJu);
		return new MyVector(cx, cy);
	}

	/**
	 * 选择排序，取出评分最高的前n个
	 */

	private List<MarkofCharacter> sort(List<MarkofCharacter> tempList,int n){

		List<MarkofCharacter> sortedList = new ArrayList<MarkofCharacter>();//返回结果
		if(n > tempList.size()) n = tempList.size();

		for(int round =1;round<=n;round++){   //循环轮次1~n
			double curMaxBallot = -1;
            int curMaxNumber = -1;  //最大值的序号
            int p = -1;     //最大值在tempList中的下标
			for(int i=0;i<tempList.size();i++){//每轮选择出tempList中的最大值
				if(curMaxBallot < tempList.get(i).ballot){
                    curMaxBallot = tempList.get(i).ballot;
                    curMaxNumber = tempList.get(i).number;
                    p = i;
                }
			}
			sortedList.add(new MarkofCharacter(curMaxNumber,curMaxBallot));
			tempList.remove(p);
		}
		return sortedList;
	}

	/**
	 * 计算两个向量之间的夹角
	 * @param base 基准与参考向量
	 * @param cur 当前向量
	 * @return 夹角度数，范围0~360
	 */
	private float getAngle(MyVector base,MyVector cur){
		double cos;
		float angle;
		cos = neiJi(base,cur) / (base.mod() * cur.mod());
		angle = (float) (Math.acos(cos)*180/Math.PI);
		if(waiJi(base,cur) < 0)//外积为负时取补角
		{
			angle = 360 - angle;
		}
		return angle;
	}

    /**
     * 计算内积
     */
    private double neiJi(MyVector first,MyVector second){
        // Dot product of the i and j components.
        return first.i * second.i + first.j * second.j;
    }

    /**
     * 计算外积
     */
    private double waiJi(MyVector first,MyVector second){
        // The z component of the 2D cross product; its sign tells which side of first the vector
        // second lies.
        return first.i * second.j - first.j * second.i;
    }

    /**
     * Classic dynamic-programming table in which lcsLen[i][j] is the longest common subsequence of
     * the first i src and first j dest items; [a,b,c] against [b,a,c] gives 2. Items are compared
     * with ==, that is by object identity.
     */
    private int getLCSlen(List<Float> src , List<Float> dest){
        int nSrcLen = src.size();
        int nDestLen = dest.size();
        int[][]  lcsLen = new int[nSrcLen+1][nDestLen+1];

        for(int i=1;i<=nSrcLen;i++)
        {
            for(int j=1;j<=nDestLen;j++)
            {
                if (src.get(i-1) == dest.get(j-1))
                    lcsLen[i][j] = lcsLen[i-1][j-1] + 1;
                else if (lcsLen[i-1][j] <= lcsLen[i][j-1])
                    lcsLen[i][j] = lcsLen[i][j-1];
                else
                    lcsLen[i][j] = lcsLen[i-1][j];
            }
        }
        return lcsLen[nSrcLen][nDestLen];
    }
}
