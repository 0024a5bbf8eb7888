/*
 * Holds one element of a parsed XML tree: its name, optional attributes, accumulated text and
 * child list, plus a parent link for walking upward. Children and text are created lazily. reset
 * drops everything except the parent, so readers can release a tree piece by piece as they go.
 * getText decodes a few entities on each call, and toString writes the node back out as markup.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A node in the XML tree
 */
public final class XmlNode {

	private String name;
	private Vector children;
	private StringBuffer text = null;
	protected XmlNode parent;
	private Hashtable attributes;

	public XmlNode() {
		this("unknown", null, null);
	}

	/**
	 * After reset, getName and getChildren return null and getText returns "", so the node cannot
	 * be matched by name again.
	 */
	public final void reset() {
		name = null;
		if (children != null) {
			children.removeAllElements();
		}
		children = null;
		text = null;
		if (attributes != null) {
			attributes.clear();
		}
		attributes = null;
	}

	public XmlNode(String name, XmlNode parent, Hashtable attributes) {
		this.parent = parent;
		this.attributes = attributes;
		this.name = name;
	}

	public final void addChild(XmlNode child) {
		if (children == null) {
			children = new Vector(11);
		}
		children.addElement(child);
	}

	/**
	 * Text may arrive in several pieces; they are joined in order.
	 */
	public final void appendText(String t) {
		if (text == null) {
			text = new StringBuffer();
		}
		text.append(t);
	}

	public final XmlNode getParent() {
		return parent;
	}

	/**
	 * Decodes only &lt;, &quot;, &apos; and &amp;; anything else starting with & is copied as
	 * written. The scan runs once and never rescans output, so "a&amp;lt;b" becomes "a&lt;b".
	 */
	public final String getText() {
		if (text == null) {
			return "";
		}
		String result = text.toString();
		if (result == null || result.length() <= 0) {
			return "";
		}
		// Without an ampersand, the buffered text is returned as is.
		if (result.indexOf("&") < 0) {
			return result;
		}

		StringBuffer buf = new StringBuffer();
		char[] chars = result.toCharArray();
		for (int i = 0; i < chars.length;) {
			if (chars[i] == '&') {
				if (result.startsWith("&lt;", i)) {
					i += 4;
					buf.append('<');
				} else if (result.startsWith("&quot;", i)) {
					i += 6;
					buf.append('\"');
				} else if (result.startsWith("&apos;", i)) {
					i += 6;
					buf.append('\'');
				} else if (result.startsWith("&amp;", i)) {
					i += 5;
					buf.append('&');
				} else {
					buf.append(chars[i]);
					++i;
				}
			} else {
				buf.append(chars[i]);
				++i;
			}
		}
		return buf.toString();
	}

	public final Vector getChildren() {
		return children;
	}

	/**
	 * A node with neither children nor text is written self-closed. Text is written unescaped, and
	 * attribute order follows Hashtable enumeration, so it is not fixed.
	 */
	public final String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("<");
		sb.append(name);
		if (attributes != null) {
			appendAttributes(sb);
		}
		if (children != null || text != null) {
			sb.append('>');
		} else {
			sb.append("/>");
		}
		if (text != null) {
			sb.append(text);
		}
		if (children != null) {
			Enumeration e = children.elements();
			while (e.hasMoreElements()) {
				sb.append(((XmlNode) e.nextElement()).toString());
			}
		}
		if (children != null || text != null) {
			sb.append("</");
			sb.append(name);
			sb.append('>');
		}
		return sb.toString();
	}

	private void appendAttributes(StringBuffer res) {
		Enumeration enames = attributes.keys();
		while (enames.hasMoreElements()) {
			String attr = (String) enames.nextElement();
			String value = (String) attributes.get(attr);
			res.append(' ');
			res.append(attr);
			res.append("=\"");
			res.append(value);
			res.append('"');
		}
	}

	public final String getName() {
		return name;
	}
}
