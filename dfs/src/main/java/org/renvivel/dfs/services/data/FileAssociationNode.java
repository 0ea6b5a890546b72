package org.renvivel.dfs.services.data;

import java.io.File;

/**
 * An implementation of an AssociationNode extended with information about a file address.
 */
public class FileAssociationNode implements AssociationNode
{
    /**
     * The node only stores what it is given. Arrays are kept and returned by reference, so changes
     * to a passed or returned array show in the node.
     */
    private File address;
    private String[] classification;
    private String[] grouping;
    private String category;
    private String instrumentName;
    
    /**
     * Constructor - takes an address as input
     *
     * @param f the address of the fits file
     */
    public FileAssociationNode(File f)
    {
        // Only the address is set. Classification, grouping, category and instrument name stay
        // null until their setters run.
        address = f;
    }
    /**
     * @return Returns the address.
     */
    public File getAddress()
    {
        return address;
    }
    /* (non-Javadoc)
     * @see org.renvivel.dfs.services.data.AssociationNode#getClassification()
     */
    public String[] getClassification()
    {
        return classification;
    }
    /* (non-Javadoc)
     * @see org.renvivel.dfs.services.data.AssociationNode#getGrouping()
     */
    public String[] getGrouping()
    {
        return grouping;
    }
    /* (non-Javadoc)
     * @see org.renvivel.dfs.services.data.AssociationNode#getInstrumentName()
     */
    public String getInstrumentName()
    {
        return instrumentName;
    }
    /* (non-Javadoc)
     * @see org.renvivel.dfs.services.data.AssociationNode#getCategory()
     */
    public String getCategory()
    {
        return category;
    }
    /**
     * @param address The address to set.
     */
    public void setAddress(File address)
    {
        this.address = address;
    }
    /* (non-Javadoc)
     * @see org.renvivel.dfs.services.data.AssociationNode#setClassification(java.lang.String[])
     */
    public void setClassification(String[] classification)
    {
        this.classification = classification;
    }
    /* (non-Javadoc)
     * @see org.renvivel.dfs.services.data.AssociationNode#setGrouping(java.lang.String[])
     */
    public void setGrouping(String[] grouping)
    {
        this.grouping = grouping;
    }
    /* (non-Javadoc)
     * @see org.renvivel.dfs.services.data.AssociationNode#setInstrumentName(java.lang.String)
     */
    public void setInstrumentName(String instrumentName)
    {
        this.instrumentName = instrumentName;
    }
    /* (non-Javadoc)
     * @see org.renvivel.dfs.services.data.AssociationNode#setCategory(java.lang.String)
     */
    public void setCategory(String category)
    {
        this.category = category;
    }
    
}
