/*
 * Builds a page-layout dialog over the edit frame. Two tab-like buttons swap a page-settings form
 * and a paragraph-settings form in the CENTER region of a BorderLayout. Confirm and cancel buttons
 * both dispose the dialog. Both forms are inner panels that fill grids of labelled spinners and
 * combo boxes through the outer addRow helper, so each label comes just before its control. The
 * switch handlers keep one form visible at a time: each hides the other panel and re-adds the
 * shown one to CENTER.
 */
package garlatia.handwriting.ui;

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

/**
 * 实现页面布局的类
 *
 */
public class HwPageLayout extends JDialog implements ActionListener{
    /**
     * Dialog size in pixels, applied once in the constructor; the dialog is later made
     * non-resizable, so the forms' grids always share these 450 by 360 bounds.
     */
    private static final int frameWidth = 450;//窗口宽度
    private static final int frameHeight = 360;//窗口高度
    private HwEditFrame editFrame;//布局窗口的父窗口
    private HwEditPanel editPanel;//相应于page的面板
    /**
     * Both forms are added to BorderLayout.CENTER; pageButton and paraButton toggle which one is
     * visible and laid out there.
     */
    private PageSetPanel pageSetPanel;//页面设置面板
    private ParaSetPanel paraSetPanel;//段落设置面板
    private JButton pageButton;//页面设置标签
    private JButton paraButton;//段落设置标签
    private JPanel topPanel;//放置标签的面板
    private JButton confirmButton;//确定按钮
    private JButton cancleButton;//取消按钮
    private JPanel downPanel;//放置确定和取消按钮的面板
    
    
    /**
     * The constructor makes the window visible before any child exists, so everything added
     * afterward depends on the validate call at its end to get laid out. The JDialog(owner)
     * constructor used here creates a modeless dialog.
     */
    public HwPageLayout(HwEditFrame editFrame) {
        super(editFrame);
        setLayout(new BorderLayout());
        setTitle("页面布局");
        setSize(frameWidth, frameHeight);
        setVisible(true);

        pageButton = new JButton("页面设置");
        paraButton = new JButton("段落设置");
        topPanel = new JPanel();
        topPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        topPanel.add(pageButton);
        topPanel.add(paraButton);
        
        pageSetPanel = new PageSetPanel();
        // Page settings start visible and paragraph settings hidden, which matches the order of
        // the two CENTER add calls below.
        pageSetPanel.setVisible(true);
        paraSetPanel = new ParaSetPanel();
        paraSetPanel.setVisible(false);
        
        confirmButton = new JButton("确定");
        cancleButton = new JButton("取消");
        downPanel = new JPanel();
        downPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        downPanel.add(confirmButton);
        downPanel.add(cancleButton);
        
        
        // BorderLayout tracks only the last component added to a region, so pageSetPanel, added
        // second, is the one CENTER sizes at first. paraSetPanel still becomes a child of the
        // dialog, so its visibility can be toggled later.
        add(paraSetPanel,BorderLayout.CENTER);
        add(pageSetPanel,BorderLayout.CENTER);
        add(topPanel,BorderLayout.NORTH);
        add(downPanel,BorderLayout.SOUTH);
        
        
        pageButton.addActionListener(new ActionListener(){
           public void actionPerformed(ActionEvent ae){
        	   // Re-adding makes this panel BorderLayout's CENTER component again. Without it, the
        	   // newly shown panel would not be sized by the layout; paraSetPanel, never laid out
        	   // before, would keep a zero size.
        	   if(!pageSetPanel.isVisible()) {
        		   pageSetPanel.setVisible(true);
        		   HwPageLayout.this.add(pageSetPanel,BorderLayout.CENTER);
        	   }
        	   // This hide runs even when the page form was already shown, so a repeated click
        	   // only hides the already hidden paragraph form again.
        	   paraSetPanel.setVisible(false); 
           } 
        });
        
        // Mirrors the page handler: a hidden paragraph form is shown and made the CENTER
        // component, and the page form is hidden in every case.
        paraButton.addActionListener(new ActionListener(){
           public void actionPerformed(ActionEvent ae){
        	   if(!paraSetPanel.isVisible()) {
        		   paraSetPanel.setVisible(true);
        		   HwPageLayout.this.add(paraSetPanel,BorderLayout.CENTER);
        	   }
        	   pageSetPanel.setVisible(false);
           } 
        });
        
        
        // Confirm and cancel both dispose the dialog and release its window; neither handler reads
        // any value from the two forms.
        confirmButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent ae){
            	dispose();                
            } 
        });
        
        
        cancleButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent ae){
            	dispose();                
            } 
        });
        
        // Resizing is switched off only after the window is already showing, which fixes it at the
        // 450 by 360 size set above.
        setResizable(false);
        // The dialog is already showing, so the children added above are laid out here.
        validate();
    }
    
    /**
     * Required by the ActionListener interface the class declares; every button in this class is
     * wired to its own anonymous listener instead of this method.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
    }
    
    /**
     * 
     * 段落设置面板
     *
     */
    class ParaSetPanel extends JPanel{
        private JComboBox alignModeBox;//对齐方式选择框
        private JPanel alignPanel;//对齐方式面板
        private JPanel indentPanel;//缩进面板
        private JSpinner leftIndentSpinner;//左侧缩进
        private JSpinner rightIndentSpinner;//右侧缩进
        private JSpinner rowIndentSpinner;//行缩进
        private JPanel intervalPanel;//间距面板
        private JSpinner intervalBeforeSpinner;//段前间距
        private JSpinner intervalAfterSpinner;//段后间距
        private JSpinner rowIntervalSpinner;//行间距
        private JPanel containPanel;
        
        
        public ParaSetPanel() {        	
            // Rows fixed at 2 with columns 0, so GridLayout derives the column count from the
            // children. The two children added at the end give one column of two equal rows, 20 px
            // apart.
            setLayout(new GridLayout(2,0,5,20));
            JLabel alignMode = new JLabel("对齐方式(G):",JLabel.CENTER);
            alignModeBox = new JComboBox();
            alignModeBox.setEditable(false);
            String[] alignName = {"左对齐","右对齐","居中对齐","两端对齐"};
            for(int n=0;n<alignName.length;n++) {
                alignModeBox.addItem(alignName[n]);
            }
            alignModeBox.addItemListener(new ItemListener(){
                public void itemStateChanged(ItemEvent ie){

                }
            });
            alignPanel = new JPanel();
            alignPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
            alignPanel.add(alignMode);
            alignPanel.add(alignModeBox);
            alignPanel.setBorder(BorderFactory.createTitledBorder("对齐方式"));

            containPanel = new JPanel();
            // Zero rows and two columns, so the indent and spacing groups sit side by side with a
            // 20 px horizontal gap.
            containPanel.setLayout(new GridLayout(0,2,20,5));
            
            indentPanel = new JPanel();
            // Two columns with derived rows, so each addRow call fills one row with the label on
            // the left and the spinner on the right; the three calls give three rows.
            indentPanel.setLayout(new GridLayout(0,2,10,8));
            indentPanel.setBorder(BorderFactory.createTitledBorder("缩进"));
            // Indents start at 0, range from -120 to 120 and step by 0.5, so negative indents are
            // allowed; the spinner's model refuses values outside that range.
            leftIndentSpinner = new JSpinner(new SpinnerNumberModel(0.0,-120.0,120.0,0.5));
            addRow("左侧缩进(L):",leftIndentSpinner,indentPanel);
            rightIndentSpinner = new JSpinner(new SpinnerNumberModel(0.0,-120.0,120.0,0.5));
            addRow("右侧缩进(R):",rightIndentSpinner,indentPanel);
            rowIndentSpinner = new JSpinner(new SpinnerNumberModel(0.0,-120.0,120.0,0.5));
            addRow("首行缩进:",rowIndentSpinner,indentPanel);

            intervalPanel = new JPanel();
            intervalPanel.setLayout(new GridLayout(0,2,10,8));
            intervalPanel.setBorder(BorderFactory.createTitledBorder("间距"));
            // Spacing values start at 0, stay within 0 to 20 and step by 0.5, so unlike indents
            // they cannot be negative.
            intervalBeforeSpinner = new JSpinner(new SpinnerNumberModel(0.0,0.0,20.0,0.5));
            addRow("段前(B):",intervalBeforeSpinner,intervalPanel);
            intervalAfterSpinner = new JSpinner(new SpinnerNumberModel(0.0,0.0,20.0,0.5));
            addRow("段后(F):",intervalAfterSpinner,intervalPanel);
            rowIntervalSpinner = new JSpinner(new SpinnerNumberModel(0.0,0.0,20.0,0.5));
            addRow("行距(N):",rowIntervalSpinner,intervalPanel);

            containPanel.add(indentPanel);
            containPanel.add(intervalPanel);  
            
            add(alignPanel);
            add(containPanel);
        }
    }
    
    /**
     * 页面设置面板
     *
     */
    class PageSetPanel extends JPanel{
    	private JPanel verticalPanel;//纸张方向面板
    	private ButtonGroup buttonGroup;//单选按钮组
    	private JRadioButton verticalButton;//纵向按钮
    	private JRadioButton horizontalButton;//横向按钮
    	private JPanel pageIntervalPanel;//页边距面板
        private JSpinner upIntervalSpinner;//上页边距
        private JSpinner downIntervalSpinner;//下页边距
        private JSpinner leftIntervalSpinner;//左页边距
        private JSpinner rightIntervalSpinner;//右页边距
        private JPanel leftPanel;//左边的页边间距面板
        private JPanel rightPanel;//右边的页边间距面板
        private JPanel pageSizePanel;//纸张大小面板
        private JComboBox pageSizeComboBox;//用于选择纸张大小的组件
        private JSpinner pageWidthSpinner;//页面宽度
        private JSpinner pageHeightSpinner;//页面高度
    	
    	public PageSetPanel() {
            // Three rows with derived columns; the three add calls at the end fill them top to
            // bottom as orientation, size and margins.
            setLayout(new GridLayout(3,0));
    		
    		verticalPanel = new JPanel();
            verticalPanel.setLayout(new BoxLayout(verticalPanel,BoxLayout.Y_AXIS));
            verticalPanel.setBorder(BorderFactory.createTitledBorder("纸张方向")); 
            // The ButtonGroup makes the two radio buttons mutually exclusive, with portrait
            // selected at start. The group handles only selection, so each button is still added
            // to the panel separately.
            buttonGroup = new ButtonGroup();
            verticalButton = new JRadioButton("纵向",true);
            buttonGroup.add(verticalButton);
            verticalPanel.add(verticalButton);
            horizontalButton = new JRadioButton("横向",false);
            buttonGroup.add(horizontalButton);
            verticalPanel.add(horizontalButton);
            
            leftPanel = new JPanel();
            // leftPanel and rightPanel each hold two label and spinner rows. Placed side by side
            // in pageIntervalPanel, they show left and top on one side and right and bottom on the
            // other.
            leftPanel.setLayout(new GridLayout(0,2,10,8));
            // Margins start at 0, range from 0 to 20 and step by 0.1.
            leftIntervalSpinner = new JSpinner(new SpinnerNumberModel(0.0,0.0,20.0,0.1));
            addRow("左(L):",leftIntervalSpinner,leftPanel);
            upIntervalSpinner = new JSpinner(new SpinnerNumberModel(0.0,0.0,20.0,0.1));
            addRow("上(T):",upIntervalSpinner,leftPanel);
            
            rightPanel = new JPanel();
            rightPanel.setLayout(new GridLayout(0,2,10,8));
            rightIntervalSpinner = new JSpinner(new SpinnerNumberModel(0.0,0.0,20.0,0.1));
            addRow("右(R):",rightIntervalSpinner,rightPanel);
            downIntervalSpinner = new JSpinner(new SpinnerNumberModel(0.0,0.0,20.0,0.1));
            addRow("下(B):",downIntervalSpinner,rightPanel);
            
            pageIntervalPanel = new JPanel();
            pageIntervalPanel.setLayout(new GridLayout(0,2,30,8));
            pageIntervalPanel.setBorder(BorderFactory.createTitledBorder("页边距"));
            pageIntervalPanel.add(leftPanel);
            pageIntervalPanel.add(rightPanel);
            
            pageSizePanel = new JPanel();
            // Three rows with derived columns. The three addRow calls add six components, so
            // GridLayout computes (6 + 3 - 1) / 3 = 2 columns, and each row reads label then
            // control.
            pageSizePanel.setLayout(new GridLayout(3,0));
            pageSizePanel.setBorder(BorderFactory.createTitledBorder("纸张大小(S):"));
            pageSizeComboBox = new JComboBox();
            pageSizeComboBox.setEditable(false);
            String[] pageSize = {"A4","B5","自定义"};
            for(int n=0;n<pageSize.length;n++) {
                pageSizeComboBox.addItem(pageSize[n]);
            }
            pageSizeComboBox.addItemListener(new ItemListener(){
                public void itemStateChanged(ItemEvent ie){

                }
            });
            addRow("类型(T):",pageSizeComboBox,pageSizePanel);
            // Width and height share the margins' 0 to 20 range and 0.1 step, and both start at 0.
            pageWidthSpinner = new JSpinner(new SpinnerNumberModel(0.0,0.0,20.0,0.1));
            addRow("宽度(W):",pageWidthSpinner,pageSizePanel);
            pageHeightSpinner = new JSpinner(new SpinnerNumberModel(0.0,0.0,20.0,0.1));
            addRow("高度(H):",pageHeightSpinner,pageSizePanel);
            
    		add(verticalPanel);
    		add(pageSizePanel);
            add(pageIntervalPanel);
    	}
    }
    
    /**
     * 在Panel中添加标签和组件
     * @param labelText 标签的文本
     * @param component 组件
     * @param panel 目标面板
     */
    public void addRow(String labelText,JComponent component,JPanel panel) {
    	// Appends the label and then the control as two consecutive children. In the two-column
    	// grids used here, each call therefore fills exactly one row with the label on the left.
    	panel.add(new JLabel(labelText));
    	panel.add(component);
    }
}
