/*
 * Checks that a SwingFileChooser in directories-only mode shows . in its file-name field once the
 * current directory is set, read through the basic UI.
 */
package org.renvivel.dfs.gui;

import static org.junit.Assert.assertEquals;

import javax.swing.JFileChooser;
import javax.swing.plaf.basic.BasicFileChooserUI;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SwingFileChooserTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void testDirectoryChooserShowsDotAsFileName()
	{
		SwingFileChooser chooser = new SwingFileChooser();
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		chooser.setCurrentDirectory(tmp.getRoot());
		assertEquals(".", ((BasicFileChooserUI) chooser.getUI()).getFileName());
	}
}
