/*
 * Shows a non-modal dialog that lists each unit of ListTable.globalIndexTable as a row, page by
 * page. Each row holds the unit's 1-based number, the template character it was written for, and
 * an image of the unit drawn by DrawingTool. CompareDialog.indexWrite links the two sequences:
 * positions holding 1 mark template characters that have a written unit, so the n-th 1 in that
 * array gives the template character of unit n. showCompare must run first. It fills the page
 * combo box, draws page 1 and sets the start and end markers that the previous, next and combo
 * handlers then move in steps of MAX_NUM.
 */
package garlatia.handwriting.view;

import garlatia.handwriting.basicData.type.CharUnit;
import garlatia.handwriting.data.ListTable;
import garlatia.handwriting.ink.DrawingTool;
import garlatia.handwriting.ui.HwEditFrame;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.WindowConstants;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyledDocument;

/**
 * 类说明：显示模板字符和当前索引字符的比较框
 *
 */
@SuppressWarnings("serial")
public class ShowCompare extends JDialog {
	private JTextPane textPane;// 显示字符的文本框
	private JScrollPane scrollPane;//滚动面板
	private StyledDocument doc= null;//文本编辑器
	private SimpleAttributeSet attr;//文本属性集
	private JToolBar toolBar;//工具栏
	private JLabel lable;//显示页码标签
	
	/**
	 * Items are the page numbers 1..pageCount, so the selected index plus one is the page to show.
	 */
	private  JComboBox comboBox;//当前页码
	/**
	 * 1-based number of the page on screen; the next and previous handlers compare it with
	 * pageCount and 1 before moving.
	 */
	private int pageNum=1;
	
	private static final int	MAX_NUM = 200;// 一页显示的最多数

	/**
	 * Index into globalIndexTable of the first unit on the current page; the handlers move it in
	 * steps of MAX_NUM.
	 */
	private int globalStartIndex = 0;//索引表起始位置
	/**
	 * Position in indexWrite and the template text of the current page's first character; the
	 * previous button walks backwards from it.
	 */
	private int stringStartIndex = 0;//每页起始位置

	/**
	 * Unit index just past the current page, used by the next button as the new start.
	 */
	private int globalEndIndex = 0;//按钮下一页按下时，索引表起始位置
	/**
	 * Template position of the last character drawn on the current page.
	 */
	private int stringEndIndex = 0;//按钮下一页按下时，每页起始位置
	/**
	 * Static, so the count is shared by every ShowCompare instance; showCompare and the next
	 * handler recompute it from the table size.
	 */
	private static int pageCount = 1;//总共页数
	
	/**
	 * Builds the text pane inside a scroll pane with a 24-point font and adds the toolbar at the
	 * top, but leaves the dialog hidden and empty until showCompare is called.
	 */
	public ShowCompare(HwEditFrame frame) {
		super(frame, false);
		attr = new SimpleAttributeSet();
		
		textPane = new JTextPane();
		scrollPane = new JScrollPane();
		scrollPane.getViewport().add(textPane, null);
		doc = textPane.getStyledDocument();
		textPane.setEditable(true);
		Font font = new Font("宋体",Font.PLAIN,24);
		textPane.setFont(font);
		lable = new JLabel();
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		this.setTitle("显示");
		this.add(scrollPane);
		this.setSize(500, 700);
		iniToolbar();
		this.setVisible(false);
	}
	
	/**
	 * 初始化工具栏
	 */
	private void iniToolbar() {
		toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.setLayout(new FlowLayout(FlowLayout.CENTER, 20, 10));
		lable.setText("当前显示第 1 页");
		
		// 下一页
		ImageIcon icon = new ImageIcon(ClassLoader.getSystemResource("image/nextpage.jpg"));
		// The text of this button and of the previous button hard-code 200 to match MAX_NUM, so
		// change them together.
		JButton jbtNext = new JButton("后 200 个",icon);
		jbtNext.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// This is the ceiling of the units before the trailing ENTER over MAX_NUM: 401 units
				// give 399 / 200 + 1 = 2 pages, and a size of 1 or 0 still gives 1 page.
				pageCount = (ListTable.globalIndexTable.size() - 2) / MAX_NUM + 1;
				// pageCount is recomputed on each click so that units added after showCompare are
				// counted; on the last page nothing is redrawn.
				if (pageNum == pageCount) {
					JOptionPane.showMessageDialog(null,
							"  已到达最后一页 ！", "提示",
							JOptionPane.WARNING_MESSAGE);
					return;
				}
				
				textPane.setText(null);
				// Starts from the end markers of the page just drawn, which insert then overwrites
				// with those of the new page.
				insert(globalEndIndex,stringEndIndex);
				lable.setText("当前显示第 "+(++pageNum) + " 页");		
				// 使文档光标从文档开始处显示
				textPane.setCaretPosition(0);
				
			}
		});
		
		// 前一页
		icon = new ImageIcon(ClassLoader.getSystemResource("image/previouspage.jpg"));
		JButton jbtPrev = new JButton("前 200 个",icon);
		jbtPrev.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (pageNum == 1) {
					JOptionPane.showMessageDialog(null,
							"  已到达第一页 ！", "提示",
							JOptionPane.WARNING_MESSAGE);
					return;
				}
				
				textPane.setText(null);
				// Steps back exactly one page; the pageNum check above guarantees the start was at
				// least MAX_NUM.
				globalStartIndex -= MAX_NUM;
				//找出对应模板字符的起始位置
				int num = 0;
				// Walks indexWrite backwards from the current page's first template position,
				// counting 1s, and stops where MAX_NUM written characters have been seen; that
				// position becomes the previous page's template start. If fewer are found, the old
				// value is kept.
				for (int i = stringStartIndex; i >=0 ; i--) {
					if (CompareDialog.indexWrite[i] == 1)
						num++;
					
					if (num >=MAX_NUM) {
						stringStartIndex = i;
						break;
					}
				}
				
				insert(globalStartIndex, stringStartIndex);
				lable.setText("当前显示第 "+(--pageNum) + " 页");

				// 使文档光标从文档开始处显示
				textPane.setCaretPosition(0); // 从最前面开始显示
			}
		});
		
		JLabel l = new JLabel("快速显示至：");
		comboBox = new JComboBox();
		comboBox.setEditable(false);
		comboBox.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Combo indices start at 0, so index 2 selects page 3 and a globalStartIndex of
				// 400.
				int page = comboBox.getSelectedIndex() + 1;
				textPane.setText(null);//清空文本框内容
				
				if (page < 1)
					page = 1;
				
				globalStartIndex = (page - 1) * MAX_NUM;
				//找出对应模板字符的起始位置
				int num = 0;
				int len = CompareDialog.indexWrite.length;
				// Scans forward for the position where the count of 1s reaches globalStartIndex;
				// for page 3 that is the 400th written character.
				for (int i = 0; i < len; i++) {
					if (CompareDialog.indexWrite[i] == 1)
						num++;
					
					if (num == globalStartIndex) {
						stringStartIndex = i;
						break;
					}
				}
				
				//显示
				pageNum = page;
				insert(globalStartIndex, stringStartIndex);
				lable.setText("当前显示第 "+ pageNum + " 页");
				
				// 使文档光标从文档开始处显示
				textPane.setCaretPosition(0); // 从最前面开始显示
			}
		});	
		
		toolBar.add(jbtPrev);//前一页
		toolBar.add(lable);//显示当前页码
		toolBar.add(jbtNext);//后一页
		toolBar.add(l);
		toolBar.add(comboBox);
		this.add(toolBar, BorderLayout.NORTH);
	}
	
	/**
	 * 插入字符和索引数字
	 * 
	 * @param num
	 *            序号
	 * @param icon
	 *            图片
	 * @param str
	 *            字符
	 */
	private void insert(int num, ImageIcon icon, String str) {
			
		try {
			// 使文档光标从文档结尾处显示
			textPane.setCaretPosition(doc.getLength());
			
			// The number shown is num + 1, so unit 0 appears as 1; tabs separate the number,
			// template character and image, and a blank line follows each row.
			doc.insertString(doc.getLength(), String.valueOf(num + 1) + "\t   ", null);
			doc.insertString(doc.getLength(), str + "\t   ", attr);
			
			// insertIcon puts the image at the caret, which was moved to the end above, so the
			// image follows the template character on the same row.
			textPane.insertIcon(icon);
			doc.insertString(doc.getLength(), "\n\n", attr);
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Draws one page starting at unit globalBeginIndex. For each unit it finds the matching
	 * template character, renders the unit and appends a row, then records the page's start and
	 * end markers. The page holds MAX_NUM units or the units left before the table's last element,
	 * whichever is fewer: with 451 units and a start of 400 it draws 50.
	 */
	private void insert(int globalBeginIndex, int stringBeginIndex) {
		int globalLength = ListTable.globalIndexTable.size(); // 索引表单元总个数
		int k = 0;
		int sum = 0;//累计已书写的模板字符数
		String templateText = CompareDialog.textCompare.getText();
		int stringBegin = 0;
		// globalBeginIndex [索引表起始位置]
		// 一页最可能出现的个数
		int length = (globalLength - 1 - globalBeginIndex) > MAX_NUM ? 
									MAX_NUM : (globalLength - 1 - globalBeginIndex);
		globalStartIndex = globalBeginIndex;
		stringStartIndex = stringBeginIndex;
		int j = globalBeginIndex;
		// 显示比较（模板字符和当前索引表中字符）
		for (int i = 0; i < length; i++, j++) {
			// The scan resumes at k and keeps the running sum between units, so the array is read
			// once per page. Both start at 0, so unit j matches the position where the (j+1)-th 1
			// appears; for example, indexWrite {1,0,1,1} maps units 0, 1 and 2 to template
			// positions 0, 2 and 3.
			for (; k < CompareDialog.indexWrite.length; k++) {
				sum += CompareDialog.indexWrite[k];
				if (sum - 1 == j) {
					stringBegin = k;
					break;
				}
			}
			BufferedImage image = DrawingTool.getInstance().paintImageForDataUnit(
					(CharUnit) ListTable.globalIndexTable.get(j));
			//获取当前索引表的字符，然后取出模板中的相应字符
			String tempStr = templateText.substring(stringBegin, stringBegin + 1);
			ImageIcon icon = new ImageIcon(image);
			insert(j, icon,tempStr);
			// Steps past the matched position so the next unit's search does not stop there again.
			k++;

			image = null;
		}
		
		globalEndIndex = globalStartIndex + length;
		stringEndIndex = stringBegin;
		
	}

	/**
	 * 显示对比（模板字符和当前索引表中字符）
	 */
	public void showCompare() {
		// Resets the view to page 1 and rebuilds the page list from the current table size.
		int globalLength = ListTable.globalIndexTable.size(); // 索引表单元总个数
		// 更新对比页面最大页数
		pageCount = (ListTable.globalIndexTable.size() - 2) / MAX_NUM + 1; 
		comboBox.removeAllItems();
		for (int i = 0; i < pageCount; i++) {
			comboBox.addItem(i + 1);
		}

		String templateText = CompareDialog.textCompare.getText();
		int stringBegin = 0 ;
		int sum = 0;//累计已书写的模板字符数
		int k = 0;
		
		// 一页最可能出现的个数
		int length = MAX_NUM > (globalLength - 1) ? (globalLength - 1) : MAX_NUM;

		// When the table holds a single element, the method returns after resetting the label and
		// leaves the pane's previous text and pageNum as they were.
		lable.setText("当前显示第 1 页");

		// 若当前索引表为空，则不显示
		if (globalLength == 1)
			return;
		textPane.setText(null);

		// 模板字符
		int stringLenth = CompareDialog.indexWrite.length;
		// 显示对比（模板字符和当前索引表中字符）
		for (int i = 0; i < length; i++) {
			// Same template-matching scan as in insert(int, int), with units counted from 0.
			for (; k < stringLenth; k++) {
				sum += CompareDialog.indexWrite[k];
				if (sum - 1 == i) {
					stringBegin = k;
					break;
				}
			}
			BufferedImage image = DrawingTool.getInstance().paintImageForDataUnit(
					(CharUnit) ListTable.globalIndexTable.get(i));
			ImageIcon icon = new ImageIcon(image);
			//获取当前索引表的字符，然后取出模板中的相应字符
			String tempStr = templateText.substring(stringBegin, stringBegin + 1);
			insert(i, icon, tempStr);
			k++;

			image = null;
		}

		globalStartIndex = 0;
		//找出对应模板中文字的起始位置
		for (int i = 0; i < stringLenth; i++) {
			if ( CompareDialog.indexWrite[i] == 1) {
				stringStartIndex = i;
				break;
			}
		}
		
		// length units were drawn, so the next page starts at unit length; that is 200 when more
		// than 200 units precede the table's last element.
		globalEndIndex = length;
		stringEndIndex = stringBegin;
		// 使文档光标从文档开始处显示
		textPane.setCaretPosition(0); // 从最前面开始显示
		pageNum = 1;
	}
}
