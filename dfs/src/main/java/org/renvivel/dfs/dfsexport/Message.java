package org.renvivel.dfs.dfsexport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Send/receive strings messages.
 */
public class Message
{
	// Messages are null-padded strings of MsgLen bytes
	public static final int    MsgLen = 50;

	// A message that is recognised
	public static final String TestMsg = "__PING__";

	public Message() {   }


	/**
	 * Send a message over the specified output stream.
	 */
	public static void sendMessage(OutputStream os, String msgstr)
		throws IOException
	{
		// The test uses the byte count from the platform encoding, the same bytes the copy uses.
		byte[] msgbytes = msgstr.getBytes();
		if (msgbytes.length > MsgLen)
			throw new IOException("Message is too long: " + msgstr);

		byte[] msg = new byte[MsgLen];

		System.arraycopy(msgbytes, 0, msg, 0, msgbytes.length);

		// Terminate the string with a null byte if there is room
		if (msgbytes.length < MsgLen)
			msg[msgbytes.length] = '\0'; 
		os.write(msg, 0, MsgLen);
		os.flush();
	}


	/**
	 * Read a message from the given input stream.
	 */
	public static String getMessage(InputStream in)
		throws IOException
	{
		int         read = 0,r;
		byte[]      oneByte = new byte[1];
		ByteArrayOutputStream rc = new ByteArrayOutputStream();
		boolean     nullread = false;

		// All MsgLen bytes are read, even after the terminator, so the stream stays aligned with
		// the next message. The bytes are decoded together at the end, so multibyte characters come
		// back intact.
		while (read < MsgLen) {
			r = in.read(oneByte);
			if (r == 1) {
				read++;
			}
			else
				if (r == -1)
					throw new IOException("Unexpected end of stream");

			if (oneByte[0] == '\0')
				nullread = true;
			if (nullread == false)
				rc.write(oneByte[0]);
		}

		return rc.toString();
	}
}
