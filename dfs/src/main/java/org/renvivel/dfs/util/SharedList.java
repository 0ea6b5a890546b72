/*
 * Keeps a bounded list of selected items governed by recency. selectionHistory orders items from
 * most to least recently selected, while list holds the same items in order of first selection or,
 * when sorting is on, in collated order. New items enter both collections, and once the history
 * exceeds maxCapacity the oldest entries leave both. Changes made through add, remove and
 * setSortList are announced to registered listeners.
 */
package org.renvivel.dfs.util;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The SharedList class is a selection history implementation
 * of a list that includes a set of history elements with a 
 * set number of current selections.  
 */
public class SharedList {
    private ArrayList list;
    private boolean sortList = false;
    private int maxCapacity = 20;
    private List selectionHistory = new ArrayList();
    private List listeners = new ArrayList();

    public SharedList(int initialCapacity){
        list = new ArrayList(initialCapacity);
    }

    public void setSortList(boolean b) {
        sortList  = b;
        sort();
        notifyListChanged();
    }

    public boolean isSortList() {
        return sortList;
    }
    
    /**
     * @return Returns the maxCapacity.
     */
    public int getMaxCapacity() {
        return maxCapacity;
    }
    /**
     * @param maxCapacity The maxCapacity to set.
     */
    public void setMaxCapacity(int maxCapacity) {
        // Negative values are ignored; lowering the limit trims the least recent items right away.
        if(maxCapacity >= 0){
            this.maxCapacity = maxCapacity;
            trimToCapacity();
            sort();
        }
    }
    
    protected void updateList(Object newName){
        // Null items and items with an empty toString are not recorded. A reselection cannot
        // exceed capacity or change sorted order, so trim and sort run only for new items.
        if(newName  != null && newName.toString().length() > 0){
            if(recordSelection(newName)){
                trimToCapacity();
                sort();
            }
        }
    }

    protected boolean recordSelection(Object o){
        int foundLevel = selectionHistory.indexOf(o);
        boolean newEntry = foundLevel < 0;
        // Index 0 is already most recent, so nothing moves. Example: with history [C,B,A],
        // selecting A gives [A,C,B] and returns false.
        if(foundLevel > 0){
            selectionHistory.remove(foundLevel);
            selectionHistory.add(0, o);
        }else if(foundLevel < 0){
            selectionHistory.add(0, o);
        }
        if(newEntry) list.add(o);
        
        return newEntry;
    }
    
    protected void trimToCapacity(){
        // The last history entry is the least recent. Example: with capacity 2, adding A, B, C
        // removes A from both collections, leaving list [B,C].
        while(selectionHistory.size() > maxCapacity){
            Object elem = selectionHistory.remove(selectionHistory.size() - 1);
            if(elem != null){
                list.remove(elem);
            }
        }
    }
    
    protected void sort() {
        if(sortList){
            // The default-locale Collator compares items as Strings, so sorting expects String
            // items.
            Collections.sort(list, Collator.getInstance());
        }
    }

    
    public SharedList(){
        list = new ArrayList();
    }
    
    public SharedList(Collection c){
        list = new ArrayList(c);
        // The given items start the history, first item most recent, so they are recalled and
        // trimmed like added ones.
        selectionHistory.addAll(c);
    }
    
    public void addListListener(SharedListListener listener){
        if(!listeners.contains(listener)) listeners.add(listener);
    }
    
    public void removeListListener(SharedListListener listener){
        listeners.remove(listener);
    }
    
    /** 
     * Tell listeners that this SharedList has been modified.
     */
    protected void notifyListChanged(){
        Iterator i = listeners.iterator();
        while(i.hasNext()){
            SharedListListener listener = (SharedListListener)i.next();
            listener.listChanged(this);
        }
    }
    
    public void add(Object item){
        // Listeners are notified even when the item is null or ignored.
        if(item != null) updateList(item);
        notifyListChanged();
    }

    public void remove(Object item){
        list.remove(item);
        selectionHistory.remove(item);
        notifyListChanged();
    }

    public void remove(int index){
        // Fetching the item first lets the history be cleared by value; a bad index throws before
        // anything changes.
        Object item = list.get(index);
        list.remove(index);
        selectionHistory.remove(item);
        notifyListChanged();
    }

    public int size(){
        return list.size();
    }
    
    public Object get(int i){
        return list.get(i);
    }
    
    public Iterator iterator(){
        return list.iterator();
    }
    
}
