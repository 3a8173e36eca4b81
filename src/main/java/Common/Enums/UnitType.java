/*
 * Enumerates two unit kinds; declaration order fixes each constant's ordinal value.
 */
package Common.Enums;

public enum UnitType {
	DiskSenseForensic,
	DiskSenseEthernet
}
