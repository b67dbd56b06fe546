/*
 * Modal page-setup dialog for orientation, paper type, page width and height, and the four
 * margins. Each length is shown in millimetres next to a unit combo box. The values are converted
 * from whatever unit the user picked only when "确定" is pressed. Confirming calls
 * buildSectionFormat, which scales each spinner value to millimetres and then to internal units.
 * It derives the core area, replaces the static sectionFormat shared by all instances, and then
 * calls the edit panel. setEditPanel must therefore be called before the user can confirm.
 * Cancelling just disposes, so the shared format keeps its last confirmed value and the next
 * dialog opens with it.
 */
package garlatia.handwriting.ui;

import garlatia.handwriting.model.SectionFormat;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

class PageSetPanel	extends	JDialog
{
	static private int count = 0;
	private HwEditFrame frame;
	private HwEditPanel editPanel;
	private JPanel containPanel;//主面板，
	private JPanel downPanel;//底部面板，放置确认和取消两个按纽
	private JPanel verticalPanel;//纸张方向面板，放置纵向和横向两个按纽
	private ButtonGroup buttonGroup;
	private JRadioButton verticalButton;
	private JRadioButton horizontalButton;
	private JPanel pageIntervalPanel;
	//以下是页边距的四个数值显示和设置
	private JSpinner upIntervalSpinner;
	private JSpinner downIntervalSpinner;
	private JSpinner leftIntervalSpinner;
	private JSpinner rightIntervalSpinner;
	//以下是和四个页边距数值设置相关的四个单位选择combobox;
	private JComboBox leftBox;
	private JComboBox rightBox;
	private JComboBox upBox;
	private JComboBox downBox;
	private JComboBox widthBox;
	private JComboBox heightBox;
	private JPanel leftPanel;//主面板的左侧面板
	private JPanel rightPanel;//主面板的右侧面板
	private JPanel pageSizePanel;//纸张大小面板
	private JPanel pagePanel;
	private JPanel pageWidthPanel;
	private JPanel pageHeightPanel;
	private JPanel pageContainPanel;
	private JComboBox pageSizeComboBox;
	private JSpinner pageWidthSpinner;
	private JSpinner pageHeightSpinner;
	//以下是底部的两个按纽――确认和取消

	private JButton confirmButton;
	private JButton cancleButton;

	/**
	 * Static, so every dialog instance shares it. Spinners, orientation and paper type are
	 * initialised from it, which means a new dialog opens with the values last confirmed in any
	 * instance.
	 */
	private static SectionFormat sectionFormat = SectionFormat.getDefaultSectionformat();
	private SectionFormat.PaperSize paperSize;
	//用户在此对话框中选择的文档页的所有属性。
	private boolean vertically = sectionFormat.isVertically();//判断是否纵向
	private boolean header;//判断是否显示页眉
	private boolean footer; //判断是否显示页脚
	private SectionFormat.PageNumLocation pageNumLocation;//纸张中页码位置
	private boolean pageNumber;
	private int backColor; //纸张的背景颜色
	//	用户输入的纸张大小尺寸、页边距等数值				
	private int pageWidth = SectionFormat.defaulePageWidth; //页宽度
	private int pageHeight = SectionFormat.defaultPageHeight; //页高度		
	private int coreWidth = SectionFormat.defaultCoreWidth;//文档核心区域宽度
	private int coreHeight = SectionFormat.defautCoreHeight;//文档核心区域高度
	private int leftPageMargin = SectionFormat.defaultLeftPageMargin; //页边距左边缩进长度
	private int rightPageMargin = SectionFormat.defaultRightPageMargin;//页边距右边缩进长度
	private int upMargin = SectionFormat.defaultUpMargin; //页边距上边缩进长度
	private int downMargin = SectionFormat.defaultDownMargin;//页边距下边缩进长度
	/**
	 * Order matters: indices 0 to 3 match the cases in millimetreFactor, and unit[3]
	 * (millimetres) is the unit the spinners hold.
	 */
	final String[] unit = {"磅", "英寸", "像素", "毫米"};

	/**
	 * 构造函数，构造页面设置面板，并作适当的设置
	 * 
	 * @param frame 编辑器界面框架
	 */
	public	PageSetPanel(HwEditFrame frame)
	{
		// The dialog is modal, so the frame is blocked until confirm or cancel disposes it.
		super(frame, true);
		setTitle("页面");

		this.frame = frame;
		//以下是主面板的构造和设置
		containPanel = new JPanel();
		// Three rows hold, in add order, the orientation, paper-size and margin panels.
		containPanel.setLayout(new GridLayout(3, 0, 5, 20));
		verticalPanel = new JPanel();
		verticalPanel.setLayout(new BoxLayout(verticalPanel,
				BoxLayout.Y_AXIS));//纵向和横向按纽垂直排列
		verticalPanel.setBorder(BorderFactory.createTitledBorder("纸张方向"));
		buttonGroup = new ButtonGroup();//将纵向和横向两个按纽加入一个组中
		verticalButton = new JRadioButton("纵向", vertically);//按上次确定的方向选中
		buttonGroup.add(verticalButton);
		verticalPanel.add(verticalButton);
		//为纵向按纽添加动作事件
		verticalButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent event)
				{
					// Only the field changes here; the orientation reaches the shared format only
					// if the user then confirms.
					PageSetPanel.this.vertically = true;
				}
			});
		//以下是横向按纽的构造和添加动作事件
		horizontalButton = new JRadioButton("横向", !vertically);
		buttonGroup.add(horizontalButton);
		verticalPanel.add(horizontalButton);
		horizontalButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent event)
				{
					PageSetPanel.this.vertically = false;
				}
			});
		//以下是页边距面板的构造
		leftPanel = new JPanel();
		leftPanel.setLayout(new GridLayout(0, 3, 10, 8));
		//上边距组合框
		upBox = new JComboBox();
		//左边距组合框
		leftBox = new JComboBox();
		//左面板的上边距数值面板
		upIntervalSpinner = new JSpinner(new SpinnerNumberModel(0.0, 0.0, 200.0, 0.1));
		// Dividing the stored margin by the millimetre unit converts it from internal units into
		// millimetres for display.
		upIntervalSpinner.setValue(sectionFormat.getUpMargin()
			/ SectionFormat.UnitOfInterval.Millimetre.getUnit());//默认的上边距值为毫米单位时的值
		// addRow fills the combo's unit list, so it must run before setSelectedItem. On an empty
		// combo the selection of "毫米" would find nothing.
		addRow("上(T):",upIntervalSpinner,leftPanel,upBox);//在左侧面板添加上边距文本行
		upBox.setSelectedItem(unit[3]);
		//向左侧面板添加左边距面板
		leftIntervalSpinner = new JSpinner(new SpinnerNumberModel(0.0, 0.0, 200.0, 0.1));
		leftIntervalSpinner.setValue(sectionFormat.getLeftPageMargin()
			/ SectionFormat.UnitOfInterval.Millimetre.getUnit());//默认的左边距值为毫米单位时的值
		addRow("左(L):",leftIntervalSpinner,leftPanel,leftBox);//在左侧面板添加左边距文本行
		leftBox.setSelectedItem(unit[3]);
		//以下是右侧面板的构造
		//下边距下拉框
		downBox = new JComboBox();
		//右边距下拉框
		rightBox = new JComboBox();
		rightPanel = new JPanel();//创建右侧面板
		rightPanel.setLayout(new GridLayout(0, 3, 10, 8));
		downIntervalSpinner = new JSpinner(new SpinnerNumberModel(0.0, 0.0, 200.0, 0.1));
		downIntervalSpinner.setValue(sectionFormat.getDownMargin()
			/ SectionFormat.UnitOfInterval.Millimetre.getUnit());//默认的下边距值为毫米单位时的值
		addRow("下(B):",downIntervalSpinner,rightPanel,downBox);//在右侧面板添加下边距文本行
		downBox.setSelectedItem(unit[3]);
		rightIntervalSpinner = new JSpinner(new SpinnerNumberModel(0.0, 0.0, 200.0, 0.1));
		rightIntervalSpinner.setValue(sectionFormat.getRightPageMargin()
			/ SectionFormat.UnitOfInterval.Millimetre.getUnit());//默认的右边距值为毫米单位时的值
		addRow("右(R):",rightIntervalSpinner,rightPanel,rightBox);//在右侧面板添加右边距文本行
		rightBox.setSelectedItem(unit[3]);
		//以下是主面板中页边距面板的构造
		pageIntervalPanel = new JPanel();
		pageIntervalPanel.setLayout(new GridLayout(0, 2, 30, 8));
		pageIntervalPanel.setBorder(BorderFactory.createTitledBorder("页边距"));
		pageIntervalPanel.add(leftPanel);
		pageIntervalPanel.add(rightPanel);
		//以下是主面板中纸张大小面板的构造
		pageSizePanel = new JPanel();
		pageSizePanel.setLayout(new GridLayout(0, 2, 30, 8));
		pageSizeComboBox = new JComboBox();
		pageSizeComboBox.setEditable(false);//设置成不可编辑
		String[] pageSize = {"A4", "B5", "自定义"};
		for (int n = 0; n < pageSize.length; n++)
		{
			pageSizeComboBox.addItem(pageSize[n]);
		}
		paperSize = sectionFormat.getPaperSize();
		// This relies on PaperSize ordinals matching the list order A4, B5, 自定义. The selection is
		// made before the listener is added, so it does not fire that listener.
		pageSizeComboBox.setSelectedIndex(paperSize.ordinal());
		pageSizeComboBox.addItemListener(new ItemListener(){
				public void itemStateChanged(ItemEvent ie2)
				{
					// This maps an index back to a PaperSize. Index 0 gives A4, 1 gives B5, and
					// anything else, including 2, gives Other. Choosing a type does not change the
					// width or height spinners.
					int index = pageSizeComboBox.getSelectedIndex();
					if (index == 0)
						paperSize = SectionFormat.PaperSize.A4;
					else if (index == 1)
						paperSize = SectionFormat.PaperSize.B5;
					else 
						paperSize = SectionFormat.PaperSize.Other;
				}
			});
		addRow("类型(T):",pageSizeComboBox, pageSizePanel);
		//以下是主面板中纸张宽度和高度面板的构造
		pagePanel = new JPanel();
		pagePanel.setLayout(new GridLayout(0, 2, 30, 8));
		pageWidthPanel = new JPanel();
		pageWidthPanel.setLayout(new GridLayout(0, 3, 10, 8));
		widthBox = new JComboBox();
		// Page dimensions allow up to 20000, far wider than the margin range.
		pageWidthSpinner = new JSpinner(new SpinnerNumberModel(0.0, 0.0, 20000.0, 0.1));
		addRow("宽度(W):",pageWidthSpinner, pageWidthPanel, widthBox);
		widthBox.setSelectedItem(unit[3]);
		pageWidthSpinner.setValue(sectionFormat.getPageWidth()/SectionFormat.UnitOfInterval.Millimetre.getUnit());//默认值
		heightBox = new JComboBox();
		pageHeightPanel = new JPanel();
		pageHeightPanel.setLayout(new GridLayout(0, 3, 10, 8));
		pageHeightSpinner = new JSpinner(new SpinnerNumberModel(0.0, 0.0, 20000.0, 0.1));
		addRow("高度(H):", pageHeightSpinner, pageHeightPanel, heightBox);
		heightBox.setSelectedItem(unit[3]);
		pageHeightSpinner.setValue(sectionFormat.getPageHeight()/SectionFormat.UnitOfInterval.Millimetre.getUnit());//默认值
		pagePanel.add(pageWidthPanel);
		pagePanel.add(pageHeightPanel);
		pageContainPanel = new JPanel();
		pageContainPanel.setLayout(new GridLayout(2, 0, 10, 8));
		pageContainPanel.setBorder(BorderFactory.createTitledBorder("纸张大小(S):"));
		pageContainPanel.add(pageSizePanel);
		pageContainPanel.add(pagePanel);
		//向主面板添加纸张方向面板
		containPanel.add(verticalPanel);
		//向主面板添加纸张大小面板
		containPanel.add(pageContainPanel);
		//向主面板添加页边距面板
		containPanel.add(pageIntervalPanel);
		//以下是底部两个按纽的构造
		confirmButton = new JButton("确定");
		cancleButton = new JButton("取消");
		downPanel = new JPanel();
		downPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		downPanel.add(confirmButton);
		downPanel.add(cancleButton);
		//为两个按纽添加动作事件
		confirmButton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent ae)
				{
					// The shared format must be rebuilt before the edit panel is called, so that
					// it sees the new values.
					buildSectionFormat();
					// These checks only print a message and do not stop the flow.
					if (editPanel == null)
					{
						System.err.println("\neditPanel is null ********");
					}
					if (sectionFormat == null)
					{
						System.err.println("\nparaFormat is null &&&&&&&&");
					}
					// The edit panel has to have been supplied through setEditPanel before the
					// user confirms.
					editPanel.setSectionFormat(true);
					dispose();
				}
			});
		cancleButton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent ae)
				{		
					// Nothing is built here, so spinner edits and a changed orientation or paper
					// type are discarded.
					dispose();
				}
			});
		//设置本面板
		add(containPanel, BorderLayout.CENTER);
		add(downPanel, BorderLayout.SOUTH);
		// The size is fixed and not packed, so the layout must fit in 400 by 350 pixels.
		setSize(400, 350);
		setResizable(false);//设置不能改变大小
		setLocationRelativeTo(frame);//相对设置后，就会将位置设置在框架居中 
	}

	/**
	 * Fills the unit list in unit[] order, so combo indices line up with millimetreFactor.
	 */
	public void addRow(String labelText, JSpinner spinner, JPanel panel, 
		JComboBox comboBox)
	{
		for (int n = 0; n < unit.length; n++)
		{
			comboBox.addItem(unit[n]);
		}
		panel.add(new JLabel(labelText));
		panel.add(spinner);
		panel.add(comboBox);
		// The listener only reads the index; switching units does not rescale the spinner at the
		// moment of the switch.
		comboBox.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent event)
				{
					int index = comboBox.getSelectedIndex();
				}
			});            
	}
	/**
	 * This overload is for rows without a unit choice, such as the paper-type combo.
	 */
	public void addRow(String labelText, JComponent component,
		JPanel panel)
	{
		panel.add(new JLabel(labelText));
		// 添加组件
		panel.add(component);   
	}
	/**
	 * Returns the multiplier that turns a spinner value in the selected unit into millimetres, as
	 * the ratio of that unit's size to the millimetre unit. For example, with "英寸" selected and
	 * 1.0 in the spinner, the result is Inch.getUnit()/Millimetre.getUnit() millimetres. As a side
	 * effect it resets the box to "毫米" to match the converted spinner value, so a second call on
	 * the same box returns 1.0. With no selection (index -1) it returns 0.0.
	 */
	public double millimetreFactor(JComboBox comboBox)
	{
		int index = comboBox.getSelectedIndex();
		double value = 0.0;
		switch (index)
		{
			case 0:
				value = (SectionFormat.UnitOfInterval.Bound.getUnit()/
					SectionFormat.UnitOfInterval.Millimetre.getUnit());//毫米单位为默认单位
				comboBox.setSelectedItem(unit[3]);
				break;
			case 1:
				value = (SectionFormat.UnitOfInterval.Inch.getUnit()/
					SectionFormat.UnitOfInterval.Millimetre.getUnit());//毫米单位为默认单位
				comboBox.setSelectedItem(unit[3]);
				break;
			case 2:
				value = (SectionFormat.UnitOfInterval.Pixel.getUnit()/
					SectionFormat.UnitOfInterval.Millimetre.getUnit());//毫米单位为默认单位
				comboBox.setSelectedItem(unit[3]);
				break;
			case 3:
				value = 1.0;
				comboBox.setSelectedItem(unit[3]);
				break;
			default:
		}	
		return value;    
	}
	/**
	 * 根据用户输入的内容生成新的SectionFormat，供PageSetPanel所在窗体使用
	 */     
	public void buildSectionFormat()
	{
		Object value;
		double tempValue = 0.0;
		//根据对应的单位比例系数将所有的内容转换为毫米
		//转换页面宽度                                                 
		value = pageWidthSpinner.getValue();
		tempValue = (double)value * millimetreFactor(widthBox);
		// Shows the millimetre value, matching the box that millimetreFactor just reset.
		pageWidthSpinner.setValue(new Double(tempValue));
		// Multiplying millimetres by the millimetre unit gives internal units, and the int cast
		// drops any fraction. Each of the six lengths follows this pattern of read, scale, write
		// back and store.
		pageWidth = (int)(tempValue * SectionFormat.UnitOfInterval.Millimetre.getUnit());
		//转换页面高度
		value = pageHeightSpinner.getValue();
		tempValue = (double)value * millimetreFactor(heightBox);
		pageHeightSpinner.setValue(new Double(tempValue));
		pageHeight = (int)(tempValue * SectionFormat.UnitOfInterval.Millimetre.getUnit());
		//以下是转换左边距长度
		value = leftIntervalSpinner.getValue();
		tempValue = (double)value * millimetreFactor(leftBox);
		//同时将文本框中也设置
		leftIntervalSpinner.setValue(new Double(tempValue));
		leftPageMargin = (int)(tempValue *SectionFormat.UnitOfInterval.Millimetre.getUnit());
		//以下是转换右边距长度
		value = rightIntervalSpinner.getValue();
		tempValue = (double)value * millimetreFactor(rightBox);
		//同时将文本框中也设置
		rightIntervalSpinner.setValue(new Double(tempValue));
		rightPageMargin = (int)(tempValue *SectionFormat.UnitOfInterval.Millimetre.getUnit());
		//以下是转换上边距长度
		value = upIntervalSpinner.getValue();
		tempValue = (double)value * millimetreFactor(upBox);
		//同时将文本框中也设置
		upIntervalSpinner.setValue(new Double(tempValue));
		upMargin = (int)(tempValue * SectionFormat.UnitOfInterval.Millimetre.getUnit());
		//以下是转换下边距长度
		value = downIntervalSpinner.getValue();
		tempValue = (double)value * millimetreFactor(downBox);
		//同时将文本框中也设置
		downIntervalSpinner.setValue(new Double(tempValue));
		downMargin = (int)(tempValue * SectionFormat.UnitOfInterval.Millimetre.getUnit());
		//用新得到的各个数值设置一个页面，以此页面设置覆盖原来的页面设置
		coreWidth = pageWidth - leftPageMargin - rightPageMargin;
		coreHeight = pageHeight - upMargin - downMargin;
		// Only the core sizes and margins are passed, so the page width and height reach the
		// format as core plus margins. Assigning to the static field changes what every later
		// instance starts from and what getSectionFormat returns.
		sectionFormat = new SectionFormat(coreWidth, coreHeight, leftPageMargin, rightPageMargin
			, upMargin, downMargin, vertically, paperSize);  
	}
	/**
	 * 设置某个HwEditPanel实例为PageSetPanel实例的编辑面板，这样可以利用编辑面板进行
	 * 适当的参数设置
	 * @param editPanel 编辑面板实例
	 */
	public void	setEditPanel(HwEditPanel editPanel)
	{
		// The confirm handler calls the editor through this reference.
		this.editPanel = editPanel;
	}
	/**
	 * 返回用户在页面面板中选择的文档页的所有属性。
	 * @return 用户在此对话框中选择的文档页的所有属性。
	 */
	public SectionFormat getSectionFormat()
	{
		// Returns the shared static format. This is the default until some instance is confirmed,
		// and afterwards the format built by the most recent confirm in any instance.
		return sectionFormat;	
	}
}
