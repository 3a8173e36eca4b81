/*
 * Holds the outcome of a SCSI command: its status code, bytes processed, a long and an int
 * sub-result, operation time, ATA status and error register bytes, returned data and any
 * exception. Constructors fill different subsets of these, and those that chain to the private
 * constructor start with an empty byte array. Create returns copies of preset OK results for
 * transfers of 4096, 1024, 256 or 1 standard sectors. The copies are made through
 * CloneWithoutData, so callers never receive the shared presets themselves.
 */
package Common;

import Common.Enums.SCSIResult;

public class SCSIResultWithData {
    private static final SCSIResultWithData OK4096 = new SCSIResultWithData(SCSIResult.scsiOk, 4096 * CommonConstants.STANDARD_SECTOR_SIZE);
    private static final SCSIResultWithData OK1024 = new SCSIResultWithData(SCSIResult.scsiOk, 1024 * CommonConstants.STANDARD_SECTOR_SIZE);
    private static final SCSIResultWithData OK256 = new SCSIResultWithData(SCSIResult.scsiOk, 256 * CommonConstants.STANDARD_SECTOR_SIZE);
    private static final SCSIResultWithData OK1 = new SCSIResultWithData(SCSIResult.scsiOk, CommonConstants.STANDARD_SECTOR_SIZE);
    private final byte[] EMPTY_ARRAY = new byte[0];
    
    protected SCSIResult __SCSIResult;
    protected long __LongResult;
    protected int __IntegerResult;
    protected long __OperationTime;
    protected int __BytesProcessed;
    protected byte __StatusRegister;
    protected byte __ErrorRegister;
    protected byte[] __ByteData;
    protected Exception __Exception;
    
    private SCSIResultWithData() {
        __ByteData = EMPTY_ARRAY;
    }
    
    protected SCSIResultWithData(SCSIResult scsiResult, int bytesProcessed) {
        this();
        __SCSIResult = scsiResult;
        __BytesProcessed = bytesProcessed;
    }
    
    /**
     * @throws IllegalArgumentException when exception is null
     */
    public SCSIResultWithData(Exception exception) {
        this();
        if (exception == null) {
            throw new IllegalArgumentException("exception");
        }
        // Status is forced to scsiError and bytes processed to zero, whatever the failure was.
        __Exception = exception;
        __SCSIResult = SCSIResult.scsiError;
        __BytesProcessed = 0;
    }

    public SCSIResultWithData(SCSIResult scsiResult, byte[] byteData, int bytesProcessed) {
        this();
        if (byteData == null) {
            throw new IllegalArgumentException("byteData");
        }
        __SCSIResult = scsiResult;
        __BytesProcessed = bytesProcessed;
        __ByteData = byteData;
    }

    public SCSIResultWithData(SCSIResult scsiResult, byte[] byteData, int bytesProcessed, long longResult) {
        this(scsiResult, byteData, bytesProcessed);
        __LongResult = longResult;
    }

    /**
     * The int value goes into __LongResult, not __IntegerResult, and the status is always scsiOk.
     */
    public SCSIResultWithData(int intResult, int bytesProcessed) {
        this();
        __SCSIResult = SCSIResult.scsiOk;
        __LongResult = intResult;
        __BytesProcessed = bytesProcessed;
    }

    /**
     * Does not chain to the private constructor, so ByteData() returns null for objects built this
     * way or through the five-argument constructor.
     */
    public SCSIResultWithData(SCSIResult scsiResult, int bytesProcessed, long longResult, int integerResult) {
        __SCSIResult = scsiResult;
        __BytesProcessed = bytesProcessed;
        __LongResult = longResult;
        __IntegerResult = integerResult;
    }
    
    public SCSIResultWithData(SCSIResult scsiResult, int bytesProcessed, long longResult, int integerResult, long time) {
        this(scsiResult, bytesProcessed, longResult, integerResult);
        __OperationTime = time;
    }
    
    public static SCSIResultWithData Create(SCSIResult scsiResult, int bytesProcessed) {
        // Any non-OK status gets a fresh object. For OK, a byte count that matches a preset
        // returns a copy of that preset (e.g. 256 * STANDARD_SECTOR_SIZE copies OK256), and any
        // other count falls through to a fresh object.
        if (scsiResult != SCSIResult.scsiOk) {
            return new SCSIResultWithData(scsiResult, bytesProcessed);
        } else if (OK4096.BytesProcessed() == bytesProcessed) {
            return OK4096.CloneWithoutData();
        } else if (OK1024.BytesProcessed() == bytesProcessed) {
            return OK1024.CloneWithoutData();
        } else if (OK256.BytesProcessed() == bytesProcessed) {
            return OK256.CloneWithoutData();
        } else if (OK1.BytesProcessed() == bytesProcessed) {
            return OK1.CloneWithoutData();
        } else {
            return new SCSIResultWithData(scsiResult, bytesProcessed);
        }
    }
    
    public void SetOperationTime(long value) {
        __OperationTime = value;
    }
    
    public final int BytesProcessed() {
        return __BytesProcessed;
    }
    
    public final long LongResult() {
        return __LongResult;
    }
    
    public final long OperationTime() {
        return __OperationTime;
    }
    
    public final int IntegerSubresult() {
        return __IntegerResult;
    }
    
    public final byte[] ByteData() {
        return __ByteData;
    }
    
    public final SCSIResult SCSIResult() {
        return __SCSIResult;
    }
    
    public final Exception Exception() {
        return __Exception;
    }
    
    public final void SetLongResult(long longResult) {
        __LongResult = longResult;
    }
    
    public byte StatusRegister() {
        return __StatusRegister;
    }
    
    public byte ErrorRegister() {
        return __ErrorRegister;
    }
    
    public final void SetStatus(byte statusByte, byte errorByte) {
        __StatusRegister = statusByte;
        __ErrorRegister = errorByte;
    }

    @Override
    public String toString() {
        // Returns the full enum name including its scsi prefix; Result overrides this with a
        // rendering that depends on its payload type.
        return __SCSIResult.name();
    }

    public SCSIResultWithData CloneWithoutData() {
        // The copy keeps the status, bytes processed, long result and register bytes. It gets an
        // empty byte array and drops the integer sub-result, operation time and exception.
        SCSIResultWithData result = new SCSIResultWithData(__SCSIResult, new byte[0], __BytesProcessed, __LongResult);
        result.SetStatus(__StatusRegister, __ErrorRegister);
        return result;
    }
}
