/*
 * Checks AtolaLogger's daily log file: plain, levelled, exception and block-tagged records, plus
 * captured stdout and stderr, all show up in it. A second test starts a child JVM through this
 * class's main with a plain file in place of the Logs folder and expects it to exit normally. A
 * third checks that records also reach a console writer that the test sets.
 */
package Common;

import static org.junit.Assert.*;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class AtolaLoggerTest {

	/**
	 * A random marker per test instance lets the assertions find this run's records in a day's log
	 * that other runs also write to.
	 */
	private final String __Marker = UUID.randomUUID().toString();

	@Test
	public void WritesTheDaysLogFileWithStdoutAndStderr() throws IOException {
		AtolaLogger.Write(__Marker + " plain");
		System.out.println(__Marker + " stdout");
		System.err.println(__Marker + " stderr");
		AtolaLogger.WriteCritical(__Marker);
		AtolaLogger.WriteError(__Marker);
		AtolaLogger.WriteWarning(__Marker);
		AtolaLogger.WriteInfo(__Marker);
		AtolaLogger.WriteUnexpected(new IllegalStateException(__Marker));
		AtolaLogger.WriteWithTime(__Marker);
		AtolaLogger.Write(true, new Block(5, 2), __Marker);
		// A false first argument keeps the record out of the log, as the assertion on "(6, 2)"
		// shows.
		AtolaLogger.Write(false, new Block(6, 2), __Marker);
		AtolaLogger.Write(true, 7L, 3, __Marker);

		// The file name starts with the Logs folder under the working folder, then the day as
		// yy-MM-dd and a space.
		assertTrue(AtolaLogger.GetCurrentLogFileName().startsWith(CommonConstants.WORKING_FOLDER + "/Logs/"
				+ new SimpleDateFormat("yy-MM-dd").format(new Date()) + " "));
		String log = AtolaLogger.GetAllRecordsOfLog();
		for (String line : new String[] { "] " + __Marker + " plain", __Marker + " stdout", __Marker + " stderr",
				"] CRITICAL! " + __Marker, "] ERROR! " + __Marker, "] WARNING! " + __Marker, "] INFO: " + __Marker,
				"] UNEXPECTED! java.lang.IllegalStateException: " + __Marker, " - " + __Marker,
				"] (5, 2). " + __Marker, "] Block (7, 3). " + __Marker }) {
			assertTrue(line, log.contains(line));
		}
		assertFalse(log.contains("(6, 2). " + __Marker));
		String lastRecords = AtolaLogger.GetLastRecordsOfLog();
		// The last records end with the final record, a new line and a separator line of
		// asterisks.
		assertTrue(lastRecords.endsWith("(7, 3). " + __Marker + CommonConstants.NEW_LINE + "\n\n ******** \n\n"));
	}

	/**
	 * Entry point for the child JVM: touching the logger loads it and makes it try to create its
	 * file.
	 */
	public static void main(String[] args) {
		AtolaLogger.GetCurrentLogFileName();
	}

	@Test
	public void LoadsWhenTheLogFileCannotBeCreated() throws Exception {
		File logs = new File(CommonConstants.WORKING_FOLDER + "/Logs");
		File moved = new File(logs.getPath() + ".moved");
		logs.mkdirs();
		assertTrue(logs.renameTo(moved));
		try {
			// a file in place of the logs folder: no log file can be created in it
			assertTrue(logs.createNewFile());
			// Output and stderr are merged and discarded, so the child never blocks on a full
			// pipe.
			Process child = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
					System.getProperty("java.class.path"), AtolaLoggerTest.class.getName())
					.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			boolean ended = child.waitFor(20, TimeUnit.SECONDS);
			// Kills the child if it hung; the timeout check comes before exitValue, which cannot
			// be read from a running process.
			child.destroyForcibly();
			assertTrue(ended);
			assertEquals(0, child.exitValue());
		} finally {
			// Restores the real Logs folder even when an assertion fails.
			logs.delete();
			moved.renameTo(logs);
		}
	}

	@Test
	public void ConsoleWriterGetsTheRecords() {
		StringWriter console = new StringWriter();
		// The assertions read the StringWriter beneath the BufferedWriter, so they see only what
		// the logger has flushed.
		AtolaLogger.SetConsoleWriter(new BufferedWriter(console));

		AtolaLogger.WriteToConsole(__Marker + " console");
		AtolaLogger.WriteError(__Marker);
		Helper.DumpToConsole(__Marker + ": ", new byte[] { 1, 2 });

		assertTrue(console.toString().contains("] " + __Marker + " console"));
		assertTrue(console.toString().contains("] ERROR! " + __Marker));
		assertTrue(console.toString().contains("] " + __Marker + ": 1 2 " + CommonConstants.NEW_LINE));
		// DumpToConsole writes the bytes as one record and their count as another.
		assertTrue(console.toString().contains("] size = 2"));
	}
}
