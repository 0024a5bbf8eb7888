/*
 * Computes the MD5 digest of a string's bytes and returns it as 32 uppercase hex characters.
 * hexDigest resets the chaining words and feeds the bytes through update. update buffers partial
 * 64-byte blocks and passes each full block to transform, which unpacks it into sixteen words and
 * runs the four round helpers. Padding and the encoded bit length then go through the same update
 * path before the state is encoded. All working arrays are instance fields reused by every call.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public final class Md5 {
   /**
    * Holds the single 0x80 marker byte followed by zeros; hexDigest never asks for more than 64 of
    * them (index 56 gives 120 - 56), so the array length covers every case.
    */
   private static byte[] PADDING =
   {
      (byte)0x80, 0, 0, 0, 0, 0, 0, 0,
      0, 0, 0, 0, 0, 0, 0, 0,
      0, 0, 0, 0, 0, 0, 0, 0,
      0, 0, 0, 0, 0, 0, 0, 0,
      0, 0, 0, 0, 0, 0, 0, 0,
      0, 0, 0, 0, 0, 0, 0, 0,
      0, 0, 0, 0, 0, 0, 0, 0,
      0, 0, 0, 0, 0, 0, 0, 0
   };

   /**
    * Holds four 32-bit chaining words in longs; only the low 32 bits are ever read, because sums,
    * bitwise operations and the int casts in the rounds carry nothing downward.
    */
   private long[] state = new long[4];
   /**
    * Counts the message length in bits, with the low word first and the carry word second.
    */
   private long[] bitCount = new long[2];
   /**
    * Holds the bytes of the current block that are not yet full, at offsets below (bitCount[0] >>>
    * 3) mod 64.
    */
   private byte[] buffer = new byte[64];

   private byte[] digest = new byte[16];

   public Md5() {
      reset();
   }

   /**
    * Returns a fresh digest per call because reset runs first, but calls on one instance share the
    * same arrays.
    */
   public String hexDigest(String input) {
      reset();
      byte[] bytes;
      try {
         bytes = input.getBytes("UTF-8");
         update(bytes, bytes.length);
      } catch (UnsupportedEncodingException e) {
         // Falls back to the platform default charset if UTF-8 is reported unsupported.
         bytes = input.getBytes();
         update(bytes, bytes.length);
      }
      // Encodes the length before padding, because the padding updates below advance bitCount.
      byte[] bites = new byte[8];
      encodeWords(bites, bitCount, 8);

      int index = (int)(bitCount[0] >>> 3) & 0x3F;
      // Pads so that 56 bytes sit in the last block, leaving room for the 8 length bytes. For
      // example, index 10 pads 46 bytes, while index 60 pads 60 bytes and wraps into a new block;
      // empty input pads 56.
      int padLen = index < 56 ? 56 - index : 120 - index;
      update(PADDING, padLen);
      update(bites, 8);
      encodeWords(digest, state, 16);

      digestHex = "";
      for (int ii = 0; ii < 16; ii++) {
         digestHex = digestHex + toHex(digest[ii]);
      }
      return digestHex;
   }

   private void reset() {
      bitCount[0] = bitCount[1] = 0;
      state[0] = 0x67452301L;
      state[1] = 0xEFCDAB89L;
      state[2] = 0x98BADCFEL;
      state[3] = 0x10325476L;
   }

   /**
    * Performs one step as add, rotate left by s in 32 bits, then add b; the caller rotates which
    * variable is updated in the order a, d, c, b.
    */
   private long roundF(long a, long b, long c, long d,
         long x, long s, long ac) {
      a += ((b & c) | (~b & d)) + x + ac;
      a = ((int)a << (int)s) | ((int)a >>> (int)(32 - s));
      a += b;
      return a;
   }

   private long roundG(long a, long b, long c, long d,
         long x, long s, long ac) {
      a += ((b & d) | (c & ~d)) + x + ac;
      a = ((int)a << (int)s) | ((int)a >>> (int)(32 - s));
      a += b;
      return a;
   }

   private long roundH(long a, long b, long c, long d,
         long x, long s, long ac) {
      a += (b ^ c ^ d) + x + ac;
      a = ((int)a << (int)s) | ((int)a >>> (int)(32 - s));
      a += b;
      return a;
   }

   private long roundI(long a, long b, long c, long d,
         long x, long s, long ac) {
      a += (c ^ (b | ~d)) + x + ac;
      a = ((int)a << (int)s) | ((int)a >>> (int)(32 - s));
      a += b;
      return a;
   }

   /**
    * Appends len bytes from the start of b. For example, with 50 bytes buffered and len 100, it
    * fills 14 bytes and transforms, transforms b[14..77] directly, and keeps the last 22 bytes in
    * buffer[0..].
    */
   private void update(byte[] b, int len) {
      byte[] block = new byte[64];
      int index = (int)(bitCount[0] >>> 3) & 0x3F;
      // Carries into the high word when the low-word addition wrapped, and len >>> 29 adds the
      // bits that len << 3 shifted out.
      if ((bitCount[0] += (len << 3)) < (len << 3)) {
         bitCount[1]++;
      }
      bitCount[1] += (len >>> 29);
      int partLen = 64 - index;
      int i = 0;

      if (len >= partLen) {
         copyBytes(buffer, b, index, i, partLen);
         transform(buffer);
         for (i = partLen; i + 63 < len; i += 64) {
            copyBytes(block, b, 0, i, 64);
            transform(block);
         }
         index = 0;
      }
      copyBytes(buffer, b, index, i, len - i);
   }

   private static void copyBytes(byte[] p, byte[] q, int pi, int qi, int len) {
      for (int i=0;i<len;i++) {
         p[pi+i] = q[qi+i];
      }
   }

   /**
    * Runs four groups of sixteen steps, each group with its own mixing function, word order and
    * shifts. It then adds the results back into state, so every block builds on the previous ones.
    */
   private void transform(byte[] buf) {
      long a, b, c, d;
      long[] x = new long[16];
      a = state[0];
      b = state[1];
      c = state[2];
      d = state[3];
      encodeLongs(x, buf, 64);
      a = roundF(a, b, c, d, x[ 0], 7, 0xD76AA478L);
      d = roundF(d, a, b, c, x[ 1], 12, 0xE8C7B756L);
      c = roundF(c, d, a, b, x[ 2], 17, 0x242070DB);
      b = roundF(b, c, d, a, x[ 3], 22, 0xC1BDCEEEL);
      a = roundF(a, b, c, d, x[ 4], 7, 0xF57C0FAFL);
      d = roundF(d, a, b, c, x[ 5], 12, 0x4787C62A);
      c = roundF(c, d, a, b, x[ 6], 17, 0xA8304613L);
      b = roundF(b, c, d, a, x[ 7], 22, 0xFD469501L);
      a = roundF(a, b, c, d, x[ 8], 7, 0x698098D8);
      d = roundF(d, a, b, c, x[ 9], 12, 0x8B44F7AFL);
      c = roundF(c, d, a, b, x[10], 17, 0xFFFF5BB1L);
      b = roundF(b, c, d, a, x[11], 22, 0x895CD7BEL);
      a = roundF(a, b, c, d, x[12], 7, 0x6B901122);
      d = roundF(d, a, b, c, x[13], 12, 0xFD987193L);
      c = roundF(c, d, a, b, x[14], 17, 0xA679438EL);
      b = roundF(b, c, d, a, x[15], 22, 0x49B40821);
      a = roundG(a, b, c, d, x[ 1], 5, 0xF61E2562L);
      d = roundG(d, a, b, c, x[ 6], 9, 0xC040B340L);
      c = roundG(c, d, a, b, x[11], 14, 0x265E5A51);
      b = roundG(b, c, d, a, x[ 0], 20, 0xE9B6C7AAL);
      a = roundG(a, b, c, d, x[ 5], 5, 0xD62F105DL);
      d = roundG(d, a, b, c, x[10], 9, 0x02441453);
      c = roundG(c, d, a, b, x[15], 14, 0xD8A1E681L);
      b = roundG(b, c, d, a, x[ 4], 20, 0xE7D3FBC8L);
      a = roundG(a, b, c, d, x[ 9], 5, 0x21E1CDE6);
      d = roundG(d, a, b, c, x[14], 9, 0xC33707D6L);
      c = roundG(c, d, a, b, x[ 3], 14, 0xF4D50D87L);
      b = roundG(b, c, d, a, x[ 8], 20, 0x455A14ED);
      a = roundG(a, b, c, d, x[13], 5, 0xA9E3E905L);
      d = roundG(d, a, b, c, x[ 2], 9, 0xFCEFA3F8L);
      c = roundG(c, d, a, b, x[ 7], 14, 0x676F02D9);
      b = roundG(b, c, d, a, x[12], 20, 0x8D2A4C8AL);
      a = roundH(a, b, c, d, x[ 5], 4, 0xFFFA3942L);
      d = roundH(d, a, b, c, x[ 8], 11, 0x8771F681L);
      c = roundH(c, d, a, b, x[11], 16, 0x6D9D6122);
      b = roundH(b, c, d, a, x[14], 23, 0xFDE5380CL);
      a = roundH(a, b, c, d, x[ 1], 4, 0xA4BEEA44L);
      d = roundH(d, a, b, c, x[ 4], 11, 0x4BDECFA9);
      c = roundH(c, d, a, b, x[ 7], 16, 0xF6BB4B60L);
      b = roundH(b, c, d, a, x[10], 23, 0xBEBFBC70L);
      a = roundH(a, b, c, d, x[13], 4, 0x289B7EC6);
      d = roundH(d, a, b, c, x[ 0], 11, 0xEAA127FAL);
      c = roundH(c, d, a, b, x[ 3], 16, 0xD4EF3085L);
      b = roundH(b, c, d, a, x[ 6], 23, 0x04881D05);
      a = roundH(a, b, c, d, x[ 9], 4, 0xD9D4D039L);
      d = roundH(d, a, b, c, x[12], 11, 0xE6DB99E5L);
      c = roundH(c, d, a, b, x[15], 16, 0x1FA27CF8);
      b = roundH(b, c, d, a, x[ 2], 23, 0xC4AC5665L);
      a = roundI(a, b, c, d, x[ 0], 6, 0xF4292244L);
      d = roundI(d, a, b, c, x[ 7], 10, 0x432AFF97);
      c = roundI(c, d, a, b, x[14], 15, 0xAB9423A7L);
      b = roundI(b, c, d, a, x[ 5], 21, 0xFC93A039L);
      a = roundI(a, b, c, d, x[12], 6, 0x655B59C3);
      d = roundI(d, a, b, c, x[ 3], 10, 0x8F0CCC92L);
      c = roundI(c, d, a, b, x[10], 15, 0xFFEFF47DL);
      b = roundI(b, c, d, a, x[ 1], 21, 0x85845DD1L);
      a = roundI(a, b, c, d, x[ 8], 6, 0x6FA87E4F);
      d = roundI(d, a, b, c, x[15], 10, 0xFE2CE6E0L);
      c = roundI(c, d, a, b, x[ 6], 15, 0xA3014314L);
      b = roundI(b, c, d, a, x[13], 21, 0x4E0811A1);
      a = roundI(a, b, c, d, x[ 4], 6, 0xF7537E82L);
      d = roundI(d, a, b, c, x[11], 10, 0xBD3AF235L);
      c = roundI(c, d, a, b, x[ 2], 15, 0x2AD7D2BB);
      b = roundI(b, c, d, a, x[ 9], 21, 0xEB86D391L);
      state[0] += a;
      state[1] += b;
      state[2] += c;
      state[3] += d;
   }

   /**
    * Writes len/4 words as little-endian bytes, low byte first, keeping only each word's low 32
    * bits.
    */
   private static void encodeWords(byte[] dst, long[] src, int len) {
      int piWord = 0;
      for (int dstIndex = 0; dstIndex < len; dstIndex+=4) {
         dst[dstIndex] = (byte)(src[piWord] & 0xffL);
         dst[dstIndex+1] = (byte)((src[piWord] >>> 8) & 0xffL);
         dst[dstIndex+2] = (byte)((src[piWord] >>> 16) & 0xffL);
         dst[dstIndex+3] = (byte)((src[piWord] >>> 24) & 0xffL);
         piWord++;
      }
   }

   /**
    * Reads len bytes as little-endian 32-bit words, the inverse of encodeWords.
    */
   private void encodeLongs(long[] p, byte[] q, int len) {
      for (int i = 0, j = 0; j < len; i++, j += 4) {
         p[i] = toUnsigned(q[j]) |
                (toUnsigned(q[j+1]) << 8) |
                (toUnsigned(q[j+2]) << 16) |
                (toUnsigned(q[j+3]) << 24);
      }
   }

   /**
    * Masks negative bytes so sign extension does not fill the upper bits when they are ORed; for
    * example, -128 becomes 128.
    */
   private static long toUnsigned(byte signedInt) {
      if (signedInt < 0) {
         return signedInt & 0xFF;
      }
      return signedInt;
   }

   private static String toHex(byte x) {
      char hex[] = { '0', '1', '2', '3', '4', '5', '6', '7',
               '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

      char out[];
      out = new char[2];
      // The & 0xF is needed because >>> on a byte first sign-extends it to int; byte -1 still
      // yields "FF".
      out[0] = hex[(x >>> 4) & 0xF];
      out[1] = hex[x & 0xF];
      String fooString = new String(out);

      return fooString;
   }

   private String digestHex;
}
