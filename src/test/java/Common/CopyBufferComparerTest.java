/*
 * Checks CopyBufferComparer and CopyBufferWithoutResultComparer on eight-sector buffers: byte
 * differences mapped to LBAs, the whole block reported when a read failed, and comparison against
 * a hex pattern or per-sector LBA numbers.
 */
package Common;

import static org.junit.Assert.*;

import Common.Buffers.CopyBuffer;
import Common.Enums.FillType;
import Common.Enums.SCSIResult;

import org.junit.Test;

public class CopyBufferComparerTest {

	private static final int SIZE = 8 * 512;

	/**
	 * A null result skips Setup, leaving the buffer with the error result it has before Setup.
	 */
	private static CopyBuffer Buffer(SCSIResult result, String pattern) {
		CopyBuffer buffer = new CopyBuffer(SIZE);
		if (result != null) {
			buffer.Setup(SCSIResultWithData.Create(result, SIZE), SIZE);
		}
		Helper.FillCopyBufferWithPattern(buffer, new Block(0, 8), 512, FillType.Pattern, pattern);
		return buffer;
	}

	@Test
	public void CompareFindsTheDifferingSectors() {
		CopyBuffer copyBufferA = Buffer(SCSIResult.scsiOk, "0123456789");
		CopyBuffer copyBufferB = Buffer(SCSIResult.scsiOk, "0123456789");
		assertTrue(new CopyBufferComparer().Compare(copyBufferA, copyBufferB, new Block(100, 8)).IsOK());

		copyBufferB.Fill(2 * 512 + 7, 1, (byte) 0);
		copyBufferB.Fill(3 * 512, 1, (byte) 0);
		copyBufferB.Fill(SIZE - 1, 1, (byte) 0);
		BlockComparisonResult result = new CopyBufferComparer().Compare(copyBufferA, copyBufferB, new Block(100, 8));

		// Changed bytes in sectors 2, 3 and 7 become (102,2) and (107,1) from block start 100.
		assertArrayEquals(new Block[] { new Block(102, 2), new Block(107, 1) }, result.UnmatchedBlocks());
	}

	@Test
	public void CompareGivesOneErrorBlockWhenAReadFailed() {
		Block block = new Block(100, 8);
		CopyBuffer okBuffer = Buffer(SCSIResult.scsiOk, "AB");

		// A buffer without a result in either position turns the whole block into one error.
		assertArrayEquals(new Block[] { block },
				new CopyBufferComparer().Compare(okBuffer, Buffer(null, "AB"), block).UnmatchedBlocks());
		assertArrayEquals(new Block[] { block },
				new CopyBufferComparer().Compare(Buffer(SCSIResult.scsiTimeout, "AB"), okBuffer, block).UnmatchedBlocks());
	}

	@Test
	public void WithoutResultComparerNeedsOnlyTheFirstResult() {
		Block block = new Block(100, 8);
		CopyBuffer withoutResult = Buffer(null, "AB");
		withoutResult.Fill(512, 1, (byte) 0);

		// This comparer checks only the first buffer's result, so the second is compared byte by
		// byte and sector 1 shows as LBA 101.
		assertArrayEquals(new Block[] { new Block(101, 1) },
				new CopyBufferWithoutResultComparer().Compare(Buffer(SCSIResult.scsiOk, "AB"), withoutResult, block).UnmatchedBlocks());
		assertArrayEquals(new Block[] { block },
				new CopyBufferWithoutResultComparer().Compare(Buffer(SCSIResult.scsiError, "AB"), withoutResult, block).UnmatchedBlocks());
	}

	@Test
	public void CompareBlockWithHexPattern() {
		CopyBuffer copyBuffer = Buffer(SCSIResult.scsiOk, "A5");
		CopyBuffer patternBuffer = Buffer(null, "A5");
		copyBuffer.Fill(512 + 3, 1, (byte) 0);

		// false selects comparison against the pattern buffer; the changed byte in sector 1 gives
		// LBA 101.
		BlockComparisonResult result = new CopyBufferComparer().CompareBlockWithPattern(copyBuffer, patternBuffer, false, new Block(100, 4));

		assertArrayEquals(new Block[] { new Block(101, 1) }, result.UnmatchedBlocks());
	}

	@Test
	public void CompareBlockWithLBAPatternFindsAWrongNumber() {
		CopyBuffer copyBuffer = new CopyBuffer(SIZE);
		copyBuffer.Setup(SCSIResultWithData.Create(SCSIResult.scsiOk, SIZE), SIZE);
		// Each sector of LBAs 100 to 103 is filled with its own LBA number; no pattern string is
		// needed.
		Helper.FillCopyBufferWithPattern(copyBuffer, new Block(100, 4), 512, FillType.LBANumber, null);
		CopyBufferComparer comparer = new CopyBufferComparer();
		assertTrue(comparer.CompareBlockWithPattern(copyBuffer, new CopyBuffer(512), true, new Block(100, 4)).IsOK());

		// Overwrites the first three bytes of sector 2, which holds LBA 102, with the character 9.
		copyBuffer.Fill(2 * 512, 3, (byte) '9');
		BlockComparisonResult result = comparer.CompareBlockWithPattern(copyBuffer, new CopyBuffer(512), true, new Block(100, 4));

		assertArrayEquals(new Block[] { new Block(102, 1) }, result.UnmatchedBlocks());
	}
}
