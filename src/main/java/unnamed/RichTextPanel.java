/*
 * Lays out a comment, an optional reply context, and the original post as ParsedItem segments
 * typed plain text (0), mention (1), tag (2), URL (3) or divider (-1). The constructor builds the
 * segments and an estimated height. paint draws them one character at a time, wrapping by font
 * width, records each segment's screen box, and counts the characters above and within the host
 * viewport. canSwitch and canSwitchBack compare those counts with each segment's endOffset to move
 * selectedSegment between link segments, and activate or onPress pass the chosen link to the
 * ActionSink. charOffset is a running count across all segments, so segments must be built in
 * display order.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class RichTextPanel extends Widget
{
  private int textColor = 0x303B4E;
  /**
   * Segments in drawing order; painting, navigation and hit testing all index into this vector.
   */
  private Vector segments = new Vector();
  private int selectedSegment;
  private ScrollContainer host;
  /**
   * Set by paint to the number of characters drawn on rows down to the bottom of host; canSwitch
   * stops at a segment that ends beyond it.
   */
  private int visibleChars;
  /**
   * Set by paint to the number of characters drawn on rows above host's top; canSwitchBack
   * compares it with endOffset.
   */
  private int hiddenAboveCount;
  private ActionSink listener;
  /**
   * Running character position across all segments; each segment's endOffset is read from it.
   */
  private int charOffset;
  
  public RichTextPanel(String comment, String replyTo, String repliedComment, String postNick, String postText, ScrollContainer container, ActionSink listener)
  {
    this(comment, replyTo, repliedComment, postNick, postText, container, listener, UiConfig.screenWidth);
  }
  
  private RichTextPanel(String comment, String replyTo, String repliedComment, String postNick, String postText, ScrollContainer container, ActionSink listener, int initWidth)
  {
    visible = false;
    width = initWidth;
    host = container;
    this.listener = listener;
    // With a reply target the order is: the fixed prefix, the reply nick, the comment, a divider,
    // the nick again with the replied comment; the shared tail below then adds another divider and
    // the post.
    if (replyTo != null)
    {
      ParsedItem segment = new ParsedItem(this);
      segment.type = 0;
      charOffset += 2;
      segment.endOffset = charOffset;
      segment.text = "\u56de\u590d";
      segments.addElement(segment);
      ParsedItem segment2 = new ParsedItem(this);
      // A nick equal to the fixed one-character string is drawn as plain text; any other nick
      // becomes a selectable mention.
      if ("\u6211".equals(replyTo)) {
        segment2.type = 0;
      }
      else {
        segment2.type = 1;
      }
      segment2.text = replyTo;
      charOffset += replyTo.length();
      segment2.endOffset = charOffset;
      segments.addElement(segment2);
      String text = ":" + comment;
      parseSegments(text);
      segment = new ParsedItem(this);
      segment.type = -1;
      segments.addElement(segment);
      segment2 = new ParsedItem(this);
      if ("\u6211".equals(replyTo)) {
        segment2.type = 0;
      }
      else {
        segment2.type = 1;
      }
      segment2.text = replyTo;
      charOffset += replyTo.length();
      segment2.endOffset = charOffset;
      segments.addElement(segment2);
      String replyText = ":" + repliedComment;
      parseSegments(replyText);
      String allText = "\u56de\u590d" + replyTo + text + "\n" + replyTo + replyText + "\n" + postNick + "\u7684\u5FAE\u535A:" + postText;
      String[] lines = GraphicsUtil.wrapText(allText, width, UiConfig.smallFont);
      // Height is estimated by wrapping the combined text as one string rather than from the
      // segments; each divider adds 12 pixels beyond its row in paint, hence 24 for two dividers
      // here and 12 for one below.
      height = lines.length * UiConfig.lineHeight + 24;
    }
    else
    {
      parseSegments(comment);
      String allText = comment + "\n" + postNick + "\u7684\u5FAE\u535A:" + postText;
      String[] lines = GraphicsUtil.wrapText(allText, width, UiConfig.smallFont);
      height = lines.length * UiConfig.lineHeight + 12;
    }
    ParsedItem segment = new ParsedItem(this);
    segment.type = -1;
    segments.addElement(segment);
    segment = new ParsedItem(this);
    // The post author's nick follows the same rule: the fixed string stays plain, anything else
    // becomes a mention.
    if ("\u6211".equals(postNick)) {
      segment.type = 0;
    }
    else {
      segment.type = 1;
    }
    segment.text = postNick;
    charOffset += postNick.length();
    segment.endOffset = charOffset;
    segments.addElement(segment);
    parseSegments("\u7684\u5FAE\u535A:" + postText);
  }
  
  private void parseSegments(String text)
  {
    StringBuffer buffer = new StringBuffer();
    //parser state: 0-normal text; 1-mention @; 2-tag; 3-URL
    int parserState = 0;
    for (int i = 0; i < text.length(); i++)
    {
      char ch = text.charAt(i);
      boolean flushNeeded = false;
      if (ch == '#')
      {
        // A second '#' closes an open tag and includes itself in it; in any other state '#'
        // flushes the buffer and starts a tag.
        if (parserState == 2)
        {
          buffer.append(ch);
          ParsedItem segment = new ParsedItem(this);
          segment.type = parserState;
          segment.text = buffer.toString();
          segment.endOffset = charOffset;
          segments.addElement(segment);
          parserState = 0;
          buffer = new StringBuffer();
        }
        else
        {
          flushNeeded = true;
        }
      }
      else if (ch == 'h' && parserState == 0)
      {
        if (text.length() >= i + 12)
        {
          String token = text.substring(i, i + 7);
          if ("http://".equals(token))
          {
            ParsedItem segment = new ParsedItem(this);
            segment.type = parserState;
            segment.text = buffer.toString();
            segment.endOffset = charOffset - 1;
            segments.addElement(segment);
            parserState = 3;
            buffer = new StringBuffer();
            buffer.append(token);
            i += 6;
            charOffset += 6;
          }
          else
          {
            buffer.append(ch);
          }
        }
        else
        {
          buffer.append(ch);
        }
      }
      else if (ch == '@' && parserState == 0)
      {
        flushNeeded = true;
      }
      else if (parserState == 1)
      {
        // Mentions continue through the listed CJK, Hangul and full-width ranges, Latin letters
        // and digits, except characters in punctuationChars; any other character ends the mention
        // and starts the next buffer.
        if ((ch >= '\u4E00' && ch <= '\u9FA5') || (ch >= '\uFF00' && ch <= '\uFFFF') || (ch >= '\u0800' && ch <= '\u4E00') || (ch >= '\u3130' && ch <= '\u318F') || (ch >= '\uAC00' && ch <= '\uD7A3') || (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (
          ch >= '0' && ch <= '9'))
        {
          if (UiConfig.punctuationChars.indexOf(ch) >= 0) {
            flushNeeded = true;
          } else {
            buffer.append(ch);
          }
        }
        else {
          flushNeeded = true;
        }
      }
      else if (parserState == 3)
      {
        boolean isUrlChar = (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9') || UiConfig.urlSymbols.indexOf(ch) >= 0;
        if (!isUrlChar)
        {
          ParsedItem segment = new ParsedItem(this);
          segment.type = parserState;
          char prev = text.charAt(i - 1);
          // The character before the break was accepted as part of the URL; when it is '.' or ','
          // it is removed from the link, and endOffset moves back one, so the mark goes back into
          // plain text together with the current character.
          if (prev == '.' || prev == ',')
          {
            String chunk = buffer.toString();
            chunk = chunk.substring(0, chunk.length() - 1);
            segment.text = chunk;
            segment.endOffset = charOffset - 2;
            segments.addElement(segment);
            parserState = 0;
            buffer = new StringBuffer();
            buffer.append(prev);
            buffer.append(ch);
          }
          else
          {
            segment.text = buffer.toString();
            segment.endOffset = charOffset - 1;
            segments.addElement(segment);
            // The character that ends a URL can immediately open a tag or a mention.
            if (ch == '#') {
              parserState = 2;
            }
            else if (ch == '@') {
              parserState = 1;
            }
            else {
              parserState = 0;
            }
            buffer = new StringBuffer();
            buffer.append(ch);
          }
        }
        else
        {
          buffer.append(ch);
        }
      }
      else
      {
        buffer.append(ch);
      }
      if (flushNeeded)
      {
        // A flush stores the buffer as a finished segment of the current state, then starts a new
        // buffer with the current character and chooses the next state from it.
        ParsedItem segment = new ParsedItem(this);
        segment.type = parserState;
        segment.text = buffer.toString();
        // a mention of oneself ends as plain text, unless a tag follows directly
        if (ch != '#' && "@\u6211".equals(segment.text)) {
          segment.type = 0;
        }
        // charOffset still points at the current character here, so endOffset is the index of the
        // last character already in the buffer.
        segment.endOffset = charOffset - 1;
        segments.addElement(segment);
        if (ch == '#') {
          parserState = 2;
        }
        else if (ch == '@') {
          parserState = 1;
        }
        else {
          parserState = 0;
        }
        buffer = new StringBuffer();
        buffer.append(ch);
      }
      charOffset++;
    }
    // A tag still open at the end is stored as plain text; the final buffer is always added, even
    // when it is empty.
    if (parserState == 2) {
      parserState = 0;
    }
    ParsedItem segment = new ParsedItem(this);
    segment.type = parserState;
    segment.text = buffer.toString();
    segment.endOffset = charOffset - 1;
    segments.addElement(segment);
  }
  
  public final void paint(Graphics g, int containerX, int containerY)
  {
    int baseY = y;
    if (segments != null)
    {
      g.setColor(textColor);
      // Centres the font vertically within each lineHeight row.
      baseY += (UiConfig.lineHeight - UiConfig.smallFont.getHeight()) / 2;
      int lineX = x + 2;
      int lineY = baseY;
      // The counters are rebuilt on every paint, so navigation follows the latest scroll position.
      visibleChars = 0;
      hiddenAboveCount = 0;
      for (int i = 0; i < segments.size(); i++)
      {
        ParsedItem segment = (ParsedItem)segments.elementAt(i);
        if (segment.type == -1)
        {
          lineY += 4;
          g.setColor(9737364);
          g.drawLine(x, lineY + UiConfig.lineHeight, x + width, lineY + UiConfig.lineHeight);
          lineX = x + 2;lineY += UiConfig.lineHeight + 8;
        }
        else
        {
          for (int j = 0; j < segment.text.length(); j++)
          {
            char ch = segment.text.charAt(j);
            if (ch == '\n')
            {
              lineX = x + 2;
              lineY += UiConfig.lineHeight;
            }
            else
            {
              // Wraps before any character that would cross the right edge; x + 2 is the left
              // margin.
              if (lineX + g.getFont().charWidth(ch) > x + width)
              {
                lineX = x + 2;
                lineY += UiConfig.lineHeight;
              }
              // These counts are in characters, the same unit as endOffset, so the navigation
              // methods compare them directly.
              if (lineY < host.y) {
                hiddenAboveCount++;
              }
              if (lineY <= host.getY() + host.height) {
                visibleChars++;
              }
              // Link segments are drawn in the highlight colour, and the selected one is
              // underlined in orange instead.
              if (segment.type != 0)
              {
                if (selectedSegment == i)
                {
                  g.setColor(UiConfig.colorOrange);
                  g.drawLine(lineX, lineY + UiConfig.lineHeight - 2, lineX + g.getFont().charWidth(ch), lineY + UiConfig.lineHeight - 2);
                }
                else
                {
                  g.setColor(UiConfig.colorHighlight);
                }
              }
              else {
                g.setColor(textColor);
              }
              g.drawChar(ch, lineX, lineY, Graphics.LEFT | Graphics.TOP);
              // The first and last drawn characters define the segment's hit box used by onPress.
              if (j == 0)
              {
                segment.startX = lineX;
                segment.startY = lineY;
              }
              lineX += g.getFont().charWidth(ch);
              if (j == segment.text.length() - 1)
              {
                segment.endX = lineX;
                segment.endY = (lineY + UiConfig.lineHeight);
              }
            }
          }
        }
      }
    }
  }
  
  /**
   * Mentions drop a leading '@', tags drop their first and last characters, and URLs pass
   * unchanged; plain text and dividers do nothing.
   */
  public final void activate()
  {
    ParsedItem segment = (ParsedItem)segments.elementAt(selectedSegment);
    if (segment.type == 1)
    {
      if (segment.text.startsWith("@")) {
        listener.handleResult(segment.type, segment.text.substring(1));
      } else {
        listener.handleResult(segment.type, segment.text);
      }
    }
    else if (segment.type == 2) {
      listener.handleResult(segment.type, segment.text.substring(1, segment.text.length() - 1));
    } else if (segment.type == 3) {
      listener.handleResult(segment.type, segment.text);
    }
  }
  
  public final void onPress(int pointerX, int pointerY)
  {
    for (int i = 0; i < segments.size(); i++)
    {
      ParsedItem segment = (ParsedItem)segments.elementAt(i);
      // A segment spanning under two rows is hit-tested as one rectangle; a longer one matches its
      // first row from startX to the right edge, any full middle rows, or its last row from the
      // left edge to endX.
      if (segment.endY - segment.startY < 2 * UiConfig.lineHeight)
      {
        if ((segment.startX < pointerX) && (segment.startY < pointerY) && (segment.endX > pointerX) && (segment.endY > pointerY))
        {
          if (segment.type == 1) {
            listener.handleResult(segment.type, segment.text.startsWith("@") ? segment.text.substring(1) : segment.text);
          } else if (segment.type == 2) {
            listener.handleResult(segment.type, segment.text.substring(1, segment.text.length() - 1));
          } else if (segment.type == 3) {
            listener.handleResult(segment.type, segment.text);
          }
        }
      }
      else if ((((pointerY < segment.endY - UiConfig.lineHeight) && (pointerY > segment.startY + UiConfig.lineHeight)) || ((segment.startX < pointerX) && (segment.startY < pointerY) && (x + width > pointerX) && (segment.startY + UiConfig.lineHeight > pointerY)) || ((x < pointerX) && (segment.endY - UiConfig.lineHeight < pointerY) && (segment.endX > pointerX) && (segment.endY > pointerY))))
        if (segment.type == 1) {
          listener.handleResult(segment.type, segment.text.startsWith("@") ? segment.text.substring(1) : segment.text);
        } else if (segment.type == 2) {
          listener.handleResult(segment.type, segment.text.substring(1, segment.text.length() - 1));
        } else if (segment.type == 3) {
          listener.handleResult(segment.type, segment.text);
        }
    }
  }
  
  /**
   * Walks backward to the previous link that does not end above the viewport. With
   * hiddenAboveCount 50, a previous segment with endOffset 40 returns true so the caller scrolls,
   * while a mention with endOffset 60 becomes selected and the method returns false. Dividers skip
   * the first check.
   */
  public final boolean canSwitchBack()
  {
    while (true)
    {
      if (selectedSegment == 0) {
        return true;
      }
      ParsedItem segment = (ParsedItem)segments.elementAt(selectedSegment - 1);
      if ((segment.type >= 0) && (segment.endOffset + 1 < hiddenAboveCount)) {
        return true;
      }
      selectedSegment -= 1;
      segment = (ParsedItem)segments.elementAt(selectedSegment);
      if ((segment.type > 0) && (segment.endOffset + 1 >= hiddenAboveCount)) {
        return false;
      }
    }
  }
  
  /**
   * Walks forward to the next link whose endOffset is within visibleChars; it returns true at the
   * last segment or when the current one ends past the visible characters, so the list scrolls
   * instead.
   */
  public final boolean canSwitch()
  {
    while (true)
    {
      ParsedItem segment = (ParsedItem)segments.elementAt(selectedSegment);
      if ((selectedSegment == segments.size() - 1) || (segment.endOffset > visibleChars)) {
        return true;
      }
      selectedSegment += 1;
      segment = (ParsedItem)segments.elementAt(selectedSegment);
      if ((segment.type > 0) && (segment.endOffset <= visibleChars)) {
        return false;
      }
    }
  }
}
