package org.renvivel.dfs.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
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

    private static final List<String> PRIMARY = Arrays.asList(
        "0:0 SIMPLE=T", "0:1 BITPIX=16", "0:2 NAXIS=2", "0:3 NAXIS1=100", "0:4 NAXIS2=20",
        "0:5 EXTEND=T");

    /** A primary image of 4000 bytes, padded to two blocks, then an image extension. */
    private File twoUnits(String name) throws Exception
    {
        return FitsFiles.write(tmp.newFile(name),
            FitsFiles.header("SIMPLE  = T", "BITPIX  = 16", "NAXIS   = 2", "NAXIS1  = 100",
                             "NAXIS2  = 20", "EXTEND  = T / extensions follow", "END"),
            new byte[2 * FitsTokenizer.BOUNDARY],
            FitsFiles.header("XTENSION= 'IMAGE   '", "BITPIX  = 8", "NAXIS   = 0",
                             "COMMENT no value here", "EXTNAME = 'SCI'", "END"));
    }

    private static List<String> keywords(FitsTokenizer ft) throws Exception
    {
        final List<String> seen = new ArrayList<String>();
        ft.addKeywordListener(k -> {
            seen.add(k.getExtension() + ":" + k.getIndexInExtension() + " " + k.getName() + "=" + k.getValue());
            return false;
        });
        ft.read();
        return seen;
    }

    @Test
    public void testReadsPrimaryHeaderOrEveryExtension() throws Exception
    {
        String path = twoUnits("two.fits").getPath();
        assertEquals(PRIMARY, keywords(new FitsTokenizer(path, false)));

        List<String> all = new ArrayList<String>(PRIMARY);
        all.addAll(Arrays.asList("1:0 XTENSION='IMAGE   '", "1:1 BITPIX=8", "1:2 NAXIS=0", "1:3 EXTNAME='SCI'"));
        assertEquals(all, keywords(new FitsTokenizer(path, true)));
    }

    @Test
    public void testReadsPrimaryHeaderOfGzipAndCompressFiles() throws Exception
    {
        byte[] plain = Files.readAllBytes(twoUnits("two.fits").toPath());
        // gzip's zcat also reads gzip data, so one compressed form serves both suffixes.
        for (String name : new String[] { "two.fits.gz", "two.fits.Z" })
        {
            File packed = tmp.newFile(name);
            try (GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(packed)))
            {
                out.write(plain);
            }
            assertEquals(name, PRIMARY, keywords(new FitsTokenizer(packed.getPath(), true)));
        }
    }

    @Test
    public void testListenerReturningTrueStopsTheRead() throws Exception
    {
        String header = new String(FitsFiles.header("SIMPLE  = T", "BITPIX  = 8", "NAXIS   = 0", "END"));
        FitsTokenizer ft = new FitsTokenizer(new StringReader(header), true);
        final List<String> seen = new ArrayList<String>();
        ft.addKeywordListener(k -> seen.add(k.getName()) && k.getName().equals("BITPIX"));
        ft.read();
        assertEquals(Arrays.asList("SIMPLE", "BITPIX"), seen);
    }

    @Test
    public void testByteOffsetToNextHeaderIsThePaddedDataSize()
    {
        Hashtable<String, KeywordToken> keys = new Hashtable<String, KeywordToken>();
        assertEquals(-1, FitsTokenizer.calculateByteOffsetToNextHeader(keys));

        keys.put("BITPIX", new KeywordToken("BITPIX", "-32", 0, 0));
        keys.put("NAXIS", new KeywordToken("NAXIS", "2", 0, 1));
        keys.put("NAXIS1", new KeywordToken("NAXIS1", "100", 0, 2));
        keys.put("NAXIS2", new KeywordToken("NAXIS2", "50", 0, 3));
        // 4 bytes x 5000 pixels = 20000, padded to 7 blocks of 2880
        assertEquals(20160, FitsTokenizer.calculateByteOffsetToNextHeader(keys));
    }
}
