/*
 * Adds a byte payload to a Block range, with bytes per logical block fixed at
 * CommonConstants.STANDARD_SECTOR_SIZE.
 */
package Common;

public class BlockWithData extends Block
{
    protected byte[] __Data;
    protected int	 __BytesPerLB;

    public BlockWithData(long LBA, long LBCount, byte[] data)
    {
    	super(LBA, LBCount);
    	
        if (data == null)
        {
            throw new IllegalArgumentException("data");
        }

        // The array is stored as given, not copied, and its length is not checked against LBCount.
        this.__Data = data;
        this.__BytesPerLB = CommonConstants.STANDARD_SECTOR_SIZE;
    }

    public byte[] GetData()
    {
        return this.__Data;
    }
    
    public int BytesPerLB()
    {
        return this.__BytesPerLB;
    }
}
