/*
 * Reads the fields of an ATA status return descriptor that starts at byte OFF of a raw sense
 * buffer, indexing the shared buffer afresh on every getter call. Bit 0 of descriptor byte 2
 * chooses whether the sector count and LBA are decoded in 48-bit or 28-bit form, and the status
 * and error bytes together build an ATAStatus.
 */
package Common;

public class ATAStatusReturnDescriptor 
{
    private static final int OFF = 8;
    /**
     * Kept by reference without a length check, so the array must hold at least OFF + 14 bytes.
     */
    private final byte[] senseBuffer;    
    
    public ATAStatusReturnDescriptor(byte[] senseBuffer)
    {
        if (senseBuffer == null)
            throw new IllegalArgumentException("senseBuffer");
        
        this.senseBuffer = senseBuffer;
    }
    
    public byte DescriptorCode()
    {
        return senseBuffer[OFF + 0];
    }
    
    public byte AdditionalLength()
    {
        return senseBuffer[OFF + 1];
    }
    
    public byte Extend()
    {
        // Tests the same bit as IsLba48 and returns it as 0 or 1.
        return (byte)(senseBuffer[OFF + 2] & 0x01);
    }        
    
    public byte ErrorByte()
    {
        return senseBuffer[OFF + 3];
    }  
    
    public int SectorCount()
    {
        int sectorCount;
        
        // In 48-bit form byte 4 is the high byte: bytes 4 and 5 read as 1 and 128 give (1 << 8) +
        // 128 = 384.
        if (IsLba48())
        {
           sectorCount = (Helper.ToUByte(senseBuffer[OFF+4]) << 8) + 
                          Helper.ToUByte(senseBuffer[OFF+5]);
        }
        else
        {
            sectorCount = Helper.ToUByte(senseBuffer[OFF+5]);
        }
        
        return sectorCount;
    }
    
    
    public long LBA()
    {
        long lba;
        
        if (IsLba48())
        {
            // Bytes 7, 9 and 11 go to Helper first, then 6, 8 and 10; the 28-bit branch instead
            // passes the low four bits of the device byte as its fourth part.
            lba = Helper.LBA48FromBytes(senseBuffer[OFF + 7],
                                        senseBuffer[OFF + 9],
                                        senseBuffer[OFF + 11],
                                        senseBuffer[OFF + 6],
                                        senseBuffer[OFF + 8],
                                        senseBuffer[OFF + 10]);
        }
        else
        {
            lba = Helper.LBA28FromBytes(senseBuffer[OFF + 7],
                                        senseBuffer[OFF + 9],
                                        senseBuffer[OFF + 11],
                                        (byte)(senseBuffer[OFF + 12] & 0x0F));
        }
        
        return lba;
    }
    
    private boolean IsLba48()
    {
        return (senseBuffer[OFF + 2] & 0x01) == 1;
    }
    
        
    public byte Device()
    {
        return senseBuffer[OFF + 12];
    }
    
    public byte StatusByte()
    {
        return senseBuffer[OFF + 13];
    }
    
    public ATAStatus Status()
    {
        return ATAStatus.Create(StatusByte(), ErrorByte());
    }    
    
    public String StatusAsText()
    {
        // When both bytes are zero, the result is an empty string rather than any ATAStatus text.
        if ((StatusByte() == 0) && (ErrorByte() == 0))
            return "";
        
        return Status().ToString();
    }    
}
