/*
 * Carries the outcome of one ATA command: a result code, a time value, a sector-info value and any
 * returned bytes. It also holds the shadow register values (feature, LBA, sector count, device)
 * that the caller records through SetShadowRegisters or the single setters; these stay 0 until
 * set. Every constructor chains into the four-argument form, so its null-data rule covers all
 * paths. The Is helpers sort the result code into OK, error and timeout.
 */
package Common;

import Common.Enums.ATAResult;

public class ATAResultWithData 
{
    private ATAResult result;
    private long time;
    private long sectorInfo;
    private byte[] data;
    
    private int sectorCount;
    private long lba;    
    private int feature;
    private byte device;
    
    
    /**
     * Shared instance handed out by Error(). Its setters are public, so a change made through one
     * caller is seen by every later caller of Error().
     */
    private static final ATAResultWithData ERROR         = new ATAResultWithData(ATAResult.ataERR,  0);   
    
    public ATAResultWithData(ATAResult result,
                             long time)
    {
        this(result, time, 0, new byte[0]);
    }
    
    public ATAResultWithData(ATAResult result,
                             long time,
                             long sectorInfo)
    {
        this(result, time, sectorInfo, new byte[0]);
    }
    
    /**
     * Time is fixed at 0 here, so callers that need it must use SetTime afterwards.
     */
    public ATAResultWithData(ATAResult result,
                             long sectorInfo,
                             byte[] data)
    {
        this(result, 0, sectorInfo, data);
    }
    
    public ATAResultWithData(ATAResult result,
                             long time,
                             long sectorInfo,
                             byte[] data)
    {
        this.result         = result;
        this.time           = time;
        this.sectorInfo     = sectorInfo;
        
        // A null payload becomes an empty array, so Data() never returns null.
        if (data == null)
            data = new byte[0];
        
        this.data = data;
    }
    
    public ATAResult Result()
    {
        return result;
    }
    
    public long Time()
    {
        return time;
    }
    
    public long SectorInfo()
    {
        return sectorInfo;
    }
    
    /**
     * Returns the stored array itself, so writes to it change this object's payload.
     */
    public byte[] Data()
    {
        return data;
    }
    
    public void SetTime(long value)
    {
       time = value;        
    }
    
    public void SetSectorInfo(long value)
    {
        sectorInfo = value;
    } 
    
    public void SetSectorCount(int value)
    {
        sectorCount = value;
    }
    
    public long LBA()
    {
        return lba;
    }
    
    public int SectorCount()
    {
        return sectorCount;
    }
    
    public int Feature()
    {
        return feature;
    }
    
    
    public byte Device()
    {
        return device;
    }
    
    public void SetShadowRegisters(int feature, long lba, int sectorCount, byte device)
    {
        this.feature = feature;
        this.lba = lba;
        this.sectorCount = sectorCount;
        this.device = device;
    }
    
    
    /**
     * Both ready and data-request timeouts count here, and a timeout is neither IsOK nor IsError.
     */
    public boolean IsTimeout()
    {
        return ((result == ATAResult.ataDRQTimeout) || (result == ATAResult.ataRDYTimeout));
    }
    
    public boolean IsError()
    {
        return (result == ATAResult.ataERR);
    }
    
    public boolean IsOK()
    {
        return (result == ATAResult.ataOk);
    }
    
    public void SetFeature(int feature)
    {
        this.feature = feature;
    }
    
    @Override
    public String toString()
    {
        // Prints LBA and sector count first. For example, lba 100 and count 8 give "(100, 8): "
        // followed by the result and the time.
        return String.format("(%d, %d): %s %d", lba, sectorCount, result, time);
    }
    
    public static ATAResultWithData Error()
    {
        return ERROR;
    }
}
