/*
 * Holds the list of files in a file-list transfer; a null list given to the constructor becomes an
 * empty one, so getFileList never returns null.
 */
package org.renvivel.dfs.datatransfer;

import java.util.ArrayList;
import java.util.List;

public class FileListEvent {

    //	 List of files that are being transferred.
    private List fileList;


    public FileListEvent() {
        fileList = new ArrayList();
    }


    public FileListEvent(List fList) {
        if (fList == null)
            fileList = new ArrayList();
        else
            fileList = fList;
    }

    public List getFileList() {
        return fileList;
    }
}
