/*
 * Checks CopyBufferManager against a pool of two 64 KB common buffers and one native array holding
 * a 2 MB direct buffer numbered 7, which is reconfigured before each test and fully freed after
 * it. Covers counted frees, allocation by native port, freeing by owner, failure when unconfigured
 * or exhausted, and compression that frees the original unless the data does not shrink.
 */
package Common.Buffers;

import static org.junit.Assert.*;

import Common.CopyBufferAllocationException;
import Common.Enums.SCSIResult;
import Common.Helper;
import Common.SCSIResultWithData;
import Common.Testing.TestBase;

import com.google.common.collect.ImmutableList;

import java.nio.ByteBuffer;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CopyBufferManagerTest extends TestBase {

	private static final int BUFFER_SIZE = 64 * 1024;

	private final CopyBufferManager __Manager = CopyBufferManager.Instance();
	private final Object __Owner = new Object();

	private static CopyBufferAllocatable Allocatable(final int nativePortNumber) {
		return new CopyBufferAllocatable() {
			public int NativePortNumber() {
				return nativePortNumber;
			}
		};
	}

	@Before
	public void Configure() {
		// Configure replaces the pool before every test, so buffers held in one test do not carry
		// into the next.
		__Manager.Configure(2, BUFFER_SIZE, ImmutableList.of(new CopyBuffer[] { new CopyBuffer(ByteBuffer.allocateDirect(2097152), 7) }));
	}

	@After
	public void FreeAll() {
		__Manager.FreeAllIgnoringOwners();
	}

	@Test
	public void AllocateAndFree() throws CopyBufferAllocationException {
		CopyBuffer buffer = __Manager.AllocateCommonBuffer(2, __Owner);
		assertTrue(__Manager.IsAnyBufferAllocated());
		// The state line shows one of two common buffers in use.
		assertTrue(__Manager.GetBuffersState().startsWith("[1/2] 0 "));
		__Manager.Free(buffer);
		// The buffer was taken with a count of 2, so it stays held after the first Free and is
		// released by the second.
		assertFalse(buffer.IsFree());
		__Manager.Free(buffer);
		assertFalse(__Manager.IsAnyBufferAllocated());

		CopyBufferAllocatable allocatable = Allocatable(0);
		// Port 0 selects the configured native array, and the buffer returned is the one
		// NativeBuffer(7) finds.
		CopyBuffer nativeBuffer = __Manager.Allocate(allocatable);
		assertSame(__Manager.NativeBuffer(7), nativeBuffer);
		assertEquals(2097152, nativeBuffer.Size());
		// A negative port gives a common buffer instead of a native one.
		assertFalse(__Manager.Allocate(Allocatable(-1)).IsNative());

		__Manager.FreeAll(allocatable);
		assertTrue(nativeBuffer.IsFree());
		// FreeAll frees only the buffers of the owner given, so the common buffer taken for port
		// -1 is still held.
		assertTrue(__Manager.IsAnyBufferAllocated());
		__Manager.FreeAllIgnoringOwners();
		assertFalse(__Manager.IsAnyBufferAllocated());
	}

	@Test
	public void AllocateFailsWhenNotConfigured() throws Exception {
		// Clears the common buffer field through TestBase's reflection helper so the manager looks
		// unconfigured.
		SetField(__Manager, "__CommonBuffers", null);
		try {
			__Manager.AllocateCommonBuffer(1, __Owner);
			fail();
		} catch (CopyBufferAllocationException ex) {
			assertEquals("CopyBufferManager is not configured", ex.getMessage());
		}
		// Restores the pool so the @After cleanup works on a configured manager.
		Configure();
	}

	@Test
	public void AllocateGivesUpWhenNoBufferFrees() throws CopyBufferAllocationException {
		__Manager.AllocateCommonBuffer(1, __Owner);
		__Manager.AllocateCommonBuffer(1, __Owner);
		try {
			// Both buffers are already held, so this call waits for the manager's timeout before
			// it throws.
			__Manager.AllocateCommonBuffer(1, __Owner);
			fail();
		} catch (CopyBufferAllocationException ex) {
			assertTrue(ex.getMessage().startsWith("CopyBuffer allocation timeout"));
		}
	}

	@Test
	public void AllocateCompressedBufferCompressesAndFreesTheOriginal() throws CopyBufferAllocationException {
		CopyBuffer original = __Manager.AllocateCommonBuffer(1, __Owner);
		// Fills 128 sectors with a short repeating pattern that compresses well.
		Helper.FillByteDataWithPattern(original.Buffer(), "0123456789ABCDEF", BUFFER_SIZE / 512);
		original.Setup(SCSIResultWithData.Create(SCSIResult.scsiOk, BUFFER_SIZE), BUFFER_SIZE);

		CopyBuffer compressed = __Manager.AllocateCompressedBuffer(original, __Owner);

		assertNotSame(original, compressed);
		assertTrue(compressed.IsByteBufferCompressed());
		// The compressed size must come under a tenth of 64 KB, that is under 6553 bytes.
		assertTrue(compressed.Size() > 0 && compressed.Size() < BUFFER_SIZE / 10);
		assertSame(original.Result(), compressed.Result());
		assertTrue(original.IsFree());
	}

	@Test
	public void AllocateCompressedBufferKeepsIncompressibleData() throws CopyBufferAllocationException {
		CopyBuffer original = __Manager.AllocateCommonBuffer(1, __Owner);
		byte[] randomBytes = new byte[BUFFER_SIZE];
		// A fixed seed keeps the random data the same on every run.
		new Random(1).nextBytes(randomBytes);
		original.FillBuffer(randomBytes);

		assertSame(original, __Manager.AllocateCompressedBuffer(original, __Owner));
		assertFalse(original.IsByteBufferCompressed());
		// The incompressible data comes back in the same buffer, and the pool still shows a single
		// buffer in use.
		assertTrue(__Manager.GetBuffersState().startsWith("[1/2] 0 "));
	}
}
