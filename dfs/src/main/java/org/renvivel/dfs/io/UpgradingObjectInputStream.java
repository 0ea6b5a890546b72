package org.renvivel.dfs.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * An extension to the ObjectInputStream which upgrades an object of one class to
 * another.
 */
public class UpgradingObjectInputStream
    extends ObjectInputStream
{
    private String oldPackage;
    private String newPackage;
    
    /**
     * Creates a new UpgradingObjectInputStream reading from <CODE>in</CODE>
     *
     * @param in stream from which objects are read
     * @param oldpkg the package name from which objects are to be upgraded
     * @param newpkg the package name to which objects are to be upgraded
     *
     * @exception java.io.StreamCorruptedException if the stream header is incorrect
     * @exception java.io.IOException if an I/O error occurs in reading stream header
     */
    public UpgradingObjectInputStream(InputStream in, String oldpkg, String newpkg)
        throws IOException
    {
        super(in);
        oldPackage = oldpkg;
        newPackage = newpkg;
    }
    
    /**
     * No-argument constructor
     */
    public UpgradingObjectInputStream()
        throws IOException, SecurityException
    {
        // No stream is given, so readObject reads nothing and returns null unless a subclass
        // overrides readObjectOverride. Both package names stay null until the setters are called.
        super();
    }
    
    /**
     * Read class descriptor from the stream
     */
    protected ObjectStreamClass readClassDescriptor()
        throws IOException, ClassNotFoundException
    {
        ObjectStreamClass osc = super.readClassDescriptor();
        // Rewriting needs both names set. Names already under the new package are left alone,
        // which matters when the new package begins with the old one.
        if ((oldPackage != null) &&
            (newPackage != null) &&
            (osc.getName().startsWith(oldPackage)) &&
            !(osc.getName().startsWith(newPackage)))
            {
                // The suffix keeps whatever follows the old prefix, so both prefixes must agree on
                // a trailing dot: old "a.old" and new "a.new" turn "a.old.Foo" into "a.new.Foo".
                String className = osc.getName().substring(oldPackage.length());
                System.out.println("Upgrading: " + osc.getName() + " to " + newPackage + className);
                // The stream descriptor is replaced by the local descriptor of the new class. If
                // that class cannot be loaded, ClassNotFoundException propagates.
                osc = ObjectStreamClass.lookup(Class.forName(newPackage + className));
            }
        return osc;
    }
    
    /**
     * @return Returns the newPackage.
     */
    public String getNewPackage()
    {
        return newPackage;
    }
    /**
     * @return Returns the oldPackage.
     */
    public String getOldPackage()
    {
        return oldPackage;
    }
    /**
     * @param newPackage The newPackage to set.
     */
    public void setNewPackage(String newPackage)
    {
        // Setters affect only descriptors read after the call.
        this.newPackage = newPackage;
    }
    /**
     * @param oldPackage The oldPackage to set.
     */
    public void setOldPackage(String oldPackage)
    {
        this.oldPackage = oldPackage;
    }
    
}
