package org.renvivel.dfs.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import org.renvivel.dfs.io.MemMappedFileInputStream;
import org.renvivel.dfs.io.MemMappedFileReader;
import org.renvivel.dfs.io.ZCatReader;

/**
 * A simple Fits Header keyword tokenizer with event notification on parsed
 * keywords.  There is an option to read multiple extension headers or to just
 * read the primary header
 */
public class FitsTokenizer
{
    /**
     * Memory mapping of uncompressed files needs both this flag and useMemoryMapping to be true.
     * Gzip files try a memory-mapped stream regardless of either.
     */
    private static boolean memoryMappingEnabled = true;
    
    /**
     * The pattern used to denote where the comment starts in a FITS header line
     */
    public static String COMMENT_TOKEN = " / ";
    
    /**
     * Token for start of extension HDU
     */
    public static final String EXTENDSTART = "XTENSION";
    /**
     * A SIMPLE or XTENSION record that follows an END starts a new header unit.
     */
    public static final String SIMPLESTART = "SIMPLE";
    public static final String NAXIS = "NAXIS";
    public static final String AXIS = "NAXIS";
    public static final String BITPIX = "BITPIX";
    public static final String PCOUNT = "PCOUNT";
    public static final String GCOUNT = "GCOUNT";
    
    private static boolean useMemoryMapping = true;
    
    /**
     * Standard length of a FITS header line
     */
    public static final int FITS_REC_LENGTH = 80;
    
    /**
     * The length of the FITS HDU boundary
     */
    public static final int BOUNDARY = 2880;
    
    /**
     * The name of the end keyword indicating the end of a FITS header
     */
    public static final String endToken = "END";
    
    /**
     * Listeners are called in the order added, and addKeywordListener keeps each one (by equals)
     * only once.
     */
    private List keywordListeners = new Vector();
    private boolean readExtensions = true;
    private Reader otherReader;
    private String fileAddress;
    
    /**
     * Create a new FitsTokenizer to read keys from a file
     *
     * @param fileAddr the path of the file to read
     * @param readExt true to read the extension headers as well as the primary header
     */
    public FitsTokenizer(String fileAddr, boolean readExt)
    {
        // The file is not opened here; each call to read() opens it again.
        readExtensions = readExt;
        fileAddress = fileAddr;
    }
    
    /**
     * Creates a fits tokenizer on a generic reader
     *
     * @param rdr the reader to read
     */
    public FitsTokenizer(Reader rdr, boolean readExt)
    {
        // The caller owns this reader; read() never closes it.
        readExtensions = readExt;
        otherReader = rdr;
    }
    
    /**
     * Adds a KeywordListener to this tokenizer
     */
    public void addKeywordListener(KeywordListener kwl)
    {
        if (!keywordListeners.contains(kwl))
        {
            keywordListeners.add(kwl);
        }
    }
    
    /**
     * Removes a KeywordListener from this tokenizer
     *
     * @param kwl The keyword Listener to remove from this tokenizer
     */
    public boolean removeKeywordListener(KeywordListener kwl)
    {
        return keywordListeners.remove(kwl);
    }
    
    /**
     * Turns memory mapped IO for files on or off
     *
     * @param b on or off for memory mapping
     */
    public static void setMemoryMappingEnabled(boolean b)
    {
        memoryMappingEnabled = b;
    }
    
    /**
     * Return if we read extension hdus or not
     *
     * @return true if we read extension HDUs, false otherwise
     */
    public boolean isReadExtensions()
    {
        return readExtensions;
    }
    
    /**
     * Iterates over all of the keywords in a FitsFile. Informs all of the
     * listeners of the keywords.
     */
    public void read()
        throws IOException, FileNotFoundException
        {
            boolean endParsed = false;//have we encountered an end token
            boolean isCompressed = false;
            
            FileReader dataSource = null;
            //File reader used to read keywords char by char
            Reader input = null;//buffered reader for above
            
            try
            {
                //do other readers first
                if (otherReader != null)
                {
                    input = otherReader;
                }
                else
                {
                    // Opened even for compressed files, which are read through other streams. A
                    // missing file fails here with FileNotFoundException, and this reader is closed at
                    // the end. ISO-8859-1 gives one char per byte, so skipping data stays on bytes.
                    dataSource = new FileReader(fileAddress, StandardCharsets.ISO_8859_1);
                    if (dataSource == null)
                    {
                        throw new IOException("Failed to create reader on " + fileAddress);
                    }
                
                    //is it a LZW compressed file?
                    if (fileAddress.endsWith(".fits.Z"))
                    {
                        input = zcatFile(fileAddress);
                        isCompressed = true;
                        // Compressed input is read only up to the first END. This also switches
                        // extensions off for all later read() calls on this instance.
                        readExtensions = false;
                    }
                    else if (fileAddress.endsWith(".fits.gz"))
                    {
                        input = gzipFile(fileAddress);
                        isCompressed = true;
                        readExtensions = false;
                    }
                    else
                    {
                        //not compressed - mem map it if we can
                        if (memoryMappingEnabled && useMemoryMapping)
                        {
                            input = memMapFile(fileAddress);
                        }
                    
                        // Falls back to a plain buffered reader when mapping is off or memMapFile
                        // returned null.
                        if (input == null)
                        {
                            input = new BufferedReader(dataSource);
                        }
                    }
                }
            
                //input is now set: one way or another:
                char[] cbuf = new char[FITS_REC_LENGTH];
                // A single read may return less than a full record, so chars accumulate until 80 are
                // held. Uncompressed files are read one char per byte, so counts are byte offsets.
                int bBuffered = 0;//number of bytes in the buffer (actualy parsed)
                long totalRead = 0;//total number of bytes read so far
                int currentExtension = 0; //current extension number
                int currentKeywordIndex = 0;//keyword index in current extension
                boolean hasExtensions = false;
                int requiredToRead = FITS_REC_LENGTH;//bytes to read (80 byte-blocks)
                Dictionary naxisKeys = new Hashtable();
            
                while (true)
                {
                    //read in 1 x 80 byte records
                    int bRead = input.read(cbuf, bBuffered, requiredToRead - bBuffered);//may read
                    //partial blocks
                    //if we read to a partial block - add some more bytes to it
                
                    if (bRead < 0)
                    {//end of stream
                        // A partial record at the end of the stream is dropped unparsed.
                        break;
                    }
                
                    bBuffered += bRead;
                    totalRead += bRead;
                    if (bBuffered == requiredToRead)
                    {//need multiples of 80 - reading partial record?
                        // Only full 80-char records reach this point. Each one is checked for
                        // structure and also parsed as a keyword.
                        String rec = new String(cbuf);
                        KeywordToken k;
                    
                        //check for XTENSION token and reset END parse flag
                        if (endParsed && ((rec.startsWith(EXTENDSTART) || rec.startsWith(SIMPLESTART))))
                        {
                            // The extension number increments, and the keyword index restarts at 0 for
                            // the new unit.
                            endParsed = false;
                            currentExtension++;
                            currentKeywordIndex = 0;//reset the extension count
                        }
                        else if (rec.startsWith(endToken))
                        {//end text - check processing FLAGS
                            endParsed = true;
                        
                            if (!readExtensions)//we are finished
                            {
                                // With extensions off, the read stops at the first END, and the END
                                // record itself is never parsed.
                                break;
                            }
                            else
                            {
                                if (!hasExtensions)
                                {
                                    hasExtensions = true;
                                }
                            
                                //set the byte offset to the next extension
                                long bytesToNextHeader = calculateByteOffsetToNextHeader(naxisKeys);
                                // BITPIX and NAXIS keys are cleared so the next unit's keys are not
                                // mixed with this one's.
                                naxisKeys = new Hashtable();
                                // hasExtensions is always true here, so only a negative offset ends
                                // the read. A negative offset means neither BITPIX nor a positive
                                // NAXIS was found.
                                if (hasExtensions && (bytesToNextHeader < 0))
                                {
                                    //cant find calculate skip offset
                                    break;
                                }
                                else
                                {
                                    long bytesToEndOfBlock = totalRead % BOUNDARY;
                                
                                    // Pads the header to the next 2880 boundary. After five records
                                    // totalRead is 400, so 2480 more are skipped.
                                    bytesToEndOfBlock = bytesToEndOfBlock > 0 ? BOUNDARY - bytesToEndOfBlock : 0;
                                
                                    bytesToNextHeader += bytesToEndOfBlock;
                                
                                    seek(input, bytesToNextHeader);
                                    // Counted as skipped even if seek stops early at end of stream.
                                    totalRead += bytesToNextHeader;
                                }
                            }
                        
                        }
                        k = parseKeyword(rec, currentExtension, currentKeywordIndex);
                    
                        if (k != null)
                        {
                            // BITPIX is matched ignoring case and NAXIS by prefix, so NAXIS, NAXIS1,
                            // NAXIS2 and so on are all kept for the size calculation, with PCOUNT
                            // and GCOUNT.
                            if (k.getName().equalsIgnoreCase(BITPIX) || k.getName().startsWith(NAXIS)
                                || k.getName().equals(PCOUNT) || k.getName().equals(GCOUNT))
                            {
                                naxisKeys.put(k.getName(), k);
                            }
                            Iterator i = keywordListeners.iterator();
                            boolean stopReading = false;
                            while (i.hasNext())
                            {
                                // The || short-circuits: once a listener returns true, later listeners
                                // do not see this keyword, and reading stops after it.
                                stopReading =
                                    stopReading
                                    || ((KeywordListener) i.next()).tokenRead(k);
                            }
                            if (stopReading)
                            {
                                break;
                            }
                            // Only records that parse as keywords advance the index. Records without
                            // '=' leave it unchanged.
                            currentKeywordIndex++;
                        }
                    
                        // The buffer is reset after every full record, whether or not it parsed.
                        bBuffered = 0;//reset the buffer pointer
                    
                    }
                
                }
            }
            finally
            {
                // A reader passed to the constructor is left open for its owner. Readers opened here
                // are closed, which for .fits.Z also destroys the zcat process.
                if (otherReader == null && input != null)
                {
                    input.close();
                }
                if (dataSource != null)
                {
                    dataSource.close();
                }
            }
        }
    
    /**
     * Creates a buffered reader to read from the fits file
     *
     * @param dataAddress the url of the file to read
     *
     * @return a buffered reader wrapping a gzip filter stream
     */
    private Reader gzipFile(String dataAddress) throws IOException, FileNotFoundException
    {
        BufferedReader buffRed = null;
        File f = new File(dataAddress);
        InputStream is = null;
        // Tries a memory-mapped stream first and falls back to a FileInputStream when mapping
        // fails with IOException.
        try
        {
            is = new MemMappedFileInputStream(f);
        }
        catch (IOException e)
        {
            System.out.println("Error memory mapping file: " + e.getMessage());
        }
        if (is == null)
        {
            is = new FileInputStream(f);
        }
        
        // Decompressed bytes are decoded with the platform default charset. Data that is not gzip
        // fails here, and the file stream is closed before the error is passed on.
        try
        {
            buffRed = new BufferedReader(new InputStreamReader(new GZIPInputStream(is)));
        }
        catch (IOException e)
        {
            is.close();
            throw e;
        }
        return buffRed;
    }
    
    /**
     * Creates a buffered reader to read from the fits file
     *
     * @param dataAddress the url of the file to read
     *
     * @return a buffered reader wrapping the output of the zcat process
     */
    private Reader zcatFile(String dataAddress)
        throws IOException
        {
            return new BufferedReader(ZCatReader.createZCatReader(dataAddress));
        }
    
    /**
     * Creates a memory mapped reader on a file
     *
     * @param dataAddress The address of the file to open
     *
     * @return A reader, or null if the memory mapped file cant be opened
     */
    private Reader memMapFile(String dataAddress)
    {
        // Returns null rather than throwing when mapping fails, so read() can fall back to a
        // FileReader.
        Reader rc = null;
        //memory map the file
        try
        {
            File f = new File(dataAddress);
            
            rc = new MemMappedFileReader(f);
        }
        catch (IOException e)
        {
            System.out.println("Error memory mapping file: " + e.getMessage());
        }
        return rc;
    }
    
    /**
     * @return Returns the useMemoryMapping.
     */
    public static boolean isUseMemoryMapping()
    {
        return useMemoryMapping;
    }
    
    /**
     * @param useMemoryMapping The useMemoryMapping to set.
     */
    public static void setUseMemoryMapping(boolean useMemoryMapping)
    {
        FitsTokenizer.useMemoryMapping = useMemoryMapping;
    }
    
    /**
     * Parses a fits keyword from a string line of a fits header
     *
     * @param s the string for the line
     * @param currentExtension the current extension number
     * @param currentIndex the current index of the keyword token in the extension
     *
     * @return a KeywordToken which represents a key value pair from the Fits file
     */
    private KeywordToken parseKeyword(String s, int currentExtension, int currentIndex)
    {
        String name = null;
        String value = null;
        KeywordToken rc = null;
        
        int eqPos = s.indexOf('=');
        
        // No '=' (-1), or '=' in the first column (0), means the record is not a key/value pair,
        // and null is returned.
        if (eqPos <= 0)
        {//not a key value pair
            return rc;
        }
        try
        {
            name = s.substring(0, eqPos);
            name = name.trim();
        }
        catch (StringIndexOutOfBoundsException e)
        {
            return rc;
        }
        
        // The comment search starts at '=', so only a " / " after it ends the value; without one,
        // the value runs to the end of the record. Example: "NAXIS1  =                 1024 /
        // width" gives name "NAXIS1" and value "1024".
        int commPos = s.indexOf(COMMENT_TOKEN, eqPos);
        if (commPos < 0)
        {
            commPos = s.length();
        }
        try
        {
            // Only surrounding spaces are trimmed; quotes around string values are kept.
            value = s.substring(eqPos + 1, commPos);
            value = value.trim();
        }
        catch (StringIndexOutOfBoundsException e)
        {
            return rc;
        }
        
        rc = new KeywordToken(name, value, currentExtension, currentIndex);
        
        return rc;
    }
    
    /**
     * Moves the reader forward a specified number of bytes
     *
     * @param rdr the reader to move
     * @param skip the number of bytes to move it
     */
    protected static void seek(Reader rdr, long skip)
        throws IOException
        {
            long skipped = 0;
            
            try
            {
                // Reader.skip may skip fewer chars than asked, so it is repeated until the count
                // is used up.
                while (skip > 0)
                {
                    skipped = rdr.skip(skip);
                    if (skipped > 0)
                    {
                        skip -= skipped;
                    }
                    else
                    {
                        // A skip of 0 means no more input. The method returns without an error,
                        // leaving the rest unskipped.
                        System.out.println("Skipped <= 0: exit");
                        return;//ran out of bytes to skip
                    }
                }
            }
            catch (IllegalArgumentException e)
            {
                // Rethrown as IOException so callers handle one exception type.
                throw new IOException(e.getMessage());
            }
        }
    
    /**
     * Calculate the byte offset to the next header given an array of NAXIS keys
     *
     * @param naxisKeys a hashtable of fits header keys for NAXIS, NAXIS1...NAXIS(n), BITPIX,
     * PCOUNT and GCOUNT
     *
     * @return the number of bytes to the next header, assuming the next header is 2880 byte
     * aligned. -1 if there is an error
     */
    public static long calculateByteOffsetToNextHeader(Dictionary naxisKeys)
    {
        long pixelSize = 0; //number of bits per pixel
        long[] axis = null;//list of diensions in data
        
        // A missing or non-numeric BITPIX leaves pixelSize at 0.
        KeywordToken k = (KeywordToken) naxisKeys.get(BITPIX); //BITPIX 64
        if (k != null)
        {
            pixelSize = stringToLong(k.getValue(), 0);
        }
        k = (KeywordToken) naxisKeys.get(NAXIS);//NAXIS 3
        if (k != null)
        {
            // A NAXIS that is 0, missing or unparsable leaves axis null, so no axes enter the
            // size.
            int naxis = (int) stringToLong(k.getValue(), -1);
            //NAXISnn dims
            if (naxis > 0)
            {
                axis = new long[naxis];
            }
        }
        
        if (axis != null)
        {
            //read all of the keys into memory
            for (int i = 0; i < axis.length; i++)
            {
                long axisVal = -1;
                k = (KeywordToken) naxisKeys.get(NAXIS + (i + 1));
                if (k != null)
                {
                    axisVal = stringToLong(k.getValue(), -1);
                }
                // A missing or non-numeric NAXISn clears pixelSize, which makes the computed size
                // 0.
                if (axisVal < 0)
                {
                    pixelSize = 0;
                    break;
                }
                axis[i] = axisVal;
            }
        }
        //axis values set/clear pixelSize if no axis values were found
        long rc = -1; //return code
        
        
        // The result is -1 only when there is neither a usable BITPIX nor a positive NAXIS. With
        // one but not the other, the result is 0.
        if (axis == null && pixelSize == 0)
        {
            //return -1
        }
        else
        {
            // A negative BITPIX marks floating point data. Only the magnitude gives the size, so
            // -32 counts as 4 bytes per pixel.
            pixelSize = Math.abs(pixelSize);
            
            long imageSize = 0; //the size of the image
            
            for (int i = 0; axis != null && i < axis.length; i++)
            {
                // The product starts at 1 only once an axis exists; with no axes the size stays 0.
                if (imageSize == 0)
                {
                    imageSize = 1;
                }
                imageSize *= axis[i];
            }
            
            // An overflow that turns the product negative gives -1.
            if (imageSize >= 0)
            {
                // BITPIX values are multiples of 8, so the division is exact. Example: BITPIX 16,
                // NAXIS1 100 and NAXIS2 50 give 2 × 5000 = 10000 bytes. A table's heap (PCOUNT,
                // default 0) follows each of its GCOUNT groups (default 1).
                k = (KeywordToken) naxisKeys.get(PCOUNT);
                long pcount = k == null ? 0 : stringToLong(k.getValue(), 0);
                k = (KeywordToken) naxisKeys.get(GCOUNT);
                long gcount = k == null ? 1 : stringToLong(k.getValue(), 1);
                imageSize = (pixelSize / 8) * gcount * (pcount + imageSize);
                
                long byteUsedInLastBlock = imageSize % BOUNDARY;
                // Data is padded to a 2880 boundary: 10000 % 2880 leaves 1360 bytes used and 1520
                // unused, so 11520 is returned.
                long unusedBytesInBlock = byteUsedInLastBlock > 0 ? BOUNDARY - byteUsedInLastBlock : 0;
                rc = imageSize + unusedBytesInBlock;
            }
            
            
        }
        return rc;
        
    }
    
    /**
     * Returns errorValue for anything Long.parseLong rejects, such as "16.0" or an empty value.
     */
    private static long stringToLong(String in, long errorValue)
    {
        long rc;
        try
        {
            rc = Long.parseLong(in);
        }
        catch (NumberFormatException e)
        {
            rc = errorValue;
        }
        return rc;
    }
    
    public static void main(String[] args)
    {
        if (args.length < 1)
        {
            System.out.println("usage: < file path to fits file> [all]");
            return;
        }
        
        boolean doAll = false;
        String filePath = args[0];
        
        // A second argument "all", in any case, reads extension headers too.
        if ((args.length >= 2) && args[1].equalsIgnoreCase("all"))
        {
            doAll = true;
        }
        
        FitsTokenizer ft;
        try
        {
            ft = new FitsTokenizer(filePath, doAll);
            ft.addKeywordListener
                (
                 new KeywordListener()
                 {
                     public boolean tokenRead(KeywordToken kwt)
                     {
                         System.out.println
                             (
                              "Ext: "
                              + kwt.getExtension()
                              + "\tidx:"
                              + kwt.getIndexInExtension()
                              + "\t"
                              + kwt.getName()
                              + "\t"
                              + kwt.getValue());
                         // Returning false lets the whole file be read.
                         return false;
                     }
                 });
            ft.read();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
    
}
