/*
 * Checks FitsTokenizer on files built by FitsFiles, recording each keyword as extension:index
 * name=value. The layouts are chosen so that a wrong skip over data lands on parseable text and
 * shows up as extra or missing keywords. The tests also cover offsets past 2^31, compressed input,
 * a listener ending the read, and calculateByteOffsetToNextHeader itself.
 */
package org.renvivel.dfs.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FitsTokenizerTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Values keep their quotes and lose any / comment, and END is not reported.
     */
    private static final List<String> PRIMARY = Arrays.asList(
        "0:0 SIMPLE=T", "0:1 BITPIX=16", "0:2 NAXIS=2", "0:3 NAXIS1=100", "0:4 NAXIS2=20",
        "0:5 EXTEND=T");

    private static final List<String> TABLE = Arrays.asList(
        "1:0 XTENSION='BINTABLE'", "1:1 BITPIX=8", "1:2 NAXIS=2", "1:3 NAXIS1=10", "1:4 NAXIS2=10",
        "1:5 PCOUNT=3000", "1:6 GCOUNT=1");

    /** Data holding text, such as a table's strings, where a wrong skip reads records that parse. */
    private static byte[] text(int length)
    {
        // Takes length spaces and turns each run of four into "a=1 ". Every length used here is a
        // multiple of 4, so the data is entirely such records.
        return String.format("%" + length + "s", "").replace("    ", "a=1 ").getBytes();
    }

    /**
     * A primary image of 4000 bytes of non-ASCII data padded to two blocks, a binary table of 100
     * bytes with a 3000-byte heap, also two blocks, then an image extension.
     */
    private File units(String name) throws Exception
    {
        // Primary data is 2 bytes × 100 × 20 = 4000 bytes, so two 2880-byte blocks, filled by 2880
        // é characters taking 5760 UTF-8 bytes. The table is 10 × 10 + 3000 = 3100 bytes, also two
        // blocks.
        return FitsFiles.write(tmp.newFile(name),
            FitsFiles.header("SIMPLE  = T", "BITPIX  = 16", "NAXIS   = 2", "NAXIS1  = 100",
                             "NAXIS2  = 20", "EXTEND  = T / extensions follow", "END"),
            String.format("%" + FitsTokenizer.BOUNDARY + "s", "").replace(" ", "\u00e9").getBytes("UTF-8"),
            FitsFiles.header("XTENSION= 'BINTABLE'", "BITPIX  = 8", "NAXIS   = 2", "NAXIS1  = 10",
                             "NAXIS2  = 10", "PCOUNT  = 3000", "GCOUNT  = 1", "END"),
            text(2 * FitsTokenizer.BOUNDARY),
            FitsFiles.header("XTENSION= 'IMAGE   '", "BITPIX  = 8", "NAXIS   = 0",
                             "COMMENT no value here", "EXTNAME = 'SCI'", "END"));
    }

    private static List<String> keywords(FitsTokenizer ft) throws Exception
    {
        final List<String> seen = new ArrayList<String>();
        ft.addKeywordListener(k -> {
            seen.add(k.getExtension() + ":" + k.getIndexInExtension() + " " + k.getName() + "=" + k.getValue());
            // Returning false lets the read continue through the whole file.
            return false;
        });
        ft.read();
        return seen;
    }

    @Test
    public void testReadsPrimaryHeaderOrEveryExtension() throws Exception
    {
        String path = units("units.fits").getPath();
        // false limits the read to the primary header.
        assertEquals(PRIMARY, keywords(new FitsTokenizer(path, false)));

        List<String> all = new ArrayList<String>(PRIMARY);
        all.addAll(TABLE);
        // The COMMENT card has no value and is neither reported nor counted, so EXTNAME gets index
        // 3.
        all.addAll(Arrays.asList("2:0 XTENSION='IMAGE   '", "2:1 BITPIX=8", "2:2 NAXIS=0", "2:3 EXTNAME='SCI'"));
        assertEquals(all, keywords(new FitsTokenizer(path, true)));
        // Without memory mapping a FileReader reads the file, and must skip the same bytes.
        FitsTokenizer.setMemoryMappingEnabled(false);
        try
        {
            assertEquals(all, keywords(new FitsTokenizer(path, true)));
        }
        finally
        {
            // Restored because the setting is static and would otherwise carry into other tests.
            FitsTokenizer.setMemoryMappingEnabled(true);
        }
    }

    @Test
    public void testReadsExtensionsPastTwoGigabytes() throws Exception
    {
        long size = 1L << 31;
        File big = FitsFiles.write(tmp.newFile("big.fits"),
            FitsFiles.header("SIMPLE  = T", "BITPIX  = 8", "NAXIS   = 1", "NAXIS1  = " + size, "END"));
        // Written sparse: the primary data take no room on disk
        try (RandomAccessFile file = new RandomAccessFile(big, "rw"))
        {
            // 2^31 bytes round up to 745655 blocks, since 745654 × 2880 = 2147483520 leaves 128
            // bytes over. The table header then starts at 745656 × 2880 = 2147489280, beyond the
            // int range.
            long blocks = (size + FitsTokenizer.BOUNDARY - 1) / FitsTokenizer.BOUNDARY;
            file.seek((1 + blocks) * FitsTokenizer.BOUNDARY);
            file.write(FitsFiles.header("XTENSION= 'TABLE   '", "BITPIX  = 8", "NAXIS   = 1",
                                        "NAXIS1  = 80", "END"));
            file.write(text(FitsTokenizer.BOUNDARY));
            file.write(FitsFiles.header("XTENSION= 'IMAGE   '", "NAXIS   = 0", "END"));
        }
        List<String> seen = keywords(new FitsTokenizer(big.getPath(), true));
        // subList drops the four primary keywords. The one-block table (NAXIS1 = 80) must be
        // skipped exactly to reach the image header.
        assertEquals(Arrays.asList("1:0 XTENSION='TABLE   '", "1:1 BITPIX=8", "1:2 NAXIS=1",
                                   "1:3 NAXIS1=80", "2:0 XTENSION='IMAGE   '", "2:1 NAXIS=0"),
                     seen.subList(4, seen.size()));
    }

    @Test
    public void testReadsPrimaryHeaderOfGzipAndCompressFiles() throws Exception
    {
        byte[] plain = Files.readAllBytes(units("units.fits").toPath());
        // gzip's zcat also reads gzip data, so one compressed form serves both suffixes.
        for (String name : new String[] { "units.fits.gz", "units.fits.Z" })
        {
            File packed = tmp.newFile(name);
            try (GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(packed)))
            {
                out.write(plain);
            }
            // Even with every extension requested, compressed files yield only the primary header.
            assertEquals(name, PRIMARY, keywords(new FitsTokenizer(packed.getPath(), true)));
        }

        File notCompressed = FitsFiles.write(tmp.newFile("plain.fits.Z"),
                                             FitsFiles.header("SIMPLE  = T", "END"));
        try
        {
            // This file holds plain data under the .Z suffix, so decompressing it fails and an
            // IOException is expected.
            keywords(new FitsTokenizer(notCompressed.getPath(), true));
            fail("zcat's failure was taken for an empty file");
        }
        catch (IOException expected)
        {
        }
    }

    @Test
    public void testListenerReturningTrueStopsTheRead() throws Exception
    {
        String header = new String(FitsFiles.header("SIMPLE  = T", "BITPIX  = 8", "NAXIS   = 0", "END"));
        FitsTokenizer ft = new FitsTokenizer(new StringReader(header), true);
        final List<String> seen = new ArrayList<String>();
        // The listener returns true on BITPIX, so NAXIS is never delivered.
        ft.addKeywordListener(k -> seen.add(k.getName()) && k.getName().equals("BITPIX"));
        ft.read();
        assertEquals(Arrays.asList("SIMPLE", "BITPIX"), seen);
    }

    @Test
    public void testByteOffsetToNextHeaderIsThePaddedDataSize()
    {
        Hashtable<String, KeywordToken> keys = new Hashtable<String, KeywordToken>();
        // With no keywords at all, the offset is -1.
        assertEquals(-1, FitsTokenizer.calculateByteOffsetToNextHeader(keys));

        // A negative BITPIX is sized by its magnitude.
        keys.put("BITPIX", new KeywordToken("BITPIX", "-32", 0, 0));
        keys.put("NAXIS", new KeywordToken("NAXIS", "2", 0, 1));
        keys.put("NAXIS1", new KeywordToken("NAXIS1", "100", 0, 2));
        keys.put("NAXIS2", new KeywordToken("NAXIS2", "50", 0, 3));
        // 4 bytes x 5000 pixels = 20000, padded to 7 blocks of 2880
        assertEquals(20160, FitsTokenizer.calculateByteOffsetToNextHeader(keys));
    }
}
