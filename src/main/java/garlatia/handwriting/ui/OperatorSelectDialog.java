/*
 * Shows a modal grid of twelve labelled buttons, one per editing mark, and records which one the
 * user clicks. Each click maps the source button to an OperatorType, stores it in operatorID and
 * disposes the dialog. Because the dialog is modal, a caller that makes it visible is blocked
 * until that dispose, and can then read the choice through getOperatorID.
 */
package garlatia.handwriting.ui;

import garlatia.handwriting.edit.OperatorType;

import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * 文档编辑符选择对话框类
 * 该对话框将提供所有文档编辑符的显示，用户单击对应的编辑符后关闭对话框，可通过getOperatorID获得该编辑符
 */
public class	OperatorSelectDialog extends	JDialog implements ActionListener
{
	private final static long	serialVersionUID = 1L;

	private Container		contentPanel;
	private JButton			leftSelectBtn;	//左选择按钮
	private JButton			rightSelectBtn;	//右选择按钮
	private JButton			cpyBtn;			//复制符
	private JButton			pasteBtn;		//粘贴符
	private JButton			insertBtn;		//插入符
	private JButton			halfdelBtn;		//删除符
	private JButton			leftcutBtn;		//左切符
	private JButton			spaceBtn;		//空格符
	private JButton			rightcutBtn;	//右切符
	private JButton			backSpaceBtn;	//回格符
	private JButton			newLineBtn;		//换行符
	private JButton			otherBtn;		//其他符

	/**
	 * Only actionPerformed changes this, so closing the dialog with the window's close control
	 * leaves it at OP_ID_INVALID, the same value as pressing the "其他" button.
	 */
	private OperatorType	operatorID = OperatorType.OP_ID_INVALID;		//编辑符定义

	/**
	 * 构造函数
	 * @param frame 父框架
	 */
	public OperatorSelectDialog(JFrame frame)
	{
		// The third argument makes the dialog modal, which is what lets the caller read
		// getOperatorID right after showing it.
		super(frame,"请选择您要输入的编辑符",true);			
		
		contentPanel = getContentPane();
		// Six rows by two columns gives exactly twelve cells for the twelve buttons. The grid
		// fills row by row in add order, so the add sequence below decides where each button sits.
		contentPanel.setLayout(new GridLayout(6,2));
		
		// Icons are looked up through the system class loader, so the image folder must be on the
		// application classpath.
		leftSelectBtn = new JButton("左选择符",new ImageIcon(ClassLoader.getSystemResource("image/left_select_edit.gif"))); 
		rightSelectBtn = new JButton("右选择符",new ImageIcon(ClassLoader.getSystemResource("image/right_select_edit.gif")));	
		cpyBtn = new JButton("复制符",new ImageIcon(ClassLoader.getSystemResource("image/copy_edit.gif")));	
		pasteBtn = new JButton("粘贴符",new ImageIcon(ClassLoader.getSystemResource("image/paste_edit.gif")));			
		insertBtn = new JButton("插入符",new ImageIcon(ClassLoader.getSystemResource("image/insert_edit.gif")));			
		halfdelBtn = new JButton("删除符",new ImageIcon(ClassLoader.getSystemResource("image/half_delete_edit.gif")));			
		leftcutBtn = new JButton("左剪切符",new ImageIcon(ClassLoader.getSystemResource("image/left_cut_edit.gif")));			
		spaceBtn = new JButton("空格符",new ImageIcon(ClassLoader.getSystemResource("image/indent_edit.gif")));			
		rightcutBtn = new JButton("右剪切符",new ImageIcon(ClassLoader.getSystemResource("image/right_cut_edit.gif")));			
		backSpaceBtn = new JButton("回格符",new ImageIcon(ClassLoader.getSystemResource("image/ant_indent_edit.gif")));			
		newLineBtn = new JButton("换行符",new ImageIcon(ClassLoader.getSystemResource("image/newLine.GIF")));				
		// This button is the only one without an icon.
		otherBtn = new JButton("其他");		
		
		// All buttons share this dialog as their listener, and actionPerformed tells them apart by
		// event source.
		leftSelectBtn.addActionListener(this); 
		rightSelectBtn.addActionListener(this);  
		cpyBtn.addActionListener(this);  
		pasteBtn.addActionListener(this);    
		insertBtn.addActionListener(this);  
		halfdelBtn.addActionListener(this);    
		leftcutBtn.addActionListener(this);  
		spaceBtn.addActionListener(this);  
		rightcutBtn.addActionListener(this);  
		backSpaceBtn.addActionListener(this);  
		newLineBtn.addActionListener(this);  
		otherBtn.addActionListener(this);  

		contentPanel.add(leftSelectBtn);
		contentPanel.add(rightSelectBtn);
		contentPanel.add(cpyBtn);
		contentPanel.add(pasteBtn);
		contentPanel.add(insertBtn);
		contentPanel.add(halfdelBtn);
		contentPanel.add(leftcutBtn);
		contentPanel.add(spaceBtn);
		contentPanel.add(rightcutBtn);
		contentPanel.add(backSpaceBtn);
		contentPanel.add(newLineBtn);
		contentPanel.add(otherBtn);
	}

	/**
	 * 单击按钮时的动作
	 * @param e 按钮事件
	 */
	public void	actionPerformed(ActionEvent e)
	{
		Object	obj = e.getSource();
		
		// The comparisons are by reference against the button fields. The final else therefore
		// covers otherBtn, which has no branch of its own.
		if(obj == leftSelectBtn)
			operatorID = OperatorType.OP_ID_LEFTSELECT;
		else if(obj == rightSelectBtn)
			operatorID = OperatorType.OP_ID_RIGHTSELECT;
		else if(obj == cpyBtn)
			operatorID = OperatorType.OP_ID_COPY;
		else if(obj == pasteBtn)
			operatorID = OperatorType.OP_ID_PASTE;
		else if(obj == insertBtn)
			operatorID = OperatorType.OP_ID_INSERT;
		else if(obj == halfdelBtn)
			operatorID = OperatorType.OP_ID_HALFDEL;
		else if(obj == leftcutBtn)
			operatorID = OperatorType.OP_ID_LEFTCUT;
		else if(obj == spaceBtn)
			operatorID = OperatorType.OP_ID_SPACE;
		else if(obj == rightcutBtn)
			operatorID = OperatorType.OP_ID_RIGHTCUT;
		else if(obj == backSpaceBtn)
			operatorID = OperatorType.OP_ID_BACKSPACE;
		else if(obj == newLineBtn)
			operatorID = OperatorType.OP_ID_ENTER;
		else
			operatorID = OperatorType.OP_ID_INVALID;		
			
		// Disposing here ends the modal wait in the caller whatever was chosen, so a single click
		// always closes the dialog.
		dispose();		
	}

	/**
	 * 获得用户输入的操作
	 * @return 用户输入的操作类型
	 */
	public OperatorType getOperatorID()
	{
		// This is meaningful only after the dialog has closed. Before any click it returns
		// OP_ID_INVALID.
		return operatorID;
	}
	
}
