/*
 * Serializes an old-package Sample, then reads it through UpgradingObjectInputStream given the old
 * and new package names. It expects a new-package Sample with the same field value.
 */
package org.renvivel.dfs.io;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

public class UpgradingObjectInputStreamTest
{
	@Test
	public void testObjectIsReadBackAsTheClassOfTheNewPackage() throws Exception
	{
		org.renvivel.dfs.io.v1.Sample old = new org.renvivel.dfs.io.v1.Sample();
		old.name = "kept";
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(old);
		}

		UpgradingObjectInputStream in = new UpgradingObjectInputStream(
			new ByteArrayInputStream(bytes.toByteArray()), "org.renvivel.dfs.io.v1", "org.renvivel.dfs.io.v2");
		// The cast would throw unless the object came back as the new-package class.
		org.renvivel.dfs.io.v2.Sample upgraded = (org.renvivel.dfs.io.v2.Sample) in.readObject();
		assertEquals("kept", upgraded.name);
	}
}
