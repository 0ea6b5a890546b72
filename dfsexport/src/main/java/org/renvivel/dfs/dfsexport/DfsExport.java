/*
 * Sends one file, or a connection test, to a waiting receiver over TCP. main has readConfig load
 * the receiver host, the port and a program-id filter from .dfsexport.rc in the user's home
 * directory, then either calls testConnection or, for a readable path, sendFile. sendFile first
 * asks permittedToSend, which for .fits and .tfits names tokenizes the header and compares its OBS
 * PROG ID card with the configured id. On a connection it writes the name and the decimal length
 * as fixed-size Message blocks, then streams the raw bytes. readConfig must run before either
 * network method, since it is what sets destAddr and destPort.
 */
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
 * Application for sending a file via TCP/IP to a waiting server.
 */
public class DfsExport {
	
	private String destAddr;
	private int destPort;
	
	private final static String receiverIpKey = "RECEIVER.IP";
	private final static String receiverPortKey = "RECEIVER.PORT";
	private final static String programIdKey = "KEYWORD.OBS.PROG.ID";
	
	/**
	 * Raw text of the port key; it is parsed into destPort and kept only for that step.
	 */
	private String receiverPort;
	private String programId;
	private String configFile;
	/**
	 * Written by the keyword listener in permittedToSend while the header is tokenized; it is a
	 * field so the anonymous listener can assign it.
	 */
	private String fileProgramId = null;
	
	public static void printUsageAndExit() {
		System.out.println("DfsExport Application\n");
		System.out.println("Send a file to a waiting dfsImport application\n");
		System.out.println("Command line parameters:");
		System.out.println("[-testconnection]|<path to file to send>");
		System.exit(-1);
	}

	public static void main(String[] args) {
		
		// Exactly one argument is accepted, either -testconnection or a file path;
		// printUsageAndExit ends the process with status -1.
		if(args.length != 1) {
			printUsageAndExit();
		}
		
		// Set once, before any FitsTokenizer is built in permittedToSend.
		FitsTokenizer.setMemoryMappingEnabled(false);
		DfsExport exporter = new DfsExport();
		if(!exporter.readConfig()) {
			System.out.println("Error: unable to read config file: " + 
					exporter.getConfigFilename()+"\n");
			System.exit(-1);
		}
		
		// The flag must match exactly; the exit status is 0 only when the receiver echoed the
		// ping.
		if(args[0].equals("-testconnection")) {
			if(exporter.testConnection()) {
				System.exit(0);
			}
			else {
				System.exit(-1);
			}
		}
		else {
			File file = new File(args[0]);
			if(!file.canRead()) {
				System.out.println("Unable to read file: "+args[0]);
				printUsageAndExit();
			}
			
			// Any exception from sending, including a refused connection or an unknown host, is
			// printed and ends the process with status -1.
			try {
				exporter.sendFile(file);
			} catch (Exception e) {
				System.out.println("Error sending file: "+e.getMessage());
				e.printStackTrace();
				System.exit(-1);
			}
		}
	}
	
	/**
	 * Builds the path ~/.dfsexport.rc, loads it as a Paramfile and copies three keys into fields;
	 * it returns false if the home directory is unknown, the file can't be read or isn't ASCII, or
	 * the address or program id is empty.
	 */
	private boolean readConfig() {
		
		configFile = ".dfsexport.rc";
		
		String userHome = System.getProperties().getProperty("user.home");
		if(userHome != null && userHome.length() != 0) {
			configFile = userHome + File.separator + configFile;
		}
		else {
			return false;
		}
		
		Paramfile pfile = null;
		
		try {
			pfile = new Paramfile(configFile);
		}
		catch(IOException e) {
			e.printStackTrace();
			return false;
		} catch (NotASCIIException e) {
			e.printStackTrace();
			return false;
		}
		
		if(pfile == null) {
			return false;
		}
		
		destAddr = pfile.getValue(receiverIpKey);	
		receiverPort = pfile.getValue(receiverPortKey);
		programId = pfile.getValue(programIdKey);
		
		if(destAddr.length() == 0) {
			System.out.println("Error: missing/invalid key "+receiverIpKey+" in "+configFile+"\n");
			return false;
		}
		
		if(programId.length() == 0) {
			System.out.println("Error: missing/invalid key "+programIdKey+" in "+configFile+"\n");
			return false;
		}
		
		// A program id of service, in any letter case, becomes null, which permittedToSend treats
		// as "send everything".
		if(programId.equalsIgnoreCase("service")) {
			programId = null;
		}
		
		// A port that does not parse is reported but does not make readConfig fail; destPort then
		// stays at -1.
		destPort = -1;
		try {
			destPort = Integer.parseInt(receiverPort);
		} catch (NumberFormatException e) {
			System.out.println("Error: missing/invalid key "+receiverPortKey+" in "+configFile+"\n");
			e.printStackTrace();
		}
		
		return true;
	}
	
	public String getConfigFilename() {
		return this.configFile;
	}
	
	/**
	 * Sends the ping block and returns true only if the reply block decodes to the same text; any
	 * exception prints FAILURE and returns false.
	 */
	private boolean testConnection() {
		
		boolean success = true;
		System.out.print("Connecting to "+destAddr+", port "+destPort+"...");
		
		// the socket, and with it its streams, is closed however the test ends
		try(Socket socket = new Socket(destAddr, destPort)) {
			BufferedOutputStream os = new BufferedOutputStream(socket.getOutputStream());
			BufferedInputStream is = new BufferedInputStream(socket.getInputStream());
						
			Message.sendMessage(os, Message.TestMsg);
			String ret = Message.getMessage(is);
			if(!ret.equals(Message.TestMsg)) {
				success = false;
			}
			
			os.flush();
			os.close();
			is.close();
			socket.close();
		}
		catch(Exception e) {
			System.out.println("FAILURE\n"+e.toString());
			success = false;
		}
		
		if(success) System.out.println("OK");
		
		return success;
	}
	
	/**
	 * Checks that the file meets the criteria for sending: 
	 * all fits/tfits files should match the configured program id.
	 * 
	 * @param file the file to check
	 * @return true if the file may be sent
	 */
	private boolean permittedToSend(File file) {
		
		String filename = file.getName();
		
		if(programId == null) {
			// no filtering by program id
			return true;
		}
		
		boolean ok = false;
		
		// Only names ending in .fits or .tfits are inspected; any other file gets ok = true in the
		// else branch.
		if(filename.endsWith(".fits") || filename.endsWith(".tfits")) {
			FitsTokenizer fitsTokenizer = new FitsTokenizer(file.getPath(), false);
			// The listener copies the value of the HIERARCH ESO OBS PROG ID card into
			// fileProgramId; the boolean it returns is handed back to FitsTokenizer.
			fitsTokenizer.addKeywordListener(
					new KeywordListener() {

						public boolean tokenRead(KeywordToken token) {
							if(token.getName().equals("HIERARCH ESO OBS PROG ID")) {
								fileProgramId = token.getValue();
								return true;
							}
							return false;
						}
				
			});
			
			try {
				fitsTokenizer.read();
			} catch (IOException e) {
				System.out.println("Error parsing fits file: "+filename);
				ok = false;
			}
			
			// If no such card was read, fileProgramId is null here and ok stays false, so the file
			// is not sent.
			if(fileProgramId != null) {
			  if(fileProgramId.equals(programId)) {
				  ok = true;
			  } else {
				  
				  /* 
				   * Matching run ids
				   * 
				   * Expected format is:
				   * [optional quotes/spaces]12.345B(.)
				   * Match - digits from start to first period
				   */
				  if(fileProgramId.length() > 4) {
					  // Skips leading quotes and spaces; reaching the last index sets start to -1.
					  // For 'A61.A-0001' with a leading quote, start becomes 1.
					  int start = 0;
					  while(fileProgramId.charAt(start) == '\'' ||
							fileProgramId.charAt(start) == ' ' ) {
						  start++;
						  if(start == fileProgramId.length()-1) {
							  start = -1;
							  break;
						  }
					  }
					  // end moves from start to the first '.', stopping at the last index if there
					  // is none; for "'61.A-0001'" end is 3, so the substring is "61".
					  int end = -1;
					  
					  if(start >= 0) {
						  end = start;
						  do {
							  if(fileProgramId.charAt(end) == '.') break;
							  end++;
						  }
						  while(end != fileProgramId.length()-1);
					  }
					  
					  // start == end means the first kept character is '.', so there are no digits
					  // to parse.
					  if(start==-1 || start==end) {
						  System.out.println("Error identifying period in OBS.PROG.ID: "+fileProgramId);
						  return false;
					  }
					  
					  // A period of 60 or below permits the file: "12.345B" gives 12 and returns
					  // true, while "61" falls through and ok stays false.
					  try {
						  // parse -- if unable, the file is not sent
						  int period = Integer.parseInt((fileProgramId.substring(start, end)));
						  
						  // period 60 or less is ok
						  if(period <= 60) {
							  return true;
						  }
						 
					  }
					  catch(NumberFormatException e) {
						  System.out.println("Error reading period from OBS.PROG.ID: "+fileProgramId);
						  return false;
					  }
				  }
			  }
			}
		} 
		else {
			ok = true;
		}
		
		return ok;
	}
	
	/**
	 * A refused file only prints a notice and returns normally, so main still exits without an
	 * error.
	 */
	private void sendFile(File file) throws Exception
	{
		String filename = file.getName();
		
		if(!permittedToSend(file)) {
			System.out.println("Ignoring "+filename+" (HIERARCH ESO OBS PROG ID != "+programId+").");
			return;
		}
		
		// The receiver expects two 50-byte messages, the name and then the decimal length,
		// followed by the raw bytes.
		// The socket and the file are closed even when a write fails.
		long totalSent = 0;
		try(Socket socket = new Socket(destAddr, destPort)) {
			BufferedOutputStream os = new BufferedOutputStream(socket.getOutputStream());
			
			// send the filename (including extension)
			Message.sendMessage(os, filename);
			// The length is file.length() at this moment, sent as decimal text; the receiver
			// compares it with the bytes it actually reads.
			Message.sendMessage(os, ""+file.length());
			
			// send the file	
			try(BufferedInputStream fis = new BufferedInputStream(new FileInputStream(file))) {
				
				byte[] data = new byte[4096];
				
				for(;;) {
					
					// read returns -1 at end of file; totalSent counts only the bytes written,
					// which is what the closing message reports.
					int bytesRead = fis.read(data);
					
					if(bytesRead > 0) {
						totalSent += bytesRead;
						os.write(data, 0, bytesRead);			
					}
					else if(bytesRead < 0) {
						break;
					}
					// else it is zero and we go round again
				}
			}
			
			// flush and close connection
			os.flush();
			// Closing the output ends the stream, which is how the receiver's copy loop sees -1
			// and stops.
			os.close();
		}
		
		System.out.println("Sent "+filename+" ("+totalSent+" bytes).");
	}
	
}
