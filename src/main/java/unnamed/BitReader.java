package unnamed;

/**
 * 按位读取压缩数据，低位在前。readBits 只查看，discardBits 才消耗。
 */
final class BitReader {
	private byte[] data;
	private int length;
	private int bytePos;
	private int bitBuffer;
	private int bitCount;

	BitReader(byte[] data, int offset, int length) {
		this.data = data;
		this.bytePos = offset;
		this.length = offset + length;
	}

	/** 查看 n 位（n <= 16），数据不够时返回 -1 */
	public final int readBits(int n) {
		while (bitCount < n) {
			if (bytePos >= length) {
				return -1;
			}
			bitBuffer |= (data[bytePos++] & 0xff) << bitCount;
			bitCount += 8;
		}
		return bitBuffer & ((1 << n) - 1);
	}

	public final void discardBits(int n) {
		bitBuffer >>>= n;
		bitCount -= n;
	}

	/** 跳到下一个字节边界 */
	public final void alignToByte() {
		discardBits(bitCount & 7);
	}
}
