/*
 * Listens on a TCP port and saves incoming files into a destination directory. run accepts
 * connections one at a time, closes any whose address differs from the configured sender IP, and
 * passes each accepted socket to a FileSaver. FileSaver reads a fixed-length name message through
 * Message and echoes a ping name straight back. For any other name it reads a size message and
 * writes the remaining bytes, up to end of stream, to a new file. That file must stay inside the
 * destination and must not already exist. Progress and errors go to the DfsLogger.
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
 * Class used to transfer files from server machine.
 */
public class FileImporter 
{
	
	/**
	 * This default is always replaced, since the constructor calls setReceiverPort with its
	 * argument.
	 */
	private int    receiverPort = 6000;
	private String requiredSenderIp = null;
	private String destinationDirectory = null;

	private DfsLogger  logger;


	/**
	 * Some params needed to setup the importer
	 */
	public FileImporter(int port,String dest,String senderIp,DfsLogger listener)
		throws FileImporterException
	{
		// The setters validate and throw FileImporterException before the logger is stored, so a
		// bad directory or port yields no importer.
		setDestinationDirectory(dest);
		setReceiverPort(port);
		setRequiredSenderIp(senderIp);
		logger = listener;
	}


	/**
	 * The IP address being sought
	 */
	public String getRequiredSenderIp() {
		return requiredSenderIp;
	}

	private void setRequiredSenderIp(String senderIp) {
		requiredSenderIp = senderIp;
	}

	/**
	 * The port used by this receiver
	 */
	public int getReceiverPort() {
		return receiverPort;
	}

	private void setReceiverPort(int port)
		throws FileImporterException
	{
		// Only zero and negative values are rejected here.
		if (port <= 0)
			throw new FileImporterException("Invalid port " + port);
		receiverPort = port;
	}


	public String getDestinationDirectory() {
		return destinationDirectory;
	}
	
	private void setDestinationDirectory(String directory) 
		throws FileImporterException
	{
		if (directory == null)
			throw new FileImporterException("Null destination directory.");

		File dest = new File(directory);
		if (! dest.isDirectory())
			throw new FileImporterException("Destination is not a directory: " + 
			                                directory);
		if (! dest.canWrite())
			throw new FileImporterException("Destination is not writable: " + 
			                                directory);

		destinationDirectory = directory;
	}


	/**
	 * Wait for a client to connect
	 */
	public void run()  {
	
		ServerSocket srvSocket = null;
		Socket client;

		try
		{
			srvSocket = new ServerSocket(receiverPort);

			// The loop ends only when an IOException escapes socket creation or accept; the catch
			// then closes the server socket and returns.
			while (true) {
				System.out.println("Waiting for connections.");
				client = srvSocket.accept();
				InetAddress addr = client.getInetAddress();
				// This is an exact text match on the numeric address form. A null or hostname
				// sender setting therefore never matches, and every connection is rejected.
				if (addr.getHostAddress().equals(requiredSenderIp)) {
					logger.logMessage("Accepted a connection from: " + addr.getHostAddress());
					// Save the file (runs on the current thread)
					Thread t = new Thread(new FileSaver(client));
					// Because run is called directly, the next accept waits until this transfer
					// has finished.
					t.run();
				}
				else {
					logger.logMessage("Rejected connection from: " + addr.getHostAddress());
					logger.logMessage("Expected sender address:<" + requiredSenderIp +">");
					logger.logMessage("Received sender address:<" + addr.getHostAddress() + ">");
					client.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();

			logger.logMessage("Error setting up receiver: " + e.getMessage());
			if (srvSocket != null) {
				try {
					srvSocket.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			return;
		}

	}


	class FileSaver implements Runnable {

		private Socket client = null;
		private BufferedInputStream is = null;
		private BufferedOutputStream os = null;


		/**
		 * If the socket streams cannot be obtained, the socket is closed and is stays null. run
		 * then fails on its first read and logs the error.
		 */
		public FileSaver(Socket clientSocket) {
			client = clientSocket;

			try {
				is = new BufferedInputStream(client.getInputStream());
				os = new BufferedOutputStream(client.getOutputStream());
			} catch (Exception e1) {
				try {
					client.close();
				} catch (Exception e) {
					logger.logMessage(e.getMessage());
				}
			}
		}


		private String getFileName(InputStream in) throws IOException
		{
			String rc = Message.getMessage(in);
			// Colons become hyphens, so a sender name "a:b.fits" is saved as "a-b.fits".
			return rc.replace(':','-');
		}


		private long getFileSize(InputStream in) throws IOException {
			long    rc;
			String  msg = Message.getMessage(in);
			try {
				// A non-numeric size message becomes an IOException carrying the text received.
				rc = Long.parseLong(msg);
			} catch (NumberFormatException e) {
				throw new IOException("Error reading file size: " + msg);
			}
			return rc;
		}
		

		/*
		 * Check that a file lies within the destination directory.
		 */
		private boolean isInsideDestination(File file) throws IOException
		{
			// Both paths are made canonical, so '..' segments and symbolic links are resolved
			// before comparing. Example: destination /data with name ../etc/x resolves to /etc/x,
			// which lacks the prefix /data/ and is refused. The length test refuses a name that
			// resolves to the directory itself.
			String destPath = new File(destinationDirectory).getCanonicalPath();
			if (! destPath.endsWith(File.separator))
				destPath = destPath + File.separator;
			String filePath = file.getCanonicalPath();
			return filePath.startsWith(destPath) && filePath.length() > destPath.length();
		}


		/*
		 * Save a stream to another stream. Return the number of bytes written.
		 */
		private long saveFile(InputStream in, OutputStream out) throws IOException
		{
			byte[]   buffer = new byte[4096];
			int      read;
			long     total = 0;
			// Copies until the peer closes its side (read returns -1); the announced size does not
			// bound the copy and is checked only afterwards.
			while ((read = in.read(buffer)) >= 0) {
				total = total + read;
				out.write(buffer,0,read);
			}
			return total;
		}


		public void run() {
			boolean error = false, testMessage = false;
			String  fileName = null;
			long    total = 0;

			try {
				// Get filename
				String newFile = getFileName(is);

				// Test message requires no action
				if (newFile.equals(Message.TestMsg)) {
					// The ping is echoed in the same fixed-length format, and no size message or
					// content is read for it.
					Message.sendMessage(os,Message.TestMsg);
					testMessage = true;
				}
				else {
					long expectedSize = getFileSize(is);

					logger.logMessage("Downloading " + newFile + 
					                  " (" + expectedSize + " bytes)...");

					// The received name is joined to the directory as is; the isInsideDestination
					// check below is what confines it.
					fileName = destinationDirectory + File.separator + newFile;

					File outfile = new File(fileName);
					if (! isInsideDestination(outfile)) {
						// The socket is closed before throwing; the catch below closes it again
						// and logs the message.
						client.close();
						throw new FileImporterException("Invalid file name: " + newFile);
					}
					// Existing files are never overwritten.
					if (outfile.exists()) {
						// This should not happen
						client.close();
						throw new FileImporterException("Destination file already exists: " +fileName);
					}

					// The file is closed (and flushed) even when the network read fails.
					try (BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(outfile))) {
						total = saveFile(is,fos);
						is.close();
					}
					// Compares the bytes copied with the announced size; the output file is
					// already closed at this point.
					if (total != expectedSize) {
						client.close();
						throw new FileImporterException("Error downloading file, expected " + expectedSize +
						                                " bytes, read " + total + " bytes.");
					}
				}

				os.flush();
				os.close();
				is.close();
				client.close();

			} catch (Exception e) {
				logger.logMessage("Error: " + e.getMessage());
				e.printStackTrace();
				error = true;
				// Closing the socket also closes its streams.
				try {
					client.close();
				} catch (IOException e1) {
					logger.logMessage(e1.getMessage());
				}
			}

			// Success is logged only when no exception reached the catch, which has already logged
			// any error.
			if (! error) {
				if (testMessage) {
					logger.logMessage("Test message received OK");
				}
				else {
					logger.logMessage("Download complete.");
					logger.logMessage("File (" + total + " bytes) saved: " + fileName);
				}
			}
		}
	}
}
