/*
 * Checks how ATAStatus builds flags from a status byte and an error byte, how it compares, prints
 * and classifies them, and how ATAStatusReturnDescriptor reads the LBA, sector count and status
 * from a sense buffer whose descriptor starts at byte 8, in both its 48-bit and 28-bit layouts.
 */
package Common;

import static org.junit.Assert.*;

import org.junit.Test;

public class ATAStatusTest {

	@Test
	public void StatusFlags() {
		ATAStatus ready = ATAStatus.Create((byte) 0x50, (byte) 0);
		// Create hands back the shared ready instance for this byte pair instead of a new object.
		assertSame(ATAStatus.ReadyStatus(), ready);
		assertTrue(ready.Ready && ready.Drsc && !ready.Busy && !ready.Error);
		assertTrue(ready.IsValid() && ready.IsReady() && !ready.IsSuspiсious());
		// The status byte 0x50 lands in the upper byte of AsInt, giving 0x5000.
		assertEquals(0x5000, ready.AsInt());
		assertEquals("[ERR: 0; INDX: 0; CORR: 0; DRQ: 0; DRSC: 1; WRFLT: 0; RDY: 1; BSY: 0; ERAMNF: 0; ERT0NF: 0; "
				+ "ERABRT: 0; ERIDNF: 0; ERUNC: 0; ERICRC: 0; ]", ready.ToString());

		ATAStatus aborted = ATAStatus.Create((byte) 0x51, (byte) 0x04);
		assertTrue(aborted.Error && aborted.Erabrt && !aborted.Eramnf);
		// Equality goes by value, since two separate Create calls with the same bytes compare
		// equal.
		assertEquals(ATAStatus.Create((byte) 0x51, (byte) 0x04), aborted);
		assertNotEquals(ATAStatus.ErrorStatus(), aborted);
	}

	@Test
	public void SuspiciousStatuses() {
		assertFalse(ATAStatus.Create((byte) 0x40, (byte) 0).IsValid());
		assertTrue(ATAStatus.Create((byte) 0x40, (byte) 0).IsSuspiсious());
		assertTrue(ATAStatus.Create((byte) 0x00, (byte) 0).IsSuspiсious());
		assertTrue(ATAStatus.Create((byte) 0x70, (byte) 0).IsSuspiсious());
		assertFalse(ATAStatus.BusyStatus().IsReady());
	}

	@Test
	public void ReturnDescriptorWith48BitLBA() {
		byte[] senseBuffer = new byte[22];
		// A nonzero byte at descriptor offset 2 selects the 48-bit layout.
		senseBuffer[8 + 2] = 1;
		senseBuffer[8 + 3] = 0x04;
		senseBuffer[8 + 4] = 0x01;
		senseBuffer[8 + 5] = 0x02;
		byte[] lbaBytes = { 0x01, 0x02, 0x03, 0x04, 0x05, 0x06 };
		// The LBA bytes go low to high at offsets 7, 9, 11, 6, 8 and 10, which gives
		// 0x060504030201; the sector count takes offset 4 as its high byte and offset 5 as its low
		// byte, giving 0x0102.
		int[] lbaOffsets = { 7, 9, 11, 6, 8, 10 };
		for (int i = 0; i < lbaBytes.length; i++) {
			senseBuffer[8 + lbaOffsets[i]] = lbaBytes[i];
		}
		senseBuffer[8 + 13] = 0x51;
		ATAStatusReturnDescriptor descriptor = new ATAStatusReturnDescriptor(senseBuffer);

		assertEquals(0x060504030201L, descriptor.LBA());
		assertEquals(0x0102, descriptor.SectorCount());
		assertTrue(descriptor.Status().Erabrt);
		assertTrue(descriptor.StatusAsText().startsWith("[ERR: 1; "));
	}

	@Test
	public void ReturnDescriptorWith28BitLBA() {
		byte[] senseBuffer = new byte[22];
		senseBuffer[8 + 4] = 0x01;
		senseBuffer[8 + 5] = 0x10;
		senseBuffer[8 + 7] = 0x01;
		senseBuffer[8 + 9] = 0x02;
		senseBuffer[8 + 11] = 0x03;
		// In the 28-bit layout the low nibble of offset 12 supplies LBA bits 24-27, here 4, and
		// offset 4 plays no part in the sector count.
		senseBuffer[8 + 12] = (byte) 0xE4;
		ATAStatusReturnDescriptor descriptor = new ATAStatusReturnDescriptor(senseBuffer);

		assertEquals(0x04030201L, descriptor.LBA());
		assertEquals(0x10, descriptor.SectorCount());
		// The status byte at offset 13 stays zero here, and no status text is expected for it.
		assertEquals("", descriptor.StatusAsText());
	}
}
