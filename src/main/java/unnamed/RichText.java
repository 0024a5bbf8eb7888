package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class RichText extends Widget {
	private int textColor = 0x303B4E;
	private ActionSink linkHandler;
	private Vector segments;
	private ScrollContainer host;
	/**
	 * Index into segments of the focused entry. It starts at 0 and only canSwitch and
	 * canSwitchBack move it.
	 */
	private int selectedSegment;
	/**
	 * Both counters are rebuilt by every paint and compared with segment end offsets when the
	 * selection moves.
	 */
	private int hiddenAboveCount;
	private int visibleChars;

	public RichText(String content, String extra, ScrollContainer host,
			ActionSink linkHandler ) {
		this(content, extra, host, linkHandler, UiConfig.screenWidth);
	}

	private RichText(String content, String extra, ScrollContainer host,
			ActionSink linkHandler, int initWidth) {
		this.segments = new Vector();
		this.visible = false;
		this.width = initWidth;
		this.host = host;
		this.linkHandler = linkHandler;
		int offset = 0;
		String[] lines = GraphicsUtil.wrapText(
				new StringBuffer().append(content).append(extra).toString(),
				initWidth, UiConfig.smallFont);
		// Height comes from wrapping content plus extra at this width: lines times line height,
		// plus 20 pixels.
		this.height = lines.length * UiConfig.lineHeight + 4 + 16;
		if (null != extra && !"".equals(extra)) {
			parseMarkup(extra);
			// Marker of type -1 with no text; paint turns it into the top of the framed box.
			ListCursor separator = new ListCursor(this);
			separator.type = -1;
			this.segments.addElement(separator);
			this.height += 12;
			offset = extra.length();
		}
		int first = this.segments.size();
		parseMarkup(content);
		// the content is painted after the extra text: its positions follow on
		for (int k = first; k < this.segments.size(); k++) {
			((ListCursor) this.segments.elementAt(k)).endOffset += offset;
		}
		this.visible = true;
	}

	// Splits the text into segments: 0 plain, 1 @mention, 2 #topic#, 3 http link.
	private void parseMarkup(String s) {
		// type holds the kind of segment being built. Most switches flush buf as a segment ending
		// one char before i, so text starting with a marker yields an empty plain segment with
		// endOffset -1.
		int type = 0;
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '#') {
				// A second # closes the topic and is kept in it, so "#abc#" becomes one segment
				// ending at the closing #.
				if (type == 2) {
					buf.append(c);
					ListCursor segment = new ListCursor(this);
					segment.type = type;
					segment.text = buf.toString();
					segment.endOffset = i;
					this.segments.addElement(segment);
					type = 0;
					buf = new StringBuffer();
				} else {
					ListCursor segment = new ListCursor(this);
					segment.type = type;
					segment.text = buf.toString();
					segment.endOffset = i - 1;
					this.segments.addElement(segment);
					type = 2;
					buf = new StringBuffer();
					buf.append(c);
				}
			} else {
				// Links are detected only from plain text with at least 12 chars from i. i += 6
				// plus the loop step skips the whole 7-char prefix.
				if (c == 'h' && type == 0 && s.length() >= i + 12) {
					String prefix = s.substring(i, i + 7);
					if ("http://".equals(prefix)) {
						ListCursor segment = new ListCursor(this);
						segment.type = type;
						segment.text = buf.toString();
						segment.endOffset = i - 1;
						this.segments.addElement(segment);
						type = 3;
						buf = new StringBuffer();
						buf.append(prefix);
						i += 6;
						continue;
					}
				}
				if (c == '@' && type == 0) {
					ListCursor segment = new ListCursor(this);
					segment.type = type;
					segment.text = buf.toString();
					segment.endOffset = i - 1;
					this.segments.addElement(segment);
					type = 1;
					buf = new StringBuffer();
					buf.append(c);
				} else {
					// A mention grows over ASCII letters, digits and the listed ranges not in
					// punctuationChars, plus _ and -. Any other char ends it and starts a new
					// plain segment, or a mention for @, beginning with that char.
					if (type == 1) {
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
							ListCursor segment = new ListCursor(this);
							segment.type = type;
							segment.text = buf.toString();
							// When a mention ends mid-text, the exact text "@我" is kept as plain.
							if("@我".equals(segment.text)){
								segment.type = 0;
							}
							segment.endOffset = i - 1;
							this.segments.addElement(segment);
							if(c=='#'){
								type = 2;
							}
							else if(c=='@'){
								type = 1;
							}else{
								type = 0;
							}
							
							buf = new StringBuffer();
							buf.append(c);
						}else{
							buf.append(c);
						}
					} else {
						if (type == 3) {
							// A link grows over ASCII letters, digits and urlSymbols.
							if (('a' <= c && c <= 'z')
									|| ('A' <= c && c <= 'Z')
									|| ('0' <= c && c <= '9')
									|| UiConfig.urlSymbols.indexOf(c) >= 0) {
								buf.append(c);
							} else {
								ListCursor segment = new ListCursor(this);
								segment.type = type;
								char prev = s.charAt(i - 1);
								// A trailing . or , is cut from the link and carried, with the
								// current char, into the next plain segment.
								if (prev == '.' || prev == ',') {
									String link = buf.toString();
									segment.text = link.substring(0, link.length() - 1);
									segment.endOffset = i - 2;
									this.segments.addElement(segment);
									type = 0;
									buf = new StringBuffer();
									buf.append(prev);
									buf.append(c);
								} else {
									segment.text = buf.toString();
									segment.endOffset = i - 1;
									this.segments.addElement(segment);
									if (c == '#') {
										type = 2;
									} else if (c == '@') {
										type = 1;
									} else {
										type = 0;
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
		// An unclosed topic at the end is kept as plain text.
		if (type == 2) {
			type = 0;
		}
		ListCursor segment = new ListCursor(this);
		segment.type = type;
		segment.text = buf.toString();
		segment.endOffset = s.length() - 1;
		this.segments.addElement(segment);
	}

	public final void paint(Graphics g, int X, int Y) {
		int boxed=0;
		int boxTop = this.y;
		int y = this.y;
		int x = this.x + 2;
		if (this.segments != null) {
			g.setColor(this.textColor);
			y += (UiConfig.lineHeight - UiConfig.smallFont.getHeight()) / 2;
			this.visibleChars = 0;
			this.hiddenAboveCount = 0;
			for (int k = 0; k < this.segments.size(); k++) {
				ListCursor segment = (ListCursor) this.segments.elementAt(k);
				// The separator adds vertical space and sets the top of the frame drawn after all
				// segments.
				if (segment.type==-1) {
					boxed=1;
					y+=4;
					boxTop=y+UiConfig.lineHeight;
					y+=8;
					continue;
				}
				for (int i = 0; i < segment.text.length(); i++) {
					char c = segment.text.charAt(i);
					if (c == '\n') {
						x = this.x + 2;
						y += UiConfig.lineHeight;
					} else {
						// Wraps before a char that would pass the right edge. Newlines wrap
						// directly and are not counted.
						if (x + g.getFont().charWidth(c) > this.x + this.width) {
							x = this.x + 2;
							y += UiConfig.lineHeight;
						}
						// hiddenAboveCount counts chars above the host's y. visibleChars counts
						// every char up to the host's bottom, including hidden ones.
						if (y < this.host.y) {
							this.hiddenAboveCount++;
						}
						if (y <= this.host.getY() + this.host.height) {
							this.visibleChars++;
						}
						// Non-plain segments use the highlight color; the selected one is orange
						// and underlined.
						if (segment.type != 0) {
							if (this.selectedSegment == k) {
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
						// onPress hit-tests against the start and end points recorded here; an
						// empty segment records none.
						if (i == 0) {
							segment.startX = x;
							segment.startY = y;
						}
						x += g.getFont().charWidth(c);
						if (i == segment.text.length() - 1) {
							segment.endX = x;
							segment.endY = y + UiConfig.lineHeight;
						}
					}
				}
			}
			// The frame runs from boxTop to the last line. A white gap on its top edge is replaced
			// by a small upward peak between x+20 and x+30.
			if(boxed!=0){
				g.setColor(0x949494);
				g.drawRoundRect(1, boxTop, this.width-3, y+UiConfig.lineHeight-boxTop, 5, 5);
				
				g.setColor(0xffffff);
				g.drawLine(this.x+20, boxTop, this.x+30, boxTop);
				g.setColor(0x949494);
				g.drawLine(this.x+20, boxTop, this.x+25, boxTop-5);
				g.drawLine(this.x+25, boxTop-5, this.x+30, boxTop);
			}
		}
	}

	public final void activate() {
		// A mention drops its leading @, a topic drops both # marks, and a link passes whole.
		// Plain text and the separator do nothing.
		ListCursor segment = (ListCursor) this.segments.elementAt(this.selectedSegment);
		if (segment.type == 1) {
			this.linkHandler.handleResult(segment.type, segment.text.substring(1));
		} else if (segment.type == 2) {
			this.linkHandler.handleResult(segment.type, segment.text.substring(1,
					segment.text.length() - 1));
		} else if (segment.type == 3) {
			this.linkHandler.handleResult(segment.type, segment.text);
		}
	}

	public final void onPress(int x, int y) {
		for (int i = 0; i < this.segments.size(); i++) {
			ListCursor segment = (ListCursor) this.segments.elementAt(i);

			// A height under two lines means a single line, so the box between the start and end
			// points is tested.
			if (segment.endY - segment.startY < UiConfig.lineHeight * 2) {
				if (segment.startX < x && segment.startY < y && segment.endX > x && segment.endY > y) {
					if (segment.type == 1) {
						this.linkHandler.handleResult(segment.type, segment.text
								.substring(1));
					} else if (segment.type == 2) {
						this.linkHandler.handleResult(segment.type, segment.text
								.substring(1, segment.text.length() - 1));
					} else if (segment.type == 3) {
						this.linkHandler.handleResult(segment.type, segment.text);
					}
				}
			} else {
				// A multi-line segment is hit on any full middle line, on its first line right of
				// startX, or on its last line left of endX. Every matching segment fires, not just
				// the first.
				if ((y < segment.endY - UiConfig.lineHeight && y > segment.startY
						+ UiConfig.lineHeight)
						|| (segment.startX < x && segment.startY < y
								&& this.x + this.width > x && segment.startY
								+ UiConfig.lineHeight > y)
						|| (this.x < x && segment.endY - UiConfig.lineHeight < y
								&& segment.endX > x && segment.endY > y)) {

					if (segment.type == 1) {
						this.linkHandler.handleResult(segment.type, segment.text
								.substring(1));
					} else if (segment.type == 2) {
						this.linkHandler.handleResult(segment.type, segment.text
								.substring(1, segment.text.length() - 1));
					} else if (segment.type == 3) {
						this.linkHandler.handleResult(segment.type, segment.text);
					}
				}
			}
		}
	}

	public final boolean canSwitchBack() {
		// Returns false after moving the selection back to a link segment whose end is at or past
		// the hidden count. Returns true, leaving the selection where it stopped, when the
		// previous segment ends above the view or index 0 is reached.
		while (this.selectedSegment != 0) {
			ListCursor segment = (ListCursor) this.segments
					.elementAt(this.selectedSegment - 1);
			if (segment.type >= 0) {
				if (segment.endOffset + 1 < this.hiddenAboveCount) {
					return true;
				}
			}
			this.selectedSegment--;
			segment = (ListCursor) this.segments.elementAt(this.selectedSegment);
			if (segment.type > 0) {
				if (segment.endOffset + 1 >= this.hiddenAboveCount) {
					return false;
				}
			}
		}
		return true;
	}

	public final boolean canSwitch() {
		// Returns true at the last segment or when the current one ends past visibleChars.
		// Otherwise it advances, and returns false on reaching a link whose end is within
		// visibleChars. For example, with visibleChars 120 and segments ending at 50 (plain) and
		// 60 (mention), one call moves from 0 to 1 and returns false.
		do {
			ListCursor segment = (ListCursor) this.segments
					.elementAt(this.selectedSegment);
			if ((this.selectedSegment == this.segments.size() - 1)
					|| (segment.endOffset > this.visibleChars)) {
				return true;
			}
			this.selectedSegment++;
			segment = (ListCursor) this.segments.elementAt(this.selectedSegment);
			if (segment.type > 0) {
				if (segment.endOffset <= this.visibleChars) {
					return false;
				}
			}
		} while (true);
	}
}
