/*
 * Asks for the name of a character to count and registers it in the shared maps and flags of
 * Statistics. Pressing Enter in the text field looks the name up in Statistics.statisticsMap and
 * adds a new CharacterInfo when it is absent. It then shows how many positions are already
 * recorded for the name and sets Statistics.nameOfCharacter and Statistics.begin. The clear button
 * only empties the field and gives it focus again.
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

public class HwSearchInputName extends JDialog {

	public HwSearchInputName(HwEditFrame frame) {
		super(frame);
		setSize(300, 100);
		setTitle("输入要统计的文字");
		InputNamePanel panel = new InputNamePanel();

		add(panel);

		// The confirm button is hidden, and Swing runs no hidden default button on Enter; Enter in
		// the name field runs the confirm listener through the field's own action event.
		getRootPane().setDefaultButton(panel.confirm_button);
		pack();
		setLocationRelativeTo(frame);

	}

	private class InputNamePanel extends JPanel {
		Label note;
		TextField nameField;
		JButton confirm_button, clear_button;
		Font font = new Font("宋体", Font.PLAIN, 12);

		public InputNamePanel() {
			setBackground(Color.WHITE);

			note = new Label("请输入您要统计的文字:");
			note.setFont(font);
			nameField = new TextField("", 18);
			nameField.setFont(new Font("宋体", Font.PLAIN, 15));
			confirm_button = new JButton("确定");
			// Kept hidden, so the name field's Enter action is the way the listener below gets
			// triggered.
			confirm_button.setVisible(false);
			clear_button = new JButton("清除");
		
			add(note);
			add(nameField);
			add(confirm_button);
			add(clear_button);
		 
			// 监听的东西放在最下面
			ActionListener confirm = new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					// Surrounding spaces are trimmed, so input made only of spaces counts as
					// empty; it shows an error and leaves Statistics unchanged.
					String name = nameField.getText().trim();

					if (name.length() == 0) {
						showMessage("  文字中文名输入有误，请重新输入 ！",
								"错误信息", JOptionPane.ERROR_MESSAGE);
					} else {
						// Get-or-create: an existing entry keeps its positionList, so entering the
						// same name again shows its running count, while a new name shows the size
						// of the new entry's list.
						Statistics.CharacterInfo value = Statistics.statisticsMap.get(name);
						if(value == null){
							Statistics.CharacterInfo newUnit = new Statistics.CharacterInfo(name);
							Statistics.statisticsMap.put(name,newUnit);
							
						}
						note.setText("已统计的“"+name+"”字数:"+ Statistics.statisticsMap.get(name).positionList.size());
						note.setFont(font);
					    // Set on every accepted entry, including a name already in the map.
					    Statistics.nameOfCharacter = "".concat(name);
					    Statistics.begin = true;
						
					}
				}
			};
			confirm_button.addActionListener(confirm);
			// The field and the hidden button share one listener, so both run the same lookup.
			nameField.addActionListener(confirm);
			
			clear_button.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					nameField.setText("");
					nameField.requestFocus();
				}
			});

		}

		private void showMessage(Object message, String title, int messageType) {
			JOptionPane.showMessageDialog(this, message, title, messageType);
		}
	}

}
