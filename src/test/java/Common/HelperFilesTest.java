/*
 * Checks the Helper file operations against a temporary folder. These are saving and loading
 * lines, finding files by suffix, picking the next free numbered file name, creating and emptying
 * directories, and unpacking a firmware zip into the temp folder. The unpack tests need the
 * working and temp folders to exist before they run. They also check that an entry whose path
 * leaves the temp folder makes the unpack fail without writing anything.
 */
package Common;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HelperFilesTest {

	/**
	 * JUnit gives each test a fresh folder and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder __Folder = new TemporaryFolder();

	/** Zip archive of Java's default deflated entries: name, text, name, text... */
	private File Zip(String... namesAndTexts) throws IOException {
		// Arguments are read in pairs, so an odd count would fail on the missing text.
		File file = __Folder.newFile();
		ZipOutputStream zipStream = new ZipOutputStream(new FileOutputStream(file));
		for (int i = 0; i < namesAndTexts.length; i += 2) {
			zipStream.putNextEntry(new ZipEntry(namesAndTexts[i]));
			zipStream.write(namesAndTexts[i + 1].getBytes());
		}
		zipStream.close();
		return file;
	}

	@Test
	public void SaveLoadAndReadLines() throws IOException {
		File file = new File(__Folder.getRoot(), "lines.txt");
		Helper.SaveLinesToFile(new String[] { "abc", "def" }, file);

		// Ten bytes are the six letters plus two bytes ending each of the two lines.
		assertEquals(10, file.length());
		assertArrayEquals(new String[] { "abc", "def" }, Helper.LoadLinesFromFile(file));
		assertEquals("abc" + CommonConstants.NEW_LINE + "def" + CommonConstants.NEW_LINE, Helper.ReadTextFile(file));
		try {
			// A missing file raises IOException rather than giving an empty array.
			Helper.LoadLinesFromFile(new File(__Folder.getRoot(), "missing.txt"));
			fail();
		} catch (IOException ex) {
		}
	}

	@Test
	public void FindAndNameFiles() throws IOException {
		File directory = __Folder.getRoot();
		__Folder.newFile("firmware.bin");
		__Folder.newFile("notes.txt");
		assertEquals("firmware.bin", Helper.GetFirstFile(directory, ".bin"));
		assertNull(Helper.GetFirstFile(directory, ".zip"));
		// An empty suffix matches every file, here both of them.
		assertEquals(2, Helper.GetFiles(directory, "").length);

		String fileName = Helper.DetermineIncrementalFileName(directory.getPath(), "Report", ".txt");
		// Numbering starts at 1, and the next call skips a name once that file exists.
		assertEquals(directory.getPath() + "/Report - 1.txt", fileName);
		new File(fileName).createNewFile();
		assertEquals(directory.getPath() + "/Report - 2.txt", Helper.DetermineIncrementalFileName(directory.getPath(), "Report", ".txt"));

		String subdirectory = directory.getPath() + "/sub";
		assertTrue(Helper.CreateDirectoryIfNotExists(subdirectory));
		// The result tells whether the folder was created, so a second call returns false.
		assertFalse(Helper.CreateDirectoryIfNotExists(subdirectory));
		new File(subdirectory, "inner.txt").createNewFile();
		// Emptying also removes the subfolder together with its file.
		Helper.EmptyDirectory(directory.getPath());
		assertEquals(0, directory.list().length);
	}

	@Test
	public void UnzipFirmwareIntoTemp() throws IOException {
		Helper.CreateDirectoryIfNotExists(CommonConstants.WORKING_FOLDER);
		Helper.CreateDirectoryIfNotExists(CommonConstants.TEMP_FOLDER);
		// 44 characters repeated 100 times give a 4 400-character entry, which must come back
		// whole.
		String notes = "Release notes, line of the firmware changes\n".repeat(100);
		// The entry "bin/" with empty text is a directory entry, so bin/firmware.bin unpacks
		// beneath it.
		File firmware = Zip("Version", "1.2.3", "bin/", "", "bin/firmware.bin", "data", "Notes", notes);

		Helper.UnzipAndCopyFirmware(firmware);

		assertTrue(Helper.CheckIfVersionFileExists(CommonConstants.VERSION_FILE_NAME));
		assertFalse(Helper.CheckIfVersionFileExists("Missing"));
		assertTrue(new File(CommonConstants.TEMP_FOLDER + "/bin/firmware.bin").exists());
		assertEquals("1.2.3", Helper.GetFileTextFromZipArchive(firmware, "Version"));
		assertEquals(notes, Helper.GetFileTextFromZipArchive(firmware, "Notes"));
		// An entry that is not in the archive gives null.
		assertNull(Helper.GetFileTextFromZipArchive(firmware, "Missing"));
	}

	@Test
	public void UnzipRefusesAnEntryOutsideTemp() throws IOException {
		Helper.CreateDirectoryIfNotExists(CommonConstants.WORKING_FOLDER);
		Helper.CreateDirectoryIfNotExists(CommonConstants.TEMP_FOLDER);
		try {
			// "../Escaped" resolves above the temp folder, and the unpack must throw with this
			// message.
			Helper.UnzipAndCopyFirmware(Zip("../Escaped", "x"));
			fail();
		} catch (IOException ex) {
			assertTrue(ex.getMessage().contains("outside of the target folder"));
		}
		// The refused entry must not have been written beside the temp folder.
		assertFalse(new File(CommonConstants.WORKING_FOLDER + "/Escaped").exists());
	}
}
