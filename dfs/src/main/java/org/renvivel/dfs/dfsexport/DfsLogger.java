package org.renvivel.dfs.dfsexport;

/**
 * Receives the messages that a FileImporter logs.
 */
public interface DfsLogger
{
	/**
	 * FileImporter calls this on the thread running its accept loop, with one message per call.
	 */
	public void logMessage(String msg);
}
