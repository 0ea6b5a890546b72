/*
 * Swing transfer handler that moves lists of files by drag-and-drop or clipboard using the
 * standard Java file-list data flavor. Subclasses supply the list to export and act on an imported
 * list. This class wraps exports in a FileListTransferable and accepts only the file-list flavor
 * on import. Two flags switch import and export off independently.
 */
package org.renvivel.dfs.datatransfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

public abstract class FileListTransferHandler extends TransferHandler {

    private boolean exportEnabled = true;
    private boolean importEnabled = true;


    /**
     * Both import and export start enabled, as the field initialisers set them.
     */
    public FileListTransferHandler() {
        super();
    }


    public FileListTransferHandler(boolean importOK,
            boolean exportOK) {
        setImportEnabled(importOK);
        setExportEnabled(exportOK);
    }


    protected abstract List exportFileList(JComponent c);


    protected abstract void importFileList(JComponent c, List fileList);


    /**
     * Returns null, so no transfer starts, when export is disabled or the subclass returns a null
     * list.
     */
    protected Transferable createTransferable(JComponent c) {
        Transferable rc = null;

        if (isExportEnabled() == true) {
            List exported = exportFileList(c);
            if (exported == null)
                rc = null;
            else
                rc = new FileListTransferable(exportFileList(c));
        }
        return rc;
    }

    /**
     * Only copy is offered as a source action; move and link are never advertised.
     */
    public int getSourceActions(JComponent c) {
        return COPY;
    }


    /**
     * Reads the file list only after canImport accepts the offered flavors, then hands it to the
     * subclass. Flavor and I/O failures report false instead of throwing.
     */
    public boolean importData(JComponent c, Transferable t) {
        if (canImport(c, t.getTransferDataFlavors())) {
            try {
                List files = (List) t.getTransferData(
                        DataFlavor.javaFileListFlavor);
                importFileList(c, files);
                return true;
            } catch (UnsupportedFlavorException ufe) {
                return false;
            } catch (IOException ioe) {
                return false;
            }
        }
        return false;
    }


    protected void exportDone(JComponent c, Transferable data, int action) {
        // No clean up required.
    }


    /**
     * Accepts when import is enabled and at least one offered flavor equals the file-list flavor;
     * an empty flavor array yields false.
     */
    public boolean canImport(JComponent c, DataFlavor[] flavors) {
        if (isImportEnabled() == false)
            return false;

        for (int i = 0; i < flavors.length; i++) {
            if (DataFlavor.javaFileListFlavor.equals(flavors[i])) {
                return true;
            }
        }
        return false;
    }


    public boolean isExportEnabled() {
        return exportEnabled;
    }


    public boolean isImportEnabled() {
        return importEnabled;
    }


    public void setExportEnabled(boolean exportEnabled) {
        this.exportEnabled = exportEnabled;
    }


    public void setImportEnabled(boolean importEnabled) {
        this.importEnabled = importEnabled;
    }


}
