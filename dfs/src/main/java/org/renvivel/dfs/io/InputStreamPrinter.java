/*
 * Wraps another input stream and forwards each call to it unchanged, after printing a digit from 1
 * to 9 to standard output that marks which method was called, so the sequence of calls a reader
 * makes can be traced. Results and exceptions come straight from the wrapped stream.
 */
package org.renvivel.dfs.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * A debugging class to print out activity on an input stream
 */
class InputStreamPrinter extends InputStream
{
    /**
     * The wrapped stream; it is stored without a null check, so a null stream fails only at the
     * first forwarded call.
     */
    InputStream orig;
    
    public InputStreamPrinter(InputStream in)
    {
        orig = in;
    }
    
    public int available() throws IOException
    {
        System.out.println("1");
        return orig.available();
    }
    
    public void close() throws IOException
    {
        System.out.println("2");
        orig.close();
    }
    
    public synchronized void mark(int readlimit)
    {
        System.out.println("3");
        orig.mark(readlimit);
    }
    
    public boolean markSupported()
    {
        System.out.println("4");
        return orig.markSupported();
    }
    
    public int read() throws IOException
    {
        System.out.println("5");
        return orig.read();
    }
    
    public int read(byte[] b, int off, int len) throws IOException
    {
        System.out.println("6");
        return orig.read(b, off, len);
    }
    
    /**
     * Forwards to the wrapped stream's own read(byte[]) rather than this class's three-argument
     * read, so this call prints only 7, not 6 as well.
     */
    public int read(byte[] b) throws IOException
    {
        System.out.println("7");
        return orig.read(b);
    }
    
    public synchronized void reset() throws IOException
    {
        System.out.println("8");
        orig.reset();
    }
    
    public long skip(long n) throws IOException
    {
        System.out.println("9");
        return orig.skip(n);
    }
    
    
}
