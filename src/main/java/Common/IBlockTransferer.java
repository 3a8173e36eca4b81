/*
 * A single-method contract for moving a block's data through a copy buffer.
 */
package Common;

import Common.Buffers.CopyBuffer;

public interface IBlockTransferer {
	public abstract void Transfer(CopyBuffer copyBuffer, Block blockOfSector);
}
