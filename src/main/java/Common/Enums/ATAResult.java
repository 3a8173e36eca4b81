/*
 * Lists six ATA outcomes: ataOk plus error, user-abort, two timeout and hang-up cases.
 */
package Common.Enums;

public enum ATAResult {
	ataOk,
	ataERR,
	ataUserAborted,
	ataRDYTimeout,
	ataDRQTimeout,
	ataHangUp
}
