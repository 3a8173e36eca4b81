/*
 * Runs shell commands, sh and Python scripts through Helper and checks the captured output,
 * including output larger than a pipe holds. It also checks system queries for the boot device,
 * USB partitions and the network card, and the Linux memory, CPU and dmesg text from AtolaLogger.
 */
package Common;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HelperShellTest {

	private static final String NL = CommonConstants.NEW_LINE;

	@Rule
	public TemporaryFolder __Folder = new TemporaryFolder();

	/**
	 * Writes the single line to a new file in the temporary folder and returns its path.
	 */
	private String Script(String name, String line) throws IOException {
		File script = __Folder.newFile(name);
		Helper.SaveLinesToFile(new String[] { line }, script);
		return script.getPath();
	}

	/**
	 * The timeout fails the test if reading the output hangs.
	 */
	@Test(timeout = 20000)
	public void RunCommandsAndScripts() throws IOException {
		// Empty lines are kept, and each line ends with NEW_LINE.
		assertEquals("a" + NL + NL + "b" + NL, Helper.RunShellCommand("echo a; echo; echo b"));
		assertEquals("sh" + NL, Helper.RunShScript(Script("script.sh", "echo sh")));
		assertEquals("6" + NL, Helper.RunPythonScript(Script("script.py", "print(2 * 3)")));
		// more output than the pipe holds
		assertEquals(168894, Helper.RunShellCommand("seq 1 30000").length());
		// 100 000 letters plus one line end.
		assertEquals(100001, Helper.RunPythonScript(Script("long.py", "print('x' * 100000)")).length());
	}

	@Test
	public void SystemQueries() {
		String bootDevice = Helper.FindBootDevice();
		// The boot device name has no digits or slashes.
		assertTrue(bootDevice.matches("[^0-9/]*"));
		// A second call returns the very same string object.
		assertSame(bootDevice, Helper.FindBootDevice());
		for (String partition : Helper.FindAdditionalUsbPartitions()) {
			assertTrue(partition.startsWith("/dev/") && !partition.contains(bootDevice));
		}
		String partition = Helper.FindAdditionalUsbPartition();
		assertTrue(partition == null || partition.startsWith("/dev/"));
		// The loopback address matches no card, which gives an empty string.
		assertEquals("", Helper.GetEthernetCardByIP("127.0.0.1"));

		assertTrue(AtolaLogger.GetLinuxMemory().contains("Mem:"));
		assertTrue(AtolaLogger.GetLinuxCpuInfo().matches("Current CPU Usage: [0-9.]+%\\s*"));
		// The dmesg text is at most 100 000 characters.
		assertTrue(AtolaLogger.GetLinuxDmesg().length() <= 100000);
	}
}
