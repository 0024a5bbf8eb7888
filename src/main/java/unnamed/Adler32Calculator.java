/*
 * Computes an Adler-32 checksum incrementally: the value starts at 1, each update folds in a byte
 * range, and getValue returns it unsigned.
 */
package unnamed;

public final class Adler32Calculator {
	private int adler;
	
	public Adler32Calculator() {
		adler = 1;
	}
	
	public final void update(byte[] data, int offset, int length) {
		int s1 = adler & 65535;
		int s2 = adler >>> 16;
		
		while (length > 0) {
			// Chunks of at most 3800 bytes keep s2 below 2^31 before the modulo reduction.
			int chunkSize = 3800;
			if (3800 > length) {
				chunkSize = length;
			}
			length -= chunkSize;
			
			while (--chunkSize >= 0) {
				s1 += data[offset++] & 255;
				s2 += s1;
			}
			
			s1 %= 65521;
			s2 %= 65521;
		}
		
		adler = (s2 << 16) | s1;
	}
	
	public final long getValue() {
		return adler & 4294967295L;
	}
}
