/*
 * Shows a small dialog where the user types a character to look up in the loaded statistics and
 * then sees precision and recall for it. Pressing Enter in the text field and the hidden confirm
 * button run the same listener. It trims the input and rejects an empty name or one that is not a
 * key of Statistics.statisticsMap. Otherwise it stores the name in Statistics.nameSearched, calls
 * the search window's computePrecision, and writes the two returned ratios into the same text
 * field. The clear button empties the field for a new entry.
 */
package garlatia.handwriting.search;

import garlatia.handwriting.ui.HwEditFrame;

import java.awt.Color;
import java.awt.Font;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * 输入 汉字名;
 */
public class InputCharacterNameSearched extends JDialog {
    private static final long serialVersionUID = 1L;
    /**
     * Window whose computePrecision supplies the ratios shown after a valid entry.
     */
    private HwSearchWindow searchWindow;
    
    private int width = 300; //长和宽
    private int height = 120;
    /*
     * 该类构造函数初始化,设置对话框
     * 添加一个JPanel组件
     */
    public InputCharacterNameSearched(HwEditFrame frame,HwSearchWindow searchWindow) 
    {
    	super(frame);
    	setLocationRelativeTo(frame);
    	this.searchWindow = searchWindow;
    	setSize(width, height);
    	setTitle("输入要检索的文字");
    	// The panel gets the dialog's nominal size, but pack then sizes the dialog to the panel's
    	// preferred layout.
    	InputNamePanel panel = new InputNamePanel(width,height);
    	add(panel);
    	getRootPane().setDefaultButton(panel.confirm_button); //隐藏的默认按钮收不到回车，回车由输入框的监听执行确定
    	pack();
    }
  /*
   * 添加组件
   */
    private class InputNamePanel extends JPanel
    {
        private static final long serialVersionUID = 1L;
        private Label note;
        private TextField nameField;
        private JButton confirm_button;
        private JButton clear_button;
    	
        private Font font = new Font("宋体",Font.PLAIN,12);
        /*
         * 添加Label提示信息,TextField供用户输入;
         * JButton,用户点击确定和清空按钮
         */
        public InputNamePanel(int width, int height)
        {
        	setSize(width,height);
        	setBackground(Color.CYAN);
        	note = new Label("请输入您要检索的文字:");
        	note.setFont(font);
        	nameField = new TextField("",28);
        	nameField.setFont(new Font("宋体",Font.PLAIN,15));
        	confirm_button = new JButton("确定");
        	// Kept hidden, so the user triggers confirmation only by pressing Enter in the field.
        	confirm_button.setVisible(false);
        	clear_button = new JButton("清空");
        	add(note);
        	add(nameField);// 用户在这个位置输入字符串数据,作为判断的根据
        	add(confirm_button);
        	add(clear_button);
        	ActionListener confirm = new ActionListener() {
        		@Override
        		public void actionPerformed(ActionEvent e) {
        			// Trimming makes input of only spaces count as empty.
        			String name = nameField.getText().trim();
        			/*判断是否输入合法数据*/
        			if(name.length() == 0) // 内容为零;
        			{
        				showMessage("  文字中文名输入有误，请重新输入 ！","错误信息",JOptionPane.ERROR_MESSAGE);
        			}
        			else if(Statistics.statisticsMap.get(name) == null) //不存在此文字;
        			{
        				// The lookup uses the exact trimmed text as the key, so any name missing
        				// from the loaded statistics is refused here.
        				showMessage("  统计数据中不存在文字“"+name+"”，请重新输入 ！","错误信息",JOptionPane.ERROR_MESSAGE);
        			}
        			else 
        			{
        				// The name is stored before computePrecision is called.
        				Statistics.nameSearched = "".concat(name);
        				// ratio[0] is shown as precision and ratio[1] as recall.
        				float[] ratio = searchWindow.computePrecision();
        				note.setText("您检索的文字是: “"+name+"”");
        				note.setFont(font);
        				nameField.setText("准确率"+ratio[0]+"  召回率"+ratio[1] );
        				nameField.setFont(font);
        			}
        			// Focus returns to the field on every path, so the user can type or press
        			// Enter again right away.
        			nameField.requestFocus();
        		}
        	};
        	confirm_button.addActionListener(confirm);
        	nameField.addActionListener(confirm);// 在输入框中按回车即确定
        	clear_button.addActionListener(new ActionListener() {
        		@Override
        		public void actionPerformed(ActionEvent e) {
        			nameField.setText("");
        			nameField.requestFocus();
        		}
        	});
        }
        /**
        * 使用JOptionPane显示信息对话框
        * @param message
        * @param title
        * @param messageType
        */
        private void showMessage(Object message,String title,int messageType) {
        	// The message dialog is modal and centred on this panel.
        	JOptionPane.showMessageDialog(this, message, title, messageType);
        }
    }
}
