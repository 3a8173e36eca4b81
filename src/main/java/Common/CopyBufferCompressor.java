package Common;

import Common.Buffers.CopyBuffer;
import Common.Buffers.CopyBufferManager;
import Common.Enums.SCSIResult;

public class CopyBufferCompressor extends Thread {

	private final Object __Monitor = new Object();
	private boolean __Stopped;
	private CopyBuffer __Buffer;
	private Block __BlockOfSector;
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
		
		__Buffer = buffer;
		__BlockOfSector = blockOfSector;

		synchronized (__Monitor) {
			__Monitor.notify();
		}
	}

	public void Stop() {
		__Stopped = true;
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

				__Transferer.Transfer(__Buffer, __BlockOfSector);
			}

			synchronized (__Monitor) {
				try {
					// Allow for an update to override to data before waiting.
					__Buffer = null;
					__BlockOfSector = null;

					__Monitor.wait();
				} catch (InterruptedException ex) {
					AtolaLogger.WriteError(ex);
				}
			}
		}
	}
}
