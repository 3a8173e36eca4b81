/*
 * Extends a SCSI command outcome with a sense buffer, an ATA status descriptor built from it, an
 * optional data buffer, elapsed time in nanoseconds and one typed payload. Each Set...Result
 * method stores the payload in __Value and records its kind in __Type. The typed getters (Text,
 * Number, Bytes, Blocks) return the payload only when __Type matches, and otherwise give an empty
 * or -1 default. Bytes are copied out of the data buffer on first request and cached in the
 * inherited __ByteData. Elapsed time is stored in nanoseconds and converted through GetUnitDivisor
 * both when it is set and when it is read.
 */
package Common;

import Common.Enums.ResultType;
import Common.Enums.SCSIResult;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

public class Result extends SCSIResultWithData {
    protected byte[] __SenseBuffer;
    protected ATAStatusReturnDescriptor __Descriptor;
    protected ByteBuffer __DataBuffer;
    protected int __DataBufferSize;
    protected Block[] __Blocks;
    protected Object __Value;
    protected ResultType __Type;
    protected long __ElapsedTime = 0;
    /**
     * Shared instances built through Result(boolean): OK carries scsiOk and Error carries
     * scsiError, each with a fresh 32-byte sense buffer and no data buffer.
     */
    public static final Result OK = new Result(true);
    public static final Result Error = new Result(false);
    
    /**
     * @throws IllegalArgumentException when senseBuffer or scsiResult is null
     */
    public Result(SCSIResult scsiResult, byte[] senseBuffer, ByteBuffer dataBuffer, int dataBufferSize) {
        // Bytes processed is always zero on this path.
        super(scsiResult, 0);
        if (senseBuffer == null) {
            throw new IllegalArgumentException("senseBuffer");
        }
        if (scsiResult == null) {
            throw new IllegalArgumentException("scsiResult");
        }
        InitializeFields(senseBuffer, dataBuffer, dataBufferSize);
    }

    public Result(SCSIResultWithData resultWithData) {
        this(resultWithData, null, 0);
    }

    public Result(SCSIResultWithData resultWithData, ByteBuffer dataBuffer, int dataBufferSize) {
        super(resultWithData.SCSIResult(), resultWithData.BytesProcessed(), resultWithData.LongResult(), resultWithData.IntegerSubresult());
        // The sense buffer is a new zero-filled 32-byte array, so the ATA descriptor is built from
        // zeros rather than from a device response.
        InitializeFields(new byte[32], dataBuffer, dataBufferSize);
    }

    public Result(SCSIResult scsiResult) {
        this(scsiResult, new byte[32], null, 0);
    }
    
    public Result(boolean isOK) {
        this(isOK ? SCSIResult.scsiOk : SCSIResult.scsiError);
    }

    // Nanoseconds per unit
    private long GetUnitDivisor(TimeUnit unit) {
        long divisor = 1L;
        if (TimeUnit.NANOSECONDS == unit) {
            divisor = 1L;
        } else if (TimeUnit.MICROSECONDS == unit) {
            divisor = 1000L;
        } else if (TimeUnit.MILLISECONDS == unit) {
            divisor = 1000L * 1000;
        } else if (TimeUnit.SECONDS == unit) {
            divisor = 1000L * 1000 * 1000;
        } else if (TimeUnit.MINUTES == unit) {
            divisor = 1000L * 1000 * 1000 * 60;
        } else if (TimeUnit.HOURS == unit) {
            divisor = 1000L * 1000 * 1000 * 60 * 60;
        } else if(TimeUnit.DAYS == unit) {
            divisor = 1000L * 1000 * 1000 * 60 * 60 * 24;
        }
        return divisor;
    }
    
    private void InitializeFields(byte[] statusBuffer, ByteBuffer dataBuffer, int dataBufferSize) {
        __SenseBuffer = statusBuffer;
        __DataBuffer = dataBuffer;
        __DataBufferSize = dataBufferSize;
        __Blocks = new Block[0];
        __Type = ResultType.Nothing;
        // Setting the inherited empty array to null marks the byte cache as unfilled, so Bytes()
        // copies from the data buffer on first use and ByteCount() reports 0 until then.
        __ByteData = null;
        __Descriptor = new ATAStatusReturnDescriptor(statusBuffer);
    }
    
    public void SetTextResult(String value) {
        if (value == null) {
            throw new IllegalArgumentException("value");
        }
        __Value = value;
        __Type = ResultType.Text;
    }
    
    public void SetNumberResult(Long value) {
        if (value == null) {
            throw new IllegalArgumentException("value");
        }
        __Value = value;
        __Type = ResultType.Number;
    }
    
    public void SetBytesResult() {
        // The type must be set before calling Bytes(), because Bytes() returns an empty array for
        // any other type instead of filling the cache.
        __Type = ResultType.Bytes;
        __Value = Bytes();
    }
    
    public void SetBlocksResult(Block[] blocks) {
        if (blocks == null) {
            throw new IllegalArgumentException("blocks");
        }
        // Each block is rebuilt from its LBA and count, so the stored blocks are separate objects
        // from the caller's; a null element throws NullPointerException.
        __Blocks = new Block[blocks.length];
        for (int i = 0; i < blocks.length; i++) {
            __Blocks[i] = new Block(blocks[i].LBA(), blocks[i].LBCount());
        }
        __Value = __Blocks;
        __Type = ResultType.Blocks;
    }
    
    public void SetElapsedTimeInNs(long elapsed) {
        // Only a positive value replaces the stored elapsed time, but __OperationTime is
        // recomputed from elapsed on every call, including zero or negative ones.
        if (elapsed > 0) {
            __ElapsedTime = elapsed;
        }
        __OperationTime = elapsed / CommonConstants.NANOSECS_IN_MICROSEC;
    }
    
    public void SetElapsedTime(long elapsed, TimeUnit timeUnit) {
        if (timeUnit == null) {
            throw new IllegalArgumentException("timeUnit");
        }
        // Converts to nanoseconds; e.g. 3 with SECONDS stores 3,000,000,000. Non-positive values
        // are ignored, and unlike SetElapsedTimeInNs this leaves __OperationTime untouched.
        if (elapsed > 0) {
            long divisor = GetUnitDivisor(timeUnit);
            __ElapsedTime = elapsed * divisor;
        }
    }
    
    public ByteBuffer DataBuffer() {
        return __DataBuffer;
    }
    
    public byte[] SenseBuffer() {
        return __SenseBuffer;
    }
    
    public Object Object() {
        return __Value;
    }
    
    public ResultType Type() {
        return __Type;
    }
    
    public byte[] Bytes() {
        if (__Type == ResultType.Bytes) {
            // The copy length is __DataBufferSize, fixed at construction; later calls return the
            // same cached array.
            if (__ByteData == null) {
                __ByteData = new byte[__DataBufferSize];
                Helper.GetBytesFromByteBuffer(__DataBuffer, __ByteData);
            }
            return __ByteData;
        } else {
            return new byte[0];
        }
    }
    
    public Long BlockCount() {
        return (long)Blocks().length;
    }
    
    public Long ByteCount() {
        // Reads the cache directly, so this stays 0 until Bytes() has run on a Bytes-type result.
        return __ByteData == null ? 0 : (long)__ByteData.length;
    }
    
    public String Text() {
        return __Type == ResultType.Text ? (String)__Value : "";
    }
    
    public String Dump() {
        byte[] bytes = Bytes();
        return Helper.BytesToHexView(bytes);
    }
    
    public Long Number() {
        return __Type == ResultType.Number ? (Long)__Value : -1L;
    }
    
    public Block[] Blocks() {
        return __Type == ResultType.Blocks?__Blocks:new Block[0];
    }
    
    public Long Time() {
        return __ElapsedTime;
    }
    
    public boolean OK() {
        return __SCSIResult == SCSIResult.scsiOk;
    }
    
    public boolean Timeout() {
        return __SCSIResult == SCSIResult.scsiTimeout;
    }
    
    public boolean Aborted() {
        return __SCSIResult == SCSIResult.scsiAborted;
    }
    
    /**
     * True for every status other than scsiOk, so timeouts, aborts and disabled-device results
     * also count as errors.
     */
    public boolean Error() {
        return __SCSIResult != SCSIResult.scsiOk;
    }
    
    public boolean HangUp() {
        return __SCSIResult == SCSIResult.scsiLinuxDeviceDisabled;
    }
    
    public String toString() {
        String result;
        if (__Type == ResultType.Nothing) {
            // Strips the scsi prefix from the enum name, e.g. scsiTimeout becomes Timeout.
            result = __SCSIResult.name().replace("scsi", "");
        } else if (__Type == ResultType.Blocks) {
            result = java.util.Arrays.toString(__Blocks);
        } else if (__Type == ResultType.Bytes) {
            result = Dump();
        } else if (__Type == ResultType.Number) {
            result = Helper.Fs((Long)__Value);
        } else if (__Type == ResultType.Text) {
            result = __Value.toString();
        } else {
            throw new UnsupportedOperationException("");
        }
        // An empty rendering, such as a Text result set to an empty string, falls back to
        // Helper.ToString(this).
        if (result.isEmpty()) {
            result = Helper.ToString(this);
        }
        return result;
    }
    
    public ATAStatusReturnDescriptor ATAStatusDescriptor() {
        return __Descriptor;
    }

    public long ElapsedTimeInMs() {
        return ElapsedTime(TimeUnit.MILLISECONDS);
    }

    public long ElapsedTime(TimeUnit unit) {
        if (unit == null) {
            throw new IllegalArgumentException("timeUnit");
        } else {
            long divisor = GetUnitDivisor(unit);
            return __ElapsedTime / divisor;
        }
    }
}
