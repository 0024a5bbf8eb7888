/*
 * Turns a string into form-style URL parameter text. The static block marks letters, digits and
 * space - _ . * as safe in a 256-entry table, and replaces the fallback encoding with the
 * platform's when one is set. encode copies safe characters, turning space into '+', writes every
 * other character through a writer into a byte buffer in the requested encoding, and emits each
 * byte as %HH with upper-case hex digits.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

/**
 * 将提供的字符串编码为 URL 参数格式，用于向 Servlet 发送请求时的参数内容。
 */
public final class UrlEncoder {

    /**
     * 备用编码, 平台提供 microedition.encoding 时使用平台编码。
     */
    private static String encoding = "UTF-8";

    /**
     * 定义该值是否是安全字符。
     */
    static private boolean[] safeChars = new boolean[256];

    static {
        // 注意：数字和英文字母、以及一些特定的标点符号除外，其他所有字符都需要经过编码，
        // 这是为了确保它们在传输的过程中不会造成语义上的歧义。
        // 这类例外的字符包括 空格 连接号 下划线 点号 星号
        // 使用数组保存哪些字符是安全的字符。
        for (char i = 'a'; i <= 'z'; i++) {
            safeChars[(int) i] = true;
        }
        for (char i = 'A'; i <= 'Z'; i++) {
            safeChars[(int) i] = true;
        }
        for (char i = '0'; i <= '9'; i++) {
            safeChars[(int) i] = true;
        }

        safeChars[(int) ' '] = true;
        safeChars[(int) '-'] = true;
        safeChars[(int) '_'] = true;
        safeChars[(int) '.'] = true;
        safeChars[(int) '*'] = true;

        // 如果平台提供了默认编码格式，则使用之。
        final String encoding = System.getProperty("microedition.encoding");
        // A blank property value keeps UTF-8.
        if (encoding != null && encoding.trim().length() != 0) {
            UrlEncoder.encoding = encoding;
        }
    }
    
    private UrlEncoder() {
        // Enforces use as static functions only, no object instantiation
    }

    /**
     * 按指定的字符编码转换字符串。
     *
     * @param s 要编码的字符串
     * @param enc 指定使用的字符编码
     * @return the translated <code>String</code>.
     */
    public static String encode(String s, String enc) {

        boolean needToChange = false;
        boolean wroteUnencodedChar = false;

        final StringBuffer out = new StringBuffer(s.length());
        final ByteArrayOutputStream buf = new ByteArrayOutputStream(10);
        OutputStreamWriter writer = null;

        try {
            writer = new OutputStreamWriter(buf, enc);
        } catch (UnsupportedEncodingException ex) {
            try {
                writer = new OutputStreamWriter(buf, encoding);
                enc = encoding;
            } catch (UnsupportedEncodingException ex1) {
                // 备用编码也不支持时 writer 保持为 null
            }
        }

        for (int i = 0; i < s.length(); i++) {

            // 获得要转换的字符。如果可以不转换，则执行之。
            int c = s.charAt(i);
            // For example, "a b" gives "a+b", while "abc" leaves needToChange false so the input
            // itself is returned.
            if (c < 256 && safeChars[c]) {
                //
                // 将空格改为加号
                //
                if (c == ' ') {
                    c = '+';
                    needToChange = true;
                }
                out.append((char) c);
                wroteUnencodedChar = true;
            } else {
                // 转换
                try {
                    // 写出未编码字符之后重新创建写入器
                    if (wroteUnencodedChar) {
                        writer = new OutputStreamWriter(buf, enc);
                        wroteUnencodedChar = false;
                    }

                    // 向写入器写入该字符
                    if (writer != null) writer.write(c);
                    
                    // 高代理项后紧跟低代理项时，一并写入。
                    if (c >= 0xD800 && c <= 0xDBFF) {
                        if ((i+1) < s.length()) {
                            int d = (int)s.charAt(i+1);
                            if (d >= 0xDC00 && d <= 0xDFFF) {
                                if (writer != null) writer.write(d);
                                i++;
                            }
                        }
                    }

                    // 提交该改变
                    if (writer != null) writer.flush();

                } catch(Exception e) {
                    // The failed character adds nothing to the output and does not set
                    // needToChange.
                    buf.reset(); // 丢弃该字符已写入的字节
                    continue;
                }

                byte[] ba = buf.toByteArray();
                for (int j = 0; j < ba.length; j++) {
                    // 将每个字节转换为 %hh 形式。
                    out.append('%');
                    // Bytes are signed, so the shift sign-extends before the mask: byte 0xC3 is
                    // -61, -61 >> 4 is -4, and -4 & 0xF is 12, which gives 'c' and then 'C'; the
                    // low nibble 3 gives '3', so the byte becomes %C3.
                    char ch = toHexDigit((ba[j] >> 4) & 0xF, 16);
                    // 转换为大写
                    if (isAsciiLetter(ch)) {
                        ch += ('A' - 'a');
                    }
                    out.append(ch);
                    ch = toHexDigit(ba[j] & 0xF, 16);
                    // 转换为大写
                    if (isAsciiLetter(ch)) {
                        ch += ('A' - 'a');
                    }
                    out.append(ch);
                }
                // Clearing the buffer keeps each character's bytes apart from the next
                // character's.
                buf.reset();
                needToChange = true;
            }
        }
        // 没有任何改变时返回原字符串。
        return (needToChange ? out.toString() : s);
    }

    /**
     * 检查提供字符是否是有效的 ASCII 字母。
     *
     * @param c 要检查的字符。
     */
    private static boolean isAsciiLetter(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }
    /**
     * 将小于基数的数值转换为对应的小写十六进制字符, 超出范围时返回 0。
     */
    private static char toHexDigit(int h, int base) {
        // encode only passes values 0 to 15 with base 16, so the zero result never occurs there.
        char c = 0;
        if (h < base && h >= 0) {
            if (h < 10) {
                c = (char)('0' + h);
            } else {
                c = (char)('a' + h - 10);
            }
        }
        return c;
    }
}
