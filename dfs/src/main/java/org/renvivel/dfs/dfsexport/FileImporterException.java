package org.renvivel.dfs.dfsexport;

/**
 * Exception thrown by class FileImporter
 */
public class FileImporterException extends Exception
{

	public FileImporterException() {
		super();
	}

	public FileImporterException(String arg0) {
		super(arg0);
	}

	public FileImporterException(Throwable arg0) {
		super(arg0);
	}

	public FileImporterException(String arg0,Throwable arg1) {
		super(arg0,arg1);
	}
}
