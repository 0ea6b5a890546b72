/*
 * Callback contract for receiving a FileListEvent when files are imported.
 */
package org.renvivel.dfs.datatransfer;

public interface FileListImportListener {

    public void importFileListEvent(FileListEvent event);
}
