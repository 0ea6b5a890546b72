/*
 * Checked exception raised for invalid importer settings and for rejected or failed downloads,
 * with the four usual constructor forms.
 */
package org.renvivel.dfs.dfsexport;

/**
 * Exception thrown by class FileImporter
 */
public class FileImporterException extends Exception
{

	public FileImporterException() {
		super();
	}

	public FileImporterException(String message) {
		super(message);
	}

	public FileImporterException(Throwable cause) {
		super(cause);
	}

	public FileImporterException(String message,Throwable cause) {
		super(message,cause);
	}
}
