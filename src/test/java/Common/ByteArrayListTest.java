/*
 * Checks ByteArrayList as a growable byte list with stream access, the per-thread fixed cache that
 * fixed lists share and that goes away with its thread, and the link set used to record holders.
 */
package Common;

import static org.junit.Assert.*;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ByteArrayListTest {

	@Test
	public void GrowableList() throws IOException {
		// Starts with capacity 2, so the adds that follow have to grow the array.
		ByteArrayList byteList = new ByteArrayList(2, false);
		// Only the first byte of the wrapped array is added, given the count of 1.
		byteList.Add(ByteBuffer.wrap(new byte[] { 1, 7 }), 1);
		byteList.Add(new byte[] { 2, 3, 4 });
		byteList.Add(new ByteArrayList(new byte[] { 5 }));
		byteList.Add((byte) 6);
		byteList.Set(0, (byte) 9);

		assertEquals(6, byteList.Size());
		assertEquals(3, byteList.Get(2));
		assertArrayEquals(new byte[] { 9, 2, 3, 4, 5, 6 }, byteList.ToArray());
		InputStream stream = byteList.getAsInputStream();
		assertEquals(9, stream.read());
		// After one byte is read, five remain, so a skip of 10 returns 5.
		assertEquals(5, stream.skip(10));
		byteList.Add(ByteBuffer.wrap(new byte[] { 7, 8 }), 2);
		assertEquals(8, byteList.ToArray()[7]);

		// Fill overwrites from the start of the list.
		byteList.Fill(new byte[] { 0, 0 });
		assertEquals(0, byteList.Get(1));
		byteList.Clear();
		try {
			byteList.Get(0);
			fail();
		} catch (IndexOutOfBoundsException ex) {
		}
	}

	@Test
	public void FixedListsShareTheThreadsCache() throws InterruptedException {
		ByteArrayList first = new ByteArrayList(true);
		ByteArrayList second = new ByteArrayList(16, true);
		// Fixed lists made on one thread share the same array, so a write through one shows in the
		// other.
		assertSame(first.FixedCache(), second.Array());
		first.Add((byte) 7);
		assertEquals(7, second.Array()[0]);

		final Throwable[] thrown = new Throwable[1];
		final ByteArrayList fixed = first;
		Thread other = new Thread() {
			public void run() {
				try {
					// The cache is looked up for the calling thread, and this thread has none.
					fixed.FixedCache();
				} catch (UnsupportedOperationException ex) {
					thrown[0] = ex;
				}
			}
		};
		other.start();
		other.join();
		assertTrue(thrown[0].getMessage().startsWith("FixedCache is null for thread"));
		try {
			// A list made without the fixed flag has no cache at all.
			new ByteArrayList(false).FixedCache();
			fail();
		} catch (UnsupportedOperationException ex) {
		}
	}

	@Test
	public void AnEndedThreadsCacheIsReleased() throws InterruptedException {
		final List<WeakReference<byte[]>> cache = new ArrayList<WeakReference<byte[]>>();
		Thread other = new Thread() {
			public void run() {
				cache.add(new WeakReference<byte[]>(new ByteArrayList(true).FixedCache()));
			}
		};
		other.start();
		other.join();
		// Drops the last strong reference to the ended thread so its cache can be collected.
		other = null;

		// Up to 50 rounds of gc, new fixed lists and 10 ms sleeps, stopping as soon as the weak
		// reference clears.
		for (int i = 0; i < 50 && cache.get(0).get() != null; i++) {
			System.gc();
			new ByteArrayList(true);
			Helper.ThreadSleep(10);
		}
		assertNull(cache.get(0).get());
	}

	@Test
	public void Links() {
		ByteArrayList byteList = new ByteArrayList(new byte[1]);
		Object holder = new Object();
		byteList.AddLink(holder);
		assertTrue(byteList.ContainsLink(holder) && !byteList.NoLinks());
		byteList.RemoveLink(holder);
		assertTrue(byteList.NoLinks());
	}
}
