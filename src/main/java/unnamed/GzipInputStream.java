/*
 * Decompresses a gzip stream into memory. The first read drains the whole source, checks the
 * header, skips its optional fields and inflates every deflate block into one array, and later
 * reads copy from that array. All blocks share a 32 KB circular window, which emit advances and
 * back-references copy from. take turns a shortage of bits into an InflateException, which inflate
 * reports as an IOException.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * gzip 解压流：读 gzip 头，再解压 stored、fixed 与 dynamic 三种块。
 * 首次读取时把整个压缩数据解开，之后从结果中读出。
 */
public final class GzipInputStream extends InputStream {
	/**
	 * The length tables are indexed by symbol minus 257: symbol 266 gives index 9, base 13 plus
	 * one extra bit, so lengths 13 to 14.
	 */
	private static final int[] LENGTH_BASE = { 3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 15, 17, 19, 23, 27, 31, 35, 43, 51, 59, 67, 83, 99, 115, 131, 163, 195, 227, 258 };
	private static final int[] LENGTH_EXTRA = { 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5, 0 };
	private static final int[] DIST_BASE = { 1, 2, 3, 4, 5, 7, 9, 13, 17, 25, 33, 49, 65, 97, 129, 193, 257, 385, 513, 769, 1025, 1537, 2049, 3073, 4097, 6145, 8193, 12289, 16385, 24577 };
	private static final int[] DIST_EXTRA = { 0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13 };
	private static final int WINDOW = 32768;

	private InputStream in;
	private byte[] output;
	private int outputPos;

	public GzipInputStream(InputStream in) {
		this.in = in;
	}

	public int read() throws IOException {
		byte[] one = new byte[1];
		return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
	}

	public int read(byte[] buf, int off, int len) throws IOException {
		// Decompression runs on the first read and blocks until the source stream ends.
		if (output == null) {
			output = inflate(readAll());
		}
		if (outputPos >= output.length) {
			return -1;
		}
		int n = Math.min(len, output.length - outputPos);
		System.arraycopy(output, outputPos, buf, off, n);
		outputPos += n;
		return n;
	}

	public void close() throws IOException {
		in.close();
	}

	private byte[] readAll() throws IOException {
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		byte[] buf = new byte[512];
		int n;
		while ((n = in.read(buf, 0, buf.length)) != -1) {
			all.write(buf, 0, n);
		}
		return all.toByteArray();
	}

	private static byte[] inflate(byte[] gz) throws IOException {
		if (gz.length < 18 || (gz[0] & 0xff) != 0x1f || (gz[1] & 0xff) != 0x8b || gz[2] != 8) {
			throw new IOException("not gzip");
		}
		int flags = gz[3];
		int pos = 10;
		// Optional fields are skipped in header order: extra (length-prefixed), then name and
		// comment (zero-terminated), then the two-byte header CRC.
		if ((flags & 4) != 0) {
			pos += 2 + ((gz[pos] & 0xff) | (gz[pos + 1] & 0xff) << 8);
		}
		if ((flags & 8) != 0) {
			while (gz[pos++] != 0) {
			}
		}
		if ((flags & 16) != 0) {
			while (gz[pos++] != 0) {
			}
		}
		if ((flags & 2) != 0) {
			pos += 2;
		}
		BitReader reader = new BitReader(gz, pos, gz.length - pos);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] window = new byte[WINDOW];
		// A one-element array lets emit advance a position shared by all blocks, so
		// back-references can reach into earlier blocks.
		int[] windowPos = new int[1];
		try {
			boolean last;
			do {
				last = take(reader, 1) == 1;
				int type = take(reader, 2);
				if (type == 0) {
					// Stored block: after byte alignment it reads LEN, skips its complement and
					// copies LEN bytes through the window.
					reader.alignToByte();
					int len = take(reader, 16);
					take(reader, 16);
					while (len-- > 0) {
						emit(out, window, windowPos, take(reader, 8));
					}
				} else if (type == 1) {
					// Fixed codes: literals 0 to 143 get 8 bits, 144 to 255 get nine, 256 to 279
					// get seven and 280 to 287 get eight; all 30 distance codes get five.
					byte[] lengths = new byte[288];
					for (int i = 0; i < 288; i++) {
						lengths[i] = (byte) (i < 144 ? 8 : i < 256 ? 9 : i < 280 ? 7 : 8);
					}
					byte[] distances = new byte[30];
					for (int i = 0; i < 30; i++) {
						distances[i] = 5;
					}
					inflateBlock(reader, new HuffmanTree(lengths), new HuffmanTree(distances), out, window, windowPos);
				} else if (type == 2) {
					DeflateDecoder header = new DeflateDecoder();
					if (!header.decode(reader)) {
						throw new InflateException();
					}
					inflateBlock(reader, header.getLiteralTable(), header.getDistanceTable(), out, window, windowPos);
				} else {
					throw new InflateException();
				}
			} while (!last);
		} catch (InflateException e) {
			throw new IOException("bad deflate data");
		}
		return out.toByteArray();
	}

	private static void inflateBlock(BitReader reader, HuffmanTree literals, HuffmanTree distances,
			ByteArrayOutputStream out, byte[] window, int[] windowPos) throws InflateException {
		while (true) {
			int symbol = literals.decodeSymbol(reader);
			if (symbol < 0) {
				throw new InflateException();
			}
			if (symbol < 256) {
				emit(out, window, windowPos, symbol);
			} else if (symbol == 256) {
				return;
			} else {
				symbol -= 257;
				if (symbol >= 29) {
					throw new InflateException();
				}
				int length = LENGTH_BASE[symbol] + take(reader, LENGTH_EXTRA[symbol]);
				int code = distances.decodeSymbol(reader);
				if (code < 0 || code >= 30) {
					throw new InflateException();
				}
				int distance = DIST_BASE[code] + take(reader, DIST_EXTRA[code]);
				// This rejects references before the start of output: distance 5 after only 3
				// bytes fails.
				if (distance > out.size()) {
					throw new InflateException();
				}
				while (length-- > 0) {
					// Copying one byte at a time lets the length exceed the distance: distance 1
					// with length 4 repeats the last byte four times.
					emit(out, window, windowPos, window[(windowPos[0] - distance) & (WINDOW - 1)]);
				}
			}
		}
	}

	private static void emit(ByteArrayOutputStream out, byte[] window, int[] windowPos, int b) {
		out.write(b);
		window[windowPos[0]] = (byte) b;
		windowPos[0] = (windowPos[0] + 1) & (WINDOW - 1);
	}

	private static int take(BitReader reader, int n) throws InflateException {
		if (n == 0) {
			return 0;
		}
		int v = reader.readBits(n);
		if (v < 0) {
			throw new InflateException();
		}
		reader.discardBits(n);
		return v;
	}
}
