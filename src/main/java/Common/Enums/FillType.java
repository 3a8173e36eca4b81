/*
 * Enumerates six fill modes; declaration order fixes each constant's ordinal.
 */
package Common.Enums;

public enum FillType {
	Pattern,
	LBANumber,
	SecurityErase,
	NIST,
	DoD,
	Gost
}
