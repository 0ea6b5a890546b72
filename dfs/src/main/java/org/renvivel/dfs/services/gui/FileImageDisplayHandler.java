package org.renvivel.dfs.services.gui;

/**
 * A link in the FileImageDisplayService chain that may display image files.
 */
public interface FileImageDisplayHandler {

    /**
     * @param fileList the paths of the image files to display
     * @param newWindow true to display them in a new window
     *
     * @return true if this handler took the request, false to pass it along the chain
     */
    public boolean displayFileImages(String[] fileList, boolean newWindow);
}
