/*
 * Stand-in for Paramfile of the outside org.renvivel.ohs.core.utilities library, which no
 * registry serves. It reads an ASCII file of "KEY value" lines: the key and value are separated by
 * white space and the value is the rest of the line, trimmed. Blank lines and lines starting with
 * '#' are skipped.
 */
package org.renvivel.ohs.core.utilities;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class Paramfile
{
	private Map<String, String> values = new HashMap<String, String>();

	public Paramfile(String path) throws IOException, NotASCIIException
	{
		byte[] data = Files.readAllBytes(Paths.get(path));
		for (byte b : data) {
			// Java bytes are signed, so anything above 0x7F is negative.
			if (b < 0)
				throw new NotASCIIException("Not an ASCII file: " + path);
		}

		for (String line : new String(data, StandardCharsets.US_ASCII).split("\\R")) {
			line = line.trim();
			if (line.length() == 0 || line.startsWith("#"))
				continue;
			String[] keyValue = line.split("\\s+", 2);
			values.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
		}
	}

	/**
	 * Returns the value of the key, or "" when the file does not hold it.
	 */
	public String getValue(String key)
	{
		String value = values.get(key);
		return value == null ? "" : value;
	}
}
