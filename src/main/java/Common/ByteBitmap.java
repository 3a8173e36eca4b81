/*
 * Packs up to eight boolean flags into one byte, bit i holding flag i, and every index is checked
 * against the size fixed at construction.
 */
package Common;

/**
 * {@link Byte} bitmap map
 * 
 * 
 */
public class ByteBitmap {

	private byte __Map;
	private int __Size;

	public ByteBitmap(byte map, int size) {
		__Map = map;
		__Size = size;
		
		// The size must be 1 to 8, because a byte holds only eight bits.
		if (size <= 0 || size > 8) {
			throw new IllegalArgumentException("size");
		}		
	}
	
	public ByteBitmap(int size) {
		this((byte)0, size);
	}

	public ByteBitmap() {
		this((byte)0, 8);
	}
	
	private void CheckNum(int num) {
		if (num < 0 || num > __Size - 1) {
			throw new IllegalArgumentException("num");
		}
	}

	public void SetBit(int num, boolean val) {
		CheckNum(num);
		
		if (val) {
			__Map |= 1 << num;
		} else {
			__Map &= ~(1 << num);
		}
	}

	public boolean GetBit(int num) {
		CheckNum(num);
		
		// Shifting a negative byte copies its sign bit, but masking with 1 keeps only bit num; for
		// example, map 0b101 with num 2 gives true.
		boolean result = ((__Map >> num) & 1) == 1;	
		return result;
	}

	public boolean[] GetBooleanMap() {
		boolean[] map = new boolean[__Size];
		for (int i = 0; i < __Size; i++) {
			map[i] = GetBit(i);
		}
		
		return map;
	}
	
	public int GetSize() {
		return __Size;
	}
	
	public byte GetMap() {
		return __Map;
	}

	@Override
	public String toString() {
		String s = "";
		for (int i = 0; i < __Size; i++) {
			s += GetBit(i) ? "1" : "0";
		}
		
		return s;
	}
}
