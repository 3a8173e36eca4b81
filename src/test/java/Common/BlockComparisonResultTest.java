/*
 * Checks that BlockComparisonResult joins error blocks that touch or overlap, counts intervals and
 * sectors, and merges another result with repeated joining.
 */
package Common;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class BlockComparisonResultTest {

	@Test
	public void AddErrorJoinsTouchingAndOverlappingBlocks() {
		BlockComparisonResult result = new BlockComparisonResult(new Block(0, 100));
		assertTrue(result.IsOK());
		result.AddError(new Block(10, 2));
		result.AddError(new Block(12, 3));
		result.AddError(new Block(14, 4));
		result.AddError(new Block(50, 1));

		assertFalse(result.IsOK());
		assertEquals(2, result.IntervalCount());
		// Blocks (10,2), (12,3) and (14,4) become (10,8), covering LBAs 10 to 17; with (50,1) that
		// makes 9 sectors in 2 intervals.
		assertEquals(9, result.DifferenceCount());
		assertArrayEquals(new Block[] { new Block(10, 8), new Block(50, 1) }, result.UnmatchedBlocks());
	}

	@Test
	public void MergeRescansAfterEachJoin() {
		BlockComparisonResult result = new BlockComparisonResult(new Block(0, 100));
		result.AddError(new Block(10, 8));
		result.AddError(new Block(50, 1));
		result.Merge(new BlockComparisonResult(new Block(0, 100), new ArrayList<Block>(Arrays.asList(new Block(18, 32)))));

		// Adding (18,32) to (10,8) gives (10,40), which ends at LBA 49 and so touches (50,1); only
		// a second pass joins them into (10,41).
		assertArrayEquals(new Block[] { new Block(10, 41) }, result.UnmatchedBlocks());
	}
}
