/*
 * Checks Helper's mapping between generic Result, SCSI and ATA result objects. Timeouts, user
 * aborts and disabled devices each map to a fixed ATA code. Elapsed time moves to the ATA time in
 * milliseconds, and byte data is copied once the result is marked as bytes. The reverse mapping
 * sends ATA codes back to SCSI codes.
 */
package Common;

import static org.junit.Assert.*;

import Common.Enums.ATAResult;
import Common.Enums.SCSIResult;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class HelperResultConversionTest {

	@Test
	public void ConvertResultToATAResult() {
		Result timeout = new Result(SCSIResult.scsiTimeout);
		// Three seconds become an ATA time of 3000 ms.
		timeout.SetElapsedTime(3, TimeUnit.SECONDS);
		ATAResultWithData ataResult = Helper.ConvertToATAResultWithData(timeout);
		assertEquals(ATAResult.ataRDYTimeout, ataResult.Result());
		assertEquals(3000, ataResult.Time());

		assertEquals(ATAResult.ataUserAborted, Helper.ConvertToATAResultWithData(new Result(SCSIResult.scsiAborted)).Result());
		// A disabled device maps to a plain ATA error.
		assertEquals(ATAResult.ataERR, Helper.ConvertToATAResultWithData(new Result(SCSIResult.scsiLinuxDeviceDisabled)).Result());

		ByteBuffer dataBuffer = ByteBuffer.allocateDirect(4);
		dataBuffer.put(new byte[] { 5, 6, 7, 8 });
		Result bytesResult = new Result(SCSIResult.scsiOk, new byte[32], dataBuffer, 4);
		// SetBytesResult must come first, or the four buffered bytes are not exposed as data.
		bytesResult.SetBytesResult();
		ataResult = Helper.ConvertToATAResultWithData(bytesResult);
		assertTrue(ataResult.IsOK());
		assertArrayEquals(new byte[] { 5, 6, 7, 8 }, ataResult.Data());
	}

	@Test
	public void ConvertSCSIResultToATAResultAndBack() {
		// Converting this SCSI result gives an ATA time of 2000 and sector info 1.
		SCSIResultWithData scsiResult = new SCSIResultWithData(SCSIResult.scsiOk, 512, 2L, 1);
		ATAResultWithData ataResult = Helper.ConvertToATAResultWithData(scsiResult);
		assertEquals(ATAResult.ataOk, ataResult.Result());
		assertEquals(2000L, ataResult.Time());
		assertEquals(1L, ataResult.SectorInfo());
		assertEquals(ATAResult.ataERR, Helper.ConvertToATAResultWithData(SCSIResultWithData.Create(SCSIResult.scsiLinuxDeviceDisabled, 0)).Result());
		assertEquals(ATAResult.ataRDYTimeout, Helper.ConvertToATAResultWithData(SCSIResultWithData.Create(SCSIResult.scsiTimeout, 0)).Result());
		assertEquals(ATAResult.ataUserAborted, Helper.ConvertToATAResultWithData(SCSIResultWithData.Create(SCSIResult.scsiAborted, 0)).Result());

		// In the reverse direction, 4096 becomes the bytes processed and 9 the long result.
		SCSIResultWithData back = Helper.ConvertToSCSIResultWithData(new ATAResultWithData(ATAResult.ataOk, 9, 4096));
		assertEquals(SCSIResult.scsiOk, back.SCSIResult());
		assertEquals(4096, back.BytesProcessed());
		assertEquals(9L, back.LongResult());
		// ataHangUp maps back to scsiTimeout. Going forward, a disabled device gave ataERR, so the
		// mapping is not a round trip.
		assertEquals(SCSIResult.scsiTimeout, Helper.ConvertToSCSIResultWithData(new ATAResultWithData(ATAResult.ataHangUp, 0)).SCSIResult());
		assertEquals(SCSIResult.scsiAborted, Helper.ConvertToSCSIResultWithData(new ATAResultWithData(ATAResult.ataUserAborted, 0)).SCSIResult());
		assertEquals(SCSIResult.scsiError, Helper.ConvertToSCSIResultWithData(new ATAResultWithData(ATAResult.ataERR, 0)).SCSIResult());
	}
}
