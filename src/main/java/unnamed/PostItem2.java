/*
 * Draws one list row with a title, side text at the right and up to 40 characters of wrapped body
 * text, with an optional avatar frame and a corner badge. Runs of text that start at '@' are
 * coloured differently from the rest. The height is recomputed on focus, blur and key actions.
 * While the row is selected and the title is too wide, onTimer renders the title into an
 * off-screen strip shifted by scrollOffset, and paint draws that strip instead of the title.
 * activate reports the row's index to the listener.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.sina.weibo.AppFlags;

public final class PostItem2 extends Widget {
	private Image scrollImage;
	private Image avatar;
	private String title;
	private String timeText;
	private int scrollOffset;
	/**
	 * Row pitch for the title and every body line: small-font height plus 2 pixels.
	 */
	private int lineHeight = UiConfig.smallFont.getHeight() + 2;
	private int index;
	private IndexListener listener;
	private boolean verified;
	private boolean showAvatar = true;
	private boolean showBackground = true;
	private boolean largeMode;
	/**
	 * onTimer adds elapsed time and scrolls one step once this passes 100, so a start of -2000
	 * gives a pause of about 2100 ms before the title moves.
	 */
	private long scrollTimer = -2000L;
	private boolean hasBadge;
	private String[] lines;
	private static Image badgeImage;
	
	static {
		try {
			badgeImage = Image.createImage("/pic.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public PostItem2(String title, String timeText, String text, String prefix,
			int index, IndexListener listener, ScrollContainer container, boolean verified) {
		this(title, timeText, text, prefix, null, index, listener, container, verified);
	}
	
	private PostItem2(String title, String timeText, String text, String prefix,
			Image avatar, int index, IndexListener listener, ScrollContainer container, boolean verified) {
		width = container.width;
		this.index = index;
		this.listener = listener;
		this.avatar = null;
		this.title = title;
		this.timeText = timeText;
		this.verified = verified;
		
		// Caps the body before wrapping: a 50-character body becomes its first 40 characters plus
		// "...", 43 in all.
		String content = prefix + text;
		if (content.length() > 40) {
			content = content.substring(0, 40) + "...";
		}
		
		largeMode = UiConfig.showAvatars;
		
		// With avatars on, the wrap width is 60 pixels narrower, to match the 60-pixel text indent
		// used in paint.
		if (UiConfig.showAvatars) {
			lines = GraphicsUtil.wrapText(content, width - 60, UiConfig.smallFont);
		} else {
			lines = GraphicsUtil.wrapText(content, width - 10, UiConfig.smallFont);
		}
		
		recalcHeight();
		recalcHeight();
	}
	
	public final void onKeyAction(byte action) {
		super.onKeyAction(action);
		recalcHeight();
	}
	
	public final void onFocus() {
		super.onFocus();
		recalcHeight();
	}
	
	/**
	 * Clears the scroll state so the title is drawn as plain text again and the next focus begins
	 * with the long initial pause.
	 */
	public final void onBlur() {
		super.onBlur();
		scrollOffset = 0;
		scrollTimer = -2000L;
		scrollImage = null;
		recalcHeight();
	}
	
	/**
	 * Height is the larger of a 60-pixel minimum (or avatar height plus 10) and the text height.
	 * Text height counts one title row plus one row per body line, and one more row when the last
	 * line is wider than width minus 80. With 3 lines, a 14-pixel pitch and a short last line:
	 * (3+1)*14+6 = 62. It needs at least one wrapped line.
	 */
	private void recalcHeight() {
		height = 60;
		if (avatar != null) {
			height = avatar.getHeight() + 10;
		}
		
		int contentHeight;
		if (UiConfig.smallFont.stringWidth(lines[lines.length - 1]) > width - 80) {
			contentHeight = (lines.length + 2) * lineHeight + 6;
		} else {
			contentHeight = (lines.length + 1) * lineHeight + 6;
		}
		
		if (height < contentHeight) {
			height = contentHeight;
		}
		
		if (!showAvatar) {
			height -= 20;
		}
	}
	
	public final void activate() {
		if (listener != null) {
			listener.onIndexSelected(index);
		}
	}
	
	/**
	 * Positions come from this widget's own x and y; the parent offsets passed in are not used.
	 */
	public final void paint(Graphics g, int parentX, int parentY) {
		if (selected) {
			g.setColor(0x434343);
			g.fillRect(x, y, width, height);
			GraphicsUtil.fillGradientRect(g, 0xFFF6E2, 0xF0A83F, x, y, width, height);
		} else if (showBackground) {
			GraphicsUtil.fillGradientRect(g, 0xFFFFFF, 0xACACAC, x, y, width, height);
		}
		
		int indent = 10;
		// Avatar frame is 51 by 51 at offset 4, the image sits at offset 5, and text moves right
		// to 60.
		if (UiConfig.showAvatars && showAvatar) {
			indent = 60;
			g.setColor(0xA4A4A4);
			g.drawRect(x + 4, y + 4, 51, 51);
			if (avatar != null) {
				g.drawImage(avatar, x + 5, y + 5, Graphics.LEFT | Graphics.TOP);
			}
		}
		
		int titleWidth;
		// The scrolled strip replaces the title only while it exists and the avatar is shown.
		if (scrollImage != null && showAvatar) {
			g.drawImage(scrollImage, x + indent, y + 5, Graphics.LEFT | Graphics.TOP);
			titleWidth = scrollImage.getWidth();
		} else {
			g.setColor(0x783C2D);
			g.drawString(title, x + indent, y + 5 + (lineHeight - g.getFont().getHeight()) / 2,
					Graphics.LEFT | Graphics.TOP);
			titleWidth = g.getFont().stringWidth(title);
		}
		
		if (verified) {
			g.drawImage(UiConfig.verifiedIcon, x + indent + titleWidth + 2,
					y + 8 + (lineHeight - g.getFont().getHeight()) / 2,
					Graphics.LEFT | Graphics.TOP);
		}
		
		g.setColor(0x783C2D);
		// The width is measured again from the full title plus the icon, so the side text is drawn
		// only where it clears the unscrolled title.
		titleWidth = g.getFont().stringWidth(title) + (verified ? UiConfig.verifiedIcon.getWidth() : 0);
		if (x + indent + titleWidth < x + width - g.getFont().stringWidth(timeText) - 2) {
			g.drawString(timeText, x + width - g.getFont().stringWidth(timeText) - 2,
					y + 5 + (lineHeight - g.getFont().getHeight()) / 2,
					Graphics.LEFT | Graphics.TOP);
		}
		
		// Kept across lines so that a mention wrapped onto the next line stays coloured.
		boolean inAtMention = false;
		for (int lineIdx = 0; lineIdx < lines.length; lineIdx++) {
			int charX = x + indent;
			
			for (int charIdx = 0; charIdx < lines[lineIdx].length(); charIdx++) {
				char ch = lines[lineIdx].charAt(charIdx);
				// The '@' starts the coloured run. A character outside the letter, digit and CJK
				// ranges, or found in punctuationChars, ends it. '_' and '-' are in that set yet
				// still continue the run.
				if (ch == '@') {
					inAtMention = true;
				} else if (inAtMention && (!((ch >= '\u4e00' && ch <= '\u9fa5') || (ch >= '\uff00' && ch <= '\uffff') || (ch >= '\u0800' && ch <= '\u4e00') || (ch >= '\u3130' && ch <= '\u318f') || (ch >= '\uac00' && ch <= '\ud7a3') || (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9')) || UiConfig.punctuationChars.indexOf(ch) >= 0)) {
					if (ch != '_' && ch != '-') {
						inAtMention = false;
					}
				}
				
				if (inAtMention) {
					g.setColor(UiConfig.colorHighlight);
				} else {
					g.setColor(0x303B4E);
				}
				
				// Drawn one character at a time so the colour can change within a line; body line
				// n sits n+1 rows below the top, under the title.
				g.drawChar(ch,
						charX,
						y + 5 + (lineHeight - g.getFont().getHeight()) / 2 + (lineIdx + 1) * lineHeight,
						Graphics.LEFT | Graphics.TOP);
				charX += g.getFont().charWidth(ch);
			}
		}
		
		if (hasBadge) {
			g.drawImage(badgeImage,
					x + width - badgeImage.getWidth() - 2,
					y + height - badgeImage.getHeight() - 2,
					Graphics.LEFT | Graphics.TOP);
		}
	}
	
	public final int getIndex() {
		return index;
	}
	
	public final void setAvatar(Image img) {
		avatar = img;
	}
	
	public final void setHasBadge(boolean hasNew) {
		hasBadge = hasNew;
	}
	
	/**
	 * Scrolls only while selected and the title is wider than the row minus the side text and the
	 * indent. It returns true only on frames where a scroll step ran. Once the title has scrolled
	 * far enough, it resets to -1 with a 1000 ms wait. The next step brings the offset to 0 and
	 * sets -2000, so the title pauses at its start before scrolling again.
	 */
	public final boolean onTimer(long deltaTime) {
		if (selected) {
			if (UiConfig.smallFont.stringWidth(title) > width - UiConfig.smallFont.stringWidth(timeText) - (UiConfig.showAvatars ? 60 : 10)) {
				scrollTimer += deltaTime;
				if (scrollTimer > 100L) {
					scrollTimer = 0L;
					scrollOffset++;
					
					if (UiConfig.smallFont.stringWidth(title) - scrollOffset < width - UiConfig.smallFont.stringWidth(timeText) - 10 - (UiConfig.showAvatars ? 60 : 10)) {
						scrollOffset = -1;
						scrollTimer = -1000L;
					} else {
						int indent = UiConfig.showAvatars ? 60 : 10;
						// The strip is clipped to the free width when the title plus the icon
						// would not fit; otherwise it is exactly the title's width.
						boolean drawVerifiedIcon = UiConfig.smallFont.stringWidth(title) + UiConfig.verifiedIcon.getWidth() > width - UiConfig.smallFont.stringWidth(timeText) - (UiConfig.showAvatars ? 60 : 10);
						
						if (drawVerifiedIcon) {
							scrollImage = Image.createImage(width - UiConfig.smallFont.stringWidth(timeText) - 10 - indent, lineHeight);
						} else {
							scrollImage = Image.createImage(UiConfig.smallFont.stringWidth(title), lineHeight);
						}
						
						Graphics g = scrollImage.getGraphics();
						if (selected) {
							// The fill starts 5 pixels above the strip so its gradient lines up
							// with the row background behind the title, which paint draws at y+5.
							GraphicsUtil.fillGradientRect(g, 0xFFF6E2, 0xF0A83F, 0, -5, width, height);
						} else {
							GraphicsUtil.fillGradientRect(g, 0xFFFFFF, 0xACACAC, 0, -5, width, height);
						}
						
						g.setFont(UiConfig.smallFont);
						g.setColor(0x783C2D);
						g.drawString(title, 0 - scrollOffset, (lineHeight - g.getFont().getHeight()) / 2,
								Graphics.LEFT | Graphics.TOP);
						System.gc();
						
						if (scrollOffset == 0) {
							scrollTimer = -2000L;
						}
					}
					
					return true;
				}
			}
			AppFlags.redraw = true;
		}
		
		return false;
	}
	
	public final String getTitle() {
		return title;
	}
	
	/**
	 * Hiding also takes 20 pixels off the next height and stops the scrolled strip from being
	 * drawn.
	 */
	public final void hideAvatar(boolean hide) {
		showAvatar = !hide;
	}
}
