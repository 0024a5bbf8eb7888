/*
 * Canonical Huffman decoder built from per-symbol code lengths. The constructor counts codes per
 * length, rejects over-subscribed sets and orders symbols by length, then value. decodeSymbol
 * extends the code one bit per length until it falls inside that length's range.
 */
package unnamed;

/**
 * 规范 Huffman 码表：由每个符号的码长构造。
 */
final class HuffmanTree {
	private static final int MAX_BITS = 15;
	private int[] counts = new int[MAX_BITS + 1];
	private int[] symbols;

	HuffmanTree(byte[] lengths) throws InflateException {
		symbols = new int[lengths.length];
		for (int i = 0; i < lengths.length; i++) {
			counts[lengths[i]]++;
		}
		counts[0] = 0;
		int[] offsets = new int[MAX_BITS + 2];
		int left = 1;
		for (int len = 1; len <= MAX_BITS; len++) {
			// left counts the unused codes: lengths {1,1,1} give 2 - 3 = -1 at length 1, so the
			// set is rejected.
			left = (left << 1) - counts[len];
			if (left < 0) {
				throw new InflateException();
			}
			offsets[len + 1] = offsets[len] + counts[len];
		}
		for (int i = 0; i < lengths.length; i++) {
			if (lengths[i] != 0) {
				symbols[offsets[lengths[i]]++] = i;
			}
		}
	}

	/** 解出一个符号；位数不够时返回 -1，不消耗任何位 */
	public final int decodeSymbol(BitReader reader) {
		int code = 0;
		int first = 0;
		int index = 0;
		for (int len = 1; len <= MAX_BITS; len++) {
			int bits = reader.readBits(len);
			if (bits < 0) {
				return -1;
			}
			code |= (bits >>> (len - 1)) & 1;
			int count = counts[len];
			if (code - first < count) {
				reader.discardBits(len);
				return symbols[index + code - first];
			}
			index += count;
			first = (first + count) << 1;
			code <<= 1;
		}
		return -1;
	}
}
