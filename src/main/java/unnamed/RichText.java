package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class RichText extends Widget {
	private int textColor = 0x303B4E;
	private ActionSink linkHandler;
	private Vector segments;
	private ScrollContainer host;
	private int selected2;
	private int offscreenCount;
	private int visibleChars;

	public RichText(String content, String extra, ScrollContainer host,
			ActionSink linkHandler ) {
		this(content, extra, host, linkHandler, UiConfig.screenWidth);
	}

	private RichText(String content, String extra, ScrollContainer host,
			ActionSink linkHandler, int ww) {
		this.segments = new Vector();
		this.visible = false;
		this.width = ww;
		this.host = host;
		this.linkHandler = linkHandler;
		int offset = 0;
		String[] lines = GraphicsUtil.wrapText(
				new StringBuffer().append(content).append(extra).toString(),
				ww, UiConfig.smallFont);
		this.height = lines.length * UiConfig.lineHeight + 4 + 16;
		if (null != extra && !"".equals(extra)) {
			parseMarkup(extra);
			ListCursor ss0 = new ListCursor(this);
			ss0.itemIndex = -1;
			this.segments.addElement(ss0);
			this.height += 12;
			offset = extra.length();
		}
		int first = this.segments.size();
		parseMarkup(content);
		// the content is painted after the extra text: its positions follow on
		for (int k = first; k < this.segments.size(); k++) {
			((ListCursor) this.segments.elementAt(k)).rowCount += offset;
		}
		this.visible = true;
	}

	// Splits the text into segments: 0 plain, 1 @mention, 2 #topic#, 3 http link.
	private void parseMarkup(String s) {
		int code = 0;
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '#') {
				if (code == 2) {
					buf.append(c);
					ListCursor ss = new ListCursor(this);
					ss.itemIndex = code;
					ss.label = buf.toString();
					ss.rowCount = i;
					this.segments.addElement(ss);
					code = 0;
					buf = new StringBuffer();
				} else {
					ListCursor ss = new ListCursor(this);
					ss.itemIndex = code;
					ss.label = buf.toString();
					ss.rowCount = i - 1;
					this.segments.addElement(ss);
					code = 2;
					buf = new StringBuffer();
					buf.append(c);
				}
			} else {
				if (c == 'h' && code == 0 && s.length() >= i + 12) {
					String uu = s.substring(i, i + 7);
					if ("http://".equals(uu)) {
						ListCursor ss = new ListCursor(this);
						ss.itemIndex = code;
						ss.label = buf.toString();
						ss.rowCount = i - 1;
						this.segments.addElement(ss);
						code = 3;
						buf = new StringBuffer();
						buf.append(uu);
						i += 6;
						continue;
					}
				}
				if (c == '@' && code == 0) {
					ListCursor ss = new ListCursor(this);
					ss.itemIndex = code;
					ss.label = buf.toString();
					ss.rowCount = i - 1;
					this.segments.addElement(ss);
					code = 1;
					buf = new StringBuffer();
					buf.append(c);
				} else {
					if (code == 1) {
						if (((c >= 19968 && c <= 40869)
									|| (c >= 0xff00 && c <= 65535)
									|| (c >= 2048 && c <= 19968)
									|| (c >= 12592 && c <= 12687)
									|| (c >= 44032 && c <= 55203)
									|| ('a' <= c && c <= 'z')
									|| ('A' <= c && c <= 'Z') || ('0' <= c && c <= '9'))
								&& UiConfig.punctuationChars.indexOf(c) < 0) {
							buf.append(c);
						} else if (c != '_' && c != '-') {
							ListCursor ss = new ListCursor(this);
							ss.itemIndex = code;
							ss.label = buf.toString();
							if("@我".equals(ss.label)){
								ss.itemIndex = 0;
							}
							ss.rowCount = i - 1;
							this.segments.addElement(ss);
							if(c=='#'){
								code = 2;
							}
							else if(c=='@'){
								code = 1;
							}else{
								code = 0;
							}
							
							buf = new StringBuffer();
							buf.append(c);
						}else{
							buf.append(c);
						}
					} else {
						if (code == 3) {
							if (('a' <= c && c <= 'z')
									|| ('A' <= c && c <= 'Z')
									|| ('0' <= c && c <= '9')
									|| UiConfig.urlSymbols.indexOf(c) >= 0) {
								buf.append(c);
							} else {
								ListCursor ss = new ListCursor(this);
								ss.itemIndex = code;
								char d = s.charAt(i - 1);
								if (d == '.' || d == ',') {
									String u = buf.toString();
									ss.label = u.substring(0, u.length() - 1);
									ss.rowCount = i - 2;
									this.segments.addElement(ss);
									code = 0;
									buf = new StringBuffer();
									buf.append(d);
									buf.append(c);
								} else {
									ss.label = buf.toString();
									ss.rowCount = i - 1;
									this.segments.addElement(ss);
									if (c == '#') {
										code = 2;
									} else if (c == '@') {
										code = 1;
									} else {
										code = 0;
									}
									buf = new StringBuffer();
									buf.append(c);
								}
							}
						} else {
							buf.append(c);
						}
					}
				}
			}
		}
		if (code == 2) {
			code = 0;
		}
		ListCursor ss = new ListCursor(this);
		ss.itemIndex = code;
		ss.label = buf.toString();
		ss.rowCount = s.length() - 1;
		this.segments.addElement(ss);
	}

	public final void paint(Graphics g, int X, int Y) {
		int iw=0;
		int iwy = this.y;
		int y = this.y;
		int x = this.x + 2;
		if (this.segments != null) {
			g.setColor(this.textColor);
			y += (UiConfig.lineHeight - UiConfig.smallFont.getHeight()) / 2;
			this.visibleChars = 0;
			this.offscreenCount = 0;
			for (int k = 0; k < this.segments.size(); k++) {
				ListCursor ss = (ListCursor) this.segments.elementAt(k);
				if (ss.itemIndex==-1) {
					iw=1;
					y+=4;
					iwy=y+UiConfig.lineHeight;
					y+=8;
					continue;
				}
				for (int i = 0; i < ss.label.length(); i++) {
					char c = ss.label.charAt(i);
					if (c == '\n') {
						x = this.x + 2;
						y += UiConfig.lineHeight;
					} else {
						if (x + g.getFont().charWidth(c) > this.x + this.width) {
							x = this.x + 2;
							y += UiConfig.lineHeight;
						}
						if (y < this.host.y) {
							this.offscreenCount++;
						}
						if (y <= this.host.getY() + this.host.height) {
							this.visibleChars++;
						}
						if (ss.itemIndex != 0) {
							if (this.selected2 == k) {
								g.setColor(UiConfig.colorOrange);
								g.drawLine(x, (y + UiConfig.lineHeight) - 2, x
										+ g.getFont().charWidth(c),
										(y + UiConfig.lineHeight) - 2);
							} else {
								g.setColor(UiConfig.colorHighlight);
							}
						} else {
							g.setColor(this.textColor);
						}
						g.drawChar(c, x, y, Graphics.LEFT | Graphics.TOP);
						if (i == 0) {
							ss.top = x;
							ss.bottom = y;
						}
						x += g.getFont().charWidth(c);
						if (i == ss.label.length() - 1) {
							ss.left = x;
							ss.right = y + UiConfig.lineHeight;
						}
					}
				}
			}
			if(iw!=0){
				g.setColor(0x949494);
				g.drawRoundRect(1, iwy, this.width-3, y+UiConfig.lineHeight-iwy, 5, 5);
				
				g.setColor(0xffffff);
				g.drawLine(this.x+20, iwy, this.x+30, iwy);
				g.setColor(0x949494);
				g.drawLine(this.x+20, iwy, this.x+25, iwy-5);
				g.drawLine(this.x+25, iwy-5, this.x+30, iwy);
			}
		}
	}

	public final void layout() {
		ListCursor ss = (ListCursor) this.segments.elementAt(this.selected2);
		if (ss.itemIndex == 1) {
			this.linkHandler.handleResult(ss.itemIndex, ss.label.substring(1));
		} else if (ss.itemIndex == 2) {
			this.linkHandler.handleResult(ss.itemIndex, ss.label.substring(1,
					ss.label.length() - 1));
		} else if (ss.itemIndex == 3) {
			this.linkHandler.handleResult(ss.itemIndex, ss.label);
		}
	}

	public final void onPress(int x, int y) {
		for (int i = 0; i < this.segments.size(); i++) {
			ListCursor ss = (ListCursor) this.segments.elementAt(i);

			if (ss.right - ss.bottom < UiConfig.lineHeight * 2) {
				if (ss.top < x && ss.bottom < y && ss.left > x && ss.right > y) {
					if (ss.itemIndex == 1) {
						this.linkHandler.handleResult(ss.itemIndex, ss.label
								.substring(1));
					} else if (ss.itemIndex == 2) {
						this.linkHandler.handleResult(ss.itemIndex, ss.label
								.substring(1, ss.label.length() - 1));
					} else if (ss.itemIndex == 3) {
						this.linkHandler.handleResult(ss.itemIndex, ss.label);
					}
				}
			} else {
				if ((y < ss.right - UiConfig.lineHeight && y > ss.bottom
						+ UiConfig.lineHeight)
						|| (ss.top < x && ss.bottom < y
								&& this.x + this.width > x && ss.bottom
								+ UiConfig.lineHeight > y)
						|| (this.x < x && ss.right - UiConfig.lineHeight < y
								&& ss.left > x && ss.right > y)) {

					if (ss.itemIndex == 1) {
						this.linkHandler.handleResult(ss.itemIndex, ss.label
								.substring(1));
					} else if (ss.itemIndex == 2) {
						this.linkHandler.handleResult(ss.itemIndex, ss.label
								.substring(1, ss.label.length() - 1));
					} else if (ss.itemIndex == 3) {
						this.linkHandler.handleResult(ss.itemIndex, ss.label);
					}
				}
			}
		}
	}

	public final boolean canSwitchBack() {
		while (this.selected2 != 0) {
			ListCursor ss = (ListCursor) this.segments
					.elementAt(this.selected2 - 1);
			if (ss.itemIndex >= 0) {
				if (ss.rowCount + 1 < this.offscreenCount) {
					return true;
				}
			}
			this.selected2--;
			ss = (ListCursor) this.segments.elementAt(this.selected2);
			if (ss.itemIndex > 0) {
				if (ss.rowCount + 1 >= this.offscreenCount) {
					return false;
				}
			}
		}
		return true;
	}

	public final boolean canSwitch() {
		do {
			ListCursor ss = (ListCursor) this.segments
					.elementAt(this.selected2);
			if ((this.selected2 == this.segments.size() - 1)
					|| (ss.rowCount > this.visibleChars)) {
				return true;
			}
			this.selected2++;
			ss = (ListCursor) this.segments.elementAt(this.selected2);
			if (ss.itemIndex > 0) {
				if (ss.rowCount <= this.visibleChars) {
					return false;
				}
			}
		} while (true);
	}
}
