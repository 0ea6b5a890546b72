package org.renvivel.dfs.services.data;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.renvivel.dfs.services.ServiceException;

/**
 * A service to apply data descriptors to FITS files
 */
public class AssociationService
{
    private List handlerChain = new ArrayList();
    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static AssociationService instance;
    
    private AssociationService()
    {
    }
    
    /**
     * Access method for obtaining the instance of AssociationService
     *
     * @return the AssociationService handler
     */
    public static synchronized AssociationService getInstance()
    {
        // getInstance is synchronized, so concurrent first calls still create only one instance.
        if (instance == null)
        {
            instance = new AssociationService();
        }
        return instance;
    }
    
    /**
     * Data operation on Fits File Nodes list
     *
     * @param data opers on data
     *
     * @exception ServiceException if an error occurs with adding the data
     */
    public void processNodes(AssociationNode[] data) throws ServiceException
    {
        
        Iterator i = handlerChain.iterator();
        StringBuffer errorReport = new StringBuffer();
        
        // Every handler runs, in the order added, even after an earlier one fails. Each failure
        // adds one line to the report.
        while (i.hasNext())
        {
            AssociationHandler h = (AssociationHandler) i.next();
            try
            {
                h.processNodes(data);
            }
            catch (ServiceException e)
            {
                errorReport.append(e.toString() + "\n");
            }
        }
        // One exception carrying all failures is thrown only after the whole chain has run. An
        // empty chain, or a chain with no failures, returns normally.
        if (errorReport.length() > 0)
        {
            throw new ServiceException(errorReport.toString());
        }
    }
    
    /**
     * Add a file to the data set
     *
     * @param files the files to add to the data set
     */
    public void addFiles(File[] files) throws ServiceException
    {
        Iterator i = handlerChain.iterator();
        StringBuffer errorReport = new StringBuffer();
        while (i.hasNext())
        {
            AssociationHandler h = (AssociationHandler) i.next();
            try
            {
                h.addFiles(files);
            }
            catch (ServiceException e)
            {
                errorReport.append(e.toString() + "\n");
            }
        }
        if (errorReport.length() > 0)
        {
            throw new ServiceException(errorReport.toString());
        }
    }
    
    /**
     * @see org.renvivel.dfs.services.data.AssociationHandler#removeFiles(java.io.File[])
     */
    public void removeFiles(File[] files) throws ServiceException
    {
        Iterator i = handlerChain.iterator();
        while (i.hasNext())
        {
            AssociationHandler h = (AssociationHandler) i.next();
            // Failures are not collected here. An unchecked exception from one handler stops the
            // remaining ones.
            h.removeFiles(files);
        }
    }
    
    /**
     * Adds an association handler to the internal list of handlers
     *
     * @param h the handler to add
     */
    public void addAssociationHandler(AssociationHandler h)
    {
        // Removing first keeps each handler (by equals) in the chain only once. Re-adding a
        // handler moves it to the end of the call order.
        removeAssociationHandler(h);
        handlerChain.add(h);
    }
    
    /**
     * Removes the handler from the internal list
     *
     * @param h the handler to remove
     */
    public void removeAssociationHandler(AssociationHandler h)
    {
        handlerChain.remove(h);
    }
    
}
