/*
 * Shared constants: line separators, time unit ratios, primitive sizes in bytes, working folders,
 * mount command templates, the sector size, timeouts and a nominal disk write speed.
 */
package Common;

import java.io.File;

public final class CommonConstants {
	
	public static final String NEW_LINE = System.getProperty("line.separator").toString();
	public static final String WINDOWS_NEW_LINE = "\r\n";

	public static final int NANOSECS_IN_MICROSEC = 1000;
	public static final int MICROSECS_IN_MS = 1000;
	public static final int NANOSECS_IN_MS = NANOSECS_IN_MICROSEC * MICROSECS_IN_MS;
	/**
	 * Byte sizes derived from bit widths: 4 for int, 2 for short and 8 for long.
	 */
	public static final int INTEGER_SIZE = Integer.SIZE / 8;
	public static final int SHORT_SIZE = Short.SIZE / 8;
	public static final int LONG_SIZE = Long.SIZE / 8;
	
	/**
	 * Chosen once at class load: the shared-memory folder is used when /dev/shm exists, otherwise
	 * /tmp.
	 */
	public static final String WORKING_FOLDER = new File("/dev/shm").exists() ? "/dev/shm/Atola" : "/tmp"; 
	public static final String TEMP_FOLDER = WORKING_FOLDER + "/Temp";
	public static final String VERSION_FILE_NAME = "Version";
	public static final int MAX_DS_ETHERNET_DATA_BUFFER_SIZE = 2097152;
	/**
	 * Format templates for String.format: mount takes a device and a mount point, unmount takes
	 * one argument.
	 */
	public static final String MOUNT_COMMAND = "/bin/mount %s %s";
	public static final String UNMOUNT_COMMAND = "/bin/umount %s";
	
	/**
	 * The sector size every comparer in this package steps by when scanning blocks.
	 */
	public static final int STANDARD_SECTOR_SIZE = 512;	
	
	public static final int DEFAULT_TIMEOUT = 20000;
	public static final int TIMEOUT_SELF_TEST = 12 * 60 * 60 * 1000; // 12 hours
	public static final int AVERAGE_DISK_WRITE_SPEED = 80 * 1000 * 1000;
	
   public static final String SCRIPTS_FOLDER = "Scripts";
	public static final String SCRIPTS_FOLDER_PATH = "/root/ds/" + SCRIPTS_FOLDER;
	
}
