package Common;

import static org.junit.Assert.*;

import Common.Buffers.CopyBuffer;
import Common.Buffers.CopyBufferManager;
import Common.Enums.SCSIResult;

import com.google.common.collect.ImmutableList;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

public class CopyBufferCompressorTest {

	private static final int BUFFER_SIZE = 64 * 1024;

	private final LinkedBlockingQueue<Pair<CopyBuffer, Block>> __Transferred = new LinkedBlockingQueue<Pair<CopyBuffer, Block>>();

	@After
	public void FreeAll() {
		CopyBufferManager.Instance().FreeAllIgnoringOwners();
	}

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
		assertTrue(readBuffer.IsFree());

		CopyBuffer failedBuffer = CopyBufferManager.Instance().AllocateCommonBuffer(1, this);
		failedBuffer.Setup(SCSIResultWithData.Create(SCSIResult.scsiError, 0), 0);
		transferred = Transfer(compressor, failedBuffer, block);

		assertSame(failedBuffer, transferred.GetFirst());
		assertFalse(failedBuffer.IsByteBufferCompressed());
		compressor.Stop();
	}
}
