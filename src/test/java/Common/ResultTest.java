/*
 * Checks Result's value types and their text, the elapsed-time units and status flags, and the
 * SCSI and ATA result types. These cover shared instances, status registers, cloning without data
 * and the ATA text form.
 */
package Common;

import static org.junit.Assert.*;

import Common.Enums.ATAResult;
import Common.Enums.ResultType;
import Common.Enums.SCSIResult;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ResultTest {

	@Test
	public void ResultsOfEachType() {
		Result result = new Result(SCSIResult.scsiOk);
		// A result with no value prints "Ok".
		assertEquals("Ok", result.toString());

		result.SetNumberResult(1234567L);
		assertEquals(1234567L, (long) result.Number());
		// Numbers print with spaces between thousands groups.
		assertEquals("1 234 567", result.toString());

		result.SetTextResult("");
		// Empty text falls back to the enum name.
		assertEquals("scsiOk", result.toString());

		result.SetBlocksResult(new Block[] { new Block(1, 2), new Block(5, 1) });
		assertEquals(ResultType.Blocks, result.Type());
		// BlockCount counts blocks (2), not their sectors (3).
		assertEquals(2L, (long) result.BlockCount());
		assertEquals("[(1, 2), (5, 1)]", result.toString());

		ByteBuffer dataBuffer = ByteBuffer.allocateDirect(8);
		dataBuffer.put(new byte[] { 1, 2, 3, 4 });
		Result bytesResult = new Result(SCSIResult.scsiOk, new byte[32], dataBuffer, 4);
		// Buffered data is not exposed until SetBytesResult is called.
		assertArrayEquals(new byte[0], bytesResult.Bytes());
		bytesResult.SetBytesResult();
		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, bytesResult.Bytes());
		assertEquals(Helper.BytesToHexView(new byte[] { 1, 2, 3, 4 }), bytesResult.toString());
	}

	@Test
	public void ElapsedTimeAndState() {
		Result result = new Result(SCSIResult.scsiTimeout);
		result.SetElapsedTime(2, TimeUnit.SECONDS);
		assertEquals(2000, result.ElapsedTimeInMs());
		result.SetElapsedTime(2, TimeUnit.HOURS);
		// Two hours read back as 7200 seconds.
		assertEquals(7200, result.ElapsedTime(TimeUnit.SECONDS));
		result.SetElapsedTimeInNs(3000000);
		assertEquals(3000, result.ElapsedTime(TimeUnit.MICROSECONDS));
		// 3 000 000 ns is 3000 µs, which is also what OperationTime returns.
		assertEquals(3000, result.OperationTime());

		// A timeout counts as an error as well.
		assertTrue(result.Timeout() && result.Error() && !result.OK() && !result.Aborted());
		assertTrue(new Result(SCSIResult.scsiLinuxDeviceDisabled).HangUp());
		assertTrue(new Result(SCSIResult.scsiAborted).Aborted());
		assertTrue(Result.OK.OK() && Result.Error.Error());
	}

	@Test
	public void SCSIAndATAResults() {
		SCSIResultWithData.Create(SCSIResult.scsiOk, 512).SetOperationTime(9);
		// Setting 9 on one Create result does not show in the next one, which still reads 0.
		assertEquals(0, SCSIResultWithData.Create(SCSIResult.scsiOk, 512).OperationTime());
		assertEquals("scsiOk", new SCSIResultWithData(5, 512).toString());
		SCSIResultWithData error = SCSIResultWithData.Create(SCSIResult.scsiError, 512);
		// Each error result from Create is a separate object.
		assertNotSame(error, SCSIResultWithData.Create(SCSIResult.scsiError, 512));

		SCSIResultWithData withData = new SCSIResultWithData(SCSIResult.scsiOk, new byte[] { 1 }, 1, 7L);
		withData.SetStatus((byte) 0x51, (byte) 0x04);
		// The clone has no byte data but keeps the long result and the error register from the
		// second status byte.
		SCSIResultWithData clone = withData.CloneWithoutData();
		assertEquals(0, clone.ByteData().length);
		assertEquals(7L, clone.LongResult());
		assertEquals(0x04, clone.ErrorRegister());

		ATAResultWithData ataResult = new ATAResultWithData(ATAResult.ataDRQTimeout, 5);
		assertTrue(ataResult.IsTimeout() && !ataResult.IsError() && !ataResult.IsOK());
		ataResult.SetShadowRegisters(0, 100, 2, (byte) 0xE0);
		// The text shows the 100 and 2 set in the shadow registers, then the code and the value 5.
		assertEquals("(100, 2): ataDRQTimeout 5", ataResult.toString());
		assertTrue(ATAResultWithData.Error().IsError());
	}
}
