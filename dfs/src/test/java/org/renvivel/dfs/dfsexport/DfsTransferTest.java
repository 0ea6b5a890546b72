/*
 * Runs a FileImporter on a background thread and drives it two ways: over raw sockets using
 * Message frames, and by launching DfsExport as a child JVM that reads a generated .dfsexport.rc.
 * The port field is shared by all helpers. startImporter or a probe sets it, and writeConfig,
 * connect, ping and send rely on it. A ping after a transfer lets a test read the inbox and the
 * log.
 */
package org.renvivel.dfs.dfsexport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.renvivel.dfs.util.FitsFiles;

/**
 * Sends files from DfsExport, run as a separate program, to a FileImporter. The dfsexport
 * module runs these tests again against its own classes.
 */
public class DfsTransferTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Synchronized because the importer thread appends to it while the test thread reads it.
	 */
	private List<String> log = Collections.synchronizedList(new ArrayList<String>());
	private File inbox;
	private int port;


	/**
	 * Starts a FileImporter on a free port in a background thread, as DfsImport does.
	 */
	private void startImporter(String senderIp) throws Exception
	{
		inbox = tmp.newFolder();
		// Port 0 lets the system pick a free port, and closing the probe frees that port for the
		// importer to bind.
		try (ServerSocket probe = new ServerSocket(0)) {
			port = probe.getLocalPort();
		}
		FileImporter importer = new FileImporter(port, inbox.getPath(), senderIp, log::add);
		Thread thread = new Thread(importer::run);
		// As a daemon, the running importer does not keep the JVM alive after the tests end.
		thread.setDaemon(true);
		thread.start();
	}

	private Socket connect() throws Exception
	{
		// The importer may not be listening yet. Up to 201 attempts are made, 25 ms apart (about
		// five seconds), before the last ConnectException is rethrown.
		for (int tries = 0; ; tries++) {
			try {
				return new Socket("127.0.0.1", port);
			} catch (ConnectException e) {
				if (tries == 200)
					throw e;
				Thread.sleep(25);
			}
		}
	}

	/**
	 * Pings the importer; it handles one connection at a time, so all earlier ones are done.
	 */
	private void ping() throws Exception
	{
		try (Socket s = connect()) {
			OutputStream os = new BufferedOutputStream(s.getOutputStream());
			Message.sendMessage(os, Message.TestMsg);
			assertEquals(Message.TestMsg, Message.getMessage(new BufferedInputStream(s.getInputStream())));
		}
	}

	/**
	 * Sends a name frame, then a size frame, then the raw bytes. declaredSize may exceed
	 * data.length to imitate a transfer that was cut short.
	 */
	private void send(String name, byte[] data, long declaredSize) throws Exception
	{
		try (Socket s = connect()) {
			OutputStream os = new BufferedOutputStream(s.getOutputStream());
			Message.sendMessage(os, name);
			Message.sendMessage(os, "" + declaredSize);
			os.write(data);
			os.flush();
		}
	}

	private void writeConfig(String... lines) throws IOException
	{
		Files.write(new File(tmp.getRoot(), ".dfsexport.rc").toPath(), Arrays.asList(lines));
	}

	/**
	 * A one-argument call picks this fixed-arity overload rather than the varargs one, and it
	 * needs port set beforehand.
	 */
	private void writeConfig(String programId) throws IOException
	{
		writeConfig("RECEIVER.IP 127.0.0.1", "RECEIVER.PORT " + port, "KEYWORD.OBS.PROG.ID " + programId);
	}

	/**
	 * Runs DfsExport as users run it, with the temporary folder as home directory.
	 */
	private String export(String arg, int expectedExit) throws Exception
	{
		// Uses the test JVM's own java executable and class path, so the child runs the classes
		// under test.
		ProcessBuilder pb = new ProcessBuilder(
			Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
			"-Duser.home=" + tmp.getRoot(), "-cp", System.getProperty("java.class.path"),
			DfsExport.class.getName(), arg);
		pb.redirectErrorStream(true);
		Process p = pb.start();
		// The output is read to the end before waitFor, and it becomes the assertion message if
		// the exit code differs.
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(out, expectedExit, p.waitFor());
		return out;
	}

	private File fits(String name, String programId) throws IOException
	{
		// The result is a single 2880-byte header with no data, which is the size the "Sent" line
		// reports.
		return FitsFiles.write(tmp.newFile(name), FitsFiles.withProgramId(programId));
	}


	@Test
	public void testConnectionAndMatchingFileArriveWhole() throws Exception
	{
		startImporter("127.0.0.1");
		// Ensures the importer is listening before DfsExport connects.
		ping();
		writeConfig("'083.B-0005(A)'");
		assertTrue(export("-testconnection", 0).contains("OK"));

		File sent = fits("match.fits", "083.B-0005(A)");
		assertTrue(export(sent.getPath(), 0).contains("Sent match.fits (2880 bytes)."));
		ping();
		assertArrayEquals(Files.readAllBytes(sent.toPath()),
		                  Files.readAllBytes(new File(inbox, "match.fits").toPath()));
	}

	@Test
	public void testProgramIdDecidesWhichFitsFilesAreSent() throws Exception
	{
		startImporter("127.0.0.1");
		ping();
		writeConfig("'083.B-0005(A)'");
		// With 083.B-0005(A) configured, old.fits is expected to arrive and new.fits to be
		// ignored. notes.txt, which has no FITS header, arrives as well.
		export(fits("old.fits", "060.A-0001(B)").getPath(), 0);
		assertTrue(export(fits("new.fits", "084.B-0005(A)").getPath(), 0).contains("Ignoring new.fits"));
		File notes = tmp.newFile("notes.txt");
		export(notes.getPath(), 0);

		// With the value service, a file is sent whatever its program id.
		writeConfig("service");
		export(fits("any.fits", "084.B-0005(A)").getPath(), 0);
		ping();
		String[] arrived = inbox.list();
		Arrays.sort(arrived);
		assertEquals(Arrays.asList("any.fits", "notes.txt", "old.fits"), Arrays.asList(arrived));
	}

	@Test
	public void testConfigWithoutReceiverIpFails() throws Exception
	{
		writeConfig("RECEIVER.PORT 6000", "KEYWORD.OBS.PROG.ID service");
		assertTrue(export("-testconnection", 255).contains("missing/invalid key RECEIVER.IP"));
	}

	@Test
	public void testSendWithNoImporterListeningFails() throws Exception
	{
		// Nothing listens on the freed probe port, so the send must fail with exit 255.
		try (ServerSocket probe = new ServerSocket(0)) {
			port = probe.getLocalPort();
		}
		writeConfig("service");
		assertTrue(export(tmp.newFile("notes.txt").getPath(), 255).contains("Error sending file"));
	}

	@Test
	public void testImporterKeepsFilesAndDirectorySafe() throws Exception
	{
		startImporter("127.0.0.1");
		File kept = new File(inbox, "kept.fits");
		Files.write(kept.toPath(), "old".getBytes());
		// Three faulty transfers follow: a name already in the inbox, a name using ../ to leave
		// it, and 10 bytes under a declared size of 20.
		send("kept.fits", "new".getBytes(), 3);
		send("../escaped.fits", "bad".getBytes(), 3);
		send("short.fits", new byte[10], 20);
		ping();
		// The existing file keeps its content, and nothing is written next to the inbox.
		assertEquals("old", new String(Files.readAllBytes(kept.toPath())));
		assertFalse(new File(inbox.getParentFile(), "escaped.fits").exists());
		assertTrue(log.contains("Error: Destination file already exists: " + kept.getPath()));
		assertTrue(log.contains("Error: Error downloading file, expected 20 bytes, read 10 bytes."));
	}

	@Test
	public void testImporterRejectsOtherSenders() throws Exception
	{
		startImporter("127.0.0.2");
		try (Socket s = connect()) {
			assertEquals(-1, s.getInputStream().read());
		}
		assertTrue(log.contains("Rejected connection from: 127.0.0.1"));
	}

	@Test
	public void testImporterRefusesPortZeroAndNonDirectory() throws Exception
	{
		// The constructor must refuse each pair: port 0 with a real directory, and a valid port
		// with a regular file as destination.
		String[][] bad = { { "0", tmp.getRoot().getPath() }, { "6000", tmp.newFile().getPath() } };
		for (String[] args : bad) {
			try {
				new FileImporter(Integer.parseInt(args[0]), args[1], "127.0.0.1", log::add);
				fail("accepted port " + args[0] + " and " + args[1]);
			} catch (FileImporterException expected) {
			}
		}
	}

	@Test
	public void testMessagesStayAlignedAndBounded() throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Message.sendMessage(out, "a.fits");
		Message.sendMessage(out, "2880");
		byte[] wire = out.toByteArray();
		ByteArrayInputStream in = new ByteArrayInputStream(wire);
		assertEquals("a.fits", Message.getMessage(in));
		assertEquals("2880", Message.getMessage(in));
		// Characters of several bytes are rebuilt, and count by their bytes against the limit
		Message.sendMessage(out, "\u00e9t\u00e9.fits");
		// The stream starts at wire.length and holds at most MsgLen bytes, so the third message
		// must fit in one frame.
		assertEquals("\u00e9t\u00e9.fits", Message.getMessage(new ByteArrayInputStream(out.toByteArray(), wire.length, Message.MsgLen)));
		try {
			// MsgLen / 2 + 1 two-byte characters make MsgLen + 2 bytes (MsgLen + 1 if MsgLen is
			// odd). That is over the byte limit with fewer characters.
			Message.sendMessage(out, "\u00e9".repeat(Message.MsgLen / 2 + 1));
			fail("sent a message over " + Message.MsgLen + " bytes");
		} catch (IOException expected) {
		}

		try {
			// A frame one byte short of MsgLen must fail rather than return a partial name.
			Message.getMessage(new ByteArrayInputStream(wire, 0, Message.MsgLen - 1));
			fail("read a message from a stream that ended early");
		} catch (IOException expected) {
		}
		try {
			// A 51-character name is expected to exceed the character limit.
			Message.sendMessage(out, String.format("%51s", "x"));
			fail("sent a message over " + Message.MsgLen + " characters");
		} catch (IOException expected) {
		}
	}
}
