/*
 * Checks that ByteArrayComparer maps differing 512-byte sectors to LBAs from the block's start and
 * joins adjacent ones.
 */
package Common;

import static org.junit.Assert.*;

import org.junit.Test;

public class ByteArrayComparerTest {

	@Test
	public void CompareFindsTheDifferingSectors() {
		byte[] arrayA = new byte[8 * 512];
		byte[] arrayB = new byte[8 * 512];
		arrayB[2 * 512 + 7] = 1;
		arrayB[3 * 512] = 1;
		arrayB[8 * 512 - 1] = 1;

		BlockComparisonResult result = new ByteArrayComparer().Compare(arrayA, arrayB, new Block(100, 8));

		// Differences in sectors 2, 3 and 7 give LBAs 102 and 103, joined into (102,2), and 107.
		assertArrayEquals(new Block[] { new Block(102, 2), new Block(107, 1) }, result.UnmatchedBlocks());
		assertTrue(new ByteArrayComparer().Compare(arrayA, arrayA.clone(), new Block(100, 8)).IsOK());
	}
}
