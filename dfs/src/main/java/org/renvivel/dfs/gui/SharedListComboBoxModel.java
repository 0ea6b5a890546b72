package org.renvivel.dfs.gui;

import java.awt.event.ActionEvent;
import java.util.Iterator;

import javax.swing.JComboBox;

import org.renvivel.dfs.util.SharedList;
import org.renvivel.dfs.util.SharedListListener;

/**
 * Extends RecallingComboBoxModel as a ComboBoxModel using a shared list as a source for its values. Like
 * a RecallingComboBoxModel, this will update the given list if the user enters a new value.
 */
public class SharedListComboBoxModel extends RecallingComboBoxModel implements SharedListListener {
    
    /**
     * The list we use as the source of our values.
     */
	private SharedList globalList;

	/**
	 * Constructor setting the list we use to load our entries from.
	 * @param list list to use to load values from.
	 */
	public SharedListComboBoxModel( SharedList list ) {
		this.globalList = list;
		// The model registers itself here and stays registered until detach() is called. Until
		// then the shared list keeps it and keeps updating it.
		globalList.addListListener( this );
	}
	
	/**
	 * Should be called when this model can be detached from the shared list. This class will stop 
	 * listening to the shared list. 
	 */
	public void detach() {
		globalList.removeListListener( this );
	}

	/**
	 * Overriden so that a call with a combo box as the source uses the selected value to update the shared
	 * list. The shared list then updates all other models listening to it.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {

		if ( e.getSource() instanceof JComboBox ) {
			JComboBox cb = (JComboBox) e.getSource();
			Object o = cb.getSelectedItem();
			// The value is not added to this model directly. Its items change only in listChanged.
			boolean add =  o != null && o.toString().length() > 0;

			// check we don't already have it
			for ( int i = 0; add && i < getSize(); i++ ) {
				// o is non-null here because add is already false for null.
				if ( o.equals( getElementAt( i ) ) )
					add = false;
			}
			if ( add ) {
				globalList.add( o );
			}
		}
	}
	
	/**
	 * SharedListListener callback telling us that the shared list has been updated. In effect, we
	 * reload all our values and maintain the selection of what is currently selected in this list.
	 * @param l reference to the SharedList we are reading values from.
	 */
	@Override
	public void listChanged( SharedList l ) {

		// The selection is saved first because removeAllElements clears it, along with the
		// history.
		Object currentSel = getSelectedItem();
		boolean found = false;

		// Load the combo with all items
		super.removeAllElements();
		Iterator i = globalList.iterator();
		while ( i.hasNext() ) {
			Object o = i.next();

			if ( currentSel != null && currentSel.equals( o ) ) {
				// Check if what is currently selected does exist.
				currentSel = o;
				found = true;
			}
			// Goes through updateModel, so null or empty entries are skipped, duplicates collapse,
			// and this model's own capacity and sorting apply.
			addElement( o );
		}

		// If there was something selected, reset it.
		if ( found ) {
			setSelectedItem( currentSel );
		} else {
            // If the old selection is no longer in the shared list, the selection is cleared.
            setSelectedItem( null );
        }
	}
}
