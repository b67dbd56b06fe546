/*
 * Shows read-only styled text in a non-modal, undecorated dialog owned by the edit frame, with two
 * labels and a close button above it. The text pane, labels and scroll pane are static, so other
 * code can reach them without an instance. changecolor recolors single characters of that shared
 * pane. Closing goes ahead only when the frame's document control accepts a new document. After
 * closing, the edit window is resized through the layout singleton.
 */
package garlatia.handwriting.view;

import garlatia.handwriting.ui.HwEditFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public  class CompareDialog extends JDialog {
    private JButton buttonClose;

    public static JLabel userName;
    public static JLabel autoSave;

    private JPanel messagePanel;
    private JPanel topPanel;
    /**
     * Created once when the class loads and shared by every dialog; each constructor wraps it in a
     * new scroll pane.
     */
    public static JTextPane textCompare = new JTextPane();
    public static int[] indexWrite=null;
    public static JScrollPane scrollPane;
    /**
     * Pointer position inside the dialog at the last press, used as the drag anchor.
     */
    private int x = 0,y = 0;

    public CompareDialog(final HwEditFrame frame, Dimension screenSize, Dimension viewSize){
        super(frame,false);
        setLayout(new BorderLayout());
        setUndecorated(true);

        buttonClose = new JButton("退出");

        userName = new JLabel();
        autoSave = new JLabel();

        messagePanel = new JPanel();
        messagePanel.setLayout(new BorderLayout());
        messagePanel.add(userName,BorderLayout.BEFORE_LINE_BEGINS);
        messagePanel.add(buttonClose,BorderLayout.AFTER_LINE_ENDS);

        topPanel = new JPanel();
        topPanel.setLayout(new GridLayout(2,1));
        topPanel.add(messagePanel);
        topPanel.add(autoSave);

        scrollPane = new JScrollPane(textCompare);
        textCompare.setEditable(false);

        add(topPanel, "North");
        add(scrollPane, "Center");
        // Width is 70% of the screen space beside the view and height is 60% of the view height;
        // e.g. 1920 minus 1200 leaves 720, so the width is 504.
        setSize((int)((screenSize.getWidth()-viewSize.getWidth())*0.7), (int)(viewSize.getHeight()*0.6));
        // The left edge sits 80% of that leftover width in from the right screen edge, e.g. 1920 -
        // 576 = 1344, at a fixed y of 150.
        setLocation((int)(screenSize.getWidth() - (screenSize.getWidth()-viewSize.getWidth())*0.8), 150);
        //退出按钮监听函数
        buttonClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // When newDocument returns false the dialog stays open and nothing is resized.
                if(frame.canvas.documentControl.newDocument()) {
                    CompareDialog.this.dispose();
                    // 获取布局管理单例
                    LayoutManager manageTool = LayoutManager.getInstance();
                    // Uses the full screen width and 80% of its height, and setEditWinDimension
                    // recomputes offsets and repaints the canvas.
                    manageTool.setFrame(frame);
                    // 获得窗口可使用尺寸
                    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
                    // 设置编辑区尺寸
                    manageTool.setEditWinDimension(screenSize.width,screenSize.height*80/100);
                }
            }
        });

        //窗口拖动
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                x = e.getX();
                y = e.getY();
            }
        });
        addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseDragged(MouseEvent e) {
                Point p = getLocation();
                setLocation(p.x + e.getX() - x, p.y + e.getY() - y);
            }
        });
    }

    public static void changecolor(long index,Color color){
        MutableAttributeSet attr = new SimpleAttributeSet();
        StyleConstants.setForeground(attr, color);
        StyledDocument doc = textCompare.getStyledDocument();
        // The index is cast to int, and only the one character at that offset changes colour;
        // false merges the colour, so other attributes stay.
        doc.setCharacterAttributes((int)index, 1, attr, false);
    }
}
