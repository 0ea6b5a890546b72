package org.renvivel.dfs.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.zip.GZIPInputStream;

/**
 * Reads a whole file through a read-only memory mapping; a file of 2 GB or more cannot be mapped
 * and is refused with an IOException.
 */
public class MemMappedFileInputStream extends InputStream
{
	private MappedByteBuffer buffer;
	private FileChannel fc;

	public MemMappedFileInputStream (File file) throws IOException
	{
		fc = new FileInputStream(file).getChannel();
		if (fc.size() > Integer.MAX_VALUE)
		{
			fc.close();
			throw new IOException("File too large to map: " + file);
		}
		int size = (int) fc.size();
		this.buffer = fc.map(FileChannel.MapMode.READ_ONLY, 0, size);
	}


	/**
	 * Copies at most len bytes from the current buffer position; returns -1 only once the mapping
	 * is exhausted, so a zero len on a non-empty buffer returns 0.
	 */
	public int read(byte[] bytes, int offset, int len) throws IOException
	{
		int rv;
		if (buffer.hasRemaining())
		{
			rv = 0;
			do
			{
				if (rv == len)
					break;
				bytes[rv + offset] = buffer.get();
				rv++;
			} while (buffer.hasRemaining());
		}
		else
		{
			rv = -1;
		}
		return rv;
	}

	public void close() throws IOException
	{
		fc.close();
	}

	public void mark(int readlimit)
	{
	}

	public boolean markSupported()
	{
		return false;
	}

	public int read() throws IOException
	{
		if (buffer.hasRemaining())
		{
			// Masking keeps bytes 0x80 to 0xFF from turning into negative values, which callers
			// would take for end of stream.
			return buffer.get() & 0xFF;
		}
		else
			return -1;
	}

	public void reset() throws IOException
	{
		// mark() never sets a buffer mark, so this throws InvalidMarkException from the buffer.
		buffer.reset();
	}

	public long skip(long len) throws IOException
	{
		// Stops at the end of the mapping and returns the number of bytes skipped.
		int skipped = (int) Math.min(len, buffer.remaining());
		buffer.position(buffer.position() + skipped);
		return skipped;
	}

	public int available() throws IOException
	{
		System.out.println("AVAILABLE");
		return buffer.remaining();
	}

	public int read(byte[] bytes) throws IOException
	{
		return read(bytes, 0, bytes.length);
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
			// The mapped stream and its channel are closed however the read ends.
			try (InputStream in = new MemMappedFileInputStream(f))
			{
				InputStream r = new InputStreamPrinter(in);
				// Decompression sits outside the tracing wrapper, so the printed digits show how
				// GZIPInputStream pulls from the mapped file.
				if(args[i].endsWith(".gz"))
					r = new GZIPInputStream(r);

				int c;
				while((c = r.read()) != -1)
				{
					System.out.print((char)c);
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
				System.out.println("Error reading file: " + e.toString());
			}
		}
	}

}
