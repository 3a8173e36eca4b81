/*
 * Checks CopyBuffer's byte operations on small buffers: filling from arrays and ByteBuffers,
 * filling ranges, copying with offsets into another buffer, shifting data inside itself, dumping
 * bytes, and how the SCSI result and size are set and bounded by capacity.
 */
package Common.Buffers;

import static org.junit.Assert.*;

import Common.Enums.SCSIResult;
import Common.SCSIResultWithData;

import java.nio.ByteBuffer;

import org.junit.Test;

public class CopyBufferTest {

	/**
	 * Bytes 1 to count, so any zero in a result marks a byte left untouched.
	 */
	private static byte[] Bytes(int count) {
		byte[] bytes = new byte[count];
		for (int i = 0; i < count; i++) {
			bytes[i] = (byte) (i + 1);
		}
		return bytes;
	}

	private static byte[] Get(CopyBuffer buffer, int offset, int count) {
		byte[] bytes = new byte[count];
		buffer.Get(bytes, offset);
		return bytes;
	}

	@Test
	public void FillAndGet() {
		CopyBuffer buffer = new CopyBuffer(16);
		buffer.FillBuffer(Bytes(8));
		// Fill takes a byte offset and a byte count: bytes 2, 3 and 4 become 9.
		buffer.Fill(2, 3, (byte) 9);

		assertArrayEquals(new byte[] { 1, 2, 9, 9, 9, 6, 7, 8 }, Get(buffer, 0, 8));
		assertTrue(buffer.DumpBytes(0, 4).startsWith("0000   01 02 09 09"));
	}

	@Test
	public void FillBufferFromAByteBufferCopiesIntoThisBuffer() {
		CopyBuffer buffer = new CopyBuffer(16);
		ByteBuffer fillBuffer = ByteBuffer.allocateDirect(8);
		fillBuffer.put(Bytes(8));

		// The ByteBuffer sits at position 8 after put and was never flipped, yet all eight bytes
		// are expected to be copied.
		buffer.FillBuffer(fillBuffer);

		assertArrayEquals(Bytes(8), Get(buffer, 0, 8));
	}

	@Test
	public void CopyWithOffsetsAndShift() {
		CopyBuffer source = new CopyBuffer(8);
		source.FillBuffer(Bytes(8));
		CopyBuffer target = new CopyBuffer(8);

		// Copies the first three source bytes into the target starting at target offset 4.
		source.CopyWithTargetOffset(target, 4, 3);
		assertArrayEquals(new byte[] { 0, 0, 0, 0, 1, 2, 3, 0 }, Get(target, 0, 8));

		// Copies three bytes starting at source offset 5 into the start of the target: 6, 7 and 8.
		source.CopyWithThisOffset(target, 5, 3);
		assertArrayEquals(new byte[] { 6, 7, 8, 0, 1, 2, 3, 0 }, Get(target, 0, 8));
		// The offset copy leaves the source limit at 8.
		assertEquals(8, source.Buffer().limit());
		CopyBuffer smallTarget = new CopyBuffer(2);
		source.CopyWithThisOffset(smallTarget, 6, 2);
		assertArrayEquals(new byte[] { 7, 8 }, Get(smallTarget, 0, 2));

		// Moves four bytes from offset 2 down to offset 0; bytes 4 to 7 keep their old values.
		source.ShiftData(2, 4);
		assertArrayEquals(new byte[] { 3, 4, 5, 6, 5, 6, 7, 8 }, Get(source, 0, 8));
	}

	@Test
	public void SizeAndResult() {
		CopyBuffer buffer = new CopyBuffer(1024);
		// A buffer that has not been set up reports an error result.
		assertEquals(SCSIResult.scsiError, buffer.ScsiResult());

		buffer.Setup(SCSIResultWithData.Create(SCSIResult.scsiOk, 512), 512);
		assertEquals(SCSIResult.scsiOk, buffer.ScsiResult());
		assertEquals(512, buffer.Size());

		buffer.SetResultAndSize(SCSIResultWithData.Create(SCSIResult.scsiTimeout, 0), 100);
		assertEquals(SCSIResult.scsiTimeout, buffer.ScsiResult());
		// The size passed in sets the limit, apart from the result's data size of 0.
		assertEquals(100, buffer.Buffer().limit());
		try {
			// 1025 is one byte over the 1024-byte capacity and is rejected.
			buffer.SetSize(1025);
			fail();
		} catch (IllegalArgumentException ex) {
		}
	}
}
