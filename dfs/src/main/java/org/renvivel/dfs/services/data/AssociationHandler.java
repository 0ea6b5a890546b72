package org.renvivel.dfs.services.data;

import java.io.File;

import org.renvivel.dfs.services.ServiceException;

/**
 * Defines the operations that can be performed on Association Tree to organise
 * data.  This would include file type identification, classification and grouping.
 */
public interface AssociationHandler
{
    /**
     * Data operation on file.  Data operations can be chained.
     *
     * @param data the chain of data nodes representing Fits headers.
     *
     * @exception ServiceException if an error occurs with processing data
     */
    public void processNodes(AssociationNode[] data) throws ServiceException;
    
    /**
     * Add a file to the data chain set.  The file chain operates on files on disk
     *
     * @param nodes the files to add to the data set
     *
     * @exception ServiceException if an error occurs with processing the data
     */
    public void addFiles(File[] nodes) throws ServiceException;
    
    /**
     * Removes file nodes from the data set
     *
     * @param nodes the files to remove from the data set
     */
    public void removeFiles(File[] nodes);
    
}
