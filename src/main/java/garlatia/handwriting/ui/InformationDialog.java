/*
 * Collects a user's name, sex, age, hometown and collection count in a modal, undecorated dialog
 * drawn over a background image. On confirmation it stores them as a User, which getUser returns
 * and which is also published to HwEditPanel.user and the CompareDialog name label. The dialog is
 * built hidden, so showing it is left to outside code; because it is modal, setVisible(true)
 * blocks until confirm or cancel hides it. Any empty field makes OK act like cancel, so the stored
 * user stays as it was.
 */
package garlatia.handwriting.ui;

import garlatia.handwriting.data.User;
import garlatia.handwriting.view.CompareDialog;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * 输入用户信息的类
 *
 */
public class InformationDialog extends JDialog {
	private JTextField ageField;
	private JTextField sexField;
	private JTextField homeTownField;
	private JTextField versionField;
	private JTextField nameField;
	private JLabel title;
	private JPanel imagePanel;
	private ImageIcon background;
	private User user;
	private JPanel buttonPanel;
	private HwEditPanel editPanel;

	public InformationDialog(HwEditFrame frame) {
		// The true flag makes the dialog modal, so while it shows, input to the owner frame is
		// blocked.
		super(frame, true);
		editPanel = frame.getCanvas();
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setResizable(false);
		// Undecoration must be set before the dialog becomes displayable; with no title bar, the
		// title set next is not shown by a window decoration.
		setUndecorated(true);
		setTitle("请输入您的相关信息：");
		// 数据初始化
		user = null;
		// Loaded from the classpath through the system class loader. The image's own size sets the
		// label bounds, and the dialog is later fixed at 250 by 300, so a larger image is clipped.
		background = new ImageIcon(ClassLoader.getSystemResource("image/background.jpg"));
		JLabel label = new JLabel(background);
		label.setBounds(0, 0, background.getIconWidth(), background.getIconHeight());
		// The content pane is made transparent, and the image label sits on the layered pane at
		// the lowest layer, so it paints behind the form. The layered pane's null layout lets the
		// label keep the bounds set above.
		imagePanel = (JPanel) this.getContentPane();
		// Seven rows in one column, one per child added later: the title, the five field rows,
		// then the buttons.
		GridLayout gl = new GridLayout(7, 1, 3, 3);
		gl.setVgap(3);
		imagePanel.setLayout(gl);
		imagePanel.setOpaque(false);
		this.getLayeredPane().setLayout(null);
		this.getLayeredPane().add(label, new Integer(Integer.MIN_VALUE));
		// 添加所有的部件
		title = new JLabel("用户注册", JLabel.CENTER);
		title.setForeground(Color.white);
		title.setFont(new Font("Default", Font.BOLD, 25));
		// 姓名选项
		JPanel name = new JPanel();
		name.setOpaque(false);
		name.setLayout(new FlowLayout(FlowLayout.CENTER, 25, 3));
		nameField = new JTextField(20);
		JLabel nameLabel = new JLabel("姓    名:");
		nameLabel.setForeground(Color.white);
		name.add(nameLabel);
		name.add(nameField);
		// 性别选项
		JPanel sex = new JPanel();
		sex.setOpaque(false);
		sex.setLayout(new FlowLayout(FlowLayout.CENTER, 25, 3));
		sexField = new JTextField(20);
		JLabel sexLabel = new JLabel("性    别:");
		sexLabel.setForeground(Color.white);
		sex.add(sexLabel);
		sex.add(sexField);
		// 年龄选项
		JPanel age = new JPanel();
		age.setOpaque(false);
		age.setLayout(new FlowLayout(FlowLayout.CENTER, 25, 3));
		ageField = new JTextField(20);
		JLabel ageLabel = new JLabel("年    龄:");
		ageLabel.setForeground(Color.white);
		age.add(ageLabel);
		age.add(ageField);
		// 籍贯选项
		JPanel hometown = new JPanel();
		hometown.setOpaque(false);
		hometown.setLayout(new FlowLayout(FlowLayout.CENTER, 25, 3));
		homeTownField = new JTextField(20);
		JLabel hometownLabel = new JLabel("籍    贯:");
		hometownLabel.setForeground(Color.white);
		hometown.add(hometownLabel);
		hometown.add(homeTownField);
		// 采集次数选项
		JPanel version = new JPanel();
		version.setOpaque(false);
		version.setLayout(new FlowLayout(FlowLayout.CENTER, 25, 3));
		versionField = new JTextField(20);
		JLabel versionLabel = new JLabel("采集次数:");
		versionLabel.setForeground(Color.white);
		version.add(versionLabel);
		version.add(versionField);
		// 按钮选项
		JButton okButton = new JButton("确定");
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Every field must be non-empty, and one empty field closes the dialog the way
				// cancel does, with no User built. Whitespace-only text counts as filled, because
				// only the length is checked.
				if (nameField.getText().length() == 0 || sexField.getText().length() == 0
						|| ageField.getText().length() == 0 || homeTownField.getText().length() == 0
						|| versionField.getText().length() == 0)
					cancle();
				else
					confirm();
			}
		});
		JButton cancleButton = new JButton("取消");
		cancleButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				cancle();
			}
		});
		buttonPanel = new JPanel();
		buttonPanel.setOpaque(false);
		buttonPanel.add(okButton);
		buttonPanel.add(cancleButton);

		imagePanel.add(title);
		imagePanel.add(name);
		imagePanel.add(sex);
		imagePanel.add(age);
		imagePanel.add(hometown);
		imagePanel.add(version);
		imagePanel.add(buttonPanel);
		this.setSize(250, 300);
		this.setLocationRelativeTo(frame);
		this.setVisible(false);
	}

	/**
	 * Builds the User with the constructor order age, sex, hometown, collection count, name, which
	 * differs from the on-screen order. It then publishes the User through the static
	 * HwEditPanel.user and shows the name in CompareDialog's label.
	 */
	private void confirm() {
		// 所有输入项均不为空时调用
		user = new User(ageField.getText(), sexField.getText(), homeTownField.getText(), versionField.getText(),
				nameField.getText());
		if (ageField.getText() != null) {
			HwEditPanel.user = user;
			// The label gets four leading spaces; for a name such as Ann it reads "    Ann 的文件".
			CompareDialog.userName.setText("    " + HwEditPanel.user.getName() + " 的文件");
		}
		// Hiding rather than disposing keeps the dialog and the text in its fields, so a later
		// show presents the previous input.
		this.setVisible(false);
	}

	private void cancle() {
		this.setVisible(false);
	}

	/**
	 * Returns null until a confirm succeeds, then the last confirmed User; a later cancel does not
	 * clear it.
	 */
	public User getUser() {
		return this.user;
	}
}
