/*
 * Growable byte list backed by an array that comes from a pool or, in fixed mode, from a
 * per-thread cache. Fixed lists never grow, so their adds rely on the cached array being large
 * enough. Fixed lists built on one thread share that thread's array until a larger capacity
 * replaces it. Alongside the bytes, each list tracks link holder objects, one linked copy buffer
 * and a last-allocation time, which callers use to manage buffer lifetimes.
 */
package Common;

import Common.Buffers.CopyBuffer;
import Common.Pools.LargeByteArrayPool;

import com.google.common.base.Preconditions;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class ByteArrayList {
    private byte[] __Bytes;
    private int __Size;
    private Date __LastAllocationTime;
    private boolean __Fixed;

    /**
     * Keyed weakly by thread, so an entry can go once its thread is no longer referenced;
     * synchronized because constructors on different threads update it.
     */
    private static final Map<Thread, byte[]> __ThreadToFixedCacheMap = Collections.synchronizedMap(new WeakHashMap<Thread, byte[]>());
    private static final int STARTING_CACHE_SIZE = 3000000;
    public static boolean USE_VERBOSE_LOGGING = false;
    private static final DateFormat TIME_FORMAT = new SimpleDateFormat(
	    "HH:mm:ss");

    /*
     * Contains "is linked to" to some other holder information
     */
    private final List<Object> __Links = Collections
	    .synchronizedList(new ArrayList<Object>());
    private CopyBuffer __LinkedBuffer;

    private ByteArrayList() {
    }

    public ByteArrayList(final boolean fixed) {
	this(4096, fixed);
    }

    public ByteArrayList(final int capacity, final boolean fixed) {
	this();

	__Bytes = null;

	// Fixed mode reuses the current thread's cached array, creating it at STARTING_CACHE_SIZE or
	// replacing it with one of exactly capacity bytes when it is too small; the old array's
	// contents are not carried over.
	if (fixed) {
	    byte[] bytes = __ThreadToFixedCacheMap.get(Thread.currentThread());
	    if (bytes == null) {
		bytes = new byte[STARTING_CACHE_SIZE];
		__ThreadToFixedCacheMap.put(Thread.currentThread(), bytes);
	    }
	    if (bytes.length < capacity) {
		__ThreadToFixedCacheMap.remove(Thread.currentThread());
		bytes = new byte[capacity];
		__ThreadToFixedCacheMap.put(Thread.currentThread(), bytes);
	    }

	    __Bytes = bytes;
	}

	if (__Bytes == null) {
	    // Only non-fixed lists reach this point with no array and take one from the pool.
	    __Bytes = LargeByteArrayPool.Get(capacity);
	}

	__Size = 0;
	__Fixed = fixed;
    }

    /**
     * Wraps the given array without copying and counts all of it as content; fixed stays false, so
     * later adds grow by reallocating.
     */
    public ByteArrayList(final byte[] byteData) {
	this();

	if (byteData == null) {
	    throw new IllegalArgumentException("byteData");
	}

	__Bytes = byteData;
	__Size = this.__Bytes.length;
    }

    private final void RangeCheck(final int i) {
	if (i < 0 || i >= this.__Size) {
	    throw new IndexOutOfBoundsException("Index: " + i + " Size: "
		    + this.__Size);
	}

    }

    /**
     * Grows to exactly the requested capacity, so once full, adding single bytes reallocates and
     * copies on every add.
     */
    private final void EnsureCapacity(final int capacity) {
	if (this.__Fixed) {
	    return;
	}

	if (this.__Bytes.length < capacity) {
	    byte[] newBytes = new byte[capacity];
	    System.arraycopy(this.__Bytes, 0, newBytes, 0, this.__Size);
	    this.__Bytes = newBytes;
	}
    }

    public final byte Get(final int i) {
	RangeCheck(i);
	return this.__Bytes[i];
    }

    public final void Set(final int i, final byte b) {
	RangeCheck(i);
	this.__Bytes[i] = b;
    }

    public final int Size() {
	return this.__Size;
    }

    /**
     * Only the size is reset; old bytes stay in the array until later adds overwrite them.
     */
    public final void Clear() {
	this.__Size = 0;
    }

    public final void Add(final byte b) {
	if (!this.__Fixed) {
	    EnsureCapacity(this.__Size + 1);
	}

	// Fixed lists skip growth, so adding past the end of the shared array throws
	// ArrayIndexOutOfBoundsException.
	this.__Bytes[this.__Size++] = b;
    }

    public final void Add(final byte[] bytes, final int start, final int length) {
	if (!this.__Fixed) {
	    EnsureCapacity(this.__Size + length);
	}

	// Copies length bytes from start in the source to the current end; a bad range in the source
	// throws from System.arraycopy.
	System.arraycopy(bytes, start, this.__Bytes, this.__Size, length);
	this.__Size += length;
    }

    public final void Add(final byte[] bytes) {
	Add(bytes, 0, bytes.length);
    }

    public final InputStream getAsInputStream() {
	// The stream reads the backing array directly over the first Size() bytes, so writes made
	// before reading show through.
	return new ByteArrayInputStream(this.__Bytes, 0, this.__Size);
    }

    public final byte[] ToArray() {
	byte[] bytes = new byte[this.__Size];
	System.arraycopy(this.__Bytes, 0, bytes, 0, this.__Size);

	return bytes;
    }

    /**
     * Returns the current thread's cached array. It can differ from this list's array when called
     * on another thread, or after a larger fixed list replaced the cache.
     */
    public final byte[] FixedCache() {
	if (this.__Fixed) {
	    byte[] bytes = __ThreadToFixedCacheMap.get(Thread.currentThread());

	    if (bytes == null) {
		String message = String.format(
			"FixedCache is null for thread %s",
			Thread.currentThread().getName());
		throw new UnsupportedOperationException(message);
	    }

	    return bytes;
	} else {
	    String message = "Trying to access Fixed cache of non-fixed ByteArrayList";
	    throw new UnsupportedOperationException(message);
	}
    }

    // Returns Internal Array
    public byte[] Array() {
	// Its length can exceed Size(); only the first Size() bytes are the list's content.
	return this.__Bytes;
    }

    public final void Add(final ByteArrayList byteList) {
	if (byteList == null) {
	    throw new IllegalArgumentException("byteList");
	}

	// Copies only the other list's first Size() bytes, not its whole backing array.
	Add(byteList.__Bytes, 0, byteList.__Size);
    }

    /**
     * Duplicates are allowed and RemoveLink removes one occurrence per call, so NoLinks is true
     * only after every add has a matching remove.
     */
    public final void AddLink(final Object linkHolder) {
	if (linkHolder == null) {
	    throw new IllegalArgumentException("linker");
	}

	this.__Links.add(linkHolder);

	if (USE_VERBOSE_LOGGING) {
	    AtolaLogger.Write(this.toString() + " linked in "
		    + Thread.currentThread().getName());
	}
    }

    public final void RemoveLink(final Object linkHolder) {
	if (linkHolder == null) {
	    throw new IllegalArgumentException("linker");
	}

	this.__Links.remove(linkHolder);

	if (USE_VERBOSE_LOGGING) {
	    AtolaLogger.Write(this.toString() + " unlinked in "
		    + Thread.currentThread().getName());
	}
    }

    public final boolean ContainsLink(final Object potentialLinkHolder) {
	if (potentialLinkHolder == null) {
	    throw new IllegalArgumentException("potentialLinkHolder");
	}

	return this.__Links.contains(potentialLinkHolder);
    }

    public final boolean NoLinks() {
	return this.__Links.size() == 0;
    }

    @Override
    public String toString() {
	return String.format("%d: [%s, %d] Links: %s", this.hashCode(),
		this.__Fixed ? "fixed" : "non-fixed", this.__Size,
		this.__Links.toString());
    }

    public final boolean IsFixed() {
	return this.__Fixed;
    }

    public final void Add(final ByteBuffer byteBuffer, final int dataSize) {
	if (byteBuffer == null) {
	    throw new IllegalArgumentException("sourceByteBuffer");
	}

	if (!this.__Fixed) {
	    EnsureCapacity(this.__Size + dataSize);
	}

	// Reads from the start of the buffer whatever its prior position was, and leaves the position
	// advanced by dataSize.
	byteBuffer.position(0);
	byteBuffer.get(__Bytes, this.__Size, dataSize);
	this.__Size += dataSize;
    }

    public void SetLastAllocationTime() {
	this.__LastAllocationTime = new Date();
    }

    public Date LastAllocationTime() {
	return this.__LastAllocationTime;
    }

    public void Link(CopyBuffer byteBuffer) {
	if (byteBuffer == null) {
	    throw new IllegalArgumentException("byteBuffer");
	}

	this.__LinkedBuffer = byteBuffer;
    }

    public CopyBuffer LinkedBuffer() {
	return this.__LinkedBuffer;
    }

    public void Fill(byte[] byteData) {
	// Overwrites the first byteData.length bytes and leaves the size unchanged; throws
	// IllegalArgumentException when byteData is longer than the current size.
	Preconditions.checkArgument(this.Size() >= byteData.length);

	System.arraycopy(byteData, 0, __Bytes, 0, byteData.length);
    }
}
