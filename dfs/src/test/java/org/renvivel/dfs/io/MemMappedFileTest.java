/*
 * Checks that the memory-mapped byte stream and char reader deliver a whole 256-byte file and
 * count skipped units up to the end.
 */
package org.renvivel.dfs.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MemMappedFileTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void testFileReadWholeGivesItsBytes() throws Exception
	{
		byte[] data = new byte[256];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) i;
		File file = tmp.newFile();
		Files.write(file.toPath(), data);

		// A 300-byte buffer receives only the 256 bytes the file holds, and the next read gives
		// -1.
		MemMappedFileInputStream in = new MemMappedFileInputStream(file);
		byte[] bytes = new byte[300];
		assertEquals(256, in.read(bytes));
		assertArrayEquals(data, Arrays.copyOf(bytes, 256));
		assertEquals(-1, in.read(bytes));
		in.close();

		MemMappedFileReader reader = new MemMappedFileReader(file);
		char[] chars = new char[300];
		assertEquals(256, reader.read(chars));
		// Each byte becomes the char of equal value, so bytes 128 to 255 read as chars 128 to 255
		// rather than being decoded.
		for (int i = 0; i < data.length; i++)
			assertEquals(i, chars[i]);
		assertEquals(-1, reader.read(chars));
		reader.close();
	}

	@Test
	public void testSkipCountsTheBytesSkippedAndStopsAtTheEnd() throws Exception
	{
		File file = tmp.newFile();
		Files.write(file.toPath(), new byte[256]);

		MemMappedFileInputStream in = new MemMappedFileInputStream(file);
		in.read(new byte[10]);
		// After 10 units are read, a skip of 100 completes in full, and a skip of 1000 stops at
		// the 146 left (256 - 10 - 100).
		assertEquals(100, in.skip(100));
		assertEquals(146, in.skip(1000));
		assertEquals(-1, in.read());
		in.close();

		MemMappedFileReader reader = new MemMappedFileReader(file);
		reader.read(new char[10]);
		assertEquals(100, reader.skip(100));
		assertEquals(146, reader.skip(1000));
		assertEquals(-1, reader.read());
		reader.close();
	}
}
