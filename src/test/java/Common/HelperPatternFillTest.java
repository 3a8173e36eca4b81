/*
 * Checks the Helper pattern fills on 512-byte sectors. A hex pattern, given as a string or as
 * bytes, is repeated across the given number of sectors of a byte buffer or array. A CopyBuffer is
 * filled per block either with each sector's LBA as decimal text or with a pattern. Other fill
 * types are rejected. The LBA and signature fill is checked too.
 */
package Common;

import static org.junit.Assert.*;

import Common.Buffers.CopyBuffer;
import Common.Enums.FillType;

import java.nio.ByteBuffer;

import org.junit.Test;

public class HelperPatternFillTest {

	/**
	 * Reads one 512-byte sector through a duplicate, so the caller's buffer position does not
	 * move.
	 */
	private static byte[] Sector(ByteBuffer byteBuffer, int sector) {
		return Helper.GetBytesFromByteBuffer(byteBuffer.duplicate().position(sector * 512).slice(), 512);
	}

	/**
	 * Builds the expected sector by repeating the hex text two digits per byte. For example, with
	 * "A1B2C3", byte 4 starts at digit 8 % 6 = 2 and reads B2.
	 */
	private static byte[] Sector(String pattern) {
		byte[] sector = new byte[512];
		for (int i = 0; i < 512; i++) {
			sector[i] = (byte) Integer.parseInt(pattern.substring(i * 2 % pattern.length(), i * 2 % pattern.length() + 2), 16);
		}
		return sector;
	}

	@Test
	public void FillWithPattern() {
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(3 * 512);
		Helper.FillByteDataWithPattern(byteBuffer, "A1B2C3", 2);
		assertArrayEquals(Sector("A1B2C3"), Sector(byteBuffer, 1));
		// The fill covers two sectors, and the limit is set to 2 * 512.
		assertEquals(2 * 512, byteBuffer.limit());

		Helper.FillByteDataWithPattern(byteBuffer, new byte[] { 1, 2, 3 }, 1);
		assertArrayEquals(Sector("010203"), Sector(byteBuffer, 0));

		byte[] byteData = new byte[3 * 512];
		// An odd-length hex string runs across byte boundaries, so "ABC" repeated gives the bytes
		// AB CA BC.
		Helper.FillByteDataWithPattern(byteData, "ABC", 3);
		assertArrayEquals(Sector("ABCABC"), Helper.GetBytesFromByteBuffer(ByteBuffer.wrap(byteData, 1024, 512).slice(), 512));
	}

	@Test
	public void FillCopyBufferWithLBANumbers() {
		CopyBuffer copyBuffer = new CopyBuffer(2 * 512);
		Helper.FillCopyBufferWithPattern(copyBuffer, new Block(99, 2), 512, FillType.LBANumber, null);
		// Trimming drops the zero byte that follows the two digits "99".
		assertEquals("99", new String(Sector(copyBuffer.Buffer(), 0), 0, 3).trim());
		// The second sector gets the next LBA, 100.
		assertEquals("100", new String(Sector(copyBuffer.Buffer(), 1), 0, 3));

		Helper.FillCopyBufferWithPattern(copyBuffer, new Block(0, 1), 512, FillType.Pattern, "5A");
		assertArrayEquals(Sector("5A"), Sector(copyBuffer.Buffer(), 0));

		// An LBA fill zeroes the rest of the sector, so nothing of the earlier 5A fill remains.
		Helper.FillCopyBufferWithPattern(copyBuffer, new Block(7, 1), 512, FillType.LBANumber, null);
		byte[] sector = new byte[512];
		sector[0] = '7';
		assertArrayEquals(sector, Sector(copyBuffer.Buffer(), 0));
	}

	@Test(expected = UnsupportedOperationException.class)
	public void FillCopyBufferRefusesOtherFillTypes() {
		// Only LBA number and pattern fills are accepted; DoD throws.
		Helper.FillCopyBufferWithPattern(new CopyBuffer(512), new Block(0, 1), 512, FillType.DoD, null);
	}

	@Test
	public void FillWithLBANumberAndSignature() {
		ByteBuffer byteBuffer = ByteBuffer.allocate(512);
		Helper.FillByteDataWithLBANumberAndSignature(byteBuffer, 13, "AB");
		// The LBA digits come first. Each signature character is then followed by a zero byte.
		assertArrayEquals(new byte[] { '1', '3', 0, 'A', 0, 'B', 0 }, Helper.GetBytesFromByteBuffer(byteBuffer, 7));
	}
}
