package Common;

import Common.Buffers.CopyBuffer;
import Common.Enums.SCSIResult;

	/**
	 *
	 * @class   
	 * CopyBufferWithoutResultComparer
	 * 
	 * @brief 
	 * <b>Class that compares two blocks of certain length each containing in copy buffer without results.</b>
	 * 
	 *
	 */
	public class CopyBufferWithoutResultComparer extends CopyBufferComparer {
	
		public CopyBufferWithoutResultComparer() {
			super();
		}

		@Override
		public BlockComparisonResult Compare(CopyBuffer copyBufferA, CopyBuffer copyBufferWithoutResult, Block block) {
			
			if (copyBufferA == null) {
				throw new IllegalArgumentException("copyBufferA");			
			}
			
			if (copyBufferWithoutResult == null) {
				throw new IllegalArgumentException("copyBufferB");
			}
			
			if (copyBufferA.Result() == null ||
					copyBufferA.Result().SCSIResult() != SCSIResult.scsiOk) {
					BlockComparisonResult result = new BlockComparisonResult(block);
					result.AddError(block);
					return result;
				
			}
			
			//If copyBufferA Result OK
			else
			{
			BlockComparisonResult result = CompareByteBuffers(block, copyBufferA, copyBufferWithoutResult);
			return result;	
			}
		}
	
	}
