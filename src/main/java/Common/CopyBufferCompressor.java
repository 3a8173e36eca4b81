package Common;

import Common.Buffers.CopyBuffer;
import Common.Buffers.CopyBufferManager;
import Common.Enums.SCSIResult;

/**
 * Single-slot hand-off. Update waits until the previous buffer has been transferred; then the
 * worker compresses the new buffer and passes it on.
 */
public class CopyBufferCompressor extends Thread {

	private final Object __Monitor = new Object();
	private volatile boolean __Stopped;
	private volatile CopyBuffer __Buffer;
	private volatile Block __BlockOfSector;
	private IBlockTransferer __Transferer;

	public CopyBufferCompressor(IBlockTransferer transferer) {
		super();
		if (transferer == null) {
			throw new IllegalArgumentException("transferer");
		}
		setName("BufferCompressor");

		__Transferer = transferer;
		__Buffer = null;
		__BlockOfSector = null;
		__Stopped = false;
	}

	public void Update(CopyBuffer buffer, Block blockOfSector) {
		if (buffer == null) {
			throw new IllegalArgumentException("buffer");
		}

		// Wait for previous compression to finish
		while (__Buffer != null || __BlockOfSector != null) {
			Helper.ThreadSleep(0L, 100);
		}
		
		synchronized (__Monitor) {
			__Buffer = buffer;
			__BlockOfSector = blockOfSector;
			__Monitor.notify();
		}
	}

	public void Stop() {
		// Set under the monitor, so the worker, which checks the flag there before waiting, cannot
		// miss it.
		synchronized (__Monitor) {
			__Stopped = true;
			__Monitor.notify();
		}
	}

	// Compresses the copy buffer if it was read successfully
	// and passes the buffer to the transferer
	@Override
	public void run() {

		while (!__Stopped) {

			if (__Buffer != null && __BlockOfSector != null) {
				try {
					// Allocate Compressed buffer only if SCSI result is Ok.
					if (__Buffer.Result().SCSIResult().equals(SCSIResult.scsiOk)) {
						__Buffer = CopyBufferManager.Instance().AllocateCompressedBuffer(__Buffer, this);
					}
				} catch (CopyBufferAllocationException ex) {
					AtolaLogger.WriteCritical(ex);
				}

				// Failed reads and failed allocations both pass the original buffer on.
				__Transferer.Transfer(__Buffer, __BlockOfSector);
				// Clearing both fields releases a waiting Update.
				__Buffer = null;
				__BlockOfSector = null;
			}

			synchronized (__Monitor) {
				try {
					// Allow for an update to override to data before waiting:
					// a buffer without a block is dropped, an update made after the check above is kept.
					if (__BlockOfSector == null) {
						__Buffer = null;
					}

					if (__Buffer == null && !__Stopped) {
						__Monitor.wait();
					}
				} catch (InterruptedException ex) {
					AtolaLogger.WriteError(ex);
				}
			}
		}
	}
}
