/*
 * Checks the small helper types. A ByteBitmap packs up to eight bits into one byte and checks its
 * bounds. Pair and TypeWithFieldName compare by value. A ProcessedFile stores a limited number of
 * results.
 */
package Common;

import static org.junit.Assert.*;

import Common.Enums.ProcessedFileResultType;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class SmallTypesTest {

	@Test
	public void ByteBitmapBits() {
		ByteBitmap bitmap = new ByteBitmap(4);
		bitmap.SetBit(0, true);
		bitmap.SetBit(2, true);
		bitmap.SetBit(0, false);
		bitmap.SetBit(3, true);

		// Bit 0 prints first: with bits 2 and 3 set, the text is "0011" and the byte is 0x0C.
		assertEquals("0011", bitmap.toString());
		assertEquals(0x0C, bitmap.GetMap());
		assertArrayEquals(new boolean[] { false, false, true, true }, bitmap.GetBooleanMap());
		// Bit 7 is the high bit of 0x80.
		assertTrue(new ByteBitmap((byte) 0x80, 8).GetBit(7));
	}

	@Test
	public void ByteBitmapBounds() {
		ByteBitmap bitmap = new ByteBitmap(4);
		// Indexes outside 0 to size - 1 throw, with the message "num".
		for (int num : new int[] { -1, 4 }) {
			try {
				bitmap.GetBit(num);
				fail();
			} catch (IllegalArgumentException ex) {
				assertEquals("num", ex.getMessage());
			}
		}
		// Sizes must be 1 to 8, since the bitmap fits in one byte.
		for (int size : new int[] { 0, 9 }) {
			try {
				new ByteBitmap(size);
				fail();
			} catch (IllegalArgumentException ex) {
				assertEquals("size", ex.getMessage());
			}
		}
	}

	@Test
	public void PairsAndFiles() {
		assertEquals(Pair.Create("a", 1), Pair.Create("a", 1));
		assertEquals(Pair.Create("a", 1).hashCode(), Pair.Create("a", 1).hashCode());
		assertNotEquals(Pair.Create("a", 1), Pair.Create("a", 2));
		// Null elements are allowed and compare equal.
		assertEquals(Pair.Create(null, 1), Pair.Create(null, 1));
		// Equal class and field name give one set entry.
		assertEquals(1, new HashSet<TypeWithFieldName>(Arrays.asList(new TypeWithFieldName(Block.class, "__LBA"),
				new TypeWithFieldName(Block.class, "__LBA"))).size());
		assertNotEquals(new TypeWithFieldName(Block.class, "__LBA"), new TypeWithFieldName(Block.class, "__LBCount"));

		ProcessedFile file = new ProcessedFile(0L, false, 2, 512);
		file.AddResult(ProcessedFileResultType.Checksum, 1);
		file.AddResult(ProcessedFileResultType.Checksum, 2);
		file.AddResult(ProcessedFileResultType.Checksum, 3);
		// With this construction, only the first two results are kept and the third add is
		// dropped.
		assertEquals(2, file.GetResults().size());
		assertEquals(Pair.Create(ProcessedFileResultType.Checksum, (Object) 2), file.GetResults().get(1));
	}
}
