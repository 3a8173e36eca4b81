package Common;

import Common.Buffers.CopyBuffer;
import Common.Enums.ATAResult;
import Common.Enums.FillType;
import Common.Enums.ResultType;
import Common.Enums.SCSIResult;

import com.google.common.base.Preconditions;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class Helper {

    private static String __BootDevice = "";
    private static final String JAVA_LIBRARY_PATH = "java.library.path";
    private static final String USR_PATHS_FIELD_NAME = "usr_paths";
    private static final String BASH_COMMAND = "/bin/bash";
    private static final String BASH_COMMAND_OPTION = "-c";

    private static final byte ASCII_NUMBER_OFFSET = 0x30;

    private static final String DISK_UUID_PREFIX = "/dev/disk/by-uuid/";
    private static final String DISK_UUID_SEARCH_COMMAND = "cat /proc/mounts | grep " + DISK_UUID_PREFIX;
    private static final String PROC_FS_EXT4_FOLDER = "/proc/fs/ext4";
    private static final String PROC_FS_EXT4_SEARCH_COMMAND = "ls " + PROC_FS_EXT4_FOLDER;
    private static final String BOOT_DEVICE_SEARCH_COMMAND = "ls -l " + DISK_UUID_PREFIX + "%s";
    /**
     * Matches "sd", any one character and a final digit from 1 to 9. So "sdb1" is listed, but
     * "sdb10" and whole disks such as "sdb" are not.
     */
    private static final String ADDITIONAL_DEVICE_SEARCH_COMMAND = "ls /dev | grep -Z sd.[1-9]$";
    private static final String DEVICE_PREFIX = "/dev/";
    private static final String SCSI_DEVICE_PREFIX = DEVICE_PREFIX + "sd";
    private static final String PROC_USB_SEARCH_COMMAND = "ls /proc/scsi/usb-storage";
    private static final String SCSI_DEVICE_NAME_SEARCH_COMMAND = "ls /sys/class/scsi_device/%s:0:0:0/device/block";

    /**
     * The awk part keeps the last field and takes the three characters that end one before its
     * last character. A link target "../../sda1" has length 10, so substr starts at 7 and
     * "/dev/sda" is printed. Only the last entry of the by-uuid listing is read.
     */
    private static final String AWK_EXPRESSION = "s = $NF; s = substr(s, length(s)-3, 3); print \"" + Helper.DEVICE_PREFIX + "\"s";
    private static final String LS_SEARCH_COMMAND = "ls -l " + Helper.DISK_UUID_PREFIX + " | tail -n 1 | awk '{ " + AWK_EXPRESSION + "  }'";

    private static DecimalFormat LBA_FORMATTER;

    private static String ConvertByteToHexString(byte b) {
        int number = Helper.ToUByte(b);

        // Pads to two lowercase hex digits: 10 gives "0a".
        if (number < 0x10)
            return String.format("0%1$s", Integer.toHexString(number));
        else
            return String.format("%1$s", Integer.toHexString(number));
    }

    private static byte[] CreatePatternByteArray(String pattern) {
        // An odd-length pattern is doubled so every byte gets two digits: "abc" becomes "abcabc",
        // giving bytes AB, CA, BC.
        if (pattern.length() % 2 == 1)
            pattern = pattern + pattern;

        int patternLength = pattern.length();
        byte bHigh = 0x0; 						// high-order 4 bits
        byte[] patternBytes = new byte[patternLength / 2];

        for (int i = 0; i < patternLength; i++) {
            char symbol = pattern.charAt(i);
            byte b = (byte)Character.digit(symbol, 16);
            if (i % 2 == 1) {
                // lower 4 bits
                patternBytes[i / 2] = (byte) (bHigh | b);
            }
            else {
                // higher four bits
                bHigh = (byte) (b * 16);
            }
        }

        return patternBytes;
    }

    private Helper() {
    }

    static {
        // A space separates groups, and the pattern's comma spacing sets groups of three digits:
        // 1234567 becomes "1 234 567".
        DecimalFormatSymbols formatSymbols = new DecimalFormatSymbols();
        formatSymbols.setGroupingSeparator(' ');
        LBA_FORMATTER = new DecimalFormat("###,###,###,###,###,###,###", formatSymbols);
    }


    /**
     * Fills sector with LBA numbers
     * for example: if LBA = 13 and LB Count = 2
     * first sector will contains 13 at the beganning and the rest of LB is filled with zeroes
     * second LB  - 14 at the beganning
     * @param byteData
     * @param LBA
     * @param LBCount
     */
    private static void FillByteDataWithLBANumber(byte[] byteData, long LBA, long LBCount) {
        // Only the digit bytes are written at each sector start; the rest of each sector keeps
        // what byteData already held. The low eight bits of each char are copied, which for
        // decimal digits is their ASCII code.
        int bytesPerLB = CommonConstants.STANDARD_SECTOR_SIZE;
        for (int i = 0; i < LBCount; i++){
            int sectorNumber = i * bytesPerLB;
            Long currentLBA = LBA + i;
            String stringLBA = currentLBA.toString();
            stringLBA.getBytes(0, stringLBA.length(), byteData, sectorNumber++);
        }
    }

    /**
     * Fills sector with LBA numbers
     * for example: if LBA = 13 and LB Count = 2
     * first sector will contains 13 at the beganning and the rest of LB is filled with zeroes
     * second LB  - 14 at the beganning
     * @param byteBuffer
     * @param LBA
     * @param LBCount
     */
    private static void FillByteDataWithLBANumber(ByteBuffer byteBuffer, long LBA, long LBCount) {
        // Each sector is cleared before its number is written, so nothing from an earlier fill
        // remains. All writes use absolute indexes and leave the buffer's position unchanged.
        int bytesPerLB = CommonConstants.STANDARD_SECTOR_SIZE;
        byte[] zeroSector = new byte[bytesPerLB];
        for (int i = 0; i < LBCount; i++) {
            int sectorNumber = i * bytesPerLB;
            byteBuffer.put(sectorNumber, zeroSector);
                Long currentLBA = LBA + i;
                String stringLBA = currentLBA.toString();
                for (int j = 0; j < stringLBA.length(); j++) {
                    byte byteChar = (byte) stringLBA.charAt(j);
                    byteBuffer.put(sectorNumber + j, byteChar);
                }
            sectorNumber++;
        }
    }

    /**
     * Searches boot device via /proc/mounts
     * Look for string like "/dev/disk/by-uuid/9741c4a8-4324-4bf2-a59a-e30f97787f63 / ext4 rw,relatime,data=ordered 0 0"
     * and extracts disk UUID - 9741c4a8-4324-4bf2-a59a-e30f97787f63
     * @return Boot device
     */
    private static String FindBootDeviceViaProcMounts() {
        String diskUuidSearchResult = RunShellCommand(DISK_UUID_SEARCH_COMMAND);
        if (diskUuidSearchResult.isEmpty())
            return "";

        // Takes the first word after the prefix. For a mounts line "/dev/disk/by-uuid/<uuid> /
        // ext4 ..." that word is the uuid. The ls -l line returned ends with the link target,
        // which FindBootDevice reduces to the device name.
        String uuid = diskUuidSearchResult.replace(DISK_UUID_PREFIX, "").split(" ")[0];
        String bootDeviceSearchResult = RunShellCommand(String.format(BOOT_DEVICE_SEARCH_COMMAND, uuid));
        if (bootDeviceSearchResult.isEmpty())
            return "";

        return  bootDeviceSearchResult;
    }

    /**
     * Searches boot device via "/proc/fs/ext4" folder
     * Look for folder name like sd2 (which means that boot device is sd2 drive)
     * @return Boot device name
     */
    private static String FindBootDeviceViaProcFs() {
        File file = new File(PROC_FS_EXT4_FOLDER);
        if (file.exists() && file.isDirectory()) {
            String result = RunShellCommand(PROC_FS_EXT4_SEARCH_COMMAND);
            return result;
        }

        return "";
    }

    /**
     * Only standard output is read. Every line, the last included, gets NEW_LINE appended, so
     * callers trim before comparing. The output is read to its end before waitFor is called, so a
     * child that fills its pipe is not left blocked.
     */
    private static final String GetShellResult(Process p) throws IOException {
        InputStreamReader  reader = new InputStreamReader(p.getInputStream());
        BufferedReader bufferedReader = new BufferedReader(reader);

        StringBuilder sb = new StringBuilder();
        String line = "";
        while ((line = bufferedReader.readLine()) != null) {
            if (line.equals(""))
                sb.append(CommonConstants.NEW_LINE);
            else
                sb.append(line).append(CommonConstants.NEW_LINE);
        }
        String result = sb.toString();

        bufferedReader.close();
        reader.close();

        return result;
    }

    /**
     * Runtime.exec(String) splits runner and command on whitespace without a shell. Quotes, pipes
     * and redirections in command therefore reach the program as literal arguments. An IOException
     * is logged and "" returned; on interrupt, the output already read is returned.
     */
    private static final String RunScript(String runner, String command) {
        if (command == null || command.length() == 0)
            throw new IllegalArgumentException("command");

        String result = "";
        try {
            Process p = Runtime.getRuntime().exec(runner + " " + command);
            result = Helper.GetShellResult(p);
            try {
                p.waitFor();
            } catch (InterruptedException ex) {
                AtolaLogger.WriteError("Helper.RunScript: " + command + " - " + ex.toString());
            }
        } catch (IOException ex) {
            AtolaLogger.WriteCritical("Running of " + command + " was unsuccessful: " + ex.toString());
        }

        return result;
    }

    /**
     * Converts objects array to ArrayList
     * @param <T>
     * @param objects Objects array
     * @return ArrayList with objects from objects array
     */
    public static final <T> ArrayList<T> ConvertToList(T[] objects) {
        if (objects == null)
            throw new IllegalArgumentException("objects");

        ArrayList<T> list = new ArrayList<T>();
        for (T obj : objects)
            list.add(obj);

        return list;
    }

    /**
     * Converts objects list to array
     * @param <T>
     * @param objects Objects array
     * @param type
     * @return array with objects from objects list
     */
    public static final <T> T[] ConvertToArray(List<T> objects, Class<T> type) {
        if (objects == null)
            throw new IllegalArgumentException("objects");

        // type must be the element class or a supertype of it, otherwise a store throws
        // ArrayStoreException.
        T[] result = (T[])Array.newInstance(type, objects.size());
        for (int i = 0; i < objects.size(); i++)
            result[i] = objects.get(i);

        return result;
    }

    /**
     * Converts integer to array of bytes
     * @param integer integer value
     * @return Array of bytes
     */
    public static final byte[] ConvertToBytes(int integer) {
        byte[] result = new byte[4];
        ConvertToBytes(integer, result);
        return result;
    }

    /**
     * Writes indexes 0 to 3, low byte first, so result needs at least four elements: 0x12345678
     * becomes 78 56 34 12.
     */
    public static void ConvertToBytes(int value, byte[] result) {
        result[3] = (byte)  (0xFF & value >> (3 * 8));
        result[2] = (byte)  (0xFF & value >> (2 * 8));
        result[1] = (byte)  (0xFF & value >> (1 * 8));
        result[0] = (byte)  (0xFF & value);
    }

    /**
     * Converts short to array of bytes
     * @param value
     * @return
     */
    public static final byte[] ConvertToBytes(short value) {
        byte[] result = new byte[2];

        result[1] = (byte)  (0xFF & value >> (1 * 8));
        result[0] = (byte)  (0xFF & value);

        return result;
    }

    /**
     * Coverts long to array of bytes
     * @param value Long value
     * @return Array of bytes
     */
    public static final byte[] ConvertToBytes(long value) {
        // Low byte first, as in the int overload.
        byte[] result = new byte[8];

        result[7] = (byte)  (0xFFL & value >> (7 * 8));
        result[6] = (byte)  (0xFFL & value >> (6 * 8));
        result[5] = (byte)  (0xFFL & value >> (5 * 8));
        result[4] = (byte)  (0xFFL & value >> (4 * 8));
        result[3] = (byte)  (0xFFL & value >> (3 * 8));
        result[2] = (byte)  (0xFFL & value >> (2 * 8));
        result[1] = (byte)  (0xFFL & value >> (1 * 8));
        result[0] = (byte)  (0xFFL & value);

        return result;
    }

    /**
     * Converts double to array of bytes
     * @param value Double value
     * @return Array of bytes
     */
    public static final byte[] ConvertToBytes(double value) {
        long longValue = Double.doubleToLongBits(value);
        byte[] result = Helper.ConvertToBytes(longValue);
        return result;
    }

    /**
     * Converts float to array of bytes
     * @param value
     * @return
     */
    public static final byte[] ConvertToBytes(float value) {
        int intValue =  Float.floatToIntBits(value);
        byte[] result = Helper.ConvertToBytes(intValue);
        return result;
    }

    public static final byte[] ConvertToBytes(char value) {
        // Only the low eight bits are kept, so a char above 0xFF loses its high byte.
        byte[] result = new byte[] { (byte)value };
        return result;
    }

    /**
     * Converts ArrayList of bytes to bytes array
     * @param list List with bytes
     * @return Bytes array
     */
    public static final byte[] ConvertToBytes(ArrayList<Byte> list) {
        if (list == null)
            throw new IllegalArgumentException("list");

        byte[] result = new byte[list.size()];
        for (int i = 0; i < list.size(); i++) {
            Byte b = list.get(i);
            result[i] = b.byteValue();
        }

        return result;
    }

    /**
     * Converts array of numbers to array of bytes (WITHOUT ENCRYPTION)
     * @param intArray Array of numbers
     * @return Array of bytes
     */
    public static final byte[] ConvertToBytes(int[] intArray) {
        if (intArray == null)
            throw new IllegalArgumentException("intArray");

        byte[] result = new byte[intArray.length];
        for (int i = 0; i < intArray.length; i++)
            result[i] = (byte)intArray[i];

        return result;
    }

    /**
     * Converts array of bytes to char
     * @param bytes Array of bytes
     * @return Char
     */
    public static final char ConvertToChar(byte[] bytes) {
        if (bytes == null)
            throw new IllegalArgumentException("bytes");

        // Only the first byte is read; an empty array throws ArrayIndexOutOfBoundsException.
        char result = (char)(bytes[0] & 0xFF);
        return result;
    }

    /**
     * Converts Signed int to Unsigned long
     * @param value Signed int value
     * @return Unsigned long
     */
    public static final long ToUInt(int value) {
        return value & 0xFFFFFFFFL;
    }

    /**
     * Converts Signed byte to Unsigned int
     * @param value Signed byte value
     * @return Unsigned int
     */
    public static final int ToUByte(byte value) {
        return value & 0xFF;
    }

    /**
     * Converts array of bytes to integer
     * @param bytes Array of bytes
     * @return Integer
     */
    public static final int ConvertToInt(byte[] bytes) {
        if (bytes == null)
            throw new IllegalArgumentException("bytes");

        // Missing high bytes count as zero and bytes past index 3 are ignored: [0x01, 0x02] gives
        // 0x0201, i.e. 513.
        int result = 0;

        if (bytes.length > 3)
            result = (bytes[3] & 0xFF) << 3 * 8;

        if (bytes.length > 2)
            result |= (bytes[2] & 0xFF) << 2 * 8;

        if (bytes.length > 1)
            result |= (bytes[1] & 0xFF) << 1 * 8;

        if (bytes.length > 0)
            result |= bytes[0] & 0xFF;

        return result;
    }

    /**
     * Converts 4 bytes in the begining of byte buffer to integer
     *
     * BEWARE - position in byteBuffer does not change after this operation
     *
     * @param byteBuffer
     * @return
     */
    public static final int ConvertToInt(ByteBuffer byteBuffer) {
        if (byteBuffer == null)
            throw new IllegalArgumentException("byteBuffer");

        int result = 0;

        // Reads absolute indexes 0 to 3 as little-endian whatever the buffer's order setting:
        // bytes 78 56 34 12 give 0x12345678.
        result = (byteBuffer.get(3) & 0xFF) << 3 * 8;
        result |= (byteBuffer.get(2) & 0xFF) << 2 * 8;
        result |= (byteBuffer.get(1) & 0xFF) << 1 * 8;
        result |= byteBuffer.get(0) & 0xFF;

        return result;
    }

    /**
     * Converts integer to byte buffer.
     *
     * BEWARE - this function puts 4 bytes starting from current position of byteBuffer
     */
    public static void ConvertToByteBuffer(int value, ByteBuffer byteBuffer) {
        if (byteBuffer == null)
            throw new IllegalArgumentException("byteBuffer");

        // Relative puts advance the position by 4. The low byte goes first regardless of the
        // buffer's order.
        byteBuffer.put((byte)(value & 0xFF));
        byteBuffer.put((byte)(value >> 8 & 0xFF));
        byteBuffer.put((byte)(value >> 16 & 0xFF));
        byteBuffer.put((byte)(value >> 24 & 0xFF));
    }

    /**
     * Convert array of bytes (WITHOUT ENCRYTPTION) to double
     * @param bytes Array of bytes
     * @return Double
     */
    public static final double ConvertToDouble(byte[] bytes) {
        if (bytes == null)
            throw new IllegalArgumentException("bytes");

        long longValue = Helper.ConvertToLong(bytes);
        double result = Double.longBitsToDouble(longValue);

        return result;
    }

    /**
     * Converts array of bytes (WITHOUT ENCRYPTION) to float
     * @param bytes Array of bytes
     * @return Float
     */
    public static float ConvertToFloat(byte[] bytes) {
        if (bytes == null)
            throw new IllegalArgumentException("bytes");

        int intValue = Helper.ConvertToInt(bytes);
        float result = Float.intBitsToFloat(intValue);

        return result;
    }

    public static long ConvertToLong(byte[] bytes) {
        if (bytes == null)
            throw new IllegalArgumentException("bytes");

        // Missing high bytes count as zero and bytes past index 7 are ignored.
        long result = 0;

        if (bytes.length > 7)
            result = (long)(bytes[7] & 0xFF) << 7 * 8;

        if (bytes.length > 6)
            result |= (long)(bytes[6] & 0xFF) << 6 * 8;

        if (bytes.length > 5)
            result |= (long)(bytes[5] & 0xFF) << 5 * 8;

        if (bytes.length > 4)
            result |= (long)(bytes[4] & 0xFF) << 4 * 8;

        if (bytes.length > 3)
            result |= (long)(bytes[3] & 0xFF) << 3 * 8;

        if (bytes.length > 2)
            result |= (long)(bytes[2] & 0xFF) << 2 * 8;

        if (bytes.length > 1)
            result |= (long)(bytes[1] & 0xFF) << 1 * 8;

        if (bytes.length > 0)
            result |= (long)(bytes[0] & 0xFF);

        return result;
    }

    /**
     * Returns true clone of the buffer (only for read). Method retains limits, capacity and order of the source buffer.
     * @param original source buffer (original)
     * @return
     */
    public static ByteBuffer Clone(ByteBuffer original) {
        Preconditions.checkNotNull(original);
        ByteBuffer clone = ByteBuffer.allocate(original.capacity());
        // The original is rewound before and after copying, so its position always ends at 0 and
        // any mark is lost. Bytes from 0 up to the original's limit are copied. After flip the
        // clone has the same limit and capacity and position 0, but it is always a heap buffer.
        original.rewind();//copy from the beginning

        clone.put(original);
        clone.order(original.order());

        original.rewind();
        clone.flip();
        return clone;
    }

    /**
     * Converts array of bytes to long value (LSB only)
     * @param bytes Array of bytes
     * @return long value (LSB only)
     */
    public static long ConvertByteParamsToLong(byte... bytes)
    {
        // At most seven bytes, low byte first: (0x01, 0x02) gives 0x0201. Eight or more fail with
        // IllegalArgumentException.
        Preconditions.checkArgument(bytes.length < 8);

        if (bytes.length == 0)
            return 0;

        long result = (bytes[0] & 0xFF);

        for (int i = 1; i < bytes.length; i++)
            result |= (long)(ToUByte(bytes[i]) & 0xFF) << i * 8;

        return result;
    }

    /**
     * Converts array of bytes to int value (LSB only)
     * @param bytes Array of bytes
     * @return int value (LSB only)
     */
    public static int ConvertByteParamsToInt(byte... bytes)
    {
        // At most three bytes, low byte first.
        Preconditions.checkArgument(bytes.length < 4);

        if (bytes.length == 0)
            return 0;

        int result = (bytes[0] & 0xFF);

        for (int i = 1; i < bytes.length; i++)
            result |= (ToUByte(bytes[i]) & 0xFF) << i * 8;

        return result;
    }

    /**
     * Converts pair of bytes to short
     * @param byteHigh High byte
     * @param byteLow Low byte
     * @return
     */
    public static final short ConvertToShort(byte byteHigh, byte byteLow) {
        // Arguments are high byte then low byte, while the array overload below reads bytes[0] as
        // the low byte.
        short result = (short)((ToUByte(byteHigh) & 0xFF) << 8);
        result |= (short)(ToUByte(byteLow) & 0xFF);

        return result;
    }

    /**
     * Converts pair of array bytes to short
     * @param bytes Array of bytes
     * @return
     */
    public static final short ConvertToShort(byte[] bytes) {
        if (bytes == null)
            throw new IllegalArgumentException("bytes");

        // [0x34, 0x12] gives 0x1234; an array shorter than two throws.
        short result = (short)((ToUByte(bytes[1]) & 0xFF) << 8);
        result |= (short)(ToUByte(bytes[0]) & 0xFF);

        return result;
    }

    /**
     * Converts result of the JNI method to array of bytes
     * @return Array of bytes
     */
    public final static byte[] GetBytesFromByteBuffer(ByteBuffer byteBuffer) {
        if (byteBuffer == null)
            throw new IllegalArgumentException("jniResult");

        // The capacity is used as the size, so this overload needs the limit to equal the
        // capacity.
        return GetBytesFromByteBuffer(byteBuffer, byteBuffer.capacity());
    }

    /**
     * Converts result of the JNI method to array of bytes
     * @return Array of bytes
     */
    public final static byte[] GetBytesFromByteBuffer(ByteBuffer byteBuffer, int targetSize) {
        if (byteBuffer == null)
            throw new IllegalArgumentException("jniResult");

        // Reads by absolute index from 0, ignoring position. targetSize must not exceed the
        // buffer's limit, or get throws IndexOutOfBoundsException.
        byte[] result = new byte[targetSize];
        for (int i = 0; i < targetSize; i++)
            result[i] = byteBuffer.get(i);

        return result;
    }

    public final static void GetBytesFromByteBuffer(ByteBuffer sourceByteBuffer,
                                                    byte[] targetArray) {
        if (targetArray == null)
            throw new IllegalArgumentException("targetArray");

        if (sourceByteBuffer == null)
            throw new IllegalArgumentException("jniResult");

        if (targetArray.length > sourceByteBuffer.capacity())
            throw new IllegalArgumentException("targetArray.length > sourceByteBuffer.capacity()");

        // The position is reset to 0 as a side effect, although the reads below use absolute
        // indexes.
        sourceByteBuffer.position(0);
        for (int i = 0; i < targetArray.length; i++)
            targetArray[i] = sourceByteBuffer.get(i);
    }

    public final static void GetBytesFromByteBuffer(ByteBuffer sourceByteBuffer,
                                                    ByteArrayList byteList, int dataSize) {
        if (byteList == null)
            throw new IllegalArgumentException("byteList");

        if (sourceByteBuffer == null)
            throw new IllegalArgumentException("jniResult");

        if (dataSize > sourceByteBuffer.capacity())
            throw new IllegalArgumentException("dataSize > sourceByteBuffer.capacity()");

        byteList.Add(sourceByteBuffer, dataSize);
    }

    /**
     * Fills data block with pattern. Pattern must be 1-byte-lenght (minimum pattern length)
     * @param byteBuffer Data buffer to fill
     * @param pattern
     * @param LBCount
     */
    public final static void FillByteDataWithPattern(ByteBuffer byteBuffer,
                                                     byte[] pattern,
                                                     long LBCount) {
        if (byteBuffer == null)
            throw new IllegalArgumentException("byteBuffer");

        int bytesPerLB = CommonConstants.STANDARD_SECTOR_SIZE;
        byte[] patternSector = new byte[bytesPerLB];

        // pattern must be 1-byte-lenght
        int patternBytesLength = pattern.length;
        // One sector is built by repeating the pattern and cutting the last copy short. With a
        // 512-byte sector, a 3-byte pattern gives 170 copies plus 2 bytes.
        for (int firstSectorIndex = 0; firstSectorIndex < bytesPerLB; firstSectorIndex += patternBytesLength) {
            int length = patternBytesLength;
            if (firstSectorIndex + length > bytesPerLB)
                length = bytesPerLB - firstSectorIndex;

            System.arraycopy(pattern, 0, patternSector, firstSectorIndex, length);
        }

        // Sector k is written from offset k times the sector size. The buffer's limit must cover
        // LBCount sectors or put throws BufferOverflowException. The position ends after the last
        // sector.
        for (int sectorIndex = 0; sectorIndex < LBCount; sectorIndex++) {
            byteBuffer.position(sectorIndex * bytesPerLB);
            byteBuffer.put(patternSector, 0, bytesPerLB);
        }
    }

    /**
     * <p>Fills data block with pattern. Suitable for any pattern length.</p>
     * <p>Converts string pattern to sector buffer and fills data block with these data</p>
     * @param byteBuffer Data buffer to fill
     * @param pattern String pattern. For example "ab" will produce a byte with value -85 (AB in hex)
     * @param LBCount LBCount
     */
    public final static void FillByteDataWithPattern(ByteBuffer byteBuffer,
                                        String pattern,
                                        long LBCount) {
        if (byteBuffer == null)
            throw new IllegalArgumentException("byteBuffer");

        int bytesPerLB = CommonConstants.STANDARD_SECTOR_SIZE;
        byte[] patternBytes = CreatePatternByteArray(pattern);
        byte[] patternSector = new byte[bytesPerLB];
        // The limit is set before any position change, because position() rejects values past the
        // limit. LBCount sectors must fit within capacity. After the loop the position equals the
        // limit.
        byteBuffer.limit((int)(LBCount * bytesPerLB));

        // pattern must be 1-byte-lenght
        int patternBytesLength = patternBytes.length;
        for (int firstSectorIndex = 0; firstSectorIndex < bytesPerLB; firstSectorIndex += patternBytesLength) {
            int length = patternBytesLength;
            if (firstSectorIndex + length > bytesPerLB)
                length = bytesPerLB - firstSectorIndex;

            System.arraycopy(patternBytes, 0, patternSector, firstSectorIndex, length);
        }

        for (int sectorIndex = 0; sectorIndex < LBCount; sectorIndex++) {
            byteBuffer.position(sectorIndex * bytesPerLB);
            byteBuffer.put(patternSector, 0, bytesPerLB);
        }
    }

    /**
     * <p>Fills data block with pattern. Suitable for any pattern length.</p>
     * <p>Converts string pattern to sector buffer and fills data block with these data</p>
     * @param byteData Data buffer to fill
     * @param pattern String pattern. For example "ab" will produce a byte with value -85 (AB in hex)
     * @param LBCount LBCount
     */
    public final static void FillByteDataWithPattern(byte[] byteData,
                                                     String pattern,
                                                     long LBCount) {
        if (byteData == null)
            throw new IllegalArgumentException("byteData");

        int bytesPerLB = CommonConstants.STANDARD_SECTOR_SIZE;
        byte[] patternBytes = CreatePatternByteArray(pattern);

        int patternBytesLength = patternBytes.length;
        for (int firstSectorIndex = 0; firstSectorIndex < bytesPerLB; firstSectorIndex += patternBytesLength) {
            int length = patternBytesLength;
            if (firstSectorIndex + length > bytesPerLB)
                length = bytesPerLB - firstSectorIndex;

            // The first sector is always filled, even when LBCount is 0, so byteData needs room
            // for at least one sector.
            System.arraycopy(patternBytes, 0, byteData, firstSectorIndex, length);
        }

        long byteCount = LBCount * bytesPerLB;
        // Every later sector is copied from sector 0, which is never overwritten, so the source
        // stays intact throughout.
        for (int sectorIndex = bytesPerLB; sectorIndex < byteCount; sectorIndex += bytesPerLB) {
            System.arraycopy(byteData, 0, byteData, sectorIndex, bytesPerLB);
        }
    }

    /**
     * Undocumented hack to manipulate native library paths at runtime.
     *
     * @param libraryPath native library path to enable discovery
     * @throws IOException
     */
    public static void AddLibraryDirectory(String libraryPath) throws IOException {
        if (libraryPath == null || libraryPath.isEmpty())
            throw new IllegalArgumentException("libraryPath");

        try {
            // java.library.path is read into this cached field, so changing only the property
            // would not affect lookup. This works only while ClassLoader has a static String[]
            // field of this name that setAccessible can open. Otherwise the reflective failure is
            // rethrown as IOException.
            Field  field = ClassLoader.class.getDeclaredField(USR_PATHS_FIELD_NAME);
            field.setAccessible(true);

            String[] paths = (String[])field.get(null);

            // A path that is already present returns early, so repeated calls leave a single
            // entry.
            for (int i = 0; i < paths.length; i++) {
                if (libraryPath.equals(paths[i]))
                    return;
            }

            String[] tmp = new String[paths.length + 1];
            System.arraycopy(paths, 0, tmp, 0, paths.length);
            tmp[paths.length] = libraryPath;

            field.set(null, tmp);
            System.setProperty(JAVA_LIBRARY_PATH,
                               System.getProperty(JAVA_LIBRARY_PATH) + File.pathSeparator + libraryPath);
        } catch (IllegalAccessException e) {
            throw new IOException("Failed to get permissions to set library path");
        } catch (NoSuchFieldException e) {
            throw new IOException("Failed to get field handle to set library path");
        }
    }

    public static String RunShellCommand(String command) {
        if (command == null || command.length() == 0)
            throw new IllegalArgumentException("command");

        String result = "";
        try {
            // The whole command goes to bash -c as a single argument, so pipes, quotes and globs
            // in it work, unlike in RunScript.
            Process p = Runtime.getRuntime().exec(new String[]{BASH_COMMAND, BASH_COMMAND_OPTION, command});
            result = Helper.GetShellResult(p);
            try {
                p.waitFor();
            } catch (InterruptedException ex) {
                AtolaLogger.WriteError("Helper.RunShellCommand: " + command + " - " + ex.toString());
            }
        } catch (IOException ex) {
            AtolaLogger.WriteCritical("Running of " + command + " was unsuccessful: " + ex.toString());
        }

        return result;
    }

    public static String RunShScript(String command) {
        return Helper.RunScript("/bin/sh", command);
    }

    public static String RunPythonScript(String command) {
        return Helper.RunScript("/usr/bin/python", command);
    }

    public static void EmptyDirectory(String directoryName) {
        File directory = new File(directoryName);
        File[] files = directory.listFiles();

        if (files == null)
            return;

        for (File file: files) {
          // Subdirectories are emptied and then deleted; the top directory itself is kept. Delete
          // failures are ignored. A path that is not a directory, or cannot be listed, is left
          // alone.
          if (file.isDirectory()) {
            EmptyDirectory(file.getAbsolutePath());
          }
          file.delete();
        }
    }

    public static void ThreadSleep(long ms) {
        ThreadSleep(ms, 0);
    }

    public static void ThreadSleep(long ms, int nanoSecs) {
        try {
            // Interruption is logged and swallowed, so the caller resumes early. nanoSecs must be
            // 0 to 999999, or Thread.sleep throws IllegalArgumentException.
            Thread.sleep(ms, nanoSecs);
          } catch( InterruptedException ex ) {
              AtolaLogger.WriteError(ex);
          }
    }

    /**
     * Converts array of bytes to HEX string representation of the bytes
     * @param bytes Array of bytes
     * @return HEX string representation of the bytes
     */
    public static String ConvertBytesToHexString(byte[] bytes) {
        if (bytes == null)
            throw new IllegalArgumentException("bytes");

        StringBuilder sb = new StringBuilder(bytes.length * 2);

        for (int i = 0; i < bytes.length; i++) {
            int ct = ToUByte(bytes[i]);
            // Two lowercase digits per byte; an empty array gives "".
            if (ct < 16)
                sb.append("0");

            sb.append(Integer.toHexString(ct));
        }

        return sb.toString();
    }

    /**
     * Converts long value to array of bytes with ASCII representation of the LONG value. Ex.: 41 - will have array [52, 49]
     * @param value Long value
     * @return Array of ASCII bytes
     */
    public static byte[] ConvertLongToStringBytes(long value) {
        byte[] result = new byte[CalculateNumberCount(value)];
        ConvertLongToStringBytes(value, result);
        return result;
    }

    public static void ConvertLongToStringBytes(long value, byte[] result) {
        if (result == null)
            throw new IllegalArgumentException("result");

        int bytesCount = CalculateNumberCount(value);

        // Digits are written right to left into the first bytesCount slots, so result must be at
        // least that long: 41 gives [52, 49].
        for (int i = bytesCount - 1; i >= 0; i--) {
            result[i] = (byte) (ASCII_NUMBER_OFFSET + (value % 10));
            value /= 10;
        }
    }

    /**
     * Returns number of digits in decimal representation of the value
     * If input is 6 - will return 1
     * If input is 10 - will return 2
     * If input is 135 - will return 3
     * @param value - long value
     * @return number of digits
     */
    public static int CalculateNumberCount(long value)  {
        if (value >= 0L && value < 10L)
            return 1;

        if (value > 9L && value < 100L)
            return 2;

        if (value > 99L && value < 1000L)
            return 3;

        if (value > 999L && value < 10000L)
            return 4;

        if (value > 9999L && value < 100000L)
            return 5;

        if (value > 99999L && value < 1000000L)
            return 6;

        if (value > 999999L && value < 10000000L)
            return 7;

        if (value > 9999999L && value < 100000000L)
            return 8;

        if (value > 99999999L && value < 1000000000L)
            return 9;

        if (value > 999999999L && value < 10000000000L)
            return 10;

        if (value > 9999999999L && value < 100000000000L)
            return 11;

        if (value > 99999999999L && value < 1000000000000L)
            return 12;

        // Negative values match no range, and the loop returns 0 for them. Values past twelve
        // digits are counted by repeated division.
        int result = 0;
        while (value > 0) {
            value = value / 10;
            result++;
        }

        return result;
    }



    /**
     * Swaps bytes at even (2,4,6) and odd (1,3,5) positions in the array.
     * @param bytes Array of bytes
     */
    public static void SwapWordBytes(byte[] bytes) {
        for (int i = 0; i < bytes.length; i += 2) {
            if (i + 1 < bytes.length) {
                // The XOR swap is valid because i and i + 1 are distinct slots. With odd length
                // the last byte stays put: [1, 2, 3] becomes [2, 1, 3].
                bytes[i] ^= bytes[i + 1];
                bytes[i + 1] ^= bytes[i];
                bytes[i] ^= bytes[i + 1];
            }
        }
    }

    public static void DumpToConsole(String prefix, ByteArrayList byteList) {
        Helper.DumpToConsole(prefix, byteList, byteList.Size());
    }

    public static void DumpToConsole(String prefix, ByteArrayList byteList, int size) {
        if (byteList == null)
            throw new IllegalArgumentException("byteList");

        StringBuilder s = new StringBuilder(prefix);
        // Prints signed decimal values. size is capped at the actual length, but the size line
        // always reports the full length.
        for (int i = 0; i < size && i < byteList.Size(); i++){
            s.append(byteList.Get(i)).append(" ");
        }
        AtolaLogger.WriteToConsole(s.toString());
        AtolaLogger.WriteToConsole("size = " + byteList.Size());
    }

    public static void DumpToConsole(String prefix, byte[] byteList) {
        Helper.DumpToConsole(prefix, byteList, byteList.length);
    }

    public static void DumpToConsole(String prefix, byte[] byteList, int size) {
        if (byteList == null)
            throw new IllegalArgumentException("byteList");

        StringBuilder s = new StringBuilder(prefix);
        for (int i = 0; i < size && i < byteList.length; i++){
            s.append(byteList[i]).append(" ");
        }
        AtolaLogger.WriteToConsole(s.toString());
        AtolaLogger.WriteToConsole("size = " + byteList.length);
    }

    /**
     * Checks if version file exists
     * @param versionFile Version file name
     * @return
     */
    public final static boolean CheckIfVersionFileExists(String versionFile) {
        // Version files are looked up in TEMP_FOLDER, the same folder UnzipAndCopyFirmware empties
        // and refills.
        String versionFileName = CommonConstants.TEMP_FOLDER + "/" + versionFile;
        boolean result = true;
        if (!new File(versionFileName).exists()) {
            AtolaLogger.WriteError("Version file does not exist - " + versionFileName);
            result = false;
        }

        return result;
    }

    /**
     * Unzips and copies firmware file to main folder
     * @param file Firmware file
     * @throws IOException
     */
    public final static void UnzipAndCopyFirmware(File file) throws IOException {
        FileInputStream inputStream= new FileInputStream(file);
        ZipInputStream zipInputStream = new ZipInputStream(inputStream);
        try {
            // The target folder is emptied first, so extracted files never mix with those of an
            // earlier archive.
            EmptyDirectory(CommonConstants.TEMP_FOLDER);
            // Canonical paths resolve ".." and symlinks. Comparing against basePath plus a
            // separator keeps a sibling such as "tmp2" from passing a plain prefix test against
            // "tmp". An entry that resolves outside stops extraction with IOException, and entries
            // written before it stay on disk.
            String basePath = new File(CommonConstants.TEMP_FOLDER).getCanonicalPath();
            ZipEntry ze = null;
            while ((ze = zipInputStream.getNextEntry()) != null) {
                String outputFileName = CommonConstants.TEMP_FOLDER + "/" + ze.getName();
                String outputPath = new File(outputFileName).getCanonicalPath();
                if (!outputPath.equals(basePath) && !outputPath.startsWith(basePath + File.separator))
                    throw new IOException("Zip entry '" + ze.getName() + "' is outside of the target folder");

                if (ze.isDirectory()) {
                    File directory = new File(outputFileName);
                    // mkdir creates only the last level. A directory entry must therefore precede
                    // the entries inside it; otherwise the FileOutputStream below fails with
                    // FileNotFoundException.
                    directory.mkdir();
                }
                else {
                    FileOutputStream fileOutputStream = new FileOutputStream(outputFileName);
                    try {
                        byte[] buffer = new byte[8192];
                        int bytesRead;
                        while ((bytesRead = zipInputStream.read(buffer)) > 0) {
                            fileOutputStream.write(buffer, 0, bytesRead);
                            }
                        }
                        finally {
                            fileOutputStream.close();
                            zipInputStream.closeEntry();
                        }
                }
            }
        } finally {
            zipInputStream.close();
            inputStream.close();
        }
    }

    public static String GetFileTextFromZipArchive(File zipFile, String targetFile) throws IOException {
        if (targetFile == null || targetFile.length() == 0)
            throw new IllegalArgumentException("targetFile");

        if (zipFile == null)
            throw new IllegalArgumentException("zipFile");

        if (!zipFile.exists())
            throw new IllegalArgumentException("!zipFile.exists()");

        String result = null;

        FileInputStream fileStream = null;
        // The whole archive is held in memory. Its length is cast to int, so it must stay below 2
        // GiB.
        byte[] fileBytes = new byte[(int)zipFile.length()];
        try {
            fileStream = new FileInputStream(zipFile);
            fileStream.read(fileBytes);
        }
        finally {
            if (fileStream != null)
                fileStream.close();
        }

        ByteArrayInputStream inputStream= new ByteArrayInputStream(fileBytes);
        ZipInputStream zipInputStream = new ZipInputStream(inputStream);

        try {
            ZipEntry ze = null;
            while ((ze = zipInputStream.getNextEntry()) != null) {
                // Each matching entry overwrites result, so with duplicate names the last one
                // wins; with no match the method returns null. Bytes are decoded with the platform
                // default charset.
                if (ze.getName().equals(targetFile)) {
                    try {
                    byte[] targetFileBytes = zipInputStream.readAllBytes();
                    result = new String(targetFileBytes);
                    }
                    finally {
                        zipInputStream.closeEntry();
                    }
                }
            }
        } finally {
            zipInputStream.close();
            inputStream.close();
        }

        return result;
    }

    /**
     * <p>Saves lines to file. Each line will be terminated with \r\n</p>
     * <p>For example [abc, def] will produce to file abc\r\ndef\r\n</p>
     * @param lines
     * @param file
     * @throws IOException
     */
    public static void SaveLinesToFile(String[] lines, File file) throws IOException {
        if (lines == null) {
            throw new IllegalArgumentException("lines");
        }

        if (file == null) {
            throw new IllegalArgumentException("file");
        }

        // Creating the file first turns a failure to create it into an explicit IOException;
        // FileWriter then truncates existing content. Text uses the platform default charset, and
        // a null element is written as "null".
        if (!file.exists()) {
            boolean result = file.createNewFile();
            if (!result)
                throw new IOException("File '" + file.getAbsolutePath() + "' cannot be created");
        }

        FileWriter writer = null;
        try {
            writer = new FileWriter(file);
            for (String line : lines) {
                writer.write(line + "\r\n");
            }
        }
        finally {
            if (writer != null) {
                writer.flush();
                writer.close();
            }
        }
    }

    /**
     * Loads content of a file line by line to list.
     * Each line may be terminaled with \r\n or \n or nothing to exit the file
     * @param file File to load lines
     * @return Lines in the file
     */
    public static String[] LoadLinesFromFile(File file) throws IOException {
        if (file == null) {
            throw new IllegalArgumentException("file");
        }

        if (!file.exists()) {
            throw new IOException("File '" + file.getAbsolutePath() + "' does not exist");
        }

        FileInputStream stream = new FileInputStream(file);
        InputStreamReader streamReader = new InputStreamReader(stream);
        BufferedReader reader = new BufferedReader(streamReader);

        ArrayList<String> result = new ArrayList<String>();
        try {
            // readLine strips "\n", "\r" or "\r\n", so files with any of these endings load the
            // same. An empty file gives an empty array.
            String line = reader.readLine();

            while (line != null) {
                result.add(line);
                line = reader.readLine();
            }
        }
        finally {
            reader.close();
            streamReader.close();
            stream.close();
        }

        return ConvertToArray(result, String.class);
    }

    /**
     * Finds linux boot device with 3 methods:
     *      1) done with help of Linux cat command with search result pattern - /dev/disk/by-uuid/ <diskUUID>  /  <Filesystem>  rw,relatime,data=ordered 0 0
     *      2) done with help of Linux ls command with search result pattern - /dev/disk/by-uuid/<diskUUID> -> ../../<alias>
     *      3) done with help of folder /proc/fs/ext4
     * @return Boot device name in format of sdX or XdX
     */
    public static String FindBootDevice() {
        // The first non-empty result is cached for the life of the process. An empty result is not
        // cached, so a failed search runs again on the next call.
        if (!__BootDevice.isEmpty())
            return __BootDevice;

        // Methods run in a fixed order: /proc/mounts first, then the last by-uuid link, then
        // /proc/fs/ext4. The first non-empty output wins.
        String bootDevice = FindBootDeviceViaProcMounts();

        // try another method
        if (bootDevice == null || bootDevice.isEmpty()) {
            bootDevice = RunShellCommand(LS_SEARCH_COMMAND);

            // last method to find boot device
            if (bootDevice == null || bootDevice.isEmpty())
                bootDevice = FindBootDeviceViaProcFs();
        }

        if (bootDevice == null || bootDevice.isEmpty()) {
            AtolaLogger.WriteCritical("Boot device is not found by 3 methods");
            return "";
        }

        bootDevice = bootDevice.trim();

        // some operation with string - need to delete not necessary symbols from the end
        // Example: string "/dev/XdX rw,relatime,data=ordered 0 0" -> "XdX"
        //
        String result = "";
        // Everything after the last slash is kept up to the first digit, so "../../sda1" gives
        // "sda". A /proc/fs/ext4 entry such as "sdb2" has no slash, so lastIndexOf returns -1, the
        // scan starts at 0, and the result is "sdb".
        int index = bootDevice.lastIndexOf("/");

        for (int i = index + 1; i < bootDevice.length(); i++) {
            char c = bootDevice.charAt(i);
            if ('0'  <= c && c <= '9')
                break;
            result += c;
        }
        AtolaLogger.Write("Boot device: " + result);

        __BootDevice = result; // store boot device for future usage.
        return result;
    }

    public static String[] FindAdditionalUsbPartitions() {
        ArrayList<String> result = new ArrayList<String>();

        String bootDevice = FindBootDevice();
        String allUsbPartitions = RunShellCommand(ADDITIONAL_DEVICE_SEARCH_COMMAND);
        String[] partitions = allUsbPartitions.split(CommonConstants.NEW_LINE);

        for (String partition: partitions) {
            partition = partition.trim();
            // Any name containing the boot device name is skipped, so with boot device "sda" both
            // "sda1" and "sda2" are dropped.
            if (!partition.isEmpty() && !partition.contains(bootDevice))
                result.add(DEVICE_PREFIX + partition);
        }

        if (result.isEmpty()) {
            // partitions were not found in /dev - try another method
            String allUsbIds = RunShellCommand(PROC_USB_SEARCH_COMMAND);
            String[] usbIds = allUsbIds.split(CommonConstants.NEW_LINE);

            for (String usbId: usbIds) {
                // Each name listed under /proc/scsi/usb-storage fills the host field of the sysfs
                // path. Only channel 0, target 0, LUN 0 of that host is looked up.
                String usbDeviceName = RunShellCommand(String.format(SCSI_DEVICE_NAME_SEARCH_COMMAND, usbId));

                usbDeviceName = usbDeviceName.trim();
                if (!usbDeviceName.isEmpty() && !usbDeviceName.contains(bootDevice))
                    result.add(DEVICE_PREFIX + usbDeviceName);
            }
        }

        return ConvertToArray(result, String.class);
    }

    public static String FindAdditionalUsbPartition() {
        String[] result = FindAdditionalUsbPartitions();
        // null, not "", when no partition is found.
        return result.length > 0 ? result[0] : null;
    }

    public static String GetCurrentDateTimeAsString() {
        // Uses the default time zone. Every field but the year is zero-padded to two digits, and
        // the time part uses underscores instead of colons.
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based
        String result = String.format("%d-%02d-%02d %02d_%02d_%02d",
                                             calendar.get(Calendar.YEAR),
                                             calendar.get(Calendar.MONTH) + 1,
                                             calendar.get(Calendar.DAY_OF_MONTH),
                                             calendar.get(Calendar.HOUR_OF_DAY),
                                             calendar.get(Calendar.MINUTE),
                                             calendar.get(Calendar.SECOND));
        return result;
    }

    public static String GetCurrentTimeAsString() {
        Calendar calendar = Calendar.getInstance();
        String result = String.format("%02d:%02d:%02d",
                                             calendar.get(Calendar.HOUR_OF_DAY),
                                             calendar.get(Calendar.MINUTE),
                                             calendar.get(Calendar.SECOND));
        return result;
    }

    public static <T> T[] ReverseArray(T[] objects, Class<T> type) {
        if (objects == null) {
            throw new IllegalArgumentException("objects");
        }

        // A new array is returned; objects is left unchanged.
        T[] result = (T[])Array.newInstance(type, objects.length);

        for (int i = 0; i < objects.length; i++) {
            result[i] = objects[objects.length - i - 1];
        }

        return result;
    }

    public static String DetermineIncrementalFileName(String directory,
                                                      String fileNamePrefix,
                                                      String fileNameSuffix) {
        if (fileNameSuffix == null) {
            throw new IllegalArgumentException("fileNameSuffix");
        }

        if (fileNamePrefix == null) {
            throw new IllegalArgumentException("fileNamePrefix");
        }

        if (directory == null) {
            throw new IllegalArgumentException("directory");
        }

        if (!new File(directory).exists()) {
            throw new IllegalArgumentException("!new File(directory).exists()");
        }

        String result = "";
        int increment = 1;
        boolean found = false;
        while (!found) {
            // Names take the form "<directory>/<prefix> - <n><suffix>" from n = 1. With "/logs",
            // "run" and ".txt", the first free one of "/logs/run - 1.txt", "/logs/run - 2.txt" and
            // so on is returned.
            String filePath = String.format("%s/%s - %d%s", directory, fileNamePrefix, increment, fileNameSuffix);
            if (!new File(filePath).exists()) {
                result = filePath;
                break;
            }

            increment++;
        }

        return result;
    }

    public static String[] ShortenLines(String[] lines,
                                        String suffix,
                                        int maxLength) {
        if (lines == null)
            throw new IllegalArgumentException("lines");

        String[] result = new String[lines.length];

        for (int i = 0; i < lines.length; i++) {
            // maxLength - 1 characters are kept, then suffix: "abcdef" with maxLength 4 and "~"
            // gives "abc~". maxLength must be at least 1 whenever a line is longer than it, or
            // substring throws.
            if (lines[i].length() > maxLength)
                result[i] = lines[i].substring(0, maxLength - 1) + suffix;
            else
                result[i] = lines[i];
        }

        return result;
    }

    /**
     * Fills copy buffer with pattern depending on fill type
     * @param block
     * @param sectorSize
     * @param fillType
     * @param pattern
     * @param copyBuffer Copy buffer to fill
     */
    public static void FillCopyBufferWithPattern(CopyBuffer copyBuffer, Block block, int sectorSize,
                                                 FillType fillType, String pattern) {
        if (block == null) {
            throw new IllegalArgumentException("block");
        }

        if (copyBuffer == null) {
            throw new IllegalArgumentException("copyBuffer");
        }

        if (fillType == null) {
            throw new IllegalArgumentException("fillType");
        }

        // Only Pattern and LBANumber are handled; any other FillType throws. pattern is read only
        // for Pattern.
        if (fillType.equals(FillType.Pattern)) {
            FillByteDataWithPattern(copyBuffer.Buffer(), pattern, block.LBCount());
        }
        else if (fillType.equals(FillType.LBANumber)) {
            FillByteDataWithLBANumber(copyBuffer.Buffer(), block.LBA(), block.LBCount());
        }
        else {
            throw new UnsupportedOperationException("FillType: " + fillType.name());
        }
    }

    /**
     * Fill sector with LBA and signature
     *
     * The LBA number is written as text at the beginning, followed by the signature characters
     * written with ByteBuffer.putChar
     * @param byteBuffer Sector buffer to fill
     * @param LBA LBA number
     * @param signature Signature
     */
    public static void FillByteDataWithLBANumberAndSignature(ByteBuffer byteBuffer,
                                                             long LBA, String signature) {
        if (signature == null || signature.length() == 0) {
            throw new IllegalArgumentException("signature");
        }

        FillByteDataWithLBANumber(byteBuffer, LBA, 1);

        // The signature starts right after the LBA digits, two bytes per char via putChar, in the
        // buffer's byte order. For LBA 7 and "AB" in big-endian order, the bytes from offset 1 are
        // 00 41 00 42. Only the first sector is touched, since the LBA fill above uses a count of
        // 1.
        int nextByte = Long.toString(LBA).length();
        for (int i = 0 ; i < signature.length(); i++) {
            byteBuffer.putChar(nextByte + i * 2, signature.charAt(i));
        }

    }

    /**
     * Creates arrays with old objects and new object
     * @param <T>
     * @param type
     * @param objects
     * @param newObj
     */
    public static <T> T[] GetArrayWithNewObject(Class<T> type, T[] objects, T newObj) {
        // Always a new array one element longer; objects must not be null.
        T[] result = (T[])Array.newInstance(type, objects.length + 1);

        System.arraycopy(objects, 0, result, 0, objects.length);
        result[objects.length] = newObj;

        return result;
    }

    /**
     * Converts password to hex As Binary
     * @param password
     * @return
     */
    public static String ConvertHexStringToHexByteString(String password) {
        if (password == null || password.isEmpty())
            throw new IllegalArgumentException("password");

        StringBuilder result = new StringBuilder();
        // Two hex digits become one char, and an odd final digit is padded with 0: "abc" gives
        // chars 0xAB and 0xC0. Non-hex digits throw NumberFormatException.
        for (int i = 0; i < password.length(); i += 2) {
            String bs = String.valueOf(password.charAt(i));
            if (i + 1 < password.length()) {
                bs = bs + password.charAt(i + 1);
            }
            else
                bs = bs + "0";
            Integer b = Integer.parseInt(bs, 16);
            char c = (char)b.intValue();
            result.append(c);
        }

        return result.toString();
    }

    /**
     * Converts password string to ASCII string (each character is replaced by hex representation of it)
     */
    public static String ConvertHexStringToAsciiString(String text) {
        if (text == null || text.isEmpty()) {
            throw new IllegalArgumentException("password");
        }

        StringBuilder result = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            // No zero padding: "AB" gives "4142", but a char below 0x10 gives a single digit, e.g.
            // a tab gives "9".
            String c = Integer.toHexString(text.charAt(i));
            result.append(c);
        }

        return result.toString();
    }

    /**
     * Replaces all characters that do not match the regular expression [A-Za-z0-9_\.\-\s] #
     * For example, "f@@" would replace with "f__".
     * @param filename
     * @return
     */
    public static String ReplaceInvalidFilenameCharacters(String filename, String replaceString) {
        // replaceString is a regex replacement, so "$" and "\" in it are treated specially by
        // replaceAll. \s keeps all whitespace, tabs and newlines included.
        String result = filename.replaceAll("[^A-Za-z0-9_\\.\\-\\s]", replaceString);
        return result;
    }

    /**
     * Converts GUID to array of bytes
     * @param guid
     * @return
     */
    public static byte[] ConvertToBytes(UUID guid) {
        if (guid == null)
            throw new IllegalArgumentException("guid");

        ByteArrayOutputStream byteStream= new ByteArrayOutputStream(16);
        DataOutputStream dataStream= new DataOutputStream(byteStream);
        try {
            // Big-endian, most significant half first, unlike the little-endian int and long
            // overloads. The result is always 16 bytes. Closing a ByteArrayOutputStream has no
            // effect, so toByteArray still works afterwards.
            dataStream.writeLong(guid.getMostSignificantBits());
            dataStream.writeLong(guid.getLeastSignificantBits());
        } catch (IOException ex) {
            AtolaLogger.WriteError(ex);
        }
        finally{
            try {
                dataStream.close();
                byteStream.close();
            } catch (IOException ex) {
                AtolaLogger.WriteError(ex);
            }
        }


        return byteStream.toByteArray();
    }

    /**
     * Creates folder if one not exists
     * @param directory Directory name to create
     * @return True if one was succesfully created. False if one exists.
     */
    public static boolean CreateDirectoryIfNotExists(String directory) {
        boolean res = false;
        File dir = new File(directory);

        if (!dir.exists())
            res = dir.mkdir();
        return res;
    }

    /**
     * Loads native library with specific file name
     * @param fileName
     */
    public static void LoadNativeLibrary(String fileName) {
        if (fileName == null || fileName.isEmpty())
            throw new IllegalArgumentException("fileName");

        // The absolute path of "." is the working directory with "/." appended, which still
        // resolves to that directory. A failure to add it is only logged. loadLibrary still runs
        // and throws UnsatisfiedLinkError if the library is not found. fileName is the bare name
        // that loadLibrary maps to a platform file, e.g. "foo" to "libfoo.so" on Linux.
        String currDir = (new File(".")).getAbsolutePath();
        try {
            Helper.AddLibraryDirectory(currDir);
        } catch (IOException e) {
            AtolaLogger.WriteError("LoadNativeLibrary error: " +   e.toString());
        }
        System.loadLibrary(fileName);

    }

    /**
     * Format speed value.
     * When speed is 1 (or more) or 0 (or less) - return value without decimal part
     * @param speed
     * @return Formatted speed value.
     */
    public static String FormatSpeed(double speed)
    {
        String speedStringValue;

        if (speed >= 1 || speed <= 0)
            speedStringValue = String.format("%d", (int)speed);
        else
            speedStringValue = String.format("%.2f", speed);

        return speedStringValue;
    }

    /**
     * Returns string representation of the LBA number with space separators
     * @param LBA LBA address
     * @return String representation of the LBA number
     */
    public static String Fs(long LBA)
    {
        return LBA_FORMATTER.format(LBA);
    }

    /**
     * lba0 is the lowest byte, so bytes 10, 00, 00, 00, 00, 01 give 0x010000000010. From lba2
     * upward each byte is widened to long, because in int a shift of 24 can turn negative and a
     * shift of 32 or 40 wraps around.
     */
    public static long LBA48FromBytes(byte lba0, byte lba1, byte lba2, byte lba3, byte lba4, byte lba5)
    {
        return ToUByte(lba0) + (ToUByte(lba1) << 8) + ((long)ToUByte(lba2) << 16) +
               ((long)ToUByte(lba3) << 24) + ((long)ToUByte(lba4) << 32) + ((long)ToUByte(lba5) << 40);
    }

    public static long LBA28FromBytes(byte lba0, byte lba1, byte lba2, byte lba3)
    {
        return ToUByte(lba0) + (ToUByte(lba1) << 8) + ((long)ToUByte(lba2) << 16) +
               ((long)ToUByte(lba3) << 24);
    }

    /**
     * <p>Returns sector data representation in hex form with specified printing settings.</p>
     *
     * <p>Example of the result of method call:</p>
     *
     * <p>00 09 0E 07 0D 12 06 00 11 0E 10 07 08 12 12 11 1A</p>
     *
     * @param bytes The data to represent
     * @param printOffset If true, prepend every line with byte offset: Offset +++
     * @param nCols Number of columns in one data line; line stops being printed and is passed to output
     * @param groupSize Controls grouping
     * @param delimiter String to place in between
     */
    public static String BytesToHexView(byte[] bytes,
                                        boolean printOffset,
                                        int nCols,
                                        int groupSize,
                                        String delimiter)
    {
        if (delimiter == null)
            throw new IllegalArgumentException("delimiter");
        if (bytes == null)
            throw new IllegalArgumentException("bytes");
        if (bytes.length == 0)
            return "";

        String asTextBuf = "";
        int thisLineLen = 0;
        int thisLineCharsLen = 0;

        // Only even numbers of nCols and groupSize are allowed
        if (nCols % 2 == 1)
            nCols++;

        if (groupSize % 2 == 1)
            groupSize++;

        // nCols and groupSize must be non-zero, since both are used as divisors.
        StringBuilder res = new StringBuilder(bytes.length * (2 + delimiter.length()) * (nCols + 1) / nCols);
        if (printOffset)
            res.append(String.format("0000%1$s%1$s%1$s", delimiter));

        for (int i = 0, len = bytes.length; i < len; i++)
        {
            byte b = bytes[i];

            res.append(String.format("%1$s%2$s",
                                            ConvertByteToHexString(b),
                                            delimiter));

            asTextBuf +=
                b >= 0x15 && b <= 0xFE && b != 0x85 ? (char)b : ".";

            // Each byte adds two to thisLineCharsLen, so nCols and groupSize count hex digits. The
            // defaults 32 and 16 give 16 bytes per line and a four-delimiter gap after every 8
            // bytes.
            thisLineLen += 2 + delimiter.length();
            thisLineCharsLen++;
            thisLineCharsLen++;

            if (thisLineCharsLen % nCols == 0)
            {
                res.append(String.format("%1$s%1$s%1$s%1$s%2$s%3$s", delimiter, asTextBuf, CommonConstants.NEW_LINE));
                if (printOffset)
                {
                    // i + 1 is the offset of the next line's first byte, e.g. 0010 after the first
                    // 16 bytes.
                    String offset = Integer.toHexString(i + 1);
                    // assuming here that no offset will be bigger than 0xFFFF
                    switch (offset.length())
                    {
                        case 0:
                            offset = "0000";
                            break;
                        case 1:
                            offset = "000" + offset;
                            break;
                        case 2:
                            offset = "00" + offset;
                            break;
                        case 3:
                            offset = "0" + offset;
                            break;
                    }

                    res.append(String.format("%1$s%2$s%2$s%2$s", offset, delimiter));
                }

                asTextBuf = "";
                thisLineLen = 0;
                thisLineCharsLen = 0;
            }
            else
            {
                if (thisLineCharsLen % groupSize == 0)
                {
                    res.append(String.format("%1$s%1$s%1$s%1$s", delimiter));
                    thisLineLen += 4 * delimiter.length();
                }
            }
        }

        if (!asTextBuf.isEmpty())
        {
            // Print spaces to justify parsable text
            int lineLen = nCols + (nCols / 2 + (nCols / groupSize) * 4 + 4) * delimiter.length();
            for (int i = 0; i < lineLen - thisLineLen; i += delimiter.length())
                asTextBuf = delimiter + asTextBuf;

            res.append(asTextBuf);
        }
        else
        {
            if (printOffset)
            {
                return res.substring(0, res.length() - 8); // w/o the last offset of closing data
            }

        }

        return res.toString();
    }

    public static String BytesToHexView(byte[] bytes)
    {
        return BytesToHexView(bytes, true, 32, 16, " ");
    }


    /**
     * Prints result to string and returns string.
     *
     * @param result Result to use
     * @return String representation of the Result
     */
    public static String ToString(Result result)
    {
        if (result == null)
            throw new IllegalArgumentException("result");
        if (result.SCSIResult() == null)
            throw new IllegalArgumentException("result.SCSIResult()");

        SCSIResult scsiResult = result.SCSIResult();
        // An empty Text falls back to the SCSI result's enum name.
        return result.Text().isEmpty() ? scsiResult.name() : result.Text();
    }

    /**
     * Reads whole script file into string
     * @param scriptFile File with the script
     * @return String representing the script content
     */
    public static String ReadTextFile(File scriptFile) throws IOException {
        if (scriptFile == null) {
            throw new IllegalArgumentException("scriptFile");
        }

        String content = "";
        BufferedReader reader = new BufferedReader(new FileReader(scriptFile));
        try {
            String line;
            // Each line is re-terminated with NEW_LINE, so the result ends with one even when the
            // file's last line had none, and "\r\n" files come back with NEW_LINE endings.
            while ((line = reader.readLine()) != null) {
               content += line + CommonConstants.NEW_LINE;
            }
        }
        finally {
            reader.close();
        }

        return content;
    }

    public static String GetFirstFile(File directory, final String fileFilter) {
        if (fileFilter == null) {
            throw new IllegalArgumentException("fileFilter");
        }

        if (directory == null) {
            throw new IllegalArgumentException("directory");
        }

        // Matches by substring, not by pattern. File.list gives no order, so "first" can be any
        // match. Returns null when nothing matches or the directory cannot be listed.
        String[] files = directory.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
               return name.contains(fileFilter);
            }
        });

        return files != null && files.length > 0 ? files[0] : null;
    }

    public static String[] GetFiles(File directory, final String fileFilter) {
        if (fileFilter == null) {
            throw new IllegalArgumentException("fileFilter");
        }

        if (directory == null) {
            throw new IllegalArgumentException("directory");
        }

        // Returns null, not an empty array, when directory is not a directory or cannot be read.
        String[] files = directory.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.contains(fileFilter);
            }
        });

        return files;
    }

    /**
     * Converts first 8 bytes of the array to long (most significant byte first).
     * Example: if array is [0, 0, 0, 0, 0, 0, 1, 0] - will return 256 (100 in hexadecimal)
     * @param bytes
     * @return
     */
    public static long ConvertToLongMsb(byte[] bytes) {
        if (bytes == null)
            throw new IllegalArgumentException("bytes");

        if (bytes.length < 8)
            throw new IllegalArgumentException("bytes.length < 8");

        long result = 0;

        result = (long)(bytes[0] & 0xFF) << 7 * 8;
        result |= (long)(bytes[1] & 0xFF) << 6 * 8;
        result |= (long)(bytes[2] & 0xFF) << 5 * 8;
        result |= (long)(bytes[3] & 0xFF) << 4 * 8;
        result |= (long)(bytes[4] & 0xFF) << 3 * 8;
        result |= (long)(bytes[5] & 0xFF) << 2 * 8;
        result |= (long)(bytes[6] & 0xFF) << 1 * 8;
        result |= (long)(bytes[7] & 0xFF);

        return result;
    }

    /**
     * Converts straight SCSI result to ATA result
     * @param result SCSI result
     * @return ATA result
     */
    public static ATAResultWithData ConvertToATAResultWithData(Result result) {
        if (result == null)
            throw new IllegalArgumentException("result");

        ATAResult ataResult = ATAResult.ataOk;
        // The checks run in this order, so a result that is both aborted and in error becomes
        // ataUserAborted, and a timeout outranks an error.
        if (result.Aborted()) {
            ataResult = ATAResult.ataUserAborted;
        } else if (result.Timeout()) {
            ataResult = ATAResult.ataRDYTimeout;
        } else if (result.Error()) {
            ataResult = ATAResult.ataERR;
        }



        ATAResultWithData r;

        if (result.Type() == ResultType.Bytes) {
            r = new ATAResultWithData(ataResult,
                                      result.BytesProcessed(),
                                      result.Bytes());
        } else {
            r = new ATAResultWithData(ataResult,
                                      (int)result.ElapsedTimeInMs(),
                                      result.ByteCount().longValue());
        }

        return r;
    }

    /**
     * Converts straight SCSI result to ATA result
     * @param result SCSI result
     * @return ATA result
     */
    public static ATAResultWithData ConvertToATAResultWithData(SCSIResultWithData result) {
        Preconditions.checkNotNull(result);

        ATAResult ataResult = ATAResult.ataOk;
        switch (result.SCSIResult()) {
            case scsiAborted:
                ataResult = ATAResult.ataUserAborted;
                break;
            case scsiError:
            case scsiLinuxDeviceDisabled:
                ataResult = ATAResult.ataERR;
                break;
            case scsiTimeout:
                ataResult = ATAResult.ataRDYTimeout;
                break;
            case scsiOk:
                ataResult = ATAResult.ataOk;
                break;
            // Every SCSIResult constant must be listed; a new one reaches the default and throws
            // AssertionError.
            default:
                throw new AssertionError();
        }

        ATAResultWithData r = new ATAResultWithData(ataResult,
                                                    result.LongResult() * 1000L,
                                                    result.IntegerSubresult(),
                                                    result.ByteData());

        return r;
    }

    /**
     * Converts ATA result to SCSI result
     * WARNING this method doesn't preserve all information - e.g. ATA data or detailed error description
     * @param ataResult
     * @return SCSI result
     */
    public static SCSIResultWithData ConvertToSCSIResultWithData(ATAResultWithData ataResult) {
        SCSIResultWithData result;
        // Only ataOk carries SectorInfo, narrowed to int. ataDRQTimeout and ataHangUp join
        // ataRDYTimeout as scsiTimeout, and any other code becomes scsiError. Time is copied for
        // every outcome. ataResult must not be null.
        switch(ataResult.Result()) {
            case ataOk:
                result = new SCSIResultWithData(SCSIResult.scsiOk, (int)ataResult.SectorInfo()) ;
                break;
            case ataUserAborted:
                result = new SCSIResultWithData(SCSIResult.scsiAborted, 0) ;
                break;
            case ataERR:
                result = new SCSIResultWithData(SCSIResult.scsiError, 0) ;
                break;
            case ataRDYTimeout:
            case ataDRQTimeout:
            case ataHangUp:
                result = new SCSIResultWithData(SCSIResult.scsiTimeout, 0);
                break;
            default:
                result = new SCSIResultWithData(SCSIResult.scsiError, 0) ;
                break;
        }

        result.SetLongResult(ataResult.Time());
        return result;
    }

    /**
     * Determine whether the disk is locked (HPA or AMAX)
     *
     * @param idSector Identify sector data
     * @return
     * <b>true</b> - if the disk has locked sectors; <b>false</b> - otherwise
     */
    public static boolean IsDiskLocked(byte[] idSector)
    {
        if (idSector == null)
            throw new IllegalArgumentException("idSector == null");
        // Requiring exactly one standard sector keeps the fixed offsets below in range.
        if (idSector.length != CommonConstants.STANDARD_SECTOR_SIZE)
            throw new IllegalArgumentException("idSector.length != CommonConstants.STANDARD_SECTOR_SIZE");

        boolean secLockedHigh    = (idSector[256] & 0x02) == 0x02;
        boolean secLockedMaximum = (idSector[257] & 0x01) == 0x01;

        return secLockedHigh || secLockedMaximum;
    }

    /**
     * Derives index array by base (unique) index.
     *
     * Array consists of unique index and several port multiplier indexes
     */
    public static int[] DeriveIndexes(int uniqueIndex, int numberOfIndexes) {
        final int maxNumberOfPorts = 8;
        if (numberOfIndexes < 1)
            throw new IllegalArgumentException("numberOfIndexes < 1");

        // Indexes after the first step by maxNumberOfPorts: uniqueIndex 3 with three indexes gives
        // [3, 11, 19].
        int[] arr = new int[numberOfIndexes];
        arr[0] = uniqueIndex;

        for (int i = 1; i < numberOfIndexes; i++) {
            arr[i] = uniqueIndex + i * maxNumberOfPorts;
        }

        return arr;
    }

    /**
     * Gets Ethernet card port by IP address
     */
    public static String GetEthernetCardByIP(String ip) {
        Preconditions.checkArgument(ip != null && !ip.isEmpty());

        // quote the address for the shell so it cannot inject commands
        String quotedIp = "'" + ip.replace("'", "'\\''") + "'";
        // Relies on ifconfig printing the interface name on the line before the one holding the
        // address. grep -B1 and head -n1 pick that line, awk takes its first word, and only "eth"
        // plus one digit is kept. An address that is not found gives "".
        String command = String.format("ifconfig | grep -B1 %s | head -n1 | awk '{print $1}' | grep -oP \"eth\\d\"", quotedIp);
        return Helper.RunShellCommand(command).trim();
    }
}
