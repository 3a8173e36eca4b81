/*
 * Compares sectors held in copy buffers, either two buffers against each other or one buffer
 * against a pattern buffer. Differing sectors are reported as blocks of logical addresses. Each
 * comparison steps through the block 512 bytes at a time, opening a run at the first differing
 * sector and closing it at the next equal one. A run still open at the end extends to the block's
 * end. A buffer whose read result is missing or not OK turns the whole block into one error
 * instead of being compared.
 */
package Common;

import Common.Buffers.CopyBuffer;
import Common.Enums.FillType;
import Common.Enums.SCSIResult;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 *
 * @class   
 * CopyBufferComparer
 * 
 * @brief 
 * <b>Class that compares two blocks of certain length each containing in byte buffers.</b>
 * 
 *
 */
public class CopyBufferComparer extends BlockComparer {
	
	public CopyBufferComparer() {
		super();
	}	
	
	/**
	 * Byte-array variant that stops at the first differing byte in the range from offset up to
	 * offset plus sectorSize.
	 */
	private boolean CompareTwoSectors(int offset, int sectorSize, byte[] arrayA, byte[] arrayB) {
		boolean areEqualSectors = true;
		int lastByte = offset + sectorSize;
		for (int i = offset; i < lastByte; i++) {
			if (GetByteFromArray(arrayA, i) != GetByteFromArray(arrayB, i)) {
				areEqualSectors = false;
				break;
			}
		}		
		return areEqualSectors;
	}
	 
	private byte GetByteFromArray(byte[] array, int i)
	{

		return array[i];

	}	
	
	
	/**
	 * Offsets are divided by Byte.SIZE (8) before the native call, so the sector at offset 512 is
	 * passed as start 64 and end (512 + 512) / 8 = 128.
	 */
	private boolean CompareTwoSectors(int offset, int sectorSize, ByteBuffer byteBufferA, ByteBuffer byteBufferB) {
		return Native.CompareByteBuffers(byteBufferA, byteBufferB, offset / Byte.SIZE, offset / Byte.SIZE, 
							(offset + sectorSize) / Byte.SIZE);
	}	
	
	/**
	 * Variant with a separate start in each buffer; the end is computed from offsetA only.
	 */
	private boolean CompareTwoSectors(int offsetA, int offsetB, int sectorSize, ByteBuffer byteBufferA, ByteBuffer byteBufferB) {
		return Native.CompareByteBuffers(byteBufferA, byteBufferB, offsetA / Byte.SIZE, offsetB / Byte.SIZE, 
				(offsetA + sectorSize) / Byte.SIZE);
	}
	
	protected BlockComparisonResult CompareByteBuffers(Block block, CopyBuffer copyBufferA, CopyBuffer copyBufferB) {
		ArrayList<Block> unmatchedBlocks = new ArrayList<Block>();		
				
		final int sectorSize = CommonConstants.STANDARD_SECTOR_SIZE;
		long lastIndex = block.LBCount() * sectorSize;
		
		ByteBuffer byteBufferA = copyBufferA.Buffer();
		ByteBuffer byteBufferB = copyBufferB.Buffer();		
		
		// Both positions are reset to 0 before comparing, but only when buffer A has a backing
		// buffer.
		if (byteBufferA != null) {
			byteBufferA.position(0);
			byteBufferB.position(0);
		}
		
		long firstWrongLBA = -1;
		long lastLBA = 0;			
		for (int offset = 0; offset < lastIndex; offset+=sectorSize) {									
			
			boolean areEqualSectors = CompareTwoSectors(offset, sectorSize, byteBufferA, byteBufferB);
			
			if (areEqualSectors) {
				if (firstWrongLBA >= 0) {										
					lastLBA = block.LBA() + offset / sectorSize;
					// The run ends just before the current, equal sector, so its length is the
					// current address minus the run's first address.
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
			// Trailing run: for LBA 200 with 8 sectors and a run starting at 206, this adds
			// Block(206, 200 + 8 - 206 = 2).
			unmatchedBlocks.add(new Block(firstWrongLBA, block.LBA() + block.LBCount() - firstWrongLBA));
		}
												
		BlockComparisonResult result = unmatchedBlocks.size() > 0 ?
							new BlockComparisonResult(block, unmatchedBlocks) : new BlockComparisonResult(block);		
		
		return result;
	}
	
	/**
	 * 
	 * Compares two copy buffers in the given block
	 * 
	 * @param copyBufferA
	 * @param copyBufferB
	 * @param block
	 * @return
	 */
	public BlockComparisonResult Compare(CopyBuffer copyBufferA, CopyBuffer copyBufferB, Block block) {
		if (copyBufferA == null) {
			throw new IllegalArgumentException("copyBufferA");			
		}
		
		if (copyBufferB == null) {
			throw new IllegalArgumentException("copyBufferB");
		}
		
		// Either read failing makes the whole block a single error and skips the byte comparison.
		if (copyBufferA.Result() == null || copyBufferB.Result() == null
				|| copyBufferA.Result().SCSIResult() != SCSIResult.scsiOk
				|| copyBufferB.Result().SCSIResult() != SCSIResult.scsiOk) {
			BlockComparisonResult result = new BlockComparisonResult(block);
			result.AddError(block);
			return result;
		}		
		
		BlockComparisonResult result = CompareByteBuffers(block, copyBufferA, copyBufferB);
		
		return result;
	}
	
	
	
	
	public BlockComparisonResult CompareBlockWithPattern(CopyBuffer copyBuffer, CopyBuffer patternBuffer, boolean isLBAPattern, 
								Block block) {
		if (copyBuffer == null) {
			throw new IllegalArgumentException("copyBuffer");			
		}
		
		if (patternBuffer == null) {
			throw new IllegalArgumentException("patternBuffer");
		}
		
		if (copyBuffer.Result() == null || copyBuffer.Result().SCSIResult() != SCSIResult.scsiOk) {
			BlockComparisonResult result = new BlockComparisonResult(block);
			result.AddError(block);
			return result;			
		}		
				
		ArrayList<Block> unmatchedBlocks = new ArrayList<Block>();				
		
		final int sectorSize = CommonConstants.STANDARD_SECTOR_SIZE;
				
		long lastIndex = block.LBCount() * sectorSize;
		ByteBuffer byteBufferA = copyBuffer.Buffer();
		ByteBuffer byteBufferB = patternBuffer.Buffer();
				
		if (byteBufferA == null) {
			throw new IllegalArgumentException("byteBufferA == null");
		}
		
		if (byteBufferB == null) {
			throw new IllegalArgumentException("byteBufferB == null");
		}
		
		byteBufferA.position(0);
		byteBufferB.position(0);
		
		long firstWrongLBA = -1;
		long lastLBA = -1;		
		for (int offset = 0; offset < lastIndex; offset+=sectorSize) {
			lastLBA = block.LBA() + offset / sectorSize;	
			// The pattern is always compared from its start, so one sector of pattern is enough.
			// For LBA patterns it is rebuilt before each sector from that sector's own address.
			if (isLBAPattern) {
				Helper.FillCopyBufferWithPattern(patternBuffer, new Block(lastLBA, 1L), sectorSize, FillType.LBANumber,
												null);
			}		
						
			boolean areEqualSectors = CompareTwoSectors(offset, 0, sectorSize, byteBufferA, byteBufferB);
			
			
			
			if (areEqualSectors) {
				if (firstWrongLBA >= 0) {										
					// Here lastLBA already holds the current, equal sector's address, so the run
					// covers the sectors from firstWrongLBA up to just before it.
					unmatchedBlocks.add(new Block(firstWrongLBA, lastLBA - firstWrongLBA));
					firstWrongLBA = -1;
				}				
			} else {
				if (firstWrongLBA < 0) {					
					firstWrongLBA = lastLBA;
				}				
			}
		}				
		
		if (firstWrongLBA >= 0) {
			unmatchedBlocks.add(new Block(firstWrongLBA, block.LBA() + block.LBCount() - firstWrongLBA));
		}
												
		BlockComparisonResult result = unmatchedBlocks.size() > 0 ?
							new BlockComparisonResult(block, unmatchedBlocks) : new BlockComparisonResult(block);		
		
		
		return result;
	}	
}
