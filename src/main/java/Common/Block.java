/*
 * Models a run of logical blocks as a start LBA and a non-negative count, covering LBA to LBA +
 * LBCount - 1, and supplies range arithmetic over such runs. Intersects and the overlap-or-touch
 * test drive the static Merge, Intersect, NotIntersect and ExcludeIntersection. The list helpers
 * build on those; CreateMergedCopy, for instance, appends each block and then folds it into its
 * neighbours with Merge(list, block). List helpers change the list given to them but share Block
 * objects instead of copying them.
 */
package Common;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Block {

    protected final long __LBA;

    /**
     * Non-final so IncreaseLBCount can grow it; zero is allowed and gives an empty range whose
     * LastLBA is LBA - 1.
     */
    protected long __LBCount;

    protected final long __AccessTime;

    public Block( long LBA, long LBCount, long accessTime )
    {
        if ( LBCount < 0 )
        {
            throw new IllegalArgumentException( "LBCount" );
        }

        __LBA = LBA;

        __LBCount = LBCount;

        __AccessTime = accessTime;
    }

    public Block( long LBA, long LBCount )
    {
        this( LBA, LBCount, 0 );
    }

    /**
     * True for ranges that overlap or touch end to start; (10,5) and (15,3) qualify since 10 + 5 =
     * 15.
     */
    private final static boolean CanBlocksBeMerged( Block thisBlock, Block otherBlock )
    {
        return thisBlock.Intersects( otherBlock ) || thisBlock.LBA() == otherBlock.NextAfterLastLBA() || thisBlock.NextAfterLastLBA() == otherBlock.LBA();
    }

    public final boolean Includes( Block readBlock )
    {
        if ( readBlock == null )
        {
            throw new IllegalArgumentException( "readBlock" );
        }

        
        boolean result = (__LBA <= readBlock.LBA()) && (readBlock.LBA() + readBlock.LBCount() <= __LBA + __LBCount);

        
        return result;
    }

    /**
     * Needs one stored block to cover all of block; coverage split across adjacent entries gives
     * false unless the list was merged first.
     */
    public final static boolean Includes( ArrayList<Block> arrayOfBlocks, Block block )
    {
        if ( arrayOfBlocks == null )
        {
            throw new IllegalArgumentException( "arrayOfBlocks" );
        }

        if ( block == null )
        {
            throw new IllegalArgumentException( "block" );
        }

        for ( Block blockFromArray : arrayOfBlocks )
        {
            if (blockFromArray.Includes(block))
            {
                return true;
            }
        }

        return false;
    }

    public long First()
    {
        return __LBA;
    }
    
    public long Last()
    {
        return LastLBA();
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

        // Exact class match means a BlockWithData never equals a plain Block with the same range.
        if (getClass() != obj.getClass())
        {
            return false;
        }
        Block other = (Block) obj;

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

    public boolean Intersects( Block otherBlock )
    {
        if ( otherBlock == null )
        {
            throw new IllegalArgumentException( "otherBlock" );
        }


        // The ranges are disjoint only when one starts past the other's last sector, so
        // containment counts as intersecting.
        boolean noIntersection = (__LBA > otherBlock.LastLBA()) || (otherBlock.LBA() > LastLBA());

        return !noIntersection;
    }

    public static Block Merge( Block thisBlock, Block otherBlock )
    {
        if ( thisBlock == null )
        {
            throw new IllegalArgumentException( "thisBlock" );
        }

        if ( otherBlock == null )
        {
            throw new IllegalArgumentException( "otherBlock" );
        }

        if ( CanBlocksBeMerged(thisBlock, otherBlock ) )
        {
            long thisLBA = thisBlock.LBA();
            long otherLBA = otherBlock.LBA();
            long thisLastLBA = thisBlock.LastLBA();
            long otherLastLBA = otherBlock.LastLBA();

            // The union spans the lower start to the higher last sector: (10,5) and (12,10) give
            // 10..21, so (10,12).
            long newLBA = thisLBA < otherLBA ? thisLBA : otherLBA ;
            long newLastLBA = thisLastLBA < otherLastLBA ? otherLastLBA : thisLastLBA;

            Block result = new Block( newLBA, newLastLBA - newLBA + 1 );

            return result;
        }
        else
        {
            return null;
        }
    }

    /**
     * Folds block into the first entry, other than itself by reference, that it overlaps or
     * touches, then recurses with the union. With [(0,2),(5,2),(2,3)] and block (2,3), (0,5)
     * replaces both at index 0. The next call joins it with (5,2) and appends (0,7), and the last
     * call finds nothing.
     */
    public static void Merge( List<Block> list, Block block )
    {
        if ( block == null )
        {
            throw new IllegalArgumentException( "block" );
        }

        if ( list == null )
        {
            throw new IllegalArgumentException( "arrayOfBlocks" );
        }

        int i = 0;
        
        Block blockFromArray = null;
        
        while ( i < list.size() )
        {
            blockFromArray = list.get( i );

            if ( blockFromArray != block && CanBlocksBeMerged( block, blockFromArray ) )
            {
                Block mergedBlock = Merge( block, blockFromArray );

                // remove(Object) goes by equals, so it drops the first entry with the same range,
                // which may be another instance.
                list.remove( block );
                list.remove( blockFromArray );

                // After two removals i can exceed the size, and add(i, ...) would then throw
                // IndexOutOfBoundsException.
                if ( i > list.size() )
                {
                    list.add( mergedBlock );
                }
                else
                {
                    list.add( i, mergedBlock );
                }

                // The union may reach entries neither part touched, so it is merged again before
                // returning.
                Merge( list, mergedBlock );
                return;
            }

            i++;
        }
        
        // Reached only when nothing merged; the equals-based check keeps a block already present
        // from being added twice.
        if ( !list.contains( block ) )
        {
            list.add( block);
        }
    }

    /**
     * Builds a new list and leaves the input as is; order follows insertion, not LBA.
     */
    public static ArrayList<Block> CreateMergedCopy( ArrayList<Block> arrayOfBlocks )
    {
        if ( arrayOfBlocks == null )
        {
            throw new IllegalArgumentException( "arrayOfBlocks" );
        }

        ArrayList<Block> result = new ArrayList<Block>( arrayOfBlocks.size() );

        for ( Block newBlock : arrayOfBlocks )
        {
            result.add(newBlock);
            Merge( result, newBlock );
        }

        return result;
    }

    /**
     * Only the list is new: its elements are the same Block objects, so IncreaseLBCount on one
     * shows through both lists.
     */
    public static ArrayList<Block> CreateDeepCopy( ArrayList<Block> arrayOfBlocks )
    {
        if ( arrayOfBlocks == null )
        {
            throw new IllegalArgumentException( "arrayOfBlocks" );
        }
        
        ArrayList<Block> result = new ArrayList<Block>( arrayOfBlocks.size() );

        for ( Block newBlock : arrayOfBlocks )
        {
            result.add(newBlock);
        }

        return result;
    }
    
    public static Block Intersect( Block thisBlock, Block otherBlock )
    {
        if ( thisBlock == null )
        {
            throw new IllegalArgumentException( "thisBlock" );
        }

        if ( otherBlock == null )
        {
            throw new IllegalArgumentException( "otherBlock" );
        }
        
        Block result;
        
        if (thisBlock.Intersects(otherBlock))
        {

            long thisLBA = thisBlock.LBA();
            long otherLBA = otherBlock.LBA();
            long thisLastLBA = thisBlock.LastLBA();
            long otherLastLBA = otherBlock.LastLBA();

            // The overlap runs from the later start to the earlier last sector: (10,5) and (12,10)
            // give (12,3). A zero-count block inside another yields count 0, not null.
            long newLBA = thisLBA < otherLBA ? otherLBA : thisLBA;
            long newLastLBA = thisLastLBA < otherLastLBA ? thisLastLBA : otherLastLBA;

            result = new Block(newLBA, newLastLBA - newLBA + 1);
        }
        else
        {
            result = null;
        }
        
        return result;
    }

    /**
     * Returns the parts of the two ranges' union that lie outside their overlap, a leading and a
     * trailing piece when present. Disjoint inputs give an empty list. (10,5) and (12,10) give
     * (10,2) and (15,7).
     */
    public static ArrayList<Block> NotIntersect(Block current, Block other)
    {
        if (current == null)
        {
            throw new IllegalArgumentException("thisBlock");
        }
        if (other == null)
        {
            throw new IllegalArgumentException("otherBlock");
        }

        ArrayList<Block> result = new ArrayList<>();
        Block intersection = Intersect(current, other);
        if (intersection == null)
        {
            return result;
        }
        long firstLBA = Math.min(current.LBA(), other.LBA());
        long lastLBA = Math.max(current.LastLBA(), other.LastLBA());
        if (firstLBA < intersection.LBA())
        {
            result.add(new Block(firstLBA, intersection.LBA() - firstLBA));
        }
        if (lastLBA > intersection.LastLBA())
        {
            result.add(new Block(intersection.NextAfterLastLBA(), lastLBA - intersection.LastLBA()));
        }

        return result;
    }

    /** Returns the parts of the other block that lie outside the current block */
    public static ArrayList<Block> ExcludeIntersection(Block current, Block other)
    {
        ArrayList<Block> result = new ArrayList<>();
        // A disjoint pair returns other whole, whereas NotIntersect would return nothing.
        if (!current.Intersects(other))
        {
            result.add(other);
            return result;
        }
        // When other covers current, the overlap is current itself, so NotIntersect's pieces are
        // exactly the parts of other around it.
        if (other.LBA() <= current.LBA() && current.LastLBA() <= other.LastLBA())
        {
            return NotIntersect(current, other);
        }
        // current begins at or before other and ends inside it, so only other's tail is kept;
        // current (10,5) with other (12,10) gives (15,7).
        if (current.LBA() <= other.LBA() && current.LastLBA() < other.LastLBA())
        {
            Block intersection = Intersect(current, other);
            result.add(new Block(intersection.NextAfterLastLBA(), other.LastLBA() - intersection.LastLBA()));
        }
        else if (other.LBA() < current.LBA() && other.LastLBA() < current.LastLBA())
        {
            // other begins before current and ends inside it, so only other's head is kept;
            // current (10,5) with other (8,4) gives (8,2).
            Block intersection = Intersect(current, other);
            result.add(new Block(other.LBA(), intersection.LBA() - other.LBA()));
        }

        // Reaching here with no piece added means current contains other.
        return result;
    }

    /**
     * Replaces the first stored block that intersects block with their overlap, or appends block
     * when none does, and returns what was appended; [(10,5)] with (12,10) becomes [(12,3)].
     */
    public static Block IntersectAdd( ArrayList<Block> arrayOfBlocks, Block block )
    {
        if ( arrayOfBlocks == null )
        {
            throw new IllegalArgumentException( "arrayOfBlocks" );
        }

        if ( block == null )
        {
            throw new IllegalArgumentException( "block" );
        }
        
        Block blockToIntersectWith = null;

        for ( Block blockFromArray : arrayOfBlocks  )
        {
            if (blockFromArray.Intersects(block))
            {
                blockToIntersectWith = blockFromArray;
                break;
            }
        }

        Block newBlock = block;
    	
        
        if (blockToIntersectWith != null) {
            arrayOfBlocks.remove(blockToIntersectWith);
            newBlock = Intersect(blockToIntersectWith, block);
            // An empty overlap comes from a zero-count side, and the union is stored instead, so
            // (5,10) with (10,0) keeps (5,10).
            if (newBlock.LBCount() == 0) {
                newBlock = Merge(blockToIntersectWith, block);
            }
        }
        arrayOfBlocks.add(newBlock);
            
        return newBlock;
    }
    
    public static void RemoveBlocksWithMoreThanOneSector( ArrayList<Block> array )
    {
        if(array == null )
        {
            throw new IllegalArgumentException( "array" );
        }

        // Walking backwards keeps the unvisited indexes stable as entries are removed; blocks of
        // zero or one sector stay.
        for ( int i = array.size() - 1; i >= 0; i-- )
        {
            if ( array.get( i ).LBCount() > 1 )
            {
                array.remove( i );
            }
        }
    }

    /**
     * Filters single-sector blocks from a copy, then merges them; [(3,1),(4,1),(10,5)] yields
     * [(3,2)], and the caller's list is unchanged.
     */
    public static ArrayList<Block> CreateMergedCopyWithoutLongBlocks( ArrayList<Block> arrayList )
    {
        if ( arrayList == null )
        {
            throw new IllegalArgumentException( "arrayList" );
        }

        ArrayList<Block> sourceCopy = CreateDeepCopy( arrayList );
        
        Block.RemoveBlocksWithMoreThanOneSector(sourceCopy);
        
        ArrayList<Block> result = Block.CreateMergedCopy( sourceCopy );

        return result;
    }

         
    public String toString()
    {
        return "(" + this.__LBA + ", " + this.__LBCount + ")";
    }

    /**
     * Grows the range by one sector at the end; since LBCount feeds equals and hashCode, the hash
     * changes with it.
     */
    public void IncreaseLBCount()
    {
        __LBCount += 1;
    }
}
