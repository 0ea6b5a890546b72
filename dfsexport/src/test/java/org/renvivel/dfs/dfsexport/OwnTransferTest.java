package org.renvivel.dfs.dfsexport;

import static org.junit.Assert.assertTrue;

import org.junit.Before;

/**
 * Runs the dfs module's DfsTransferTest against this module's own DfsExport, DfsImport,
 * FileImporter and Message, which come first on the class path.
 */
public class OwnTransferTest extends DfsTransferTest
{
	@Before
	public void ownClassesAreUsed()
	{
		// A class loaded from any path without /dfsexport/target/, such as another module's jar,
		// fails this check.
		for (Class<?> c : new Class<?>[] { DfsExport.class, DfsImport.class, FileImporter.class, Message.class })
			assertTrue(c + " from elsewhere",
			           c.getProtectionDomain().getCodeSource().getLocation().getPath().contains("/dfsexport/target/"));
	}
}
