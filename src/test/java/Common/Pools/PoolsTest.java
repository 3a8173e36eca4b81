/*
 * Checks the pools: a freed array or object comes back from the next matching allocation. The
 * large byte array pool returns a freed array of the same large size but does not keep small
 * arrays. The thread pool runs plain and future-returning tasks.
 */
package Common.Pools;

import static org.junit.Assert.*;

import Common.IObjectFactory;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class PoolsTest {

	@Test
	public void ByteArrayPoolsReuseFreedArrays() {
		ByteArrayPool pool = new ByteArrayPool();
		byte[] array = pool.Allocate(10);
		// The first array has not been freed, so a new one is made.
		assertNotSame(array, pool.Allocate(10));
		pool.Free(array);
		assertSame(array, pool.Allocate(10));

		byte[] large = LargeByteArrayPool.Get(2000003);
		LargeByteArrayPool.Free(large);
		assertSame(large, LargeByteArrayPool.Get(2000003));
		byte[] small = LargeByteArrayPool.Get(100);
		LargeByteArrayPool.Free(small);
		// A 100-byte array is not kept after Free, so a new one comes back.
		assertNotSame(small, LargeByteArrayPool.Get(100));
	}

	@Test(expected = IllegalArgumentException.class)
	public void ByteArrayPoolRefusesAnEmptyArray() {
		// A zero length is refused.
		new ByteArrayPool().Allocate(0);
	}

	@Test
	public void ObjectPoolCreatesOnlyWhenEmpty() {
		ObjectPool<StringBuilder> pool = new ObjectPool<StringBuilder>(new IObjectFactory<StringBuilder>() {
			public StringBuilder Create() {
				return new StringBuilder();
			}
		});
		StringBuilder object = pool.Allocate();
		// The factory runs only when no freed object is waiting.
		assertNotSame(object, pool.Allocate());
		pool.Free(object);
		assertSame(object, pool.Allocate());
	}

	@Test
	public void ThreadPoolRuns() throws Exception {
		final CountDownLatch latch = new CountDownLatch(2);
		Runnable runnable = new Runnable() {
			public void run() {
				latch.countDown();
			}
		};
		AtolaThreadPool.Instance().Run(runnable);
		// A plain Runnable gives a future whose result is null. The latch counts both runs.
		assertNull(AtolaThreadPool.Instance().RunWithReturn(runnable).get(10, TimeUnit.SECONDS));
		assertTrue(latch.await(10, TimeUnit.SECONDS));
	}
}
