package unnamed;

/**
 * 富文本块 数据类
 */
class ParsedItem {
	// 左坐标
	public int left;
	// 上坐标
	public int top;
	// 右坐标
	public int right;
	// 底坐标
	public int bottom;
	// 内容
	public String title;
	// 边距
	public int padding;
	// 行距
	public int gap;

	private ParsedItem(RichTextPanel owner, byte unused) {}

	ParsedItem(RichTextPanel owner) {
		this(owner, (byte) 0);
	}
}
