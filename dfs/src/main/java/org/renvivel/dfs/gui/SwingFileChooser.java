package org.renvivel.dfs.gui;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.plaf.FileChooserUI;
import javax.swing.plaf.basic.BasicFileChooserUI;

/**
 * A JFileChooser that allows the file name shown in the chooser's UI to be set,
 * when the UI is a BasicFileChooserUI.
 */
public class SwingFileChooser extends JFileChooser {

	
	public SwingFileChooser() {
		super();
	}
	
	public SwingFileChooser( String directory ) {
		super( directory );
	}
	
	public SwingFileChooser( File path ) {
		super( path );
	}

	/**
	 * Sets the current directory; when directories can be selected, the file name
	 * in the UI is set to ".".
	 */
	@Override
	public void setCurrentDirectory(File file) {
    	super.setCurrentDirectory(file);
    	// When directories can be chosen, "." is shown as the name, standing for the directory
    	// just set.
    	if ( isDirectorySelectionEnabled() ) 
    		setFilename( "." );
	}
	
    /**
     * Sets the file name shown in the UI. Does nothing if the UI is not a BasicFileChooserUI.
     * @param filename the name to show.
     */
    public void setFilename(String filename) {
        FileChooserUI ui = this.getUI();
 
        // Other look-and-feel UIs offer no setFileName, so the call then has no effect.
        if (ui instanceof BasicFileChooserUI) {
            BasicFileChooserUI bui = (BasicFileChooserUI) ui;
            bui.setFileName(filename);
        }
    }
}
