package unnamed;

/**
 * 富文本块 数据类
 */
class ParsedItem {
	// 类型：0 文字，1 @昵称，2 #话题#，3 链接，-1 分隔线
	public int type;
	// 最后一个字符在全文中的位置
	public int endOffset;
	// 第一个字符的 x
	public int startX;
	// 第一个字符的 y
	public int startY;
	// 内容
	public String text;
	// 最后一个字符之后的 x
	public int endX;
	// 最后一行的底边 y
	public int endY;

	/**
	 * The owner is ignored; all fields start at zero or null.
	 */
	private ParsedItem(RichTextPanel owner, byte unused) {}

	ParsedItem(RichTextPanel owner) {
		this(owner, (byte) 0);
	}
}
