package org.renvivel.dfs.dfsexport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Message 
{
	/**
	 * Every message takes exactly this many bytes on the wire, padded with zeros.
	 */
	public static final int MsgLen = 50;
	public static final String TestMsg = "__PING__";

	public static void sendMessage(OutputStream os, String msg) throws IOException {
		// The length is checked on the encoded bytes, which are what the block holds.
		byte[] msgBytes = msg.getBytes();
		if(msgBytes.length > MsgLen) {
			throw new IOException("Message is too long: "+msg);
		}
		
		byte[] out = new byte[MsgLen];
		
		System.arraycopy(msgBytes, 0, out, 0, msgBytes.length);
		// a message filling the whole block has no terminator
		if(msgBytes.length < MsgLen) {
			out[msgBytes.length] = 0;
		}
		os.write(out, 0, MsgLen);
		os.flush();
	}

	public static String getMessage(InputStream is) throws IOException {
		byte[] oneByte = new byte[1];
		int i = 0;
		ByteArrayOutputStream msgBytes = new ByteArrayOutputStream();
		
		boolean terminate = false;
		// Always reads the full 50 bytes so the stream stays aligned; text after the first zero
		// byte is dropped.
		while(i < MsgLen) {
			int numRead = is.read(oneByte);
			
			if(numRead == 1) {
				++i;
			}
			else if(numRead == -1) {
				throw new IOException("Unexpected end of stream");
			}
			
			if(oneByte[0] == 0) {
				terminate = true;
			}
			
			if(!terminate) {
				// The bytes are decoded together at the end, so multibyte characters are rebuilt.
				msgBytes.write(oneByte[0]);
			}
		}
		
		return msgBytes.toString();
	}

}
