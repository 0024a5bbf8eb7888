package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** The client's XML parser on replies shaped like the stand-in server's. */
public class XmlParserTest {
	private XmlNode root;

	private Vector parse(String xml) throws Exception {
		assertTrue(new XmlParser().parse(xml.getBytes("UTF-8"), new ItemFilter() {
			public boolean accept(XmlNode node) {
				root = node;
				return true;
			}
		}));
		return root.getChildren();
	}

	@Test
	public void entitiesAreDecodedAndGreaterThanStaysRaw() throws Exception {
		Vector children = parse("<rss><content>a &amp; b &lt;c> &quot;d&quot; &apos;e&apos;</content><nick>Tom &</nick></rss>");
		assertEquals("rss", root.getName());
		assertEquals("a & b <c> \"d\" 'e'", ((XmlNode) children.elementAt(0)).getText());
		assertEquals("Tom &", ((XmlNode) children.elementAt(1)).getText());
	}

	@Test
	public void emptyElementsReadAsEmptyText() throws Exception {
		Vector children = parse("<rss><sid></sid><errmsg/><result>1</result><pic /></rss>");
		assertEquals(4, children.size());
		assertEquals("", ((XmlNode) children.elementAt(0)).getText());
		assertEquals("errmsg", ((XmlNode) children.elementAt(1)).getName());
		assertEquals("1", ((XmlNode) children.elementAt(2)).getText());
		assertEquals("pic", ((XmlNode) children.elementAt(3)).getName());
	}

	@Test
	public void nestedListsAndUpperCaseTags() throws Exception {
		Vector children = parse("<RSS><mblog><Nick>小爱</Nick><content>第一行\n第二行</content></mblog><count>1</count></RSS>");
		XmlNode mblog = (XmlNode) children.elementAt(0);
		assertEquals("nick", ((XmlNode) mblog.getChildren().elementAt(0)).getName());
		assertEquals("小爱", ((XmlNode) mblog.getChildren().elementAt(0)).getText());
		assertEquals("第一行\n第二行", ((XmlNode) mblog.getChildren().elementAt(1)).getText());
	}
}
