/*
 * Manages the handwriting document's file lifecycle: new, open, save, save-as and exit, each
 * behind a save-changes prompt. State is shared through the static tables in ListTable and the
 * compare pane in CompareDialog. Open and new rebuild those tables, and save encodes them to a
 * gzip .tf file through MemoryDecoder. The isHavaChanged and isHaveCorrespondingFile flags decide
 * whether a save can rewrite the current file, must ask for a path, or has nothing to do. Every
 * change of file also resets the cursor, the sliding window and the layout section format so the
 * edit panel matches the new tables.
 */
package garlatia.handwriting.util;

import garlatia.handwriting.basicData.DataType;
import garlatia.handwriting.basicData.type.CharFormat;
import garlatia.handwriting.basicData.type.ControlUnit;
import garlatia.handwriting.code.DocumentDecoder;
import garlatia.handwriting.code.MemoryDecoder;
import garlatia.handwriting.data.ListTable;
import garlatia.handwriting.data.PageIndex;
import garlatia.handwriting.data.RowIndex;
import garlatia.handwriting.model.ParagraphFormat;
import garlatia.handwriting.model.ParagraphUnit;
import garlatia.handwriting.model.SectionFormat;
import garlatia.handwriting.model.SectionUnit;
import garlatia.handwriting.tool.TableSearcher;
import garlatia.handwriting.ui.HwEditPanel;
import garlatia.handwriting.view.CompareDialog;
import garlatia.handwriting.view.LayoutManager;

import java.awt.Color;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.Timer;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class HwDocument_Temp {
	/**
	 * Starts as the working directory's absolute path and becomes the absolute path of the file
	 * last saved or opened as a .tf document.
	 */
	private String absFile;
	private String nameOfFile;
	/**
	 * Set through setHaveChangedFlag and cleared after a successful save, open or new; while set,
	 * open, new and exit first ask whether to save.
	 */
	private boolean isHavaChanged;
	/**
	 * True once the document has been written to or read from a .tf file, so saveDocument may
	 * rewrite absFile instead of showing the dialog.
	 */
	private boolean isHaveCorrespondingFile;
	private File abstractFile;
	private HwEditPanel editPanelRef;
	private MemoryDecoder memoryDecoder;   //解码器
	private DocumentDecoder documentDecoder;  //解码器

	private LayoutManager manageTool = LayoutManager.getInstance();//单例
	private Timer saveSchedule; //计时器
	private static int minute = 5; //时间为5分钟
	private static int seconds = 60;
	/**
	 * Five minutes in milliseconds: 5 × 60 × 1000 = 300000.
	 */
	private int delay = minute * seconds * 1000;
	/**
	 * One chooser serves every dialog, so filters it was given and the last directory carry over
	 * from one call to the next.
	 */
	private JFileChooser fileChooser;

	public HwDocument_Temp(HwEditPanel hwEditPanel) {
		isHavaChanged = false;
		isHaveCorrespondingFile = false;
		absFile = new File("").getAbsolutePath();
		nameOfFile = "未命名.hwe";
		editPanelRef = hwEditPanel;
		fileChooser = new JFileChooser();
	}



	//将文档的是否修改的标志位设置为true；
	public void setHaveChangedFlag() {
		isHavaChanged = true;
	}

	//读取tf文件中的训练数据
	private synchronized String readTrainDataFromFile(File abstractFile) {
		// The section, index and paragraph tables are emptied before decoding. openDocument reads
		// sectionTable.get(0) right after this, so a decoded file must leave at least one section
		// there. On an IOException a new, empty document takes the place of the emptied tables, the
		// error is shown and null is returned.
		ListTable.sectionTable.clear();
		ListTable.globalIndexTable.clear();
		ListTable.paragraphTable.clear();
		String text = "";
		try (BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(abstractFile));
				GZIPInputStream gin = new GZIPInputStream(inputStream)) {
			// The decoder reads from the gzip stream, so the header has to be consumed before the
			// data that follows it.
			documentDecoder = new DocumentDecoder(gin);
			documentDecoder.headDecoderTrain();
			text = documentDecoder.dataDecoderTrain();
			gin.close();
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();	
			// The flag is cleared first so that newDocument sees no pending changes and resets the
			// tables without asking to save.
			isHavaChanged = false;
			newDocument();
			JOptionPane.showMessageDialog(editPanelRef.getFrame(), e.toString(), "error", JOptionPane.ERROR_MESSAGE);
			text = null;
		}
		return text;
	}
	//*******************************保存文档************************************************* //

	//保存文档
	public boolean saveDocument() {
		// Returns false when nothing changed and the document already has a file, since there is
		// nothing to write. An existing file is rewritten in place only if it can be written, else
		// nothing is written and false is returned. Only names ending in .tf (any case) are
		// rewritten in place. A missing file or an unsaved document goes through the save dialog
		// instead, and saveFile's result is returned.
		boolean isSaveSucc = true;
		if (isHavaChanged) {
			if (isHaveCorrespondingFile) {
				abstractFile = new File(absFile);
				if (abstractFile.exists()) {
					if (abstractFile.canWrite()) {
						if (nameOfFile.toLowerCase().endsWith(".tf")) {
							if (trainDataToFile(abstractFile)) {
								isHaveCorrespondingFile = true;
								isHavaChanged = false;
							} else {
								isSaveSucc = false;
							}
						}
					} else {
						System.err.println("改写文件 "+absFile+"失败 in HwDocument_Temp.saveDocument()");
						isSaveSucc = false;
					}
				} else {
					isSaveSucc = saveFile("保存文件");
				}
			} else {
				isSaveSucc = saveFile("保存文件");
			}
		} else {
			if (!isHaveCorrespondingFile) {
				isSaveSucc = saveFile("保存文件");
			} else {
				isSaveSucc = false;
			}
		}
		return isSaveSucc;
	}

	//将训练文拷贝到文件
	private synchronized boolean trainDataToFile(File abstractFile) {
		boolean isWrite = false;
		long dataSize = 0;
		String textData = "";
		// newDocument puts one start marker at the head of globalIndexTable, so size minus one
		// counts the written units after it.
		dataSize = ListTable.globalIndexTable.size()-1L;
		textData = CompareDialog.textCompare.getText();
		// For example, 11 entries give 10 written units; compare text of 8 characters is shorter,
		// so only the warning shows and false is returned.
		if (textData.length() < dataSize) {
			JOptionPane.showMessageDialog(editPanelRef.getFrame(),
					"抄写的文字数超过对照文件的文字数，可能原因是一个字被分割成两个字，请检查后再保存");
		} else {
			try (BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(abstractFile))) {
				//pack
				GZIPOutputStream gzout = new GZIPOutputStream(outputStream);
				memoryDecoder = new MemoryDecoder(gzout, textData);
				// The header is encoded before the data, the same order in which
				// readTrainDataFromFile decodes them.
				memoryDecoder.headCoderCopy(); 
				memoryDecoder.dataCoderCopy();
				gzout.close();
				outputStream.close();
				isWrite = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return isWrite;
	}
	//另存文件
	public boolean saveDocumentAs() {
		return saveFile("文件另存为");
	}

	/**
	 * Returns true only when the file was written. The filter is compared by identity, so only
	 * this call's .tf filter counts. With any other filter chosen, the name is left as typed and
	 * no file is written.
	 */
	private boolean saveFile(String title) {
		//选文件保存路径
		fileChooser.setDialogTitle(title);
		boolean isSaveSucc = false;
		//保存为tf文件
		FileFilter tfFilter = new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				if (pathname.isDirectory())
					return true;
				if (pathname.toString().toLowerCase().endsWith(".tf"))
					return true;
				return false;
			}
			@Override
			public String getDescription() {
				return "*.tf（tf手写训练文档）";
			}
		};
		fileChooser.setFileFilter(tfFilter);
		// The suggested name is the current user's name and version joined by an underscore.
		fileChooser.setSelectedFile(new File(editPanelRef.getUser().getName()+"_"+editPanelRef.getUser().getVersion()));
		int returnValue = fileChooser.showSaveDialog(editPanelRef.getFrame());
		if (returnValue == JFileChooser.APPROVE_OPTION) {
			abstractFile = fileChooser.getSelectedFile();
			String lowerPath = abstractFile.toString().toLowerCase();
			FileFilter ff = fileChooser.getFileFilter();
			// With the .tf filter chosen, a typed name such as abc becomes abc.tf; a name already
			// ending in .tf in any case is kept.
			if (ff == tfFilter) {
				if (!lowerPath.endsWith(".tf")) {
					abstractFile = new File(abstractFile + ".tf");
				}
			}
			//如果文件存在
			if (abstractFile.exists()) {
				int answer = JOptionPane.showConfirmDialog(editPanelRef.getFrame(), "文件 "
						+ abstractFile.getName() + "已经存在，要覆盖掉吗", "确认",
						JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE);
				// OK_OPTION and YES_OPTION share the value 0, so this branch is taken on a Yes
				// answer.
				if (answer == JOptionPane.OK_OPTION) {
					if (abstractFile.canWrite()) {
						if (ff == tfFilter) {
							if (trainDataToFile(abstractFile)) {
								isSaveSucc = true;
								isHaveCorrespondingFile = true;
								isHavaChanged = false;
								absFile = abstractFile.getAbsolutePath();
								nameOfFile = abstractFile.getName();
								editPanelRef.resetEditFrameTitle(nameOfFile
										+ "   ---手写图像编辑系统");
							} else {
								isSaveSucc = false;
							}
						}
					} else {
						JOptionPane.showMessageDialog(
								editPanelRef.getFrame(), "覆盖失败",
								"错误", JOptionPane.ERROR_MESSAGE);
						isSaveSucc = false;
					}
				}
			} else {
				// Only this path for a new file shows the success message; overwriting an existing
				// file updates the title without it.
				if (ff == tfFilter) {
					if (trainDataToFile(abstractFile)) {
						JOptionPane.showMessageDialog(
								editPanelRef.getFrame(), "保存文件成功",
								"保存文件成功",
								JOptionPane.INFORMATION_MESSAGE);
						isSaveSucc = true;
						isHaveCorrespondingFile = true;
						isHavaChanged = false;
						absFile = abstractFile.getAbsolutePath();
						nameOfFile = abstractFile.getName();
						editPanelRef.resetEditFrameTitle(nameOfFile
								+ "   ---手写图像编辑系统");
					} 
				}
			}
		} else {
			isSaveSucc = false;
		}
		return isSaveSucc;
	}




	//打开文件
	public boolean openDocument() {
		// Returns false once a .tf file is read or a .txt file is inserted into the compare pane.
		// Cancelling either dialog, a failed save, a .tf file that cannot be read, or choosing
		// another file type returns true.
		boolean isContinueFlag = true;
		String textCompare = "";
		boolean isTextEmpty = true;
		if (isHavaChanged) {
			int answer = JOptionPane.showConfirmDialog(editPanelRef.getFrame(), "文件--"
					+ nameOfFile + " 已经修改，要保存吗？", "确认",
					JOptionPane.YES_NO_CANCEL_OPTION,
					JOptionPane.QUESTION_MESSAGE);
			//出现出现窗口，是保存文件、打开新文件，还是取消,YES_NO_CANCEL_OPTION
			if (answer == JOptionPane.YES_OPTION) {
				isContinueFlag = saveDocument();
			} else if (JOptionPane.CANCEL_OPTION == answer
					|| answer == JOptionPane.CLOSED_OPTION) {
				isContinueFlag = false;
			}
		}
		if (isContinueFlag) {
			FileFilter trainFilter = new FileFilter() {
				@Override
				public boolean accept(File pathname) {
					if (pathname.isDirectory())
						return true;
					String n = pathname.getName();
					return n.endsWith(".tf");
				}

				@Override
				public String getDescription() {
					return "训练文件 (*.tf)";
				}
			};
			fileChooser.addChoosableFileFilter(trainFilter);
			FileFilter txtFilter = new FileFilter() {
				@Override
				public boolean accept(File pathname) {
					if (pathname.isDirectory())
						return true;
					String n = pathname.getName();
					return n.endsWith(".txt");
				}

				@Override
				public String getDescription() {
					return "文本文件 (*.txt)";
				}
			};
			fileChooser.addChoosableFileFilter(txtFilter);
			FileFilter txtAndTrainFilter = new FileFilter() {
				@Override
				public boolean accept(File pathname) {
					if (pathname.isDirectory())
						return true;
					String n = pathname.getName();
					if (n.endsWith(".tf") || n.endsWith(".txt"))
						return true;
					else
						return false;
				}

				@Override
				public String getDescription() {
					return "文本文件&训练文件 (*.txt & *.tf)";
				}
			};
			fileChooser.addChoosableFileFilter(txtAndTrainFilter);
			fileChooser.setDialogTitle("打开文件");
			int returnValue = fileChooser.showOpenDialog(editPanelRef.getFrame());
			if (returnValue == JFileChooser.APPROVE_OPTION) {
				// find() looks anywhere in the name and the .tf test runs first, so a name such as
				// a.tf.txt takes the training-file branch.
				Pattern fileExtentPattTrain = Pattern.compile("[^\\.]+\\.tf");
				Matcher fileExMatcherTrain = fileExtentPattTrain.matcher(fileChooser.getSelectedFile().getName());
				Pattern fileExtentPattTXT = Pattern.compile("[^\\.]+\\.txt");
				Matcher fileExMatcherTXT = fileExtentPattTXT.matcher(fileChooser.getSelectedFile().getName());
				//打开训练文件
				if (fileExMatcherTrain.find()) {
					// The compare pane is emptied before reading so the decoded text is inserted
					// into an empty document at offset 0.
					abstractFile = new File(fileChooser.getSelectedFile().getAbsolutePath());
					CompareDialog.textCompare.setText("");
					textCompare = readTrainDataFromFile(abstractFile);
					// Nothing is opened from a file that cannot be read.
					if (textCompare == null) {
						return isTextEmpty;
					}
					MutableAttributeSet attr = new SimpleAttributeSet();
					StyleConstants.setFontSize(attr, 30);
					StyleConstants.setLineSpacing(attr,5);
					StyleConstants.setForeground(attr, Color.BLACK);
					Document doc = CompareDialog.textCompare.getDocument();
					try {
						doc.insertString(0, textCompare, attr);   //添加需要对照的文件
					} catch (BadLocationException e) {
						e.printStackTrace();
					}  
					//将文件显示到对照窗口中
					CompareDialog.textCompare.setCaretPosition(0);
					CompareDialog.userName.setText("    " + editPanelRef.getUser().getName() + " 的文件");
					isTextEmpty = false;

					isHaveCorrespondingFile = true;
					isHavaChanged = false;
					absFile = abstractFile.getAbsolutePath();
					nameOfFile = abstractFile.getName();
					editPanelRef.resetEditFrameTitle(nameOfFile
							+ "   ---手写图像编辑系统");
					//书写区对应的数据重置为在到第一组
					TableSearcher.getInstance().resetchangeRangeGlobalIndex(0, 0);
					// After the tables are replaced, the cursor, sliding window and section format
					// go back to the start and the first section.
					ListTable.slideWindowStartPageNo = 0;
					//书写区格式重置为第一组
					SectionFormat sectionFormat = ListTable.sectionTable.get(0).getSectionFormat();
					manageTool.setSectionFormat(sectionFormat);
					//缓存光标重置为0
					editPanelRef.setCursorIndex(0);
					//打开txt文件
				} else if (fileExMatcherTXT.find()) {
					try {
						abstractFile = new File(fileChooser.getSelectedFile().getAbsolutePath());
						//将文件中内容存储到textCompare中
						BufferedReader br = new BufferedReader(new FileReader(abstractFile));
						String line = "";
						StringBuilder sb = new StringBuilder();
						// Whitespace is removed from each line and the lines are joined without
						// separators, so "a b" and "c" become "abc".
						while((line=br.readLine())!=null) {
							sb.append(line.replaceAll("\\s",""));//去除空白字符
						}
						textCompare = sb.toString();
						//将textCompare文件显示到窗口中
						CompareDialog.textCompare.setText("");
						MutableAttributeSet attr = new SimpleAttributeSet();
						StyleConstants.setFontSize(attr, 30);
						StyleConstants.setForeground(attr, Color.BLACK);
						Document doc = CompareDialog.textCompare.getDocument();

						doc.insertString(0, textCompare, attr);
						isTextEmpty = false;
						// One slot per character of the compare text, created fresh for each .txt
						// file that is opened.
						CompareDialog.indexWrite=new int[CompareDialog.textCompare.getText().length()];
						br.close();
						CompareDialog.textCompare.setCaretPosition(0);
						// absFile and the flags are left as they were, so a later save still
						// targets the document's own file and not the text file.
						abstractFile = null;
					} catch (Exception e) {
						JOptionPane.showMessageDialog(null, e.toString(),"error",JOptionPane.ERROR_MESSAGE);

					}

				} else {
					System.err.println("文件名后缀错误 in HwDocument_Temp.openDocument()");
					JOptionPane.showMessageDialog(editPanelRef.getFrame(),
							"不能打开此类型的文件", "错误",
							JOptionPane.ERROR_MESSAGE);
				}

			}
		}
		return isTextEmpty;   //选文件的时候点了取消，空文件处理
	}


	public boolean newDocument() {
		// Cancel or closing the dialog returns false at once and skips the resets at the end. A
		// failed save also gives false and skips them, so the writer and written marks stay.
		boolean isContinueFlag = true;
		if (isHavaChanged) {
			int answer = JOptionPane.showConfirmDialog(editPanelRef.getFrame(), "文件--"
					+ nameOfFile + " 已经修改，要保存吗？", "确认",
					JOptionPane.YES_NO_CANCEL_OPTION,
					JOptionPane.QUESTION_MESSAGE);
			if (answer == JOptionPane.YES_OPTION) {
				isContinueFlag = saveDocument();
			} else if (JOptionPane.CANCEL_OPTION == answer
					|| answer == JOptionPane.CLOSED_OPTION) {
				isContinueFlag = false;
				return isContinueFlag;
			}
		}
		if (isContinueFlag) {
			// A failed save does not reach this point, so the old tables survive when the user
			// chose to save and saving did not succeed.
			absFile = new File("").getAbsolutePath();
			nameOfFile = "未命名";
			isHaveCorrespondingFile = false;
			isHavaChanged = false;
			ListTable.globalIndexTable.clear(); //清除所有字符
			ListTable.paragraphTable.clear();
			ListTable.sectionTable.clear();
			ListTable.rowGlobalIndexTable.clear();
			ListTable.pageGlobalIndexTable.clear();
			// This start marker is the entry that trainDataToFile leaves out when counting written
			// units.
			ListTable.globalIndexTable.add(new ControlUnit(DataType.TYPE_CTRL_ENTER,
					CharFormat.getDefaultCharFormat()));  //新添一个数据单元，标志文档的开始
			ListTable.sectionTable.add(SectionUnit.getDefaultSection()); //添加一组版面
			ListTable.paragraphTable.add(ParagraphUnit.getDefaultParagraphUnit()); //添加一组段落
			// The first row begins below the default top margin plus the default space before a
			// paragraph.
			ListTable.rowGlobalIndexTable.add(new RowIndex(0, SectionFormat.defaultUpMargin + 
					ParagraphFormat.DefaultIntervalBeforePara));  //添加第一行的行数据单元
			ListTable.pageGlobalIndexTable.add(new PageIndex(0,0)); //添加第一页的页数据单元

			TableSearcher.getInstance().resetchangeRangeGlobalIndex(0, 0);  //光标在页、行、列为0的位置
			ListTable.slideWindowStartPageNo = 0;  //滑动窗口的第一页
			editPanelRef.setCursorIndex(0);  //光标缓存移动到0的位置
			editPanelRef.resetEditFrameTitle(nameOfFile + "   ---手写图像编辑系统"); //标志书写区的标识
			manageTool.setSectionFormat(SectionFormat.getDefaultSectionformat());
			// The table holds only the start marker here, so the cursor ends at 1, just after it.
			editPanelRef.setCursorIndex(ListTable.globalIndexTable.size());
			// The user is cleared along with the compare-pane indexes, so both come from the next
			// open.
			HwEditPanel.user = null;	
			CompareDialog.indexWrite=null;
			//将模式状态初始化为默认模式
			editPanelRef.getFunWindow().setState(0);
		}
		return isContinueFlag;
	}

	/**
	 * The process ends with status 0 after a Yes answer that saves successfully or after a No
	 * answer. Cancel, closing the dialog or a failed save keeps it running and returns false.
	 */
	public boolean program_exit() {
		boolean isContinueFlag = true;
		if (isHavaChanged) {
			int answer = JOptionPane.showConfirmDialog(editPanelRef.getFrame(), "文件--"
					+ nameOfFile + " 已经修改，要保存吗？", "确认",
					JOptionPane.YES_NO_CANCEL_OPTION,
					JOptionPane.QUESTION_MESSAGE);
			//出现出现窗口，是保存文件、打开新文件，还是取消,YES_NO_CANCEL_OPTION
			if (answer == JOptionPane.YES_OPTION) {
				isContinueFlag = saveDocument();
			} else if (JOptionPane.CANCEL_OPTION == answer
					|| answer == JOptionPane.CLOSED_OPTION) {
				isContinueFlag = false;
			}
		}
		if (isContinueFlag) {
			System.exit(0); //程序退出
		}
		return isContinueFlag;
	}

	//*******************************保存文档************************************************* //

}
