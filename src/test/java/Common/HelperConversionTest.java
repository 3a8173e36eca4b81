/*
 * Checks the Helper conversions between numbers, byte arrays, byte buffers and collections.
 * Multi-byte values are stored little-endian: the least significant byte comes first. Byte arrays
 * are read back the same way, and only the Msb variant reads big-endian. The tests also cover UUID
 * and LBA packing, digit counting, word byte swapping, the lock flag in an identify sector, index
 * derivation and generic array helpers.
 */
package Common;

import static org.junit.Assert.*;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import org.junit.Test;

public class HelperConversionTest {

	@Test
	public void NumbersToBytesAndBack() {
		// 0x01020304 is written lowest byte first, so the array is 4, 3, 2, 1.
		assertArrayEquals(new byte[] { 4, 3, 2, 1 }, Helper.ConvertToBytes(0x01020304));
		assertEquals(0x01020304, Helper.ConvertToInt(new byte[] { 4, 3, 2, 1 }));
		// A shorter array fills only the low bytes: {1, 2} reads as 0x0201.
		assertEquals(0x0201, Helper.ConvertToInt(new byte[] { 1, 2 }));
		assertArrayEquals(new byte[] { 2, 1 }, Helper.ConvertToBytes((short) 0x0102));
		assertEquals((short) 0x0102, Helper.ConvertToShort(new byte[] { 2, 1 }));
		// With two bytes, the first argument becomes the high byte, so 0xFF and 1 give 0xFF01.
		assertEquals((short) 0xFF01, Helper.ConvertToShort((byte) 0xFF, (byte) 1));
		byte[] longBytes = Helper.ConvertToBytes(0x0102030405060708L);
		assertArrayEquals(new byte[] { 8, 7, 6, 5, 4, 3, 2, 1 }, longBytes);
		assertEquals(0x0102030405060708L, Helper.ConvertToLong(longBytes));
		// The same eight bytes read big-endian give the byte-reversed value.
		assertEquals(0x0807060504030201L, Helper.ConvertToLongMsb(longBytes));
		assertEquals(-2.5, Helper.ConvertToDouble(Helper.ConvertToBytes(-2.5)), 0);
		assertEquals(1.25f, Helper.ConvertToFloat(Helper.ConvertToBytes(1.25f)), 0);
		assertEquals('é', Helper.ConvertToChar(Helper.ConvertToBytes('é')));
		assertArrayEquals(new byte[] { 1, -1 }, Helper.ConvertToBytes(new ArrayList<Byte>(Arrays.asList((byte) 1, (byte) -1))));
		// Each int is narrowed to a byte, so 255 becomes -1.
		assertArrayEquals(new byte[] { 1, -1 }, Helper.ConvertToBytes(new int[] { 1, 255 }));
		byte[] uuidBytes = Helper.ConvertToBytes(new UUID(0x0102030405060708L, 9L));
		// The UUID's most significant long is written big-endian in the first eight bytes, and the
		// least significant long ends at byte 15.
		assertEquals(0x0102030405060708L, Helper.ConvertToLongMsb(uuidBytes));
		assertEquals(9, uuidBytes[15]);
		assertEquals(0x030201L, Helper.ConvertByteParamsToLong((byte) 1, (byte) 2, (byte) 3));
		// Bytes are taken unsigned, so 0xFF adds 0xFF00 and is not sign-extended.
		assertEquals(0xFF01, Helper.ConvertByteParamsToInt((byte) 1, (byte) 0xFF));
		assertEquals(0xFFFFFFFFL, Helper.ToUInt(-1));
		assertEquals(255, Helper.ToUByte((byte) -1));
		assertEquals(0x060504030201L, Helper.LBA48FromBytes((byte) 1, (byte) 2, (byte) 3, (byte) 4, (byte) 5, (byte) 6));
		// The fourth byte keeps all eight bits, so 0xF4 lands whole in the top byte: 0xF4030201.
		assertEquals(0xF4030201L, Helper.LBA28FromBytes((byte) 1, (byte) 2, (byte) 3, (byte) 0xF4));
	}

	/**
	 * Four bytes are one too many for an int, and the call throws.
	 */
	@Test(expected = IllegalArgumentException.class)
	public void ConvertByteParamsToIntTakesAtMostThreeBytes() {
		Helper.ConvertByteParamsToInt((byte) 1, (byte) 2, (byte) 3, (byte) 4);
	}

	@Test
	public void ByteBuffers() {
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(8);
		Helper.ConvertToByteBuffer(0x01020304, byteBuffer);
		assertEquals(0x01020304, Helper.ConvertToInt(byteBuffer));
		// The read is not limited by the buffer's position: all 8 bytes come back, including the
		// untouched zero bytes.
		assertArrayEquals(new byte[] { 4, 3, 2, 1, 0, 0, 0, 0 }, Helper.GetBytesFromByteBuffer(byteBuffer));
		assertArrayEquals(new byte[] { 4, 3 }, Helper.GetBytesFromByteBuffer(byteBuffer, 2));
		byte[] target = new byte[3];
		Helper.GetBytesFromByteBuffer(byteBuffer, target);
		assertArrayEquals(new byte[] { 4, 3, 2 }, target);
		ByteArrayList byteList = new ByteArrayList(16, false);
		Helper.GetBytesFromByteBuffer(byteBuffer, byteList, 4);
		assertArrayEquals(new byte[] { 4, 3, 2, 1 }, byteList.ToArray());

		// The clone has its own content, so writing to the source afterwards leaves the clone's
		// first byte at 4.
		ByteBuffer clone = Helper.Clone(byteBuffer);
		byteBuffer.put(0, (byte) 9);
		assertEquals(4, clone.get(0));
		assertEquals(8, clone.limit());
	}

	@Test
	public void DigitsAndBits() {
		assertArrayEquals(new byte[] { '4', '1' }, Helper.ConvertLongToStringBytes(41));
		assertEquals(1, Helper.CalculateNumberCount(0));
		assertEquals(3, Helper.CalculateNumberCount(135));
		// The count is the number of decimal digits, and zero counts as one digit.
		assertEquals(14, Helper.CalculateNumberCount(12345678901234L));
		byte[] words = { 1, 2, 3, 4, 5 };
		Helper.SwapWordBytes(words);
		// Each pair of bytes is swapped, and an odd trailing byte stays where it is.
		assertArrayEquals(new byte[] { 2, 1, 4, 3, 5 }, words);

		byte[] idSector = new byte[512];
		assertFalse(Helper.IsDiskLocked(idSector));
		// A nonzero byte at offset 257 of the 512-byte sector makes the disk count as locked.
		idSector[257] = 1;
		assertTrue(Helper.IsDiskLocked(idSector));
		// Starting at 3, three indexes are produced eight apart: 3, 11, 19.
		assertArrayEquals(new int[] { 3, 11, 19 }, Helper.DeriveIndexes(3, 3));
	}

	@Test
	public void ListsAndArrays() {
		ArrayList<String> list = Helper.ConvertToList(new String[] { "a", "b" });
		assertEquals(Arrays.asList("a", "b"), list);
		assertArrayEquals(new String[] { "a", "b" }, Helper.ConvertToArray(list, String.class));
		assertArrayEquals(new String[] { "c", "b", "a" }, Helper.ReverseArray(new String[] { "a", "b", "c" }, String.class));
		assertArrayEquals(new String[] { "a", "b" }, Helper.GetArrayWithNewObject(String.class, new String[] { "a" }, "b"));
	}
}
