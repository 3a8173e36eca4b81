package Common.Pools;

import java.util.HashMap;

public class LargeByteArrayPool {
	private final static int MAX_HASHMAP_SIZE = 5; //we want at most 5 byte arrays in the __SizeToArrayMap
	private final static int ARRAY_SIZE_RESTRICTION = 1000000; //we are interested only in large byte arrays (> 1 Mb)
	private static final HashMap<Integer, byte[]> __SizeToArrayMap = new HashMap<Integer, byte[]>();
	private static final Object __LockObject = new Object();

	/**
	 * Reads the shared map, so callers must hold __LockObject.
	 */
	private static boolean CanBeCached(final int size) {
		return (size > ARRAY_SIZE_RESTRICTION) && (__SizeToArrayMap.size() < MAX_HASHMAP_SIZE);
	}

	public static byte[] Get(final int size) {
		byte[] result = null;
		synchronized (__LockObject) {
			if (size > ARRAY_SIZE_RESTRICTION) {
				// A reused array keeps its previous contents.
				result = __SizeToArrayMap.remove(size);
			}
			if (result == null) { //if the requested size is not large or is not in the HashMap, then just allocate a new array
				result = new byte[size];
				// A miss also stores a second array of the same size, so the next Get of that size
				// is served from the map.
				if (CanBeCached(size)) {
					__SizeToArrayMap.put(size, new byte[size]);
				}
			}
		}
		return result;
	}

	public static void Free(final byte[] array) {
		synchronized (__LockObject) {
			if (CanBeCached(array.length)) {
				__SizeToArrayMap.put(array.length, array);
			}
		}
	}
}
