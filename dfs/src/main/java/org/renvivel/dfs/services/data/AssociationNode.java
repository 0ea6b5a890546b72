package org.renvivel.dfs.services.data;

/**
 * An interface which represents a node in a AssociationHandler processing
 * tree
 */
public interface AssociationNode
{
    
    /**
     * @return Returns the classification.
     */
    public abstract String[] getClassification();
    
    /**
     * @return Returns the grouping.
     */
    public abstract String[] getGrouping();
    
    /**
     * @return Returns the instrumentName.
     */
    public abstract String getInstrumentName();
    
    /**
     * @return Returns the category.
     */
    public abstract String getCategory();
    
    /**
     * @param classification The classification to set.
     */
    public abstract void setClassification(String[] classification);
    
    /**
     * @param grouping The grouping to set.
     */
    public abstract void setGrouping(String[] grouping);
    
    /**
     * @param instrumentName The instrumentName to set.
     */
    public abstract void setInstrumentName(String instrumentName);
    
    /**
     * @param category The category to set.
     */
    public abstract void setCategory(String category);
    
}
