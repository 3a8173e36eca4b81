/*
 * Decodes an ATA status register byte and error register byte into named boolean flags and judges
 * whether the combination is plausible. Instances are immutable and the constructor is private, so
 * callers go through Create. Create reuses one of the three shared constants when the byte pair
 * matches it and otherwise builds a new object. IsValid rejects a set of flag patterns;
 * IsSuspicious and IsReady both build on IsValid.
 */
package Common;

public class ATAStatus
{    
    public final boolean Error;
    public final boolean Index;
    public final boolean Corr;
    public final boolean Dreq;
    public final boolean Drsc;
    public final boolean Wrflt;
    public final boolean Ready;
    public final boolean Busy;
    public final boolean Eramnf;
    public final boolean Ert0nf;
    public final boolean Erabrt;
    public final boolean Eridnf;
    public final boolean Erunc;
    public final boolean Erbbk;
    
    /**
     * Raw bytes are kept so that StatusByte, ErrorByte and AsInt return the exact input, including
     * error bits 8 and 32, which no flag decodes.
     */
    private final byte statusByte;
    private final byte errorByte;
    
    /**
     * 80 is 0x50, which sets Ready (64) and Drsc (16) with no error bits.
     */
    private static final ATAStatus READY_STATUS = new ATAStatus((byte)80, (byte)0x00);
    /**
     * 81 adds bit value 1 (Error) to the ready pattern, and error byte 1 sets Eramnf.
     */
    private static final ATAStatus ERROR_STATUS = new ATAStatus((byte)81, (byte)0x01);
    /**
     * 0xD0 sets Busy, Ready and Drsc. As a signed byte it is -48, which is the value Create
     * compares against.
     */
    private static final ATAStatus BUSY_STATUS = new ATAStatus((byte)0xD0, (byte)0x00);
    
    private ATAStatus(byte regAltValue, byte regError)
    {        
        statusByte = regAltValue;
        errorByte = regError;
        
        // Status bits 0 through 7 map in order to masks 1 through 128.
        Error = (regAltValue & 1) != 0;
        Index = (regAltValue & 2) != 0;
        Corr = (regAltValue & 4) != 0;
        Dreq = (regAltValue & 8) != 0;
        Drsc = (regAltValue & 16) != 0;
        Wrflt = (regAltValue & 32) != 0;
        Ready = (regAltValue & 64) != 0;
        Busy = (regAltValue & 128) != 0;
        
        
        // Error register masks 8 and 32 get no flag.
        Eramnf = (regError & 1) != 0;
        Ert0nf = (regError & 2) != 0;
        Erabrt = (regError & 4) != 0;
        Eridnf = (regError & 16) != 0;
        Erunc = (regError & 64) != 0;
        Erbbk = (regError & 128) != 0;
    }
    
    
    /**
     * Lists every flag as "NAME: 0" or "NAME: 1". Erbbk appears under the label ERICRC.
     */
    public String ToString()
    {
        String text = "[";
        
        if (Error)
            text += "ERR: 1; ";
        else
            text += "ERR: 0; ";
        
        if (Index)
            text += "INDX: 1; ";
        else
            text += "INDX: 0; ";
               
        if (Corr)
            text += "CORR: 1; ";
        else
            text += "CORR: 0; ";
        
        if (Dreq)
            text += "DRQ: 1; ";
        else
            text += "DRQ: 0; ";
        
        if (Drsc)
            text += "DRSC: 1; ";
        else
            text += "DRSC: 0; ";
        
        if (Wrflt)
            text += "WRFLT: 1; ";
        else
            text += "WRFLT: 0; ";
        
        if (Ready)
            text += "RDY: 1; ";
        else
            text += "RDY: 0; ";
        
        if (Busy)
            text += "BSY: 1; ";
        else
            text += "BSY: 0; ";
             
        if (Eramnf)
            text += "ERAMNF: 1; ";
        else
            text += "ERAMNF: 0; ";
                
        if (Ert0nf)
            text += "ERT0NF: 1; ";
        else
            text += "ERT0NF: 0; ";
        
        if (Erabrt)
            text += "ERABRT: 1; ";
        else
            text += "ERABRT: 0; ";
               
        if (Eridnf)
            text += "ERIDNF: 1; ";
        else
            text += "ERIDNF: 0; ";
        
        if (Erunc)
            text += "ERUNC: 1; ";
        else
            text += "ERUNC: 0; ";
               
        if (Erbbk)
            text += "ERICRC: 1; ";
        else
            text += "ERICRC: 0; ";
        
        return text += "]";
    }
    
    
    public boolean IsSuspiсious()
    {
        if (!IsValid())
            return true;
        
        // A status with none of Busy, Ready or Drsc set is flagged, and Wrflt alone is also
        // enough.
        if ((!Busy) && (!Ready) && (!Drsc))
            return true;
        
        if (Wrflt)
            return true;

        return false;
    }
    
 
    public boolean IsValid()
    {
        // Each alternative is a flag pattern treated as impossible. For example, 0x40 (Ready only)
        // hits the Ready-without-Drsc-and-not-Busy case and is invalid, 0x00 hits the second case,
        // and 0x50 passes every test.
        if ((Corr && Wrflt && Busy && Ready && Drsc)
          || ((!Corr) && (!Busy) && (!Ready) && (!Drsc))
          || ((Ready && Wrflt && Drsc && Dreq && Corr && Index))
          || ((Ready && Wrflt && Drsc && Error && Corr && Index))
          || ((Ready && (!Drsc) && (!Busy)))
          || ((!Ready) && Drsc && (!Busy))
           )
        {
            return false;
        }
        

        return true;
    } 
    
    public boolean IsReady()
    {
        // ReadyStatus (0x50) passes this check, while BusyStatus fails on Busy.
        return (!Busy) && Ready && Drsc && IsValid();
    }
    
    public byte ErrorByte()
    {
        return errorByte;
    }
    
    public byte StatusByte() 
    {
        return statusByte;
    }
    
    public short AsInt()
    {
        // The status byte goes in the high half and the error byte in the low half. Masking the
        // error byte stops sign extension from overwriting the status bits. For example, status
        // 0x50 with error 0x01 gives 0x5001, and status 0xD0 with error 0 gives 0xD000 after the
        // short cast.
        return (short)(((statusByte << 8) | (errorByte & 0xFF)));
    }
    
    
    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
            return false;
        
        if (getClass() != obj.getClass())
            return false;
        
        ATAStatus other = (ATAStatus)(obj);
        
        
        // Compares decoded flags rather than raw bytes, so two statuses that differ only in error
        // bits 8 or 32 are equal.
        if (Error != other.Error)
            return false;
        if (Index != other.Index)
            return false;
        if (Corr != other.Corr)
            return false;
        if (Dreq != other.Dreq)
            return false;
        if (Drsc != other.Drsc)
            return false;
        if (Wrflt != other.Wrflt)
            return false;
        if (Ready != other.Ready)
            return false;
        if (Busy != other.Busy)
            return false;
        
        
        if (Eramnf != other.Eramnf)
            return false;
        if (Ert0nf != other.Ert0nf)
            return false;
        if (Erabrt != other.Erabrt)
            return false;
        if (Eridnf != other.Eridnf)
            return false;
        if (Erunc != other.Erunc)
            return false;
        if (Erbbk != other.Erbbk)
            return false;
                
        return true;
    }
    
    
    public static ATAStatus ReadyStatus()
    {
        return READY_STATUS;
    }
    
    public static ATAStatus BusyStatus()
    {
        return BUSY_STATUS;
    }
    
    public static ATAStatus ErrorStatus()
    {
        return ERROR_STATUS; 
    }
    
    
    public static ATAStatus Create(byte status, byte error)
    {
        // Checks the busy, ready and error patterns in turn. A byte pair matching one constant
        // returns that shared instance; for example, (0x50, 0x00) yields the same object as
        // ReadyStatus().
        if ((status == BUSY_STATUS.StatusByte()) && (error == BUSY_STATUS.ErrorByte()))
            return BUSY_STATUS;
        
        if ((status == READY_STATUS.StatusByte()) && (error == READY_STATUS.ErrorByte()))
            return READY_STATUS;
        
        if ((status == ERROR_STATUS.StatusByte()) && (error == ERROR_STATUS.ErrorByte()))
            return ERROR_STATUS;
        
        // Any other pair, including 0x50 with a non-zero error byte, gets a fresh object, so
        // callers must compare with equals rather than by identity.
        return new ATAStatus(status, error);
    }
    
}
