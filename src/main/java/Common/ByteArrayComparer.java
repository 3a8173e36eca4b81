/*
 * Compares two byte arrays one 512-byte sector at a time over the range of a block. Each run of
 * differing sectors becomes a block of logical addresses. Offsets in the arrays start at index 0,
 * while the addresses it reports are shifted by the block's starting address.
 */
package Common;

import java.util.ArrayList;

/**
 *
 * @class   
 * ByteArrayComparer
 * 
 * @brief 
 * <b>Byte arrays comparer.</b>
 * Compares two byte arrays in specified range. 
 * 
 *
 */
public class ByteArrayComparer extends BlockComparer {
	
	public ByteArrayComparer() {
		super();		
	}
	
	
	public BlockComparisonResult Compare(byte[] arrayA, byte[] arrayB, Block block) {
		if (arrayA == null) {
			throw new IllegalArgumentException("arrayA");			
		}
		
		if (arrayB == null) {
			throw new IllegalArgumentException("arrayB");
		}
		
		ArrayList<Block> unmatchedBlocks = new ArrayList<Block>();
		final int sectorSize = CommonConstants.STANDARD_SECTOR_SIZE;
		// Both arrays must hold at least this many bytes from index 0; a shorter array ends in an
		// index exception partway through the scan.
		long lastIndex = block.LBCount() * sectorSize;
		long firstWrongLBA = -1;
		long lastLBA = 0;		
		for (int offset = 0; offset < lastIndex; offset+=sectorSize) {
			boolean areEqualSectors = true;
			for (int i = offset; i < offset + sectorSize; i++) {
				if (arrayA[i] != arrayB[i]) {
					areEqualSectors = false;
					break;
				}
			}
			
			if (areEqualSectors) {
				if (firstWrongLBA >= 0) {										
					lastLBA = block.LBA() + offset / sectorSize;
					// A run closes at the first equal sector after it: with LBA 100, sectors 2 and
					// 3 differing and sector 4 matching, lastLBA is 104 and the run is Block(102,
					// 2).
					unmatchedBlocks.add(new Block(firstWrongLBA, lastLBA - firstWrongLBA));
					firstWrongLBA = -1;
				}				
			} else {
				if (firstWrongLBA < 0) {
					firstWrongLBA = block.LBA() + offset / sectorSize;
				}				
			}
		}
				
		
		if (firstWrongLBA >= 0) {
			// A run still open after the loop extends to the block's end: differing sectors 3 and
			// 4 of a 5-sector block at LBA 100 give Block(103, 100 + 5 - 103 = 2).
			unmatchedBlocks.add(new Block(firstWrongLBA, block.LBA() + block.LBCount() - firstWrongLBA));
		}
												
		BlockComparisonResult result = unmatchedBlocks.size() > 0 ?
							new BlockComparisonResult(block, unmatchedBlocks) : new BlockComparisonResult(block);		
		return result;
	}

}
