/*
 * Enumerates two states, Free and Allocated, for tracking a copy buffer.
 */
package Common.Buffers;

public enum CopyBufferState {
	Free,
	Allocated
}
