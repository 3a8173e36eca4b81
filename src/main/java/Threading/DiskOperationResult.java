/*
 * Immutable outcome of one disk operation. Exactly one of the ATA and SCSI results is set and the
 * other is null. The elapsed time stays zero unless the SCSI-with-time constructor is used.
 */
package Threading;

import Common.Enums.ATAResult;
import Common.Enums.SCSIResult;

public final class DiskOperationResult {
	private final SCSIResult __SCSIResult;
	private final ATAResult __ATAResult;
	private final long __Time;

	public DiskOperationResult(final ATAResult result) {
		if (result == null) {
			throw new IllegalArgumentException("result");
		}
		__SCSIResult = null;
		__ATAResult = result;
		__Time = 0;
	}

	public DiskOperationResult(final SCSIResult result) {
		if (result == null) {
			throw new IllegalArgumentException("result");
		}
		__SCSIResult = result;
		__ATAResult = null;
		__Time = 0;
	}
	
	/**
	 * Only SCSI results can carry a time, which is stored as given without checks.
	 */
	public DiskOperationResult(final SCSIResult result, final long time) {
		if (result == null) {
			throw new IllegalArgumentException("result");
		}
		__SCSIResult = result;
		__ATAResult = null;
		__Time = time;
	}

	/**
	 * Null when the object was built from an ATA result, so callers check which accessor is
	 * non-null.
	 */
	public SCSIResult SCSIResult() {
		return __SCSIResult;
	}

	public ATAResult ATAResult() {
		return __ATAResult;
	}
	
	public long Time() {
		return __Time;
	}
}
