/*
 * Reads a file as characters through a read-only memory mapping of the whole file, turning each
 * byte into one char of value 0 to 255 with no charset decoding. The constructor maps the file
 * once, and the read and skip methods then advance the same buffer position. close closes the
 * channel, and main prints each file named on the command line.
 */
package org.renvivel.dfs.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Reader;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class MemMappedFileReader extends Reader {
	/**
	 * Its position is the read cursor that every read and skip call moves forward.
	 */
	private MappedByteBuffer buffer;
	private FileChannel fc;

	public MemMappedFileReader(File file) throws IOException {
		fc = new FileInputStream(file).getChannel();
		// A mapping holds less than 2 GB, so a larger file is refused rather than read in part.
		if (fc.size() > Integer.MAX_VALUE) {
			fc.close();
			throw new IOException("File too large to map: " + file);
		}
		int size = (int) fc.size();
		this.buffer = fc.map(FileChannel.MapMode.READ_ONLY, 0, size);
	}


	/**
	 * Stops when len chars are filled or the mapping ends, so with 3 bytes left and len 8 it
	 * returns 3, and it returns -1 only when nothing remains.
	 */
	public int read(char[] chars, int off, int len) throws IOException {
		int rv;
		if (buffer.hasRemaining()) {
			rv = 0;
			do {
				if (rv == len)
					break;
				// Masked to 0..255 like read(), so bytes above 0x7F keep their value.
				chars[rv + off] = (char) (buffer.get() & 0xFF);
				rv++;
			} while (buffer.hasRemaining());
		} else {
			rv = -1;
		}
		return rv;
	}

	public void close() throws IOException {
		fc.close();
	}

	public void mark(int readAheadLimit) throws IOException {
		throw new IOException("MemMappedFileRead does not support marking.");
	}

	public boolean markSupported() {
		return false;
	}

	public int read() throws IOException {
		if (buffer.hasRemaining())
			return buffer.get() & 0xFF;
		else
			return -1;
	}

	public int read(char[] chars) throws IOException {
		return read(chars, 0, chars.length);
	}

	public boolean ready() throws IOException {
		return true;
	}

	public void reset() throws IOException {
		buffer.reset();
	}

	public long skip(long n) throws IOException {
		// Stops at the end of the mapping and returns the count skipped.
		int skipped = (int) Math.min(n, buffer.remaining());
		buffer.position(buffer.position() + skipped);
		return skipped;
	}


	public static void main(String[] args)
	{
		if(args.length == 0)
		{
			System.out.println("Please list files on command line.");
			return;
		}
		for(int i =0;i < args.length;i++)
		{
			File f = new File(args[i]);
			// The channel is closed after each file, even on error, and a failing file is reported
			// before the loop goes on to the next.
			try (Reader r = new MemMappedFileReader(f))
			{

				int c;
				while((c = r.read()) != -1)
				{
					System.out.print((char)c);
				}
			}
			catch (IOException e)
			{
				System.out.println("Error reading file: " + e.toString());
			}
		}
	}

}
