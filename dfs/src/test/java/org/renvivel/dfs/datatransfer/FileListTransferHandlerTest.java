/*
 * Checks a FileListTransferHandler whose export, import and drag hooks are overridden, so no real
 * files or drag gesture are needed. One test copies a DnDJList to a clipboard and imports the
 * result back. The other feeds mouse events to see when a drag begins.
 */
package org.renvivel.dfs.datatransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

import org.junit.Test;
import org.renvivel.dfs.gui.DnDJList;

public class FileListTransferHandlerTest
{
	private List<File> files = Arrays.asList(new File("a.fits"), new File("b.fits"));
	private List<List> imported = new ArrayList<List>();
	private int drags = 0;

	private FileListTransferHandler handler = new FileListTransferHandler() {
		protected List exportFileList(JComponent c) {
			return files;
		}

		protected void importFileList(JComponent c, List fileList) {
			imported.add(fileList);
		}

		// Only counts calls, so the drag test can see how often a drag would start without a real
		// drag source.
		public void exportAsDrag(JComponent comp, InputEvent e, int action) {
			drags++;
		}
	};

	@Test
	public void testListExportsAndImportsFileLists() throws Exception
	{
		DnDJList list = new DnDJList(new Object[] { "a.fits", "b.fits" });
		list.setTransferHandler(handler);
		// A private named Clipboard keeps the test away from the system clipboard.
		Clipboard clipboard = new Clipboard("test");
		handler.exportToClipboard(list, clipboard, TransferHandler.COPY);
		Transferable t = clipboard.getContents(null);
		assertTrue(t instanceof FileListTransferable);
		assertEquals(files, t.getTransferData(DataFlavor.javaFileListFlavor));
		try {
			t.getTransferData(DataFlavor.stringFlavor);
			fail("gave the list as a string");
		} catch (UnsupportedFlavorException expected) {
		}

		// importData passes the transferable's list on to importFileList, which records it once in
		// imported.
		assertTrue(handler.importData(list, t));
		assertEquals(Collections.singletonList(files), imported);

		// Once import is disabled, importData must refuse and leave imported with its single
		// entry.
		handler.setImportEnabled(false);
		assertFalse(handler.importData(list, t));
		assertEquals(1, imported.size());
	}

	@Test
	public void testDragExportsOncePerPressAndFreezesSelection()
	{
		DnDJList list = new DnDJList(new Object[] { "a.fits", "b.fits" });
		list.setTransferHandler(handler);
		list.setSelectedIndex(0);
		// The press is at (1,1), followed by drags to y=30 and y=40. Only the first motion may
		// start an export, so drags ends at 1.
		list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false));
		list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_DRAGGED, 0, 0, 1, 30, 1, false));
		list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_DRAGGED, 0, 0, 1, 40, 1, false));
		// A selection change made while the drag is under way is expected to be ignored, so index
		// 0 stays selected.
		list.setSelectionInterval(1, 1);
		assertEquals(1, drags);
		assertEquals(0, list.getSelectedIndex());
	}
}
