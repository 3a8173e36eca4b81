/*
 * Checks the same range arithmetic on Block: inclusion, intersection, merging of touching blocks,
 * merged and deep copies, the parts outside an overlap, in-place intersect-add and the filter for
 * blocks of more than one sector.
 */
package Common;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class BlockTest {

	private static ArrayList<Block> List(Block... blocks) {
		return new ArrayList<Block>(Arrays.asList(blocks));
	}

	@Test
	public void IncludesAndIntersects() {
		assertTrue(new Block(0, 10).Includes(new Block(2, 3)));
		// (8,3) reaches LBA 10, one past the end of (0,10), so it is not included.
		assertFalse(new Block(0, 10).Includes(new Block(8, 3)));
		assertTrue(Block.Includes(List(new Block(20, 2), new Block(0, 10)), new Block(9, 1)));
		assertTrue(new Block(0, 4).Intersects(new Block(3, 2)));
		assertFalse(new Block(0, 4).Intersects(new Block(4, 2)));
		// Inclusion also accepts a BlockWithData, judged by its LBA and count.
		assertTrue(new Block(0, 4).Includes(new BlockWithData(1, 2, new byte[1024])));
	}

	@Test
	public void MergeJoinsTouchingBlocksOnly() {
		assertEquals(new Block(0, 6), Block.Merge(new Block(0, 4), new Block(4, 2)));
		// Merge accepts its arguments in either order and joins overlapping blocks too: (2,4) and
		// (0,3) cover LBAs 0 to 5.
		assertEquals(new Block(0, 6), Block.Merge(new Block(2, 4), new Block(0, 3)));
		assertNull(Block.Merge(new Block(0, 2), new Block(5, 1)));

		ArrayList<Block> list = List(new Block(0, 2), new Block(2, 2));
		Block.Merge(list, list.get(1));
		assertEquals(List(new Block(0, 4)), list);
		// The merged copy joins blocks whatever their order: (0,5), (10,5) and (5,5) chain into
		// (0,15).
		assertEquals(List(new Block(0, 15)), Block.CreateMergedCopy(List(new Block(0, 5), new Block(10, 5), new Block(5, 5))));
	}

	@Test
	public void CreateMergedCopyLeavesTheSourceAlone() {
		ArrayList<Block> source = List(new Block(0, 2), new Block(2, 2), new Block(10, 1));
		assertEquals(List(new Block(0, 4), new Block(10, 1)), Block.CreateMergedCopy(source));
		assertEquals(3, source.size());
		assertEquals(List(new Block(0, 5)), Block.CreateMergedCopy(List(new Block(0, 5), new Block(0, 5))));

		ArrayList<Block> copy = Block.CreateDeepCopy(source);
		assertEquals(source, copy);
		// The deep copy is a separate list with equal elements, and the merged copy left the
		// source at three entries.
		assertNotSame(source, copy);
	}

	@Test
	public void IntersectAndTheParts() {
		assertEquals(new Block(2, 2), Block.Intersect(new Block(0, 4), new Block(2, 4)));
		assertNull(Block.Intersect(new Block(0, 4), new Block(4, 4)));
		assertEquals(List(new Block(0, 2), new Block(4, 2)), Block.NotIntersect(new Block(0, 4), new Block(2, 4)));
		// NotIntersect gives an empty list for blocks that do not overlap.
		assertTrue(Block.NotIntersect(new Block(0, 2), new Block(5, 1)).isEmpty());

		assertEquals(List(new Block(4, 2)), Block.ExcludeIntersection(new Block(0, 4), new Block(2, 4)));
		assertEquals(List(new Block(0, 2)), Block.ExcludeIntersection(new Block(2, 4), new Block(0, 3)));
		// When the first block lies inside the second, both sides of the second remain: (0,6)
		// minus (2,2) is (0,2) and (4,2).
		assertEquals(List(new Block(0, 2), new Block(4, 2)), Block.ExcludeIntersection(new Block(2, 2), new Block(0, 6)));
		assertTrue(Block.ExcludeIntersection(new Block(10, 10), new Block(10, 5)).isEmpty());
		assertEquals(List(new Block(10, 2)), Block.ExcludeIntersection(new Block(0, 4), new Block(10, 2)));
		assertEquals(List(new Block(0, 2)), Block.ExcludeIntersection(new Block(10, 4), new Block(0, 2)));
	}

	@Test
	public void IntersectAddReplacesTheIntersectedBlock() {
		ArrayList<Block> list = List(new Block(0, 4));
		assertEquals(new Block(2, 2), Block.IntersectAdd(list, new Block(2, 4)));
		assertEquals(List(new Block(2, 2)), list);
		// A block that overlaps nothing in the list is appended as it is.
		Block.IntersectAdd(list, new Block(10, 1));
		assertEquals(List(new Block(2, 2), new Block(10, 1)), list);
	}

	@Test
	public void CreateMergedCopyWithoutLongBlocks() {
		ArrayList<Block> source = List(new Block(0, 1), new Block(5, 3), new Block(1, 1));
		// The three-sector block is dropped and the two single sectors join into (0,2).
		assertEquals(List(new Block(0, 2)), Block.CreateMergedCopyWithoutLongBlocks(source));

		Block.RemoveBlocksWithMoreThanOneSector(source);
		assertEquals(List(new Block(0, 1), new Block(1, 1)), source);
	}
}
