/*
 * Reads the code-length header of a DEFLATE dynamic-Huffman block from a BitReader and produces
 * the code lengths for the literal/length and distance alphabets. decode is a resumable state
 * machine. The state, position and buffers persist between calls, so when input runs short it
 * returns false and the caller can retry later with more bits. Once decode returns true,
 * getLiteralTable and getDistanceTable split the single length buffer into two HuffmanTree
 * instances.
 */
package unnamed;

final class DeflateDecoder {

    /**
     * Indexed by symbol minus 16. Symbol 16 repeats the previous length 3–6 times, 17 writes 3–10
     * zeros and 18 writes 11–138 zeros, each count taken from the extra bits given in
     * CODE_LENGTH_BITS.
     */
    private static final int[] CODE_LENGTH_BASE = {3, 3, 11};
    private static final int[] CODE_LENGTH_BITS = {2, 3, 7};
    private byte[] codeLengthLengths;
    private byte[] outputBuffer;
    private HuffmanTree codeLengthTree;
    private int state;
    private int literalCount;
    private int distanceCount;
    private int codeLengthCount;
    private int totalCount;
    private int symbolOperation;
    private int position;
    private byte lastLength;
    /**
     * Order in which the code-length-code lengths appear in the stream; slots at or beyond
     * codeLengthCount in this order stay zero.
     */
    private static final int[] CODE_LENGTH_ORDER = {16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15};

    public DeflateDecoder() {
    }

    // Resumable decoding of the dynamic block header; returns false when more input is needed
    public final boolean decode(BitReader reader) throws InflateException {
        // Each case falls through to the next once its field is read, so a later call resumes at
        // the saved state without re-reading fields already consumed.
        while (true) {
            switch (state) {
                case 0:
                    literalCount = reader.readBits(5);
                    // A negative value means too few bits are available; bits are discarded only
                    // after a successful read, so a retry reads the same field again.
                    if (literalCount < 0) {
                        return false;
                    }
                    // Five bits plus 257 gives 257–288 literal/length code lengths.
                    literalCount += 257;
                    reader.discardBits(5);
                    state = 1;
                case 1:
                    distanceCount = reader.readBits(5);
                    if (distanceCount < 0) {
                        return false;
                    }
                    distanceCount++;
                    reader.discardBits(5);
                    totalCount = literalCount + distanceCount;
                    // One buffer holds literal lengths followed by distance lengths, so a repeat
                    // code can run across the boundary between them.
                    outputBuffer = new byte[totalCount];
                    state = 2;
                case 2:
                    codeLengthCount = reader.readBits(4);
                    if (codeLengthCount < 0) {
                        return false;
                    }
                    codeLengthCount += 4;
                    reader.discardBits(4);
                    codeLengthLengths = new byte[19];
                    position = 0;
                    state = 3;
                case 3:
                    while (position < codeLengthCount) {
                        int len = reader.readBits(3);
                        if (len < 0) {
                            return false;
                        }
                        reader.discardBits(3);
                        codeLengthLengths[CODE_LENGTH_ORDER[position]] = (byte) len;
                        position++;
                    }
                    codeLengthTree = new HuffmanTree(codeLengthLengths);
                    codeLengthLengths = null;
                    position = 0;
                    state = 4;
                case 4:
                    int symbol;
                    // Symbols 0–15 are plain code lengths because the mask clears only the low
                    // four bits; symbols 16–18 and negative results leave the loop.
                    while (((symbol = codeLengthTree.decodeSymbol(reader)) & ~15) == 0) {
                        outputBuffer[position++] = lastLength = (byte) symbol;
                        if (position == totalCount) {
                            return true;
                        }
                    }
                    // A negative symbol means more input is needed; state stays 4 so decoding
                    // resumes here.
                    if (symbol < 0) {
                        return false;
                    }
                    // Symbols 17 and 18 repeat zero, while 16 repeats the previous length and so
                    // cannot be the first symbol.
                    if (symbol >= 17) {
                        lastLength = 0;
                    } else if (position == 0) {
                        throw new InflateException();
                    }
                    symbolOperation = symbol - 16;
                    state = 5;
                case 5:
                    int bits = CODE_LENGTH_BITS[symbolOperation];
                    int extra;
                    if ((extra = reader.readBits(bits)) < 0) {
                        return false;
                    }
                    reader.discardBits(bits);
                    // For example, symbol 18 with extra bits equal to 10 gives 10 + 11 = 21 zero
                    // lengths.
                    int repeat = extra + CODE_LENGTH_BASE[symbolOperation];
                    // A repeat may not write past the combined literal and distance count.
                    if (position + repeat > totalCount) {
                        throw new InflateException();
                    }
                    while (repeat-- > 0) {
                        outputBuffer[position++] = lastLength;
                    }
                    if (position == totalCount) {
                        return true;
                    }
                    state = 4;
                    break;
                default:
                    continue;
            }
        }
    }

    /**
     * Valid only after decode has returned true; the first literalCount entries are the
     * literal/length code lengths.
     */
    public final HuffmanTree getLiteralTable() throws InflateException {
        byte[] literals = new byte[literalCount];
        System.arraycopy(outputBuffer, 0, literals, 0, literalCount);
        return new HuffmanTree(literals);
    }

    /**
     * The distance lengths are the distanceCount entries that follow the literal lengths.
     */
    public final HuffmanTree getDistanceTable() throws InflateException {
        byte[] distances = new byte[distanceCount];
        System.arraycopy(outputBuffer, literalCount, distances, 0, distanceCount);
        return new HuffmanTree(distances);
    }
}
