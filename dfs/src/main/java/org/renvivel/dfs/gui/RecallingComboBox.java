package org.renvivel.dfs.gui;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/**
 * A JComboBox that records all items manually entered by the user, and adds them to the list.
 * Note each RecallingComboBox has its own list of items. For most situations, SharedListComboBoxModel is 
 * more appropriate.
 */
public class RecallingComboBox extends JComboBox {

	/**
	 * Constructor using a RecallingComboBoxModel. Set to be editable, and the model set to a new
	 * RecallingComboBoxModel.
	 */
	public RecallingComboBox() {
		super();
		setEditable( true );
		setModel( new RecallingComboBoxModel() );
	}
	
	/**
	 * Constructor using a RecallingComboBoxModel. Set to be editable, and the model set to a new RCBModel.
	 * @param sort set to true to have the list kept sorted
	 * @param maxSize maximum number of entries. Older entries are deleted.
	 */
	public RecallingComboBox( boolean sort, int maxSize ) {
		super();
		setEditable( true );
		RecallingComboBoxModel mdl = new RecallingComboBoxModel( sort );
		// Negative sizes are ignored by setMaxCapacity, leaving the default of 20.
		mdl.setMaxCapacity( maxSize );
		setModel( mdl );
	}
	
	/**
	 * Constructor. Initialises the ComboBox to use the given ComboBoxModel.
	 * @param mdl the ComboBoxModel to use.
	 */
	public RecallingComboBox(RecallingComboBoxModel mdl) {
		super();
		setEditable( true );
		setModel( mdl );
	}
	
	/**
	 * Overridden to remove the listener from the old model, and add us as a listener to the new one.
	 */
	@Override
	public void setModel(ComboBoxModel aModel) {
		// The old model is unhooked first so it stops recording this combo's actions. A shared
		// model also stops listening to its SharedList.
		if ( getModel() != null && getModel() instanceof RecallingComboBoxModel ) {
			RecallingComboBoxModel mdl = (RecallingComboBoxModel) getModel();
			removeActionListener( mdl );

			if ( mdl instanceof SharedListComboBoxModel ) {
				SharedListComboBoxModel sMdl = (SharedListComboBoxModel) mdl;
				sMdl.detach();
			}
		}
		super.setModel(aModel);
		
		// Only RecallingComboBoxModel instances listen to this combo. Other models are installed
		// but record nothing.
		if ( aModel != null && aModel instanceof RecallingComboBoxModel ) {
			RecallingComboBoxModel mdl = (RecallingComboBoxModel) aModel;
			addActionListener( mdl );
		}
	}
	
	/**
	 * Gets the selected item as a string.
	 * @return the item string.
	 */
	public String getText() {
		Object val = getSelectedItem();
		// An empty selection gives "" rather than null.
		return val == null ? "" : val.toString();
	}
	
	/**
	 * Sets the selected item of the RCB to the given text.
	 * @param val the text to set this to.
	 */
	public void setText( String val ) {
		setSelectedItem( val );
	}
	
	@Override
	public void removeNotify() {
		// Leaving the component hierarchy detaches a shared model, so the SharedList stops
		// reloading it.
		if ( getModel() != null && getModel() instanceof SharedListComboBoxModel ) {
			SharedListComboBoxModel mdl = (SharedListComboBoxModel) getModel();
			mdl.detach();
		}
		
		super.removeNotify();
	}
}
