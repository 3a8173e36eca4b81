/*
 * Reuses byte arrays keyed by exact length and holds at most one spare per size. Allocate takes
 * that spare or makes a new zeroed array, and Free stores one back.
 */
package Common.Pools;

import com.google.common.base.Preconditions;

import java.util.HashMap;

public class ByteArrayPool {
	private final HashMap<Integer, byte[]> __SizeToArrayMap;
	private final Object __LockObject = new Object();

	public ByteArrayPool() {
		__SizeToArrayMap = new HashMap<Integer, byte[]>();
	}

	public byte[] Allocate(final int size) {
		Preconditions.checkArgument(size > 0);

		byte[] result = null;
		synchronized (__LockObject) {
			// Uses remove rather than get, so two callers never receive the same array.
			result = __SizeToArrayMap.remove(size);
			if (result == null) {
				result = new byte[size];
			}
		}
		return result;
	}

	public void Free(final byte[] array) {
		Preconditions.checkNotNull(array);
		synchronized (__LockObject) {
			// A second freed array of the same length replaces the first, and reused arrays keep
			// their old contents.
			__SizeToArrayMap.put(array.length, array);
		}
	}
}
