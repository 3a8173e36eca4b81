/*
 * Holds the outcome of checking one block: the block compared plus a list of unmatched blocks,
 * where an empty list means the check passed. Results combine through Merge, which joins each
 * incoming block with any existing entry that Block.Merge can combine, so overlapping differences
 * collapse into one entry. AddError sends a single block through that same path.
 */
package Common;

import java.util.ArrayList;

public final class BlockComparisonResult {

    private final ArrayList<Block> __UnmatchedBlocks;
    private final Block __BlockCompared;

    public BlockComparisonResult( Block blockCompared, ArrayList<Block> unmatchedBlocks )
    {
        if ( blockCompared == null )
        {
            throw new IllegalArgumentException( "blockCompared" );
        }

        if ( unmatchedBlocks == null )
        {
            throw new IllegalArgumentException( "unmatchedBlocks" );
        }

        __BlockCompared = blockCompared;
        
        __UnmatchedBlocks = unmatchedBlocks;
    }
    
    /**
     * Starts with an empty list, so IsOK is true until an error is merged in.
     */
    public BlockComparisonResult( Block blockCompared )
    {
    	__BlockCompared = blockCompared;
    	__UnmatchedBlocks = new ArrayList<>();
    }

    public boolean IsOK()
    {
        return __UnmatchedBlocks.isEmpty();
    }

    public void Merge( BlockComparisonResult comparisonResult )
    {
        if ( comparisonResult == null )
        {
            throw new IllegalArgumentException( "comparisonResult" );
        }
        
        synchronized (__UnmatchedBlocks) {
        
	        // With nothing held yet, the incoming blocks are taken as they are, without combining
	        // them.
	        if ( __UnmatchedBlocks.isEmpty() )
	        {
	            __UnmatchedBlocks.addAll( comparisonResult.__UnmatchedBlocks );
	        }
	        else
	        {
	            
	            for ( Block otherBlock : comparisonResult.__UnmatchedBlocks )
	            {
	                for ( int i = 0; i < __UnmatchedBlocks.size(); i++ )
	                {
	                	Block thisBlock = __UnmatchedBlocks.get( i );
	                    
	                    // A null result means the two blocks cannot be joined, and the scan moves
	                    // on.
	                    Block mergedBlock = Block.Merge( thisBlock, otherBlock );
	
	                    if ( mergedBlock != null )
	                    {
	                        // The absorbed entry is dropped and the grown block is scanned again
	                        // from the start. For example, with [A, C] and an incoming B that
	                        // bridges them, A+B forms first, then C is absorbed, leaving one
	                        // block.
	                        __UnmatchedBlocks.remove( i );                        
	                        otherBlock = mergedBlock;
	                        // restart the scan from the first element after the loop increment
	                        i = -1;
	                    }
	                }
	
	                // The final block, combined or not, is appended exactly once.
	                __UnmatchedBlocks.add( otherBlock );
	            }
	        }
        }
    }

    public long DifferenceCount()
    {
        long result = 0;
        
        synchronized (__UnmatchedBlocks) {
        
	        for ( Block block : __UnmatchedBlocks )
	        {
	            result += block.LBCount();
	        }
        }

        return result;
    }

    public void AddError( Block block )
    {
    	ArrayList<Block> list = new ArrayList<Block>();
    	list.add( block );
        BlockComparisonResult result = new BlockComparisonResult( block, list );
    	Merge( result );
    }
        
    public Block BlockCompared() 
    {
    	return __BlockCompared;
    }
    
    public int IntervalCount() 
    {
    	return __UnmatchedBlocks.size();
    }
    
    public Block[] UnmatchedBlocks()
    {
    	Block[] result = Helper.ConvertToArray( __UnmatchedBlocks, Block.class);
    	
    	return result;
    }
    
    public ArrayList<Block> getUnmatchedBlocks() {
    	// Returns the internal list itself, not a copy.
    	return __UnmatchedBlocks;
    }
}
