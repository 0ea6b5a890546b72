package org.renvivel.dfs.gui;

import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.TransferHandler;

/**
 * A <code>JList</code> which supports drag n drop of its values. This
 * is done by supplying the JList with a transferHandler. 
 */

public class DnDJList extends JList {

	private boolean canSelect = true;
	private boolean isDragging;
	private MouseEvent pressEvent = null;
	
	/**
	 * Constructor accepting a ListModel.
	 * @param dataModel ListModel for this JList.
	 */
	public DnDJList(ListModel dataModel) {
		super(dataModel);
	}

	/**
	 * Constructor accepting an array of objects to be used as JList
	 * elements.
	 * @param listData array to load data from
	 */
	public DnDJList(Object[] listData) {
		super(listData);
	}

	/**
	 * Constructor accepting a vector of objects to be used as JList
	 * elements.
	 * @param listData vector to load data from
	 */
	public DnDJList(Vector listData) {
		super(listData);
	}
	
	/**
	 * Constructor.
	 */
	public DnDJList() {
		super();
	}

	/**
	 * Process mouse motion events. This is overriden as the handling of
	 * list selection and detecting drags must be changed.
	 * 
	 * This method calls handleMouseEvent, and then passes on the event to the super's
	 * implementation.
	 * 
	 * @param e the event to process.
	 */
	@Override
	protected void processMouseMotionEvent(MouseEvent e) {
		handleMouseEvent( e );
		// handleMouseEvent runs before super so canSelect is already set when the list's own
		// handlers try to change the selection.
		super.processMouseMotionEvent(e);
	}

	/**
	 * Overriden so selection is not possible while dragging.
	 * 
	 * @param anchor
	 * @param lead
	 */
	@Override
	public void setSelectionInterval(int anchor, int lead) {
		if ( canSelect )
			super.setSelectionInterval(anchor, lead);
	}
	
	/**
	 * Processes mouse events. Calls handleMouseEvent, and then passes on the event to the
	 * super's implementation.
	 * @param e the event to process.
	 */
	@Override
	protected void processMouseEvent(MouseEvent e) {
		handleMouseEvent( e );
		super.processMouseEvent(e);
	}
	
	/**
	 * Sets canSelect and isDragging to appropriate values for the given event, and records press 
	 * events. Callback from processMouseEvent and processMouseMotionEvent.
	 * @param e the mouse event to process.
	 */	
	protected void handleMouseEvent(MouseEvent e) {
		// Selection is blocked only while a drag event is handled. Any other mouse event
		// re-enables it, so dragging across other rows leaves the selection being exported
		// unchanged.
		canSelect = e.getID() != MouseEvent.MOUSE_DRAGGED;

		if ( e.getID() == MouseEvent.MOUSE_PRESSED ) {
			isDragging = false;
			pressEvent = e;
		} else if ( e.getID() == MouseEvent.MOUSE_DRAGGED ) {
			// Export starts once per gesture, on the first drag after a press. It is passed the
			// press event so the drag begins where the button went down.
			if ( ! isDragging && pressEvent != null ) {
				TransferHandler handler = getTransferHandler();
				handler.exportAsDrag(this, pressEvent, TransferHandler.COPY);
			}
			
			// Dropping the press event stops further exports until the next press.
			pressEvent = null;
			isDragging = true;
		} else if ( e.getID() == MouseEvent.MOUSE_RELEASED ) {
			isDragging = false;
			pressEvent = null;
		}
	}
	
}
