/*
 * Checks the sector-range arithmetic of BlockOfSectors, where (LBA, count) covers LBA up to LBA +
 * count - 1, and the list helpers that merge, copy, intersect and filter such ranges.
 */
package Common;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class BlockOfSectorsTest {

	private static ArrayList<BlockOfSectors> List(BlockOfSectors... blocks) {
		return new ArrayList<BlockOfSectors>(Arrays.asList(blocks));
	}

	private static BlockOfSectors Sectors(long LBA, long LBCount) {
		return new BlockOfSectors(LBA, LBCount);
	}

	@Test
	public void Arithmetic() {
		assertTrue(Sectors(0, 10).Includes(Sectors(2, 3)));
		assertTrue(BlockOfSectors.Includes(List(Sectors(20, 2), Sectors(0, 10)), Sectors(9, 1)));
		// Ranges are half open: (0,4) ends before LBA 4, so it does not intersect (4,2), yet Merge
		// still joins the two because they touch.
		assertFalse(Sectors(0, 4).Intersects(Sectors(4, 2)));
		assertEquals(Sectors(0, 6), BlockOfSectors.Merge(Sectors(0, 4), Sectors(4, 2)));
		assertNull(BlockOfSectors.Merge(Sectors(0, 2), Sectors(5, 1)));
		assertEquals(Sectors(2, 2), BlockOfSectors.Intersect(Sectors(0, 4), Sectors(2, 4)));
		// NotIntersect gives the parts of either range outside the overlap: LBAs 0-1 and 4-5.
		assertEquals(List(Sectors(0, 2), Sectors(4, 2)), BlockOfSectors.NotIntersect(Sectors(0, 4), Sectors(2, 4)));
		// ExcludeIntersection keeps only the part of the second range that the first does not
		// cover: (2,4) minus (0,4) is (4,2); a second range that lies fully inside gives an empty
		// list, and a disjoint one comes back whole.
		assertEquals(List(Sectors(4, 2)), BlockOfSectors.ExcludeIntersection(Sectors(0, 4), Sectors(2, 4)));
		assertEquals(List(Sectors(0, 2)), BlockOfSectors.ExcludeIntersection(Sectors(2, 4), Sectors(0, 3)));
		assertTrue(BlockOfSectors.ExcludeIntersection(Sectors(10, 10), Sectors(10, 5)).isEmpty());
		assertEquals(List(Sectors(10, 2)), BlockOfSectors.ExcludeIntersection(Sectors(0, 4), Sectors(10, 2)));
		assertEquals(List(Sectors(0, 2)), BlockOfSectors.ExcludeIntersection(Sectors(10, 4), Sectors(0, 2)));
	}

	@Test
	public void Lists() {
		ArrayList<BlockOfSectors> source = List(Sectors(0, 2), Sectors(2, 2), Sectors(10, 1));
		assertEquals(List(Sectors(0, 4), Sectors(10, 1)), BlockOfSectors.CreateMergedCopy(source));
		assertEquals(source, BlockOfSectors.CreateDeepCopy(source));
		// Duplicate ranges collapse into one.
		assertEquals(List(Sectors(0, 5)), BlockOfSectors.CreateMergedCopy(List(Sectors(0, 5), Sectors(0, 5))));

		ArrayList<BlockOfSectors> list = List(Sectors(0, 2), Sectors(2, 2));
		// Merges the given element with its touching neighbour in place inside the list.
		BlockOfSectors.Merge(list, list.get(1));
		assertEquals(List(Sectors(0, 4)), list);
		// Single sectors merge regardless of their order in the list, so 0, 2 and 1 become (0,3).
		assertEquals(List(Sectors(0, 3)), BlockOfSectors.CreateMergedCopyWithoutLongBlocks(List(Sectors(0, 1), Sectors(2, 1), Sectors(1, 1))));

		// IntersectAdd swaps the list's overlapping range for the overlap itself and returns it.
		assertEquals(Sectors(2, 2), BlockOfSectors.IntersectAdd(list, Sectors(2, 4)));
		assertEquals(List(Sectors(2, 2)), list);

		ArrayList<BlockOfSectors> withLong = List(Sectors(0, 1), Sectors(5, 3), Sectors(1, 1));
		// The three-sector range is dropped before merging, so only (0,1) and (1,1) join.
		assertEquals(List(Sectors(0, 2)), BlockOfSectors.CreateMergedCopyWithoutLongBlocks(withLong));
		BlockOfSectors.RemoveBlocksWithMoreThanOneSector(withLong);
		assertEquals(List(Sectors(0, 1), Sectors(1, 1)), withLong);
	}
}
