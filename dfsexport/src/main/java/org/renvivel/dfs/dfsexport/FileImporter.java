/*
 * Receives files sent by DfsExport. run listens on receiverPort, accepts a connection only when
 * the peer's address text equals requiredSenderIp, and hands each accepted socket to a FileSaver
 * on the listening thread. FileSaver reads a 50-byte name block: the ping text is echoed back, and
 * any other name is followed by a size block and the file bytes, saved under destinationDirectory.
 * The constructor validates the directory and the port before any socket is opened, and the logger
 * receives all progress and error messages.
 */
package org.renvivel.dfs.dfsexport;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * This class manages the importing of the file. 
 */
public class FileImporter {

	/**
	 * Replaced in the constructor by a positive port; if the port is not positive, the constructor
	 * throws instead.
	 */
	private int receiverPort = 6000;
	private String requiredSenderIp = null;
	private String destinationDirectory = null;
	private DfsLogger logger;
	
	/**
	 * Constructor.
	 * 
	 * @param port receiver port
	 * @param destinationDirectory fully qualified path in which to save the received file
	 * @param senderIp sender ip
	 * @param logger logger for messages
	 * @throws FileImporterException
	 */
	public FileImporter(int port, String destinationDirectory, String senderIp, DfsLogger logger) throws FileImporterException {
		// The directory is checked first, then the port; a failure throws FileImporterException
		// before logger is set.
		setDestinationDirectory(destinationDirectory);
		setReceiverPort(port);
		setRequiredSenderIp(senderIp);
		
		this.logger = logger;
	}
	
	public String getRequiredSenderIp() {
		return requiredSenderIp;
	}

	private void setRequiredSenderIp(String requiredSenderIp) {
		this.requiredSenderIp = requiredSenderIp;
	}

	public int getReceiverPort() {
		return receiverPort;
	}

	private void setReceiverPort(int receiverPort) throws FileImporterException {
		// Only zero and negative values are rejected here; a port above the valid range fails
		// later, when the ServerSocket is opened.
		if(receiverPort <= 0) {
			throw new FileImporterException("Invalid port "+receiverPort);
		}
		this.receiverPort = receiverPort;
	}

	public String getDestinationDirectory() {
		return destinationDirectory;
	}

	private void setDestinationDirectory(String destinationDirectory) throws FileImporterException {
		if(destinationDirectory==null) {
			throw new FileImporterException("Null destination directory.");
		}
		
		File dir = new File(destinationDirectory);
		if(!dir.isDirectory()) {
			throw new FileImporterException("Destination is not a directory: "+destinationDirectory);
		}
		
		if(!dir.canWrite()) {
			throw new FileImporterException("Destination is not writable: "+destinationDirectory);
		}
		
		this.destinationDirectory = destinationDirectory;
	}
	
	
	/**
	 * Blocks in the accept loop and returns only after an IOException, such as the port being in
	 * use, once the server socket is closed.
	 */
	public void run() {
		ServerSocket serverSocket = null;
		Socket clientSocket = null;

		try {
			serverSocket = new ServerSocket(receiverPort);

			// Listen for TCP connections
			for (;;) {
				System.out.println("Waiting for connections.");
				clientSocket = serverSocket.accept();
				InetAddress senderAddr = clientSocket.getInetAddress();
				
				// The check compares numeric address text from getHostAddress, so a host name
				// given as the sender never matches.
				if(senderAddr.getHostAddress().equals(requiredSenderIp)) {
					logger.logMessage("Accepted a connection from: " + senderAddr.getHostAddress());
					
					// spawn thread to do the work (actually call Runnable.run() directly rather than 'start')
					Thread thread = new Thread(new FileSaver(clientSocket));
					// Because run executes on this thread, the next accept waits until this
					// transfer has finished.
					thread.run();
				}
				else {
					// wrong senders ip
					logger.logMessage("Rejected connection from: " + senderAddr.getHostAddress());
					logger.logMessage("Expected sender address:<" + requiredSenderIp+">");
					logger.logMessage("Received sender address:<"+senderAddr.getHostAddress()+">");
					clientSocket.close();
				}
			}
		} 
		catch (IOException e) {
			e.printStackTrace();
			this.logger.logMessage("Error setting up receiver: "+e.getMessage());
			if(serverSocket != null) {
				try {
					serverSocket.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			return;
		}
	}

	
	// Thread class for automatically saving a file
	class FileSaver implements Runnable {

		/**
		 * The streams are wrapped once in the constructor; if that fails, the socket is closed and
		 * the streams stay null.
		 */
		private Socket client = null;
		private BufferedInputStream is = null; 
		private BufferedOutputStream os = null;
		
		public FileSaver(Socket client) {
			this.client = client;
			
			try {
				is = new BufferedInputStream(this.client.getInputStream());
				os = new BufferedOutputStream(this.client.getOutputStream());
			} catch (Exception e) {
				try {
					this.client.close();
				} catch (Exception e1) {
					logger.logMessage(e1.getMessage());
				}
			}
		}
		
		/**
		 * Reads the name block and swaps each ':' for '-', so a received "a:b.fits" becomes
		 * "a-b.fits".
		 */
		private String getFileName(InputStream is) throws IOException {
			String filename = Message.getMessage(is);
			// ':' is illegal in file name
			filename = filename.replace(':', '-');
			return filename;
		}
		
		/**
		 * A block that isn't a decimal long becomes an IOException, which run logs as an error.
		 */
		private long getFileSize(InputStream is) throws IOException {
			String sizestr = Message.getMessage(is);
			long filesize = -1;
			try {
				filesize = Long.parseLong(sizestr);
			} catch(NumberFormatException e) {
				throw new IOException("Error reading file size: "+sizestr);
			}
			return filesize;
		}
		
		/**
		 * Copies until the peer closes its side and read returns -1, then returns the byte count;
		 * the declared size does not stop the loop, so run compares the two afterwards.
		 */
		private long saveFile(InputStream is, OutputStream os) throws IOException {
			byte[] data = new byte[4096];
			long totalBytesRead = 0;
			
			for(;;) {
				
				int bytesRead = is.read(data);
				
				if(bytesRead > 0) {
					totalBytesRead += bytesRead;
					os.write(data, 0, bytesRead);			
				}
				else if(bytesRead < 0) {
					break;
				}
			}
			
			return totalBytesRead;
		}

		/**
		 * Takes the ping path or the file path, then closes everything; err records any exception,
		 * so the success messages are logged only when nothing failed.
		 */
		public void run() {
			
			boolean err = false;
			boolean ping = false;
			String fileName, fileNameWithPath = null;
			long fileSize = -1, bytesSaved = 0;

			try {
				fileName = getFileName(is);	
				
				// A name equal to the ping text is answered with the same block, which is what the
				// sender's testConnection checks for.
				if(fileName.equals(Message.TestMsg)) {
					Message.sendMessage(os, Message.TestMsg);
					ping = true;
				}
				else {
					fileSize = getFileSize(is);
					
					logger.logMessage("Downloading "+fileName+" ("+fileSize+" bytes)...");
					
					// set full filename for saving under, keeping only the last path element
					fileNameWithPath = destinationDirectory + File.separator + new File(fileName).getName();
					
					// Open output stream and save file
					File file = new File(fileNameWithPath);
					
					// An existing file is never overwritten: the connection is closed and the
					// exception goes to the catch below.
					if(file.exists()) {
						client.close();
						throw new FileImporterException("Destination file already exists: "+fileNameWithPath);
					}

					// stream to save file to, closed (and flushed) even when the network read fails
					try(BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(file))) {
						bytesSaved = saveFile(is, fos);
						
						// close the connection's stream; the file closes on leaving this block
						is.close();
					}
					
					// A count that differs from the size block, e.g. 4096 declared but 1000 read
					// after an early close, is reported as an error; the written file stays in
					// place.
					if(bytesSaved != fileSize) {
						client.close();
						throw new FileImporterException("Error downloading file, expected "+fileSize+" bytes, read "+bytesSaved+" bytes.");
					}
				}
				
				// flush and close connection
				os.flush();
				os.close();
				is.close();
				this.client.close();				

			} 
			catch (Exception e) {
				// Any failure, including the FileImporterException thrown above, is logged with
				// its stack trace before the socket is closed.
				logger.logMessage("Error: "+e.getMessage());
				e.printStackTrace();
				err = true;
				// closing the socket also closes its streams
				try {
					this.client.close();
				} catch(IOException e1) {
					logger.logMessage(e1.getMessage());
				}
			}

			if(!err) {
				if(ping) {
					logger.logMessage("Test message received OK");
				}
				else {
					logger.logMessage("Download complete.");
					logger.logMessage("File ("+bytesSaved+" bytes) saved: "+fileNameWithPath);
				}
			}
			
		} // run
	} // FileSaver

}
