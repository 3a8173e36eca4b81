/*
 * Checks Helper's text formatting: hex dumps, hex string conversions, grouped numbers, speed text,
 * line shortening, file name cleaning, and date and time stamps.
 */
package Common;

import static org.junit.Assert.*;

import org.junit.Test;

public class HelperTextTest {

	@Test
	public void HexViews() {
		String view = Helper.BytesToHexView(new byte[] { 0x41, 0x42, 0x0A });
		// The dump starts with a four-digit offset, then lowercase hex, then ASCII with the
		// newline shown as '.'.
		assertTrue(view.startsWith("0000   41 42 0a "));
		assertTrue(view.endsWith(" AB."));
		assertEquals("41     A" + CommonConstants.NEW_LINE + "42     B" + CommonConstants.NEW_LINE,
				Helper.BytesToHexView(new byte[] { 0x41, 0x42 }, false, 2, 2, " "));
		assertEquals("0aff", Helper.ConvertBytesToHexString(new byte[] { 0x0A, (byte) 0xFF }));
		assertEquals("\u00AB\u00CD", Helper.ConvertHexStringToHexByteString("ABCD"));
		// Each pair of hex digits becomes one character with that code, and an odd final digit is
		// padded with 0, giving C0.
		assertEquals("\u00AB\u00C0", Helper.ConvertHexStringToHexByteString("ABC"));
		// Each character becomes its code in hex: 'A' gives 41 and 'B' gives 42.
		assertEquals("4142", Helper.ConvertHexStringToAsciiString("AB"));
	}

	@Test
	public void NumbersAndNames() {
		assertEquals("1 234 567", Helper.Fs(1234567));
		// Speeds of 1 or more lose their fraction, zero is "0", and values below 1 keep two
		// decimals.
		assertEquals("12", Helper.FormatSpeed(12.7));
		assertEquals("0", Helper.FormatSpeed(0));
		assertEquals("0.50", Helper.FormatSpeed(0.5));
		// With a limit of 4, "abcdef" is cut to "abc" plus the suffix, while "ab" stays as it is.
		assertArrayEquals(new String[] { "abc...", "ab" }, Helper.ShortenLines(new String[] { "abcdef", "ab" }, "...", 4));
		// '@' and '/' are replaced, and the space is kept.
		assertEquals("f__ 1.txt", Helper.ReplaceInvalidFilenameCharacters("f@/ 1.txt", "_"));
		assertTrue(Helper.GetCurrentDateTimeAsString().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}_\\d{2}_\\d{2}"));
		assertTrue(Helper.GetCurrentTimeAsString().matches("\\d{2}:\\d{2}:\\d{2}"));
	}
}
