package org.renvivel.dfs.dfsexport;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.Socket;

import org.renvivel.dfs.util.FitsTokenizer;
import org.renvivel.dfs.util.KeywordListener;
import org.renvivel.dfs.util.KeywordToken;
import org.renvivel.ohs.core.utilities.NotASCIIException;
import org.renvivel.ohs.core.utilities.Paramfile;

/**
 * Command line application for transferring files to host running dfsImport application
 */
public class DfsExport
{

	private String destAddr;
	private int    destPort;

	// Configuration file parameter keys
	private static final String receiverIpKey = "RECEIVER.IP";
	private static final String receiverPortKey = "RECEIVER.PORT";
	private static final String programIdKey = "KEYWORD.OBS.PROG.ID";

	private String    receiverPort;
	private String    programId;		// ESO.PROG.ID for this installation
	private String    configFile;
	private String    fileProgramId = null;


	/**
	 * Print usage message then exit
	 */
	public static void printUsageAndExit()
	{
		System.out.println("DfsExport Application\n");
		System.out.println("Send a file to a waiting dfsImport application\n");
		System.out.println("Command line parameters:");
		System.out.println("[-testconnection]|<path to file to send>");
		System.exit(-1);
	}


	/**
	 * Exactly one argument is allowed: either -testconnection or the path of a single file to
	 * send.
	 */
	public static void main(String[] args) {
		DfsExport exp;

		if (args.length != 1) {
			printUsageAndExit(); 
		}

		// Use java I/O rather than memory mapping
		FitsTokenizer.setMemoryMappingEnabled(false);

		exp = new DfsExport();
		if (exp.readConfig() == false) {
			System.out.println("Error: unable to read config file: " +
			                   exp.getConfigFilename() + "\n");
			System.exit(-1);
		}

		// The connection test runs after the config is read, because it needs the address and port
		// from the config.
		if (args[0].equals("-testconnection")) {
			if (exp.testConnection())
				System.exit(0);
			else
				System.exit(-1);
		}
		else {
			File infile = new File(args[0]);
			if (infile.canRead() == false){
				System.out.println("Unable to read file: " + args[0]);
				printUsageAndExit();
			}

			try {
				exp.sendFile(infile);
			} catch (Exception e) {
				System.out.println("Error sending file: " + e.getMessage());
				e.printStackTrace();
				System.exit(-1);
			}
		}
	}


	// Read the configuration data from a file
	private boolean readConfig() {
		Paramfile params;
		String homeDir;

		// Look for the file in the home directory
		configFile = ".dfsexport.rc";
		homeDir = System.getProperties().getProperty("user.home");
		if (homeDir == null || homeDir.length() == 0)
			return false;

		configFile = homeDir + File.separator + configFile;

		// Read config file
		try {
			params = new Paramfile(configFile);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (NotASCIIException e1) {
			e1.printStackTrace();
			return false;
		}

		if (params == null) {
			return false;
		}

		// Read required keys
		destAddr = params.getValue(receiverIpKey);
		receiverPort = params.getValue(receiverPortKey);
		programId = params.getValue(programIdKey);

		// An empty IP or program id fails here, and the value "service" for the program id turns
		// off the program id check.
		if (destAddr.length() == 0) {
			System.out.println("Error: missing/invalid key " + receiverIpKey +
					                " in " + configFile + "\n");
			return false;
		}

		if (programId.length() == 0) {
			System.out.println("Error: missing/invalid key " + programIdKey +
					                " in " + configFile + "\n");
			return false;
		}

		// The value "service" indicates that no check should be done
		// on the value of ESO.OBS.PROG.ID
		if (programId.equalsIgnoreCase("service"))
			programId = null;

		// A bad port prints an error but still returns true, so destPort stays -1 and the later
		// socket connection fails.
		destPort = -1;
		try {
			destPort = Integer.parseInt(receiverPort);
		} catch (NumberFormatException e) {
			System.out.println("Error: missing/invalid key " + receiverPortKey +
					                " in " + configFile + "\n");
			e.printStackTrace();
		}

		return true;
	}


	public String getConfigFilename() {
		return configFile;
	}


	// Test the connection to the importer
	private boolean testConnection() {
		boolean ok = true;

		System.out.print("Connecting to " + destAddr + ", port " + destPort + "...");
		// The socket, and with it its streams, is closed however the test ends.
		try (Socket s = new Socket(destAddr,destPort)) {
			BufferedOutputStream os = new BufferedOutputStream(s.getOutputStream());
			BufferedInputStream  is = new BufferedInputStream(s.getInputStream());

			Message.sendMessage(os,Message.TestMsg);

			String msg = Message.getMessage(is);
			if (msg.equals(Message.TestMsg) == false) {
				ok = false;
			}

			os.flush();os.close();is.close();
			s.close();
		} catch (Exception e) {
			System.out.println("FAILURE\n" + e.toString());
			ok = false;
		}

		if (ok) {
			System.out.println("OK");
		}
		return ok;
	}


	/**
	 * Files other than .fits/.tfits, and all files when programId is null, are always sent; for
	 * FITS files the HIERARCH ESO OBS PROG ID keyword decides.
	 */
	private boolean permittedToSend(File fileToSend) {
		String filename = fileToSend.getName();
		boolean permitted = false;
		int startIdx, endIdx;

		if (programId == null || 
		    ! (filename.endsWith(".fits") || filename.endsWith(".tfits")))
			permitted = true;
		else {
			// Try to find the program id in the file
			FitsTokenizer ft = new FitsTokenizer(fileToSend.getPath(),false);
			// Records the program id keyword; returning true on a match presumably tells the
			// tokenizer the keyword was found.
			ft.addKeywordListener(new KeywordListener() {
					public boolean tokenRead(KeywordToken kwt) {
						if (kwt.getName().equals("HIERARCH ESO OBS PROG ID")) {
							fileProgramId = kwt.getValue();
							return true;
						}
						else
							return false;
					}
				});

			try {
				ft.read();
			} catch (IOException e) {
				System.out.println("Error parsing fits file: " + filename);
				permitted = false;
			}

			// If the keyword is absent, permitted stays false and the file is skipped.
			if (fileProgramId != null) {
				if (fileProgramId.equals(programId))
					permitted = true;
				else {
					// ESO.OBS.PROG.IDs have the format:
					// 083.B-0005(A).
					//   083 is the period label, 

					// Find the start of the period label
					if (fileProgramId.length() > 4) {
						startIdx = 0;
						// Skips leading quotes and spaces; if only the last character is left,
						// startIdx becomes -1.
						while (fileProgramId.charAt(startIdx) == '\'' || 
					               fileProgramId.charAt(startIdx) == ' ') {
							startIdx++;
							if (startIdx == fileProgramId.length()-1) {
								startIdx = -1;
								break;
							}
						}

						// If valid start of period is found, locate the end i.e. the first '.'
						endIdx = -1;
						if (startIdx >= 0) {
							endIdx = startIdx;
							// endIdx stops at the first '.', or at the last character if there is
							// no '.'. For '083.B-0005(A)' it gives 1..4, so the period is 83.
							while (fileProgramId.charAt(endIdx) != '.') {
								endIdx++;
								if (endIdx == fileProgramId.length()-1)
									break;
							}
						}

						if (startIdx == -1 || startIdx == endIdx) {
							// Unable to read the period from the ESO.OBS.PROG.ID
							System.out.println("Error identifying period in OBS.PROG.ID: " +
							                   fileProgramId);
							return false;
						}

						try {
							int period = Integer.parseInt(fileProgramId.substring(startIdx,
						                                                  endIdx));
							// Only files from period 60 or earlier are sent
							permitted = (period <= 60);
						} catch (NumberFormatException e) {
							System.out.println("Error reading period from OBS.PROG.ID: " +
							                   fileProgramId);
							permitted = false;
						}
					}
					else {
						// OBS.PROG.ID is at most 4 characters long, too short to hold a period
						permitted = false;
					}
				}
			}
		}
		return permitted;
	}


	// Send the specified file to the importer
	private void sendFile(File fileToSend) throws Exception {
		String filename;
		filename = fileToSend.getName();

		if (permittedToSend(fileToSend) == false) {
			System.out.println("Ignoring " + filename + 
			                   " (HIERARCH ESO OBS PROG ID != " + programId + ").");
			return;
		}

		// Initiate file transfer; the socket and the file are closed even when a write fails
		long     total = 0;
		try (Socket s = new Socket(destAddr,destPort)) {
			BufferedOutputStream os = new BufferedOutputStream(s.getOutputStream());

			// Send the file's name and size to the receiver
			Message.sendMessage(os,filename);
			// The receiver compares this size with the number of bytes it actually gets.
			Message.sendMessage(os,"" + fileToSend.length());

			// Send contents of file
			try (BufferedInputStream  is = 
				new BufferedInputStream(new FileInputStream(fileToSend))) {
				byte[]   buffer = new byte[4096];
				int      read;
				while ((read = is.read(buffer)) >= 0) {
					total = total + read;
					os.write(buffer,0,read);
				}
			}

			os.flush();os.close();
		}
		System.out.println("Sent " + filename + " (" + 
		                   total + " bytes).");
		return;
	}
}
