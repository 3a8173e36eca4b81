/*
 * Runs three Common features against one configured buffer pool. Two common buffers are filled
 * with the same pattern, the copy is damaged, and the unmatched blocks found over a block at LBA
 * 2048 are printed. The pool is then asked for a compressed version of the source, and the size
 * change is printed. Last, a 22-byte sense buffer is decoded as an ATA status return descriptor.
 * Every buffer is taken under one owner object, so the closing FreeAll releases them together.
 */
import Common.ATAStatusReturnDescriptor;
import Common.Block;
import Common.Buffers.CopyBuffer;
import Common.Buffers.CopyBufferManager;
import Common.CommonConstants;
import Common.CopyBufferComparer;
import Common.Enums.FillType;
import Common.Enums.SCSIResult;
import Common.Helper;
import Common.SCSIResultWithData;

import com.google.common.collect.ImmutableList;

import java.io.PrintStream;
import java.util.Arrays;

/** Compares two copy buffers, compresses one and decodes an ATA status return descriptor. */
public class Example {

	private static final int SECTORS = 128;
	/**
	 * One buffer holds 128 sectors of the standard sector size.
	 */
	private static final int BUFFER_SIZE = SECTORS * CommonConstants.STANDARD_SECTOR_SIZE;

	/**
	 * Takes a common buffer with a count of 1, so a single Free releases it, and fills all 128
	 * sectors with the same pattern.
	 */
	private static CopyBuffer ReadBuffer(Object owner) throws Exception {
		CopyBuffer buffer = CopyBufferManager.Instance().AllocateCommonBuffer(1, owner);
		Helper.FillCopyBufferWithPattern(buffer, new Block(0, SECTORS), CommonConstants.STANDARD_SECTOR_SIZE, FillType.Pattern,
				"DEADBEEF");
		// Without an ok result the comparer treats the buffer as a failed read and reports the
		// whole block instead of comparing bytes.
		buffer.Setup(SCSIResultWithData.Create(SCSIResult.scsiOk, BUFFER_SIZE), BUFFER_SIZE);
		return buffer;
	}

	public static void main(String[] args) throws Exception {
		// AtolaLogger routes System.out into its log file once it loads: keep the terminal's stream
		PrintStream terminal = System.out;
		Object owner = new Object();
		// Three common buffers and no native arrays: two for the ReadBuffer calls and one spare
		// for the compressed copy.
		CopyBufferManager.Instance().Configure(3, BUFFER_SIZE, ImmutableList.<CopyBuffer[]>of());

		CopyBuffer source = ReadBuffer(owner);
		CopyBuffer copy = ReadBuffer(owner);
		// Fill takes a byte offset and a byte count, so this zeroes sectors 10 to 12 of the copy.
		copy.Fill(10 * CommonConstants.STANDARD_SECTOR_SIZE, 3 * CommonConstants.STANDARD_SECTOR_SIZE, (byte) 0);
		copy.Fill(100 * CommonConstants.STANDARD_SECTOR_SIZE + 17, 1, (byte) 0);
		// The comparer reports buffer sector i at LBA 2048 + i, so damage in sectors 10 to 12 and
		// 100 shows up near LBAs 2058 and 2148.
		Block block = new Block(2048, SECTORS);
		terminal.println("Unmatched blocks of " + block + ": "
				+ Arrays.toString(new CopyBufferComparer().Compare(source, copy, block).UnmatchedBlocks()));

		// Compressible data gives a new compressed buffer and frees the source; data that does not
		// compress comes back as the source buffer itself.
		CopyBuffer compressed = CopyBufferManager.Instance().AllocateCompressedBuffer(source, owner);
		terminal.println("Compressed: " + compressed.IsByteBufferCompressed() + ", " + BUFFER_SIZE + " bytes -> "
				+ compressed.Size() + " bytes");

		byte[] senseBuffer = new byte[22];
		senseBuffer[8 + 2] = 1;                // 48-bit LBA
		senseBuffer[8 + 3] = 0x40;             // error register: UNC
		senseBuffer[8 + 5] = 8;                // sector count
		senseBuffer[8 + 7] = 0x34;             // LBA bits 0-7
		senseBuffer[8 + 9] = 0x12;             // LBA bits 8-15
		senseBuffer[8 + 8] = 0x01;             // LBA bits 32-39
		senseBuffer[8 + 13] = 0x51;            // status register: DRDY DSC ERR
		// Offset 2 selects the 48-bit layout, and offsets 7, 9 and 8 make LBA 0x010000001234; with
		// offset 4 left at zero the sector count is 8.
		ATAStatusReturnDescriptor descriptor = new ATAStatusReturnDescriptor(senseBuffer);
		terminal.println("LBA " + Helper.Fs(descriptor.LBA()) + ", sectors " + descriptor.SectorCount() + ", status "
				+ descriptor.StatusAsText());

		// Releases every buffer taken under owner, including the compressed one.
		CopyBufferManager.Instance().FreeAll(owner);
	}
}
