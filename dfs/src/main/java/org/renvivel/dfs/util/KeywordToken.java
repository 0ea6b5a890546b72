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
    
    /**
     * Leaves name and value null until set.
     */
    public KeywordToken(){}
    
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
    public void setName(String string){
        name = string;
    }
    public void setValue(String string){
        value = string;
    }

    public int getExtension() {
        return extension;
    }

    public int getIndexInExtension() {
        return indexInExtension;
    }

    public void setExtension(int i) {
        extension = i;
    }

    public void setIndexInExtension(int i) {
        indexInExtension = i;
    }

}
