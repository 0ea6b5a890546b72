/*
 * Wraps a caller's list so Swing data transfer can offer it as a file list. It advertises a single
 * flavor, and getTransferData returns the list for that flavor and throws
 * UnsupportedFlavorException for any other.
 */
package org.renvivel.dfs.datatransfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.List;

/**
 * Transferable holding a list of files, offered only as DataFlavor.javaFileListFlavor.
 */
public class FileListTransferable implements Transferable {

    private List fileList;


    public FileListTransferable(List fList) {
        // The list is stored by reference, so later changes made by the caller show up in the
        // transferred data.
        fileList = fList;
    }


    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[] { DataFlavor.javaFileListFlavor };
    }


    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return DataFlavor.javaFileListFlavor.equals(flavor);
    }


    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        if (!isDataFlavorSupported(flavor))
            throw new UnsupportedFlavorException(flavor);
        return fileList;
    }
}
