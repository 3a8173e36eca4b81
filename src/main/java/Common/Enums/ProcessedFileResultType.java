/*
 * Enum with a single constant, Checksum, as its only result kind.
 */
package Common.Enums;

public enum ProcessedFileResultType {
	Checksum
}
