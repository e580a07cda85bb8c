/**
 * Packs a fixed number of boolean flags into a byte array, eight per byte, with bit pos kept at
 * bit pos % 8 of byte pos / 8; getBytes hands out that same array.
 */
public final class BitArray
{
	public BitArray(int bitCount)
	{
		bits = null;
		
		this.bitCount = bitCount;
		// Rounds up to whole bytes: 9 bits need (9 + 7) >> 3 = 2 bytes.
		byteCount = ((bitCount + 0x7) >> 3);
		bits = new byte[byteCount];
	}

	public final void clear()
	{
		bits = null;
	}

	public final void setBit(int pos, boolean flag)
	{
		String error = "[error]:位数组越界" + ", bit = " + pos + ", 共" + bitCount +"位, in CBitArray.SetBit()";
		if(flag)
		{
			bits[(pos / 8)] |= 1 << pos % 8;
		}
		else
		{
			bits[(pos / 8)] &= ~(1 << pos % 8);
		}
	}

	public final boolean getBit(int pos)
	{
		String error = "[error]:位数组越界" + ", bit = " + pos + ", 共" + bitCount +"位, in CBitArray.GetBit()";
		boolean bit = false;
		byte tmp	= (byte)(bits[(pos / 8)] & ( 1 << (pos % 8)));
		if(((tmp >> (pos % 8)) & 0x01)== 1)
		{
			bit = true;
		}
		
		return bit;
	}

	public final void copyFrom(byte[] src)
	{
		for (int i=0; i < byteCount && i < src.length; ++i)
		{
			bits[i] = src[i];
		}
	}

	public final byte[]	getBytes()
	{
		return bits;
	}

	private byte[]		bits		= null;
	private int		byteCount	= 0;
	private int		bitCount	= 0;
}
