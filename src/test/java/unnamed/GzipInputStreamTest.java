package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.junit.Test;

/** The client's own inflater on the three kinds of deflate block. */
public class GzipInputStreamTest {
	private static byte[] gzip(byte[] data, int level, int strategy) {
		Deflater deflater = new Deflater(level, true);
		deflater.setStrategy(strategy);
		deflater.setInput(data);
		deflater.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { 0x1f, (byte) 0x8b, 8, 0, 0, 0, 0, 0, 0, 3 }, 0, 10);
		byte[] buf = new byte[1024];
		while (!deflater.finished()) {
			out.write(buf, 0, deflater.deflate(buf));
		}
		CRC32 crc = new CRC32();
		crc.update(data);
		for (long v : new long[] { crc.getValue(), data.length }) {
			for (int i = 0; i < 4; i++) {
				out.write((int) (v >>> (8 * i)));
			}
		}
		return out.toByteArray();
	}

	private static byte[] gunzip(byte[] gz) throws IOException {
		GzipInputStream in = new GzipInputStream(new ByteArrayInputStream(gz));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[128];
		int n;
		while ((n = in.read(buf, 0, buf.length)) != -1) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	private static byte[] text(int repeats) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < repeats; i++) {
			sb.append("<mblog><nick>用户").append(i % 7).append("</nick><content>第").append(i * 31 % 97)
					.append("条 微博 #话题#</content></mblog>");
		}
		return sb.toString().getBytes("UTF-8");
	}

	@Test
	public void storedBlocks() throws IOException {
		byte[] data = text(2000);
		assertArrayEquals(data, gunzip(gzip(data, Deflater.NO_COMPRESSION, Deflater.DEFAULT_STRATEGY)));
	}

	@Test
	public void fixedHuffmanBlock() throws IOException {
		byte[] data = "<rss><result>1</result></rss>".getBytes("UTF-8");
		byte[] gz = gzip(data, Deflater.BEST_COMPRESSION, Deflater.DEFAULT_STRATEGY);
		assertArrayEquals(new byte[] { 1 }, new byte[] { (byte) ((gz[10] >> 1) & 3) });
		assertArrayEquals(data, gunzip(gz));
	}

	@Test
	public void dynamicHuffmanBlocksWithLongDistances() throws IOException {
		byte[] data = text(3000);
		byte[] gz = gzip(data, Deflater.BEST_COMPRESSION, Deflater.DEFAULT_STRATEGY);
		assertArrayEquals(new byte[] { 2 }, new byte[] { (byte) ((gz[10] >> 1) & 3) });
		assertArrayEquals(data, gunzip(gz));
	}

	@Test
	public void corruptDataIsAnIOException() throws IOException {
		byte[] gz = gzip(text(50), Deflater.BEST_COMPRESSION, Deflater.DEFAULT_STRATEGY);
		gz[10] |= 6;
		try {
			gunzip(gz);
			fail();
		} catch (IOException expected) {
		}
	}
}
