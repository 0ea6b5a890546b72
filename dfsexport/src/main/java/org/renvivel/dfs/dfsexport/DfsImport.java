/*
 * Command-line receiver: main checks for three arguments (save directory, expected sender IP,
 * port), builds a FileImporter with itself as the DfsLogger, and calls its run loop, which returns
 * only if the listening socket fails.
 */
package org.renvivel.dfs.dfsexport;

import java.io.File;

public class DfsImport implements DfsLogger {

	public static void printUsageAndExit() {
		System.out.println("DfsImport Application.\n");
		System.out.println("Receive files from dfsExport application\n");
		System.out.println("Command line parameters:");
		System.out.println("1. Full path of file save directory");
		System.out.println("2. IP of sender");
		System.out.println("3. Port of receiver");
		System.exit(-1);
	}

	/**
	 * A port that isn't a number leads to the usage text. The directory is checked here and again
	 * in the FileImporter constructor, which throws on the same failures.
	 */
	public static void main(String[] args) {
		if (args.length != 3) {
			printUsageAndExit();
		}
		
		int port = -1;
		try {
			port = Integer.parseInt(args[2]);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			printUsageAndExit();
		}
		
		File file = new File(args[0]);
		if(!file.canWrite() || !file.isDirectory()) {
			System.out.println("Unable to write to directory: "+args[0]);
			printUsageAndExit();
		}
		
		DfsImport dfsImport = new DfsImport();
		FileImporter importer = null;
		try {
			importer = new FileImporter(port, args[0], args[1], dfsImport);
		} catch (FileImporterException e) {
			e.printStackTrace();
			dfsImport.logMessage("Error creating file importer.");
			System.exit(-1);
		}
		
		importer.run();
	}

	/**
	 * Every message from FileImporter and its savers is printed to standard output with a "MSG: "
	 * prefix.
	 */
	public void logMessage(String msg) {
		System.out.println("MSG: "+msg);
	}

}
