/*
 * Builds FITS blocks for tests. header turns cards into one padded block, withProgramId gives a
 * minimal primary header, and write joins blocks into a file in order.
 */
package org.renvivel.dfs.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Writes FITS data for the tests: 80-character cards, each header padded to 2880 bytes.
 */
public class FitsFiles
{
    public static byte[] header(String... cards)
    {
        StringBuilder sb = new StringBuilder();
        for (String card : cards)
        {
            sb.append(String.format("%-80s", card));
        }
        // The block starts as all spaces, so the space after the cards is blank. The cards must be
        // ASCII and at most 36 (36 × 80 = 2880), since sb.length() counts chars.
        byte[] unit = new byte[FitsTokenizer.BOUNDARY];
        Arrays.fill(unit, (byte) ' ');
        System.arraycopy(sb.toString().getBytes(), 0, unit, 0, sb.length());
        return unit;
    }

    /**
     * A primary header holding the given program id.
     */
    public static byte[] withProgramId(String programId)
    {
        // NAXIS = 0 means no data follows, so a file written from this is just one block.
        return header("SIMPLE  = T", "BITPIX  = 8", "NAXIS   = 0",
                      "HIERARCH ESO OBS PROG ID = '" + programId + "' / program", "END");
    }

    public static File write(File file, byte[]... units) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] unit : units)
        {
            out.write(unit);
        }
        Files.write(file.toPath(), out.toByteArray());
        return file;
    }
}
