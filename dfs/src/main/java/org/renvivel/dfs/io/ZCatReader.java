package org.renvivel.dfs.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.Reader;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * Class for creating a reader on a LZW compressed file.  Does
 * this by running the UNIX zcat command on the file.
 */
public class ZCatReader extends BufferedReader {

    /**
     * The command to run on the file when reading from it.
     */
    private static String zcatCommand = "zcat";
    
    /**
     * Process for cat'ing the file
     */
    private Process proc;
    
    /**
     * Creates a reader on the compressed data file
     *
     * @param dataAddress The address of the compressed data.
     */
     public static ZCatReader createZCatReader(String dataAddress) throws IOException
     {
        // The command is split on whitespace, so it may carry options: "gzip -dc" gives {"gzip",
        // "-dc", file}.
        StringTokenizer st = new StringTokenizer(zcatCommand);
        // One extra slot holds the file argument after the command words.
        String[] command = new String[st.countTokens() + 1];
        int n = 0;
        while (st.hasMoreTokens())
        {
            command[n++] = st.nextToken();
        }
        String fileArg = dataAddress;
        // A name starting with "-" would be taken as an option, so it is prefixed with the current
        // directory: "-a.Z" becomes "./-a.Z".
        if (fileArg.startsWith("-"))
        {
            fileArg = "." + File.separator + fileArg;
        }
        command[n] = fileArg;
        Runtime r = Runtime.getRuntime();
        // The array form runs the program directly, without a shell, so the file name is passed as
        // one argument.
        Process p = r.exec(command);
        return new ZCatReader(new InputStreamReader(p.getInputStream()), p);
    }
    
    
    /**
     * Creates a reader from a running process
     *
     * @param in The reader on system from which to read data
     * @param p the process which is doing the cat'ing
     */
    private ZCatReader(Reader in, Process p)
    {
        super(in);
        proc = p;
    }
    
    public int read() throws IOException
    {
        return checkExit(super.read());
    }

    public int read(char[] cbuf, int off, int len) throws IOException
    {
        return checkExit(super.read(cbuf, off, len));
    }

    /**
     * At the end of the output, a zcat that failed (a missing file, data it cannot decompress) is
     * reported with what it wrote to its error stream, rather than taken for a short file.
     */
    private int checkExit(int read) throws IOException
    {
        if (read < 0)
        {
            try
            {
                if (proc.waitFor() != 0)
                    throw new IOException(zcatCommand + " failed: "
                        + new String(proc.getErrorStream().readAllBytes()).trim());
            }
            catch (InterruptedException e)
            {
                throw new InterruptedIOException(e.getMessage());
            }
        }
        return read;
    }

    /**
     * @see java.io.Reader#close()
     */
    public void close()
        throws IOException
    {
        super.close();
        // The reader is closed before the process is destroyed, so a zcat still producing output
        // is stopped when the caller closes early.
        proc.destroy();
    }
    /**
     * @return Returns the zcatCommand.
     */
    public static String getZcatCommand() {
        return zcatCommand;
    }
    /**
     * @param zcatCommand The zcatCommand to set.
     */
    public static void setZcatCommand(String zcatCommand) {
        // Applies only to readers created after this call.
        ZCatReader.zcatCommand = zcatCommand;
    }
    
    public static void main(String[] args)
    {
        if (args.length == 0)
            {
                System.out.println("Please include .Z files to cat");
            }
        else
            {
                for (int i = 0; i < args.length; i++)
                    {
                        try
                        {
                            Date start = new Date();
                            ZCatReader r = ZCatReader.createZCatReader(args[i]);
                            BufferedReader rdr = new BufferedReader(r);
                            char[] rec = new char[80];
                            // Output is read and discarded only to time the decompression.
                            while (rdr.read(rec) >= 0) {}
                            System.out.println(
                                "Read " + args[i] + " in: " + (new Date().getTime() - start.getTime()) + "ms.");
                            rdr.close();
                        }
                        catch (IOException e)
                        {
                            System.out.println("Error catting file: " + args[i] + ": " + e.toString());
                        }
                    }
            }
    }
    
}
