/*
 * Shows a modal paragraph-settings dialog and turns its controls into a ParagraphFormat. The
 * constructor builds three bordered sections (alignment, indentation, spacing) and a confirm and
 * cancel bar. The two combo-box listeners store the alignment mode and row-space unit in fields as
 * soon as the user picks, while the spinners are read only on confirm. On confirm, buildParaFormat
 * converts every control into integer fields and a new format held in a static field shared by all
 * instances; the panel given through setHwEditPanel is then told to apply it and the dialog
 * closes.
 */
package garlatia.handwriting.ui;

import garlatia.handwriting.model.ParagraphFormat;
import garlatia.handwriting.model.ParagraphFormat.AlignMode;
import garlatia.handwriting.model.ParagraphFormat.RowSpaceUnit;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

class ParaSetPanel extends JDialog {

	//当前段落的格式
	private static ParagraphFormat paraFormat =ParagraphFormat.getDefaultParaFormat();  
	private HwEditFrame frame;
	private HwEditPanel editPanel;
	
	//各种容器 组件
	private JPanel backPanel;
	
	private JPanel downPanel;
	
	private JComboBox alignModeBox;
	private JPanel alignPanel;
	
	private JPanel indentPanel;
	private JSpinner leftIndentSpinner;
	private JSpinner rightIndentSpinner;
	private JPanel intervalPanel;
	private JSpinner intervalBeforeSpinner;
	private JSpinner intervalAfterSpinner;
	private JSpinner rowIntervalSpinner;
	private JComboBox specialBox;
	private JComboBox rowSpaceBox;
	private JSpinner measureSpinner;
	private JPanel indentContainPanel;
	private JPanel intervalContainPanel;
	private JPanel spaceContainPanel;
	private JPanel specialPanel;
	private JPanel measurePanel;
	private JPanel rowSpacePanel;
	private JLabel unitLabel;
	
	private JButton confirmButton;
	private JButton cancleButton;

	/**
	 * Working values filled in by buildParaFormat; these ParagraphFormat defaults are overwritten
	 * on every confirm.
	 */
	private int leftIndent = ParagraphFormat.DefaultLeftIndent;
	private int rightIndent = ParagraphFormat.DefaultRightIndent;
	private int rowIndent = ParagraphFormat.DefaultRowIndent;
	private int intervalAfterPara = ParagraphFormat.DefaultIntervalAfterPara;
	private int intervalBeforePara = ParagraphFormat.DefaultIntervalBeforePara;
	private AlignMode alignModeValue = ParagraphFormat.DefaultAlignMode;
	private RowSpaceUnit rowSpaceUnit = ParagraphFormat.defaultRowSpaceUnit;
	/**
	 * Row spacing in half units of the spinner value, so 1.5 becomes 3 and 24 becomes 48; it stays
	 * 0 until the first confirm.
	 */
	private int rowSpaceValue;
	
	@SuppressWarnings("unchecked")
	public ParaSetPanel(HwEditFrame frame) {
		// Modal owner dialog: setVisible(true) blocks the caller until confirm or cancel calls
		// dispose.
		super(frame, true);
		
		// 对话框属性
		setTitle("段落");

		// 初始化组件
		// 创建主控面板
		backPanel = new JPanel() ;
		//三个Panel  GridLayout
		backPanel.setLayout(new GridLayout(3,0,5,20)) ;
		// 创建对齐方式相关组件
		JLabel alignMode = new JLabel("对齐方式(G):",JLabel.CENTER) ;
		alignModeBox = new JComboBox() ;
		alignModeBox.setEditable(false) ;
		// Order matters: the listener maps indices 0 to 3, in this order, to left, right, middle
		// and both-side alignment.
		String[] alignName = {"左对齐","右对齐","居中对齐   ","两端对齐   "} ;
		for(int n = 0 ;n < alignName.length ;n++) {
			alignModeBox.addItem(alignName[n]) ;
		}
		//设置缺省值
		alignModeBox.setSelectedIndex(3) ;
		// The listener is attached only below, so preselecting item 3 fires nothing and the
		// matching mode has to be set here by hand; keep this index and this value in step.
		alignModeValue = AlignMode.BothSideAlign;
		alignModeBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				//value只能取1,2,3,4
				int value =alignModeBox.getSelectedIndex() ;
				// The index is shifted to 1..4, so choosing 居中对齐 gives index 2, value 3,
				// MinddleAlign. With nothing selected getSelectedIndex returns -1, which reaches
				// the default branch and keeps the previous mode.
				switch (++value) {
				case 1: alignModeValue = AlignMode.LeftAlign; break;
				case 2: alignModeValue = AlignMode.RightAlign ;break;
				case 3: alignModeValue = AlignMode.MinddleAlign ;break;
				case 4: alignModeValue = AlignMode.BothSideAlign ;break;
				default:System.err.println("there is some mistake in ParaSetPanel.java when set alignMode"); ;
				}
			}
		});
		// 创建对齐方式的容器panel
		alignPanel = new JPanel() ;
		alignPanel.setLayout(new FlowLayout(FlowLayout.LEFT)) ;
		alignPanel.add(alignMode) ;
		alignPanel.add(alignModeBox) ;
		alignPanel.setBorder(BorderFactory.createTitledBorder("对齐方式")) ;
		
		//***********************************************************************************************************************************	
		// 创建缩进方式相关组件
		indentContainPanel = new JPanel() ;
		indentContainPanel.setLayout(new GridLayout(0,2,5,5)) ;
		indentContainPanel.setBorder(BorderFactory.createTitledBorder("缩进")) ;
		// 缩进panel
		indentPanel = new JPanel() ;
		// Three columns, so each addRow call (label, spinner, unit) fills exactly one row.
		indentPanel.setLayout(new GridLayout(0,3,5,8)) ;
		// 使用辅助函数添加 左右边的indent
		leftIndentSpinner = new JSpinner(new SpinnerNumberModel(0, -120, 120,1)); 
		// Indent spinners hold Integer values from -120 to 120 mm; buildParaFormat casts them to
		// Integer, so the model must stay integer-based.
		addRow("左(L):",leftIndentSpinner,indentPanel,"毫米") ;
		
		rightIndentSpinner = new JSpinner(new SpinnerNumberModel(0, -120, 120,1)); 
		addRow("右(R):",rightIndentSpinner,indentPanel,"毫米") ;
		
		//***********************************************************************************************************************************
		//特殊格式设置
		specialBox = new JComboBox() ;
		specialBox.setEditable(false) ;
		specialBox.addItem("(无)") ;specialBox.addItem("首行缩进") ;specialBox.addItem("悬挂缩进") ;
		specialBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			}
		});
		//数值设置 Spinner
		measureSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 100,1));
		// The measure (integer, 0 to 100 mm) only counts when specialBox is not on (无).
		measurePanel = new JPanel() ;
		measurePanel.setLayout(new GridLayout(1,2,5,5)) ;
		measurePanel.add(measureSpinner) ;
		measurePanel.add(new JLabel("毫米")) ;
		//添加进特殊格式设置panel
		specialPanel = new JPanel() ;
		// Two by two: both captions on the top row, the combo box and the measure with its unit
		// beneath them.
		specialPanel.setLayout(new GridLayout(2,2,10,5)) ;
		specialPanel.add(new JLabel("特殊格式(S):")) ;specialPanel.add(new JLabel("度量值(Y):")) ;
		specialPanel.add(specialBox) ;
		specialPanel.add(measurePanel) ;
		
		//添加进缩进主Panel
		indentContainPanel.add(indentPanel) ;
		indentContainPanel.add(specialPanel) ;
		
		//***********************************************************************************************************************************
		//间距
		intervalContainPanel = new JPanel() ;
		intervalContainPanel.setLayout(new GridLayout(0,2,5,5)) ;
		intervalContainPanel.setBorder(BorderFactory.createTitledBorder("间距")) ;
		
		//间距主要部件
		intervalPanel = new JPanel() ;
		intervalPanel.setLayout(new GridLayout(0,3,5,8)) ;
		//两个Spinner
		//SpinnerNumberModel(value,minValue,maxValue,stepSize)
		intervalBeforeSpinner = new JSpinner(new SpinnerNumberModel(0.0,0.0,7.5,0.5)) ;
		// Spacing spinners hold Doubles from 0 to 7.5 lines in 0.5 steps, which buildParaFormat
		// doubles into whole half-line counts.
		addRow("段前(B):", intervalBeforeSpinner, intervalPanel,"行") ;
		
		intervalAfterSpinner = new JSpinner(new SpinnerNumberModel(0.0,0.0,7.5,0.5)) ;
		addRow("段后(F):", intervalAfterSpinner, intervalPanel,"行") ;
		//间距主要部件End
		
		//首先创建间距容器层面板
		spaceContainPanel = new JPanel();
		spaceContainPanel.setLayout(new GridLayout(2,2,10,5)) ;
		spaceContainPanel.add(new JLabel("行距(N):")) ;
		spaceContainPanel.add(new JLabel("设置值(A):")) ;
		
		//创建rowSpacePanel
		rowSpacePanel = new JPanel() ;
		rowSpacePanel.setLayout(new GridLayout(0,2,5,5)) ;
		unitLabel = new JLabel("倍");
		// Up to 63.5, so that a point value such as 24 fits and twice the value (127) still fits the
		// byte that a .tf file keeps it in.
		rowIntervalSpinner = new JSpinner(new SpinnerNumberModel(1.0,0.0,63.5,0.5)) ;
		
		rowSpacePanel.add(rowIntervalSpinner) ; rowSpacePanel.add(unitLabel) ;
		
		//rowSpaceBox
		rowSpaceBox = new JComboBox() ;
		rowSpaceBox.addItem("单倍行距") ;rowSpaceBox.addItem("1.5倍行距") ;rowSpaceBox.addItem("2倍行距") ;rowSpaceBox.addItem("最小值") ; rowSpaceBox.addItem("固定值") ;rowSpaceBox.addItem("多倍行距") ;
		rowSpaceBox.setSelectedIndex(0);
		// As with alignment, index 0 is chosen before the listener exists, so the unit for 单倍行距 is
		// set here by hand.
		rowSpaceUnit = RowSpaceUnit.BaseSpce;
		rowSpaceBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Each choice presets the spinner and the unit label. The user may still edit the
				// spinner afterwards, and buildParaFormat reads the spinner, not this index. Items
				// 3 and 4 (最小值, 固定值) both give 24 磅 with the Pound unit, so they produce the same
				// format.
				int value = rowSpaceBox.getSelectedIndex() ;
				System.err.println("\nvalue : "+value +"  in 行距设置 *****************");
				switch (value) {
				case 0: 
					rowIntervalSpinner.setValue(new Double(1.0));
					unitLabel.setText("倍");
					rowSpaceUnit = RowSpaceUnit.BaseSpce; 
					break;
				case 1: 
					rowIntervalSpinner.setValue(new Double(1.5));
					unitLabel.setText("倍");
					rowSpaceUnit = RowSpaceUnit.BaseSpce;;
					break;
				case 2: 
					rowIntervalSpinner.setValue(new Double(2.0));
					unitLabel.setText("倍");
					rowSpaceUnit = RowSpaceUnit.BaseSpce; 
					break;
				case 3: 
					rowIntervalSpinner.setValue(new Double(24.0));
					unitLabel.setText("磅");
					rowSpaceUnit = RowSpaceUnit.Pound; 
					break;
				case 4: 
					rowIntervalSpinner.setValue(new Double(24.0));
					unitLabel.setText("磅");
					rowSpaceUnit = RowSpaceUnit.Pound; 
					break;
				case 5: 
					rowIntervalSpinner.setValue(new Double(3.0));
					unitLabel.setText("倍");
					rowSpaceUnit = RowSpaceUnit.BaseSpce; 
					break;
				default:System.err.println("there is some mistake in ParaSetPanel.java when set row space"); 
					}
			}
		});

		spaceContainPanel.add(rowSpaceBox) ;spaceContainPanel.add(rowSpacePanel);
		
		//现在spaceContainPanel准备就绪 
		//开始把间距主panel准备就绪 
		intervalContainPanel.add(intervalPanel) ;
		intervalContainPanel.add(spaceContainPanel);
		
		//组装组件
		backPanel.add(alignPanel) ;
		backPanel.add(indentContainPanel) ;
		backPanel.add(intervalContainPanel) ;
		
		
		//创建确定 取消 panel
		confirmButton = new JButton("确定") ;
		cancleButton = new JButton("取消") ;
		downPanel = new JPanel() ;
		downPanel.setLayout(new FlowLayout(FlowLayout.RIGHT)) ;
		downPanel.add(confirmButton) ;downPanel.add(cancleButton) ;
		
		// The format is built first, so the static paraFormat is current when the edit panel is
		// told to apply it.
		confirmButton.addActionListener(new ActionListener() {//************************************************set click event of confirmButton
			public void actionPerformed(ActionEvent ae){
				//设置paragraphFormat
				buildParaFormat();
				// These checks only print. editPanel must already have been set through
				// setHwEditPanel, because it is dereferenced right after.
				if(editPanel == null) System.err.println("\neditPanel is null ********");
				if(paraFormat == null) System.err.println("\nparaFormat is null &&&&&&&&");
				//通知editPanel更改段落格式
				editPanel.setParaFormat(true);
				
				dispose();
			}
		});
		// Cancel closes without building, so paraFormat keeps the last confirmed format.
		cancleButton.addActionListener(new ActionListener() {//************************************************set click event of cancleButton
			public void actionPerformed(ActionEvent ae){
				dispose();
			}
		});
		
		// 组装组件
		add(backPanel, BorderLayout.CENTER);
		add(downPanel, BorderLayout.SOUTH) ;

		// Fixed size, not resizable, so the grids above keep the layout they were given.
		setSize(420, 350);
		setResizable(false);
		setLocationRelativeTo(frame);
		
	}
	
	/**
	 * Appends a label, the component and a unit label as three consecutive cells; in a
	 * three-column GridLayout holder that is one row per call.
	 */
	public void addRow(String labelText,JComponent component,JPanel holderPanel,String unitName) {
		holderPanel.add(new JLabel(labelText));
		holderPanel.add(component);
		holderPanel.add(new JLabel(unitName));
	}
	
	///根据控件上显示的值，构建该对话框对应的段落格式
	private void buildParaFormat(){
		Object value ;
		//设置paraFormat
		
		value = leftIndentSpinner.getValue();
		// The Integer casts hold because the indent and measure models were created from int
		// arguments.
		leftIndent = (Integer)value;
		
		value = rightIndentSpinner.getValue();
		rightIndent = (Integer)value ;
		
		value = measureSpinner.getValue() ;
		// (无) gives no first-row indent; 悬挂缩进 sets the later rows in by the measure, so the
		// first row starts at the left indent.
		rowIndent = specialBox.getSelectedIndex() == 0 ? 0 : (Integer)value ;
		// Hanging indent example: left 5 and measure 10 give leftIndent 15 and rowIndent -10, so
		// the first row sits at 15 - 10 = 5 while later rows start at 15.
		if (specialBox.getSelectedIndex() == 2) {
			leftIndent += rowIndent;
			rowIndent = -rowIndent;
		}
		
		value = intervalAfterSpinner.getValue() ;
		// Half-line units: 1.5 lines becomes 3, and the 0.5 step keeps the cast exact.
		intervalAfterPara = (int)((Double)value *2) ;
		
		value = intervalBeforeSpinner.getValue() ;
		intervalBeforePara = (int)((Double)value *2) ;
		
		value = rowIntervalSpinner.getValue(); 
		// Row spacing is doubled the same way: 1.5 times gives 3, 24 磅 gives 48, and the 63.5
		// maximum gives 127.
		rowSpaceValue = (int)((Double)value *2);
		
		// This replaces the static field, so getParagraphFormat on any instance now returns this
		// format.
		paraFormat = ParagraphFormat.getParagraphFormat(leftIndent, rightIndent, rowIndent, intervalAfterPara, intervalBeforePara, alignModeValue, rowSpaceUnit, rowSpaceValue);
	}
	
	/**
	 * Returns the shared static format: the default until any dialog is confirmed, and after that
	 * the last one built.
	 */
	public ParagraphFormat getParagraphFormat(){
		return paraFormat;
	}
	/**
	 * Must be called before the user can confirm, since the confirm handler calls setParaFormat on
	 * this panel.
	 */
	public void setHwEditPanel(HwEditPanel p){
		editPanel = p;
	}
}
