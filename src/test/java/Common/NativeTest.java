/*
 * Checks that Native's static setup has loaded the native library, by copying a direct buffer onto
 * itself.
 */
package Common;

import static org.junit.Assert.*;

import java.nio.ByteBuffer;

import org.junit.Test;

public class NativeTest {

	@Test
	public void StaticBlockLoadsLibCommon() {
		ByteBuffer buffer = ByteBuffer.allocateDirect(8);

		assertTrue(Native.CopyBuffer(buffer, buffer, 0, 8));
	}
}
