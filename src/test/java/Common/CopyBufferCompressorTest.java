/*
 * Checks that CopyBufferCompressor, a thread woken by Update, passes a compressed copy of a good
 * read buffer to its transferer and frees the original, while passing a failed buffer on
 * unchanged. A second test checks that an Update made before the thread first waits is still
 * carried out. A queue collects what reaches the transferer.
 */
package Common;

import static org.junit.Assert.*;

import Common.Buffers.CopyBuffer;
import Common.Buffers.CopyBufferManager;
import Common.Enums.SCSIResult;

import com.google.common.collect.ImmutableList;

import java.lang.reflect.Field;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

public class CopyBufferCompressorTest {

	private static final int BUFFER_SIZE = 64 * 1024;

	/**
	 * Filled by the transferer callback on the compressor thread and drained by the test thread,
	 * hence a blocking queue.
	 */
	private final LinkedBlockingQueue<Pair<CopyBuffer, Block>> __Transferred = new LinkedBlockingQueue<Pair<CopyBuffer, Block>>();

	@After
	public void FreeAll() {
		CopyBufferManager.Instance().FreeAllIgnoringOwners();
	}

	/**
	 * Returns null if nothing arrives within 10 seconds.
	 */
	private Pair<CopyBuffer, Block> Transfer(CopyBufferCompressor compressor, CopyBuffer buffer, Block block) throws InterruptedException {
		compressor.Update(buffer, block);
		return __Transferred.poll(10, TimeUnit.SECONDS);
	}

	@Test
	public void CompressesAReadBufferAndPassesAFailedOneAsItIs() throws Exception {
		CopyBufferManager.Instance().Configure(3, BUFFER_SIZE, ImmutableList.<CopyBuffer[]>of());
		CopyBufferCompressor compressor = new CopyBufferCompressor(new IBlockTransferer() {
			public void Transfer(CopyBuffer copyBuffer, Block blockOfSector) {
				__Transferred.add(Pair.Create(copyBuffer, blockOfSector));
			}
		});
		compressor.setDaemon(true);
		compressor.start();
		// Waits until the thread is idle in its wait so the Update arrives as a wake-up.
		while (compressor.getState() != Thread.State.WAITING) {
			Helper.ThreadSleep(1);
		}

		CopyBuffer readBuffer = CopyBufferManager.Instance().AllocateCommonBuffer(1, this);
		Helper.FillByteDataWithPattern(readBuffer.Buffer(), "AB", BUFFER_SIZE / 512);
		readBuffer.Setup(SCSIResultWithData.Create(SCSIResult.scsiOk, BUFFER_SIZE), BUFFER_SIZE);
		Block block = new Block(0, BUFFER_SIZE / 512);
		Pair<CopyBuffer, Block> transferred = Transfer(compressor, readBuffer, block);

		assertSame(block, transferred.GetSecond());
		assertTrue(transferred.GetFirst().IsByteBufferCompressed());
		assertTrue(transferred.GetFirst().Size() < BUFFER_SIZE);
		// The block object passes through unchanged, and the original read buffer is freed once
		// compressed.
		assertTrue(readBuffer.IsFree());

		CopyBuffer failedBuffer = CopyBufferManager.Instance().AllocateCommonBuffer(1, this);
		failedBuffer.Setup(SCSIResultWithData.Create(SCSIResult.scsiError, 0), 0);
		transferred = Transfer(compressor, failedBuffer, block);

		assertSame(failedBuffer, transferred.GetFirst());
		assertFalse(failedBuffer.IsByteBufferCompressed());
		compressor.Stop();
		compressor.join(10000);
		assertFalse(compressor.isAlive());
	}

	@Test
	public void KeepsAnUpdateMadeBeforeItsThreadFirstWaits() throws Exception {
		CopyBufferCompressor compressor = new CopyBufferCompressor(new IBlockTransferer() {
			public void Transfer(CopyBuffer copyBuffer, Block blockOfSector) {
				__Transferred.add(Pair.Create(copyBuffer, blockOfSector));
			}
		});
		compressor.setDaemon(true);
		// Reaches the private monitor through reflection so the test can hold it while the thread
		// starts.
		Field monitorField = CopyBufferCompressor.class.getDeclaredField("__Monitor");
		monitorField.setAccessible(true);
		CopyBuffer failedBuffer = new CopyBuffer(SCSIResult.scsiError);
		Block block = new Block(0, 1);
		// The thread has found nothing to transfer and waits to enter the monitor when the update comes
		synchronized (monitorField.get(compressor)) {
			compressor.start();
			// BLOCKED means the thread is stuck waiting to enter the monitor that this thread
			// holds.
			while (compressor.getState() != Thread.State.BLOCKED) {
				Helper.ThreadSleep(1);
			}
			compressor.Update(failedBuffer, block);
		}

		// The update made while the thread was blocked must still be transferred once the monitor
		// is released.
		assertSame(failedBuffer, __Transferred.poll(10, TimeUnit.SECONDS).GetFirst());
		compressor.Stop();
	}
}
