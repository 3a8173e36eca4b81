/*
 * Stand-in for libCommon, the system's own native library, which is not in this repository.
 * It holds only the members of Common.Native that the Java code calls, working on direct buffers.
 * Built by the Maven build into target/libCommon.so against Debian's liblz4.
 */
#include <jni.h>
#include <string.h>
#include <lz4.h>

#define WORD_SIZE 8

/* Compares words byteA up to size (exclusive) of a with as many words of b from word byteB */
JNIEXPORT jboolean JNICALL Java_Common_Native_CompareByteBuffers(JNIEnv *env, jclass cls, jobject a, jobject b,
		jint byteA, jint byteB, jint size)
{
	const char *bytesA = (*env)->GetDirectBufferAddress(env, a);
	const char *bytesB = (*env)->GetDirectBufferAddress(env, b);

	return memcmp(bytesA + (size_t)byteA * WORD_SIZE, bytesB + (size_t)byteB * WORD_SIZE,
			(size_t)(size - byteA) * WORD_SIZE) == 0 ? JNI_TRUE : JNI_FALSE;
}

/* Copies bytes byteA up to byteB (exclusive) of sourceBuffer to the same offsets of destinationBuffer */
JNIEXPORT jboolean JNICALL Java_Common_Native_CopyBuffer(JNIEnv *env, jclass cls, jobject destinationBuffer,
		jobject sourceBuffer, jint byteA, jint byteB)
{
	char *destination = (*env)->GetDirectBufferAddress(env, destinationBuffer);
	const char *source = (*env)->GetDirectBufferAddress(env, sourceBuffer);

	memcpy(destination + byteA, source + byteA, (size_t)(byteB - byteA));
	return JNI_TRUE;
}

/* Returns the compressed size, or 0 when the data does not fit into compressedBufferSize bytes */
JNIEXPORT jint JNICALL Java_Common_Native_CompressBufferLZ4(JNIEnv *env, jclass cls, jobject originalBuffer,
		jint originalBufferSize, jobject compressedBuffer, jint compressedBufferSize)
{
	const char *original = (*env)->GetDirectBufferAddress(env, originalBuffer);
	char *compressed = (*env)->GetDirectBufferAddress(env, compressedBuffer);

	return LZ4_compress_default(original, compressed, originalBufferSize, compressedBufferSize);
}
