/*
 * Splits a character stream into text runs and tag tokens and reports them to an XmlParser
 * listener through addText, openNode and closeNode. The public reader field must be set before
 * use, and readText and parseTag share its position: readText consumes text up to the next '<',
 * parseTag consumes a tag up to its '>'. parseTag reads the tag name, then one space-terminated
 * attribute token at a time, and decides whether to open, close or skip the node. rootTag keeps
 * the first tag name ever opened.
 */
package unnamed;

import java.io.IOException;
import java.io.Reader;
import java.util.Hashtable;

public final class HtmlTokenizer {

	public HtmlTokenizer(XmlParser p) {
		listener = p;
	}

	public Reader reader;

	private XmlParser listener;

	private String rootTag = null;

	/**
	 * Mode 0 stops at '<' and mode 1 at '>' or a space, but only outside single quotes. With
	 * unquote set, each single quote toggles the quoted state and is dropped. Example in mode 1:
	 * input "href='x y'>" yields "href=x y", because the space inside the quotes does not stop the
	 * read. Any other mode reads to end of input.
	 */
	private String readToken(int mode, boolean unquote) throws IOException {
		StringBuffer token = new StringBuffer();
		boolean quoteFlag = false;
		int k = reader.read();
		if (k == -1) {
			return null;
		}
		for (; k != -1; k = reader.read()) {
			if (!quoteFlag) {
				if (mode == 0) { // html text
					if (k == '<') {
						break;
					}
				} else if (mode == 1) { // html tag
					if (k == '>' || k == ' ') {
						break;
					}
				}
			}
			if (unquote) {
				if (k == '\'') { // Unquote
					if (quoteFlag) {
						quoteFlag = false;
					} else {
						quoteFlag = true;
					}
				} else {
					token.append((char) k);
				}
			} else {
				token.append((char) k);
			}
		}
		// A token that ended on a space keeps that space. parseTag reads the trailing space as
		// "another attribute token follows".
		if (k == '<' || k == '>') { // a tag delimiter is not kept
		} else if (k == -1) {
			// End of input returns null even if characters were collected.
			return null;
		} else {
			token.append((char) k);
		}
		return token.toString();
	}

	// returns -1 at end of input, 1 for skipped tags, 0 for handled tags
	// and -10 when closeNode() returns false
	public final int parseTag() throws IOException {
		int nodeRet = 1;
		boolean firstOpen = false;
		String tagName = null;
		Hashtable attributes = null;
		while (true) {
			String token = readToken(1, true);
			if (token == null) {
				return -1;
			}
			int tokenStart = 0;
			int tokenEnd = token.length();
			// A slash on the first token marks a closing tag, so nodeRet 0 skips openNode and only
			// closeNode runs.
			if (token.startsWith("/") && tagName == null) {
				nodeRet = 0;
				tokenStart++;
			}
			if (token.endsWith("/")) {
				firstOpen = true;
				tokenEnd--;
			}
			boolean isEndSpace = false;

			if (token.endsWith(" ")) {
				isEndSpace = true;
				tokenEnd--;
			}
			String tagTrimmed = token.substring(tokenStart, tokenEnd);
			if (tagName == null) {
				tagName = tagTrimmed.toLowerCase();
			} else {
				if (attributes == null) {
					attributes = new Hashtable();
				}

				int curPos = 0;
				int len = tagTrimmed.length();
				int splitIndex = tagTrimmed.indexOf('=');
				// An attribute token without '=' is skipped, and it ends the tag unless more
				// tokens follow.
				if (splitIndex == -1) {
					if (!isEndSpace)
						break;
					continue;
				}
				String key = tagTrimmed.substring(curPos, splitIndex);
				splitIndex++;
				if (splitIndex >= tagTrimmed.length()) {
					attributes.put(key, "");
				} else {
					curPos = splitIndex;
					char startChar = tagTrimmed.charAt(curPos);
					// Double quotes arrive intact and are stripped here, because readToken already
					// removed single quotes. Example: token href="x" gives key href and value x.
					if (startChar == '"' || startChar == '\'') {
						curPos++;
					}
					char endChar = tagTrimmed.charAt(len - 1);
					if (len > curPos) {
						if (endChar == '"' || endChar == '\'')
							len--;
					}
					String value = tagTrimmed.substring(curPos, len);
					attributes.put(key, value);
				}
			}
			if (!isEndSpace) {
				break;
			}
		}
		// Tags starting with '?' or '!' are consumed without reaching the listener, except cdata
		// and br, whose names are passed on as text.
		if (tagName.startsWith("?")) {
			return 1;
		}
		if (tagName.startsWith("![cdata")) { // a cdata block
			listener.addText(tagName);
			return 1;
		}
		if (tagName.startsWith("br") || tagName.startsWith("BR")) {
			listener.addText(tagName);
			return 1;
		}
		if (tagName.startsWith("!")) {
			return 1;
		}
		String name = tagName.toLowerCase();
		if (nodeRet != 0) {
			if (rootTag == null) {
				rootTag = name;
			}
			listener.openNode(name, attributes);
		}

		// A trailing slash or a closing tag closes the node. A false closeNode yields -10.
		if (firstOpen || nodeRet == 0) {
			if (!listener.closeNode()) {
				return -10;
			}
		}
		return 0;
	}

	public final String readText() throws IOException {
		String text = readToken(0, false);
		if (text == null) {
			return null;
		}
		text = text.trim();
		listener.addText(text);
		// The "0" only signals that input remains; the trimmed text itself goes to the listener.
		return "0";
	}
}
