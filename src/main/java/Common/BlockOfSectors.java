/*
 * Describes a sector run by start LBA and non-negative count, spanning LBA through LBA + LBCount -
 * 1, with the same range operations as Block for this type. Intersects and the private
 * overlap-or-adjacent test drive the static Merge, Intersect, NotIntersect and
 * ExcludeIntersection. List helpers such as CreateMergedCopy and IntersectAdd build on those,
 * altering the list passed in while sharing the element objects.
 */
package Common;

import java.util.ArrayList;
import java.util.Objects;

public class BlockOfSectors {

    protected final long __LBA;

    /**
     * Non-final so IncreaseLBCount can extend it; a count of zero is legal and puts LastLBA one
     * below LBA.
     */
    protected long __LBCount;

    protected final long __AccessTime;

    public BlockOfSectors( long LBA, long LBCount, long accessTime )
    {
        if ( LBCount < 0 )
        {
            throw new IllegalArgumentException( "LBCount" );
        }

        __LBA = LBA;

        __LBCount = LBCount;

        __AccessTime = accessTime;
    }

    public BlockOfSectors( long LBA, long LBCount )
    {
        this( LBA, LBCount, 0 );
    }

    /**
     * Accepts overlapping ranges and ranges where one ends right before the other begins: (0,4)
     * ends at 3, so (4,2) qualifies.
     */
    private final static boolean CanBlocksBeMerged( BlockOfSectors thisBlock, BlockOfSectors otherBlock )
    {
        return thisBlock.Intersects( otherBlock ) || thisBlock.LBA() == otherBlock.NextAfterLastLBA() || thisBlock.NextAfterLastLBA() == otherBlock.LBA();
    }

    public final boolean Includes( BlockOfSectors readBlock )
    {
        if ( readBlock == null )
        {
            throw new IllegalArgumentException( "readBlock" );
        }

        
        boolean result = (__LBA <= readBlock.LBA()) && (readBlock.LBA() + readBlock.LBCount() <= __LBA + __LBCount);

        
        return result;
    }

    /**
     * A true result needs a single entry covering all of block; adjacent entries that jointly
     * cover it do not count.
     */
    public final static boolean Includes( ArrayList<BlockOfSectors> arrayOfBlocks, BlockOfSectors block )
    {
        if ( arrayOfBlocks == null )
        {
            throw new IllegalArgumentException( "arrayOfBlocks" );
        }

        if ( block == null )
        {
            throw new IllegalArgumentException( "block" );
        }

        for ( BlockOfSectors blockFromArray : arrayOfBlocks )
        {
            if (blockFromArray.Includes(block))
            {
                return true;
            }
        }

        return false;
    }

    public final long LBA()
    {
        return this.__LBA;
    }

    public final long LBCount()
    {
        return this.__LBCount;
    }

    public final int LBCountAsInt()
    {
        return (int) __LBCount;
    }

    public final long AccessTime()
    {
        return this.__AccessTime;
    }

    public final long NextAfterLastLBA()
    {
        return this.__LBA + this.__LBCount;
    }

    public final long LastLBA()
    {
        return this.__LBA + this.__LBCount - 1;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
        {
            return false;
        }

        // Matching on exact class keeps instances of any subclass from equalling a plain
        // BlockOfSectors.
        if (getClass() != obj.getClass())
        {
            return false;
        }
        BlockOfSectors other = (BlockOfSectors) obj;

        if (this.__LBA != other.__LBA)
        {
            return false;
        }
        if (this.__LBCount != other.__LBCount)
        {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(this.__LBA, this.__LBCount);
    }

    public boolean Intersects( BlockOfSectors otherBlock )
    {
        if ( otherBlock == null )
        {
            throw new IllegalArgumentException( "otherBlock" );
        }


        // The ranges miss each other only if one begins after the other's last sector, so nesting
        // counts as intersecting.
        boolean noIntersection = (__LBA > otherBlock.LastLBA()) || (otherBlock.LBA() > LastLBA());

        return !noIntersection;
    }

    public static BlockOfSectors Merge( BlockOfSectors thisBlock, BlockOfSectors otherBlock )
    {
        if ( thisBlock == null )
        {
            throw new IllegalArgumentException( "thisBlock" );
        }

        if ( otherBlock == null )
        {
            throw new IllegalArgumentException( "otherBlock" );
        }

        if ( CanBlocksBeMerged(thisBlock,otherBlock ) )
        {
            long thisLBA = thisBlock.LBA();
            long otherLBA = otherBlock.LBA();
            long thisLastLBA = thisBlock.LastLBA();
            long otherLastLBA = otherBlock.LastLBA();

            // Take the smaller start and the larger last sector: (0,4) and (4,2) span 0..5, giving
            // (0,6).
            long newLBA = thisLBA < otherLBA ? thisLBA : otherLBA ;
            long newLastLBA = thisLastLBA < otherLastLBA ? otherLastLBA : thisLastLBA;

            BlockOfSectors result = new BlockOfSectors( newLBA, newLastLBA - newLBA + 1 );

            return result;
        }
        else
        {
            return null;
        }
    }

    /**
     * Merges block into the first other entry, compared by reference, that overlaps or touches it,
     * then repeats with the result so chains collapse. Block is never inserted on its own, so it
     * must already be in the list, as CreateMergedCopy ensures; otherwise a block with no partner
     * is not added.
     */
    public static void Merge( ArrayList<BlockOfSectors> arrayOfBlocks, BlockOfSectors block )
    {
        if ( block == null )
        {
            throw new IllegalArgumentException( "block" );
        }

        if ( arrayOfBlocks == null )
        {
            throw new IllegalArgumentException( "arrayOfBlocks" );
        }

        int i = 0;
        while ( i < arrayOfBlocks.size() )
        {
        	BlockOfSectors blockFromArray = arrayOfBlocks.get( i );

            if ( blockFromArray != block && CanBlocksBeMerged( block, blockFromArray ) )
            {
            	BlockOfSectors mergedBlock = Merge( block, blockFromArray );

                // Both removals match by equals and take the first equal entry, which need not be
                // the same instance.
                arrayOfBlocks.remove( block );
                arrayOfBlocks.remove( blockFromArray );

                // Shrinking by two can push i past the end, where add(i, ...) would throw
                // IndexOutOfBoundsException.
                if ( i > arrayOfBlocks.size() )
                {
                    arrayOfBlocks.add( mergedBlock );
                }
                else
                {
                    arrayOfBlocks.add( i, mergedBlock );
                }

                // The combined range may now meet further entries, so it is merged again before
                // returning.
                Merge( arrayOfBlocks, mergedBlock );
                return;
            }

            i++;
        }
    }

    /**
     * Produces a fresh list in insertion order, not sorted; with [(0,4),(8,1),(4,2)] the third
     * entry joins the first and the result is [(0,6),(8,1)].
     */
    public static ArrayList<BlockOfSectors> CreateMergedCopy( ArrayList<BlockOfSectors> arrayOfBlocks )
    {
        if ( arrayOfBlocks == null )
        {
            throw new IllegalArgumentException( "arrayOfBlocks" );
        }

		ArrayList<BlockOfSectors> result = new ArrayList<BlockOfSectors>( arrayOfBlocks.size() );

        for ( BlockOfSectors newBlock : arrayOfBlocks )
        {
            result.add(newBlock);
            Merge( result, newBlock );
        }

        return result;
    }

    /**
     * The list is new but its elements are the original objects, so changes to a block through one
     * list appear in the other.
     */
    public static ArrayList<BlockOfSectors> CreateDeepCopy( ArrayList<BlockOfSectors> arrayOfBlocks )
    {
        if ( arrayOfBlocks == null )
        {
            throw new IllegalArgumentException( "arrayOfBlocks" );
        }
        
		ArrayList<BlockOfSectors> result = new ArrayList<BlockOfSectors>( arrayOfBlocks.size() );

        for ( BlockOfSectors newBlock : arrayOfBlocks )
        {
            result.add(newBlock);
        }

        return result;
    }
    
    public static BlockOfSectors Intersect( BlockOfSectors thisBlock, BlockOfSectors otherBlock )
    {
        if ( thisBlock == null )
        {
            throw new IllegalArgumentException( "thisBlock" );
        }

        if ( otherBlock == null )
        {
            throw new IllegalArgumentException( "otherBlock" );
        }
        
        BlockOfSectors result;
        
        if (thisBlock.Intersects(otherBlock))
        {

            long thisLBA = thisBlock.LBA();
            long otherLBA = otherBlock.LBA();
            long thisLastLBA = thisBlock.LastLBA();
            long otherLastLBA = otherBlock.LastLBA();

            // The overlap is the later start up to the earlier last sector: (0,4) and (2,6) give
            // 2..3, so (2,2). A zero-count side inside the other gives count 0 rather than null.
            long newLBA = thisLBA < otherLBA ? otherLBA : thisLBA;
            long newLastLBA = thisLastLBA < otherLastLBA ? thisLastLBA : otherLastLBA;

            result = new BlockOfSectors(newLBA, newLastLBA - newLBA + 1);
        }
        else
        {
            result = null;
        }
        
        return result;
    }

    /**
     * Collects what lies in either range but outside their overlap, as a leading and a trailing
     * piece when present; non-overlapping inputs give an empty list. (0,4) and (2,6) give (0,2)
     * and (4,4).
     */
    public static ArrayList<BlockOfSectors> NotIntersect(BlockOfSectors current, BlockOfSectors other)
    {
        if (current == null)
        {
            throw new IllegalArgumentException("thisBlock");
        }
        if (other == null)
        {
            throw new IllegalArgumentException("otherBlock");
        }

        ArrayList<BlockOfSectors> result = new ArrayList<>();
        BlockOfSectors intersection = Intersect(current, other);
        if (intersection == null)
        {
            return result;
        }
        long firstLBA = Math.min(current.LBA(), other.LBA());
        long lastLBA = Math.max(current.LastLBA(), other.LastLBA());
        if (firstLBA < intersection.LBA())
        {
            result.add(new BlockOfSectors(firstLBA, intersection.LBA() - firstLBA));
        }
        if (lastLBA > intersection.LastLBA())
        {
            result.add(new BlockOfSectors(intersection.NextAfterLastLBA(), lastLBA - intersection.LastLBA()));
        }

        return result;
    }

    /** Returns the parts of the other block that lie outside the current block */
    public static ArrayList<BlockOfSectors> ExcludeIntersection(BlockOfSectors current, BlockOfSectors other)
    {
        ArrayList<BlockOfSectors> result = new ArrayList<>();
        // Without overlap all of other is outside current, so other is returned as the sole piece.
        if (!current.Intersects(other))
        {
            result.add(other);
            return result;
        }
        // If other spans current, the overlap equals current, and NotIntersect's pieces are just
        // the ends of other.
        if (other.LBA() <= current.LBA() && current.LastLBA() <= other.LastLBA())
        {
            return NotIntersect(current, other);
        }
        // current begins no later than other and ends inside it, so only other's tail survives:
        // current (0,4) with other (2,6) gives (4,4).
        if (current.LBA() <= other.LBA() && current.LastLBA() < other.LastLBA())
        {
            BlockOfSectors intersection = Intersect(current, other);
            result.add(new BlockOfSectors(intersection.NextAfterLastLBA(), other.LastLBA() - intersection.LastLBA()));
        }
        else if (other.LBA() < current.LBA() && other.LastLBA() < current.LastLBA())
        {
            // other begins first and ends inside current, so only its head survives: current (2,6)
            // with other (0,4) gives (0,2).
            BlockOfSectors intersection = Intersect(current, other);
            result.add(new BlockOfSectors(other.LBA(), intersection.LBA() - other.LBA()));
        }

        // An empty result here means current contains other.
        return result;
    }

    /**
     * Swaps the first entry that intersects block for their overlap, or keeps block when nothing
     * intersects, then appends that block at the end and returns it; [(0,4)] with (2,6) becomes
     * [(2,2)].
     */
    public static BlockOfSectors IntersectAdd( ArrayList<BlockOfSectors> arrayOfBlocks, BlockOfSectors block )
    {
        if ( arrayOfBlocks == null )
        {
            throw new IllegalArgumentException( "arrayOfBlocks" );
        }

        if ( block == null )
        {
            throw new IllegalArgumentException( "block" );
        }
        
        BlockOfSectors blockToIntersectWith = null;

        for ( BlockOfSectors blockFromArray : arrayOfBlocks  )
        {
            if (blockFromArray.Intersects(block))
            {
                blockToIntersectWith = blockFromArray;
                break;
            }
        }

        BlockOfSectors newBlock = block;
    	
        
        if (blockToIntersectWith != null) {
            arrayOfBlocks.remove(blockToIntersectWith);
            newBlock = Intersect(blockToIntersectWith, block);
            // A zero count here means one side is empty, and the union is stored instead, e.g.
            // (0,4) with (2,0) keeps (0,4).
            if (newBlock.LBCount() == 0) {
                newBlock = Merge(blockToIntersectWith, block);
            }
        }
        arrayOfBlocks.add(newBlock);
            
        return newBlock;
    }
    
    public static void RemoveBlocksWithMoreThanOneSector( ArrayList<BlockOfSectors> array )
    {
        if(array == null )
        {
            throw new IllegalArgumentException( "array" );
        }

        // Iterating from the end lets index removal proceed without skipping elements; counts of 0
        // and 1 are kept.
        for ( int i = array.size() - 1; i >= 0; i-- )
        {
            if ( array.get( i ).LBCount() > 1 )
            {
                array.remove( i );
            }
        }
    }

    /**
     * Keeps only blocks of at most one sector from a copy and merges them; [(7,1),(8,1),(0,3)]
     * gives [(7,2)], leaving the argument untouched.
     */
    public static ArrayList<BlockOfSectors> CreateMergedCopyWithoutLongBlocks( ArrayList<BlockOfSectors> arrayList )
    {
        if ( arrayList == null )
        {
            throw new IllegalArgumentException( "arrayList" );
        }

        ArrayList<BlockOfSectors> sourceCopy = CreateDeepCopy( arrayList );
        
        BlockOfSectors.RemoveBlocksWithMoreThanOneSector(sourceCopy);
        
        ArrayList<BlockOfSectors> result = BlockOfSectors.CreateMergedCopy(sourceCopy);

        return result;
    }

         
    public String toString()
    {
        return "(" + this.__LBA + ", " + this.__LBCount + ")";
    }

    /**
     * Adds one sector to the end; equality and hash change with it, since both include LBCount.
     */
    public void IncreaseLBCount()
    {
        __LBCount += 1;
    }
}
