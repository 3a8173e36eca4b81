/*
 * Lists five SCSI outcomes: success, error, timeout, aborted and a Linux device-disabled case.
 */
package Common.Enums;

public enum SCSIResult {
	scsiOk,
	scsiError,
	scsiTimeout,
	scsiAborted,
	scsiLinuxDeviceDisabled
}
