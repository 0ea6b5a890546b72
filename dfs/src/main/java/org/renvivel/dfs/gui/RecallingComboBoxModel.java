package org.renvivel.dfs.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * ComboBoxModel that remembers selections made and stores them in a list. Subsequent selections of 
 * a value are moved to the top of the list.
 */
public class RecallingComboBoxModel extends DefaultComboBoxModel implements ActionListener {

    /**
     * Flag indicating whether the list is sorted or not.
     */
    private boolean sortList = false;

    /**
     * Maximum number of items in the list.
     */
    private int maxCapacity = 20;

    /**
     * List where selections are stored in order of use. 
     */
    private List selectionHistory = new ArrayList();
 
    /**
     * Default constructor. List is not sorted.
     */
    public RecallingComboBoxModel() {
        this( false );
    }

    /**
     * Constructor.
     * 
     * @param sort set to true if the list is to be sorted, false if not.
     */
    public RecallingComboBoxModel( boolean sort ) {
        this.sortList = sort;
    }

    /**
     * Explicitly sets the elements of the model.
     * 
     * @param items an array containing the items to include in the model.
     */
    public RecallingComboBoxModel(Object[] items) {
        // Items given here go into the list only, not the selection history. They never count
        // toward the capacity and are never trimmed.
        super( items );
    }

    /**
     * Constructor. Use to set the elements of the model explicitly.
     * @param v vector containing the elements of this model
     */
    public RecallingComboBoxModel( Vector v ) {
        super( v );
    }

    /**
     * ActionListener callback. When the source is a JComboBox, its selected item is
     * recorded in the model and then reselected in the combo box.
     */
    @Override
    public void actionPerformed(ActionEvent e) {

        if ( e.getSource() instanceof JComboBox ) {
            JComboBox cb = (JComboBox) e.getSource();
            Object o = cb.getSelectedItem();
            updateModel( o );
            // The item is reselected because sort() removes and re-adds every element, and
            // trimming may remove elements; both can clear the model's selection.
            cb.setSelectedItem( o );
        }
    }

    /**
     * Addes the given item to the model. This is overridden so that it is not possible to add a
     * duplicate entry. If the value already exists in the list, it is moved to the top (if it isn't
     * there already).
     * @param obj the element to add.
     */
    @Override
    public void addElement(Object obj) {

        // Routed through the history so duplicates are impossible and capacity and sorting apply.
        // Internal code calls super.addElement to bypass this.
        updateModel( obj );
    }

    /**
     * Records the given object as being selected. If the value exists, it is moved to the top of
     * the list (saying its the most recent). If it doesn't exist, it is added to the top of the list.
     * If the sortList flag is set, the model is then sorted.
     * 
     * If the object is null, has a "" value it is ignored. 
     *  
     * @param newSelection value of the item most recently selected by the user.
     */
    protected void updateModel( Object newSelection ) {

        // Null values and values whose toString() is empty are ignored, so blank editor text adds
        // nothing.
        if ( newSelection != null && newSelection.toString().length() > 0 ) {
            boolean newItem = recordSelection( newSelection );
    
            // A repeat selection only reorders the history. Its displayed position is unchanged,
            // so no trim or sort is needed.
            if ( newItem ) {
                trimToCapacity();
                sort();
            }
        }
    }
    
    /**
     * Records the selection of an item in the combo box. Takes out of current position in the
     * list and put at top or the acts accordingly if it is a new value. 
     * 
     * @param newSelection value to add
     * @return true if it was added, false if it already existed.
     */
    protected boolean recordSelection( Object newSelection ) {
        
        // find out if it exists
        int idx = selectionHistory.indexOf( newSelection );
        // When idx is 0 the value is already the most recent, so nothing moves.
        boolean newItem = idx < 0;

        if ( idx > 0 ) {
            // move to the top of the list
            selectionHistory.remove( idx );
            selectionHistory.add( 0, newSelection );
            
        } else if ( idx < 0 ) {
            selectionHistory.add( 0, newSelection );
        }
        
        // Only add to the model if it is a new item
        if ( newItem ) {
            // New items go to the end of the displayed list even though they head the history.
            // sort() may reorder them afterwards.
            super.addElement( newSelection );
        }
        
        return newItem;
    }
    
    /**
     * Removes items from the end of the list so that the size of history is equal to the max capacity.
     */
    protected void trimToCapacity() {
        
        // The history is newest first, so the last entry is the least recently selected. For
        // example, with a capacity of 5 a sixth new value removes the oldest. With a capacity of 0
        // every new item is removed at once.
        while ( selectionHistory.size() > maxCapacity ) {
            Object removedItem = selectionHistory.remove( selectionHistory.size() - 1 );
            // super is used because the entry has already left the history.
            if ( removedItem != null )
                super.removeElement( removedItem );
        }    
    }

    /**
     * Sorts the list.
     */
    protected void sort() {

        if ( sortList ) {
            // Pull all items out and put in a List...
            List l = new ArrayList();
            for ( int i = 0; i < getSize(); i++ )
                l.add( getElementAt( i ) );

            // ... sort the list ...
            Collections.sort( l, Collator.getInstance() );

            // ... and put it all back.
            super.removeAllElements();
            for ( int i = 0; i < l.size(); i++ )
                super.addElement( l.get( i ) );
        }
    }

    /**
     * Flags whether the combo box list is sorted (true) or not (false). To change the sorted status
     * of a JComboBox, change it's model.
     * 
     * @return true if sorted, false if not.
     */
    public boolean isSortList() {
        return sortList;
    }

    /**
     * Returns the maximum number of items in the list.
     * @return the max number allowed.
     */
    public int getMaxCapacity() {
        return maxCapacity;
    }
               
    /**
     * Sets the maximum number of items in the list. Negative values are ignored.
     * @param max the max number allowed.
     */
    public void setMaxCapacity( int max ) {   
        // Zero is accepted and empties the history.
        if ( max >= 0 ) {
            maxCapacity = max;
            // A lowered capacity takes effect immediately.
            trimToCapacity();
            sort();
        }
    } 
    
    /**
     * Inserts the item into the model at the given index without recording it in the
     * selection history.
     */
    @Override
    public void insertElementAt(Object obj, int index) {
        // Inserted items bypass the history, so duplicates are possible and capacity never removes
        // them.
        super.insertElementAt(obj, index);
    }

    /**
     * Removes all items from the model. Use when being re-initialised with new values.
     */
    @Override
    public void removeAllElements() {
        super.removeAllElements();
        selectionHistory.clear();
    }

    /**
     * Removes element from the model. Use when being re-initialised with new values.
     * @param obj object to remove.
     */
    @Override
    public void removeElement(Object obj) {
        super.removeElement(obj);
        selectionHistory.remove( obj );
    }

    /**
     * Removes the element at the given index in this model and also from the selection history.
     * Use when being re-initialised with new values.
     * @param index 0 indexed value of the item to be removed.
     */
    @Override
    public void removeElementAt(int index) {
        // The element is read first, because afterwards the index no longer refers to it.
        Object obj = getElementAt( index );
        super.removeElementAt( index );
        selectionHistory.remove( obj );
    }
}
