package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * XML 解析器。
 * 
 * <p>使用 {@link HtmlTokenizer} 进行标记化，将 XML 字节数据解析为
 * {@link XmlNode} 树，并传递给 {@link ItemFilter} 进行回调。
 * 支持标签开/闭、文本内容追加、CDATA 段落处理。
 * </p>
 */
public class XmlParser {

	/** 标签化器 */
	private HtmlTokenizer tokenizer;
	
	/** 解析完成后的回调接收器 */
	public ItemFilter handler;
	
	/** 当前正在构建的 XML 节点 */
	private XmlNode currentNode;
	
	/** 解析是否已完成 */
	private boolean done;

	/**
	 * 回调：标签开始。
	 * 
	 * @param name 标签名
	 * @param attrs 属性映射
	 */
	public void openNode(String name, Hashtable attrs) {
		// A new node is linked to its parent only when it closes.
		this.currentNode = new XmlNode(name, this.currentNode, attrs);
	}
	
	/**
	 * 回调：追加文本内容（含 CDATA 处理）。
	 * 
	 * @param text 文本内容
	 */
	public void addText(String text) {
		if (this.currentNode != null)
			if (text.startsWith("![cdata[")
					|| text.startsWith("![CDATA[")) {
				// The 8-character CDATA prefix is stripped. "![CDATA[hi]]" gives end 10 and "hi",
				// while a missing or early "]]" appends empty text.
				int end = text.indexOf("]]");
				String extracted = "";
				if (end > 8)
					extracted = text.substring(8, end);
				this.currentNode.appendText(extracted.trim());
			} else if (text.startsWith("br") || text.startsWith("BR")) {
				// Text that starts with br or BR becomes a single line break.
				this.currentNode.appendText("\n");
			} else {
				this.currentNode.appendText(text);
			}
	}
	
	/**
	 * 回调：标签结束，弹出当前节点。
	 * 
	 * @return 如果已弹出到根节点则回调 handler
	 */
	public boolean closeNode() {
		// A close with no open node is ignored.
		if (this.currentNode == null)
			return true;
		XmlNode parent = this.currentNode.getParent();
		// Closing the root hands it to the handler once, and done stops parse from handing it
		// again.
		if (parent == null) {
			this.done = true;
			return this.handler.accept(this.currentNode);
		}
		
		parent.addChild(this.currentNode);
		this.currentNode = parent;
		return true;
	}

	/**
	 * 构造 XML 解析器。
	 */
	public XmlParser() {
		this.tokenizer = new HtmlTokenizer(this);
	}

	/**
	 * 解析 XML 字节数据。
	 * 
	 * @param data    XML 字节数据
	 * @param handler 根节点给出后的回调接收器
	 * @return 是否解析成功
	 */
	public boolean parse(byte[] data, ItemFilter handler) throws IOException {
		try {
			this.handler = handler;
			ByteArrayInputStream is = new ByteArrayInputStream(data);
			InputStreamReader reader = new InputStreamReader(is, "UTF-8");
			this.tokenizer.reader = reader;
			int resultCode = 0;
			// State is reset on each call, so one parser can be reused.
			this.currentNode = null;
			this.done = false;
			String text;
			do {
				if ((text = this.tokenizer.readText()) != null)
					resultCode = this.tokenizer.parseTag();
			} while (text != null && resultCode >= 0);
			
			// -10 is a hard failure. Other stops climb to the root and deliver the partial tree,
			// which is null if no tag opened.
			if (resultCode == -10) {
				return false;
			} else if (!this.done) {
				while (this.currentNode != null && this.currentNode.parent != null) {
					this.currentNode = this.currentNode.parent;
				}
				return this.handler.accept(this.currentNode);
			} else {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
