/*
 * Command-line receiver that checks its three arguments (save directory, expected sender IP,
 * port). It then runs a FileImporter that logs through this object to standard output.
 */
package org.renvivel.dfs.dfsexport;

import java.io.File;

/**
 * Command line application running on receiving end of dfsExport process
 */
public class DfsImport implements DfsLogger
{

	public static void printUsageAndExit() {
		System.out.println("DfsImport Application.\n");
		System.out.println("Receive files from dfsExport application\n");
		System.out.println("Command line parameters:");
		System.out.println("1. Full path of file save directory");
		System.out.println("2. IP of sender");
		System.out.println("3. Port of receiver");

		System.exit(-1);
	}


	public static void main(String[] args) {
		int port = -1;

		// printUsageAndExit ends the process, so each failed check stops here instead of falling
		// through.
		if (args.length != 3) {
			printUsageAndExit();
		}

		try {
			port = Integer.parseInt(args[2]);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			printUsageAndExit();
		}
		File dir = new File(args[0]);
		// The path must be a directory and writable; FileImporter repeats these checks and throws
		// if they fail.
		if (dir.canWrite() == false || dir.isDirectory() == false) {
			System.out.println("Unable to write to directory: " + args[0]);
			printUsageAndExit();
		}

		DfsImport di = new DfsImport();
		FileImporter fi = null;
		try {
			fi = new FileImporter(port,args[0],args[1],di);
		} catch (FileImporterException e) {
			e.printStackTrace();
			di.logMessage("Error creating file importer.");
			return;
		}

		fi.run();
	}


	public DfsImport()   {  }


	public void logMessage(String msg) {
		System.out.println("MSG: " + msg);
	}
}
