/*
 * A file chooser filter that shows every directory, and any file whose lowercased extension is in
 * the added list; the chooser displays the description.
 */
package garlatia.handwriting.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.filechooser.FileFilter;

/**
 * 按扩展名过滤的文件过滤器，目录总是显示
 */
public class ExampleFileFilter extends FileFilter {

	private List<String> extensions = new ArrayList<String>();
	private String description = "";

	public void addExtension(String extension) {
		extensions.add(extension.toLowerCase());
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public boolean accept(File file) {
		if (file.isDirectory()) {
			return true;
		}
		String name = file.getName().toLowerCase();
		int dot = name.lastIndexOf('.');
		// The dot > 0 test rejects names such as ".tf" whose only dot comes first; "a.TF" matches
		// "tf".
		return dot > 0 && extensions.contains(name.substring(dot + 1));
	}

	@Override
	public String getDescription() {
		return description;
	}
}
