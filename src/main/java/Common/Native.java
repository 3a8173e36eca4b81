/*
 * Declares JNI entry points into the native Common library: comparing, copying and randomly
 * filling ByteBuffers, plus zero-run, LZ4 and zlib compression. All of them are static.
 */
package Common;

import java.nio.ByteBuffer;

public class Native {

	static {
		// This runs when the class is first initialised, before any native method below can be
		// called.
		Helper.LoadNativeLibrary("Common");
	}
	//***********************  ByteBuffer copy/comparer methods
	public native static boolean CompareByteBuffers(ByteBuffer a, ByteBuffer b, int byteA, int byteB, int size);
	public native static boolean CopyBuffer(ByteBuffer destinationBuffer, ByteBuffer sourceBuffer, int byteA, int byteB);
	
	public native static void FillRandomly(ByteBuffer byteBuffer, int dataSize);
	
	//***********************  Compressors methods
	public native static int CompressZerosInBuffer(ByteBuffer originalBuffer, int originalBufferSize, ByteBuffer compressedBuffer,
								int compressedBufferSize);	
	
	public native static int CompressBufferLZ4(ByteBuffer originalBuffer, int originalBufferSize, ByteBuffer compressedBuffer,
				int compressedBufferSize);
	
	
	/**
	 * The source and destination each take an offset and a length, so one call can work on a slice
	 * of each buffer.
	 */
	public native static int ZlibCompress(ByteBuffer sourceBb, int sourceOffset, int sourceLengthToCompress, 
							ByteBuffer dest, int destinationOffset, int destinationLength, int compressionLevel);	
	public native static int ZlibUncompress(ByteBuffer sourceBb, int sourceOffset, int sourceLengthToUncompress, 
							ByteBuffer dest, int destinationOffset, int destinationLength);		
	public native static int ZlibCompressBound(int sourceLength);
	/**
	 * The length is a short, so it can be at most 32767.
	 */
	public native static int ZlibAdler32(int adler, ByteBuffer buffer, int offset, short length);
	
	
	public native static int Test(ByteBuffer t);
}
