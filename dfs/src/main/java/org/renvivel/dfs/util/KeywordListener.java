package org.renvivel.dfs.util;

/**
 * Receives the keywords that a FitsTokenizer reads.
 */
public interface KeywordListener
{
    /**
     * Called for each keyword read.
     *
     * @param kwt the keyword read
     *
     * @return true to stop the tokenizer reading any further
     */
    public boolean tokenRead(KeywordToken kwt);
}
