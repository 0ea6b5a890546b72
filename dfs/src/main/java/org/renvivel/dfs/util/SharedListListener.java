package org.renvivel.dfs.util;

/**
 * Told by a SharedList each time its contents may have changed.
 */
public interface SharedListListener {

    /**
     * Called after add, remove and setSortList, even when the contents did not change.
     */
    public void listChanged(SharedList list);
}
