/*
 * Holds one keyword's name and value together with two positions: the extension number and the
 * index inside that extension. The empty constructor leaves name and value null and both positions
 * zero until the setters fill them.
 */
package org.renvivel.dfs.util;

/**
 * Representation of a keyword/value pair with its position in the file.
 * TODO allow access to keyword comments as well.
 */
public class KeywordToken{
    private String name = null;
    private String value = null;
    private int extension;
    private int indexInExtension;
    
    public KeywordToken(){}
    
    /**
     * All four values are stored as given, with no null or range check.
     */
    public KeywordToken(String name, String value, int extension, int indexInExtension){
        this.name = name;
        this.value = value;
        this.extension = extension;
        this.indexInExtension = indexInExtension;
    }
    
    public String getName(){
        return name;
    }
    public String getValue(){
        return value;
    }
    public void setName(String name){
        this.name = name;
    }
    public void setValue(String value){
        this.value = value;
    }

    public int getExtension() {
        return extension;
    }

    public int getIndexInExtension() {
        return indexInExtension;
    }

    public void setExtension(int extension) {
        this.extension = extension;
    }

    public void setIndexInExtension(int indexInExtension) {
        this.indexInExtension = indexInExtension;
    }

}
