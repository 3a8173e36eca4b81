/*
 * Names five kinds of result, from Nothing through Text, Number, Bytes and Blocks.
 */
package Common.Enums;

public enum ResultType {
	Nothing,
	Text,
	Number,
	Bytes,
	Blocks
}
