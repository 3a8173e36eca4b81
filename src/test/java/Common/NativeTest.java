package Common;

import static org.junit.Assert.*;

import java.nio.ByteBuffer;

import org.junit.Test;

public class NativeTest {

	@Test
	public void LoadsLibCommon() {
		ByteBuffer a = ByteBuffer.allocateDirect(16);
		ByteBuffer b = ByteBuffer.allocateDirect(16);
		b.put(8, (byte) 1);

		assertTrue(Native.CompareByteBuffers(a, b, 0, 0, 1));
		assertFalse(Native.CompareByteBuffers(a, b, 0, 0, 2));
	}
}
