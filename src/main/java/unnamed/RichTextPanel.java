package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class RichTextPanel extends Widget
{
  private int textColor = 0x303B4E;
  private Vector segments = new Vector();
  private int selectedSegment;
  private ScrollContainer host;
  private int lastVisibleIndex;
  private int hiddenAboveCount;
  private ActionSink listener;
  private int charOffset;
  
  public RichTextPanel(String realName, String replyTo, String mid, String sourceUser, String sourceText2, ScrollContainer container, ActionSink listener)
  {
    this(realName, replyTo, mid, sourceUser, sourceText2, container, listener, UiConfig.screenWidth);
  }
  
  private RichTextPanel(String realName, String replyTo, String mid, String sourceUser, String sourceText2, ScrollContainer container, ActionSink listener, int initWidth)
  {
    visible = false;
    width = initWidth;
    host = container;
    this.listener = listener;
    if (replyTo != null)
    {
      ParsedItem segment = new ParsedItem(this);
      segment.left = 0;
      charOffset += 2;
      segment.top = charOffset;
      segment.title = "\u56de\u590d";
      segments.addElement(segment);
      ParsedItem segment2 = new ParsedItem(this);
      if ("\u6211".equals(replyTo)) {
        segment2.left = 0;
      }
      else {
        segment2.left = 1;
      }
      segment2.title = replyTo;
      charOffset += replyTo.length();
      segment2.top = charOffset;
      segments.addElement(segment2);
      String text = ":" + realName;
      parseSegments(text);
      segment = new ParsedItem(this);
      segment.left = -1;
      segments.addElement(segment);
      segment2 = new ParsedItem(this);
      if ("\u6211".equals(replyTo)) {
        segment2.left = 0;
      }
      else {
        segment2.left = 1;
      }
      segment2.title = replyTo;
      charOffset += replyTo.length();
      segment2.top = charOffset;
      segments.addElement(segment2);
      String replyText = ":" + mid;
      parseSegments(replyText);
      String allText = "\u56de\u590d" + replyTo + text + "\n" + replyTo + replyText + "\n" + sourceUser + "\u7684\u5FAE\u535A:" + sourceText2;
      String[] lines = GraphicsUtil.wrapText(allText, width, UiConfig.smallFont);
      height = lines.length * UiConfig.lineHeight + 24;
    }
    else
    {
      parseSegments(realName);
      String allText = realName + "\n" + sourceUser + "\u7684\u5FAE\u535A:" + sourceText2;
      String[] lines = GraphicsUtil.wrapText(allText, width, UiConfig.smallFont);
      height = lines.length * UiConfig.lineHeight + 12;
    }
    ParsedItem segment = new ParsedItem(this);
    segment.left = -1;
    segments.addElement(segment);
    segment = new ParsedItem(this);
    if ("\u6211".equals(sourceUser)) {
      segment.left = 0;
    }
    else {
      segment.left = 1;
    }
    segment.title = sourceUser;
    charOffset += sourceUser.length();
    segment.top = charOffset;
    segments.addElement(segment);
    parseSegments("\u7684\u5FAE\u535A:" + sourceText2);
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
        if (parserState == 2)
        {
          buffer.append(ch);
          ParsedItem segment = new ParsedItem(this);
          segment.left = parserState;
          segment.title = buffer.toString();
          segment.top = charOffset;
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
            segment.left = parserState;
            segment.title = buffer.toString();
            segment.top = charOffset - 1;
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
          segment.left = parserState;
          char prev = text.charAt(i - 1);
          if (prev == '.' || prev == ',')
          {
            String chunk = buffer.toString();
            chunk = chunk.substring(0, chunk.length() - 1);
            segment.title = chunk;
            segment.top = charOffset - 2;
            segments.addElement(segment);
            parserState = 0;
            buffer = new StringBuffer();
            buffer.append(prev);
            buffer.append(ch);
          }
          else
          {
            segment.title = buffer.toString();
            segment.top = charOffset - 1;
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
        ParsedItem segment = new ParsedItem(this);
        segment.left = parserState;
        segment.title = buffer.toString();
        // a mention of oneself ends as plain text, unless a tag follows directly
        if (ch != '#' && "@\u6211".equals(segment.title)) {
          segment.left = 0;
        }
        segment.top = charOffset - 1;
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
    if (parserState == 2) {
      parserState = 0;
    }
    ParsedItem segment = new ParsedItem(this);
    segment.left = parserState;
    segment.title = buffer.toString();
    segment.top = charOffset - 1;
    segments.addElement(segment);
  }
  
  public final void paint(Graphics g, int containerX, int containerY)
  {
    int baseY = y;
    if (segments != null)
    {
      g.setColor(textColor);
      baseY += (UiConfig.lineHeight - UiConfig.smallFont.getHeight()) / 2;
      int lineX = x + 2;
      int lineY = baseY;
      lastVisibleIndex = 0;
      hiddenAboveCount = 0;
      for (int i = 0; i < segments.size(); i++)
      {
        ParsedItem segment = (ParsedItem)segments.elementAt(i);
        if (segment.left == -1)
        {
          lineY += 4;
          g.setColor(9737364);
          g.drawLine(x, lineY + UiConfig.lineHeight, x + width, lineY + UiConfig.lineHeight);
          lineX = x + 2;lineY += UiConfig.lineHeight + 8;
        }
        else
        {
          for (int j = 0; j < segment.title.length(); j++)
          {
            char ch = segment.title.charAt(j);
            if (ch == '\n')
            {
              lineX = x + 2;
              lineY += UiConfig.lineHeight;
            }
            else
            {
              if (lineX + g.getFont().charWidth(ch) > x + width)
              {
                lineX = x + 2;
                lineY += UiConfig.lineHeight;
              }
              if (lineY < host.y) {
                hiddenAboveCount++;
              }
              if (lineY <= host.getY() + host.height) {
                lastVisibleIndex++;
              }
              if (segment.left != 0)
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
              g.drawChar(ch, lineX, lineY, 20);
              if (j == 0)
              {
                segment.right = lineX;
                segment.bottom = lineY;
              }
              lineX += g.getFont().charWidth(ch);
              if (j == segment.title.length() - 1)
              {
                segment.padding = lineX;
                segment.gap = (lineY + UiConfig.lineHeight);
              }
            }
          }
        }
      }
    }
  }
  
  public final void layout()
  {
    ParsedItem segment = (ParsedItem)segments.elementAt(selectedSegment);
    if (segment.left == 1)
    {
      if (segment.title.startsWith("@")) {
        listener.handleResult(segment.left, segment.title.substring(1));
      } else {
        listener.handleResult(segment.left, segment.title);
      }
    }
    else if (segment.left == 2) {
      listener.handleResult(segment.left, segment.title.substring(1, segment.title.length() - 1));
    } else if (segment.left == 3) {
      listener.handleResult(segment.left, segment.title);
    }
  }
  
  public final void onPress(int pointerX, int pointerY)
  {
    for (int i = 0; i < segments.size(); i++)
    {
      ParsedItem segment = (ParsedItem)segments.elementAt(i);
      if (segment.gap - segment.bottom < 2 * UiConfig.lineHeight)
      {
        if ((segment.right < pointerX) && (segment.bottom < pointerY) && (segment.padding > pointerX) && (segment.gap > pointerY))
        {
          if (segment.left == 1) {
            listener.handleResult(segment.left, segment.title.startsWith("@") ? segment.title.substring(1) : segment.title);
          } else if (segment.left == 2) {
            listener.handleResult(segment.left, segment.title.substring(1, segment.title.length() - 1));
          } else if (segment.left == 3) {
            listener.handleResult(segment.left, segment.title);
          }
        }
      }
      else if ((((pointerY < segment.gap - UiConfig.lineHeight) && (pointerY > segment.bottom + UiConfig.lineHeight)) || ((segment.right < pointerX) && (segment.bottom < pointerY) && (x + width > pointerX) && (segment.bottom + UiConfig.lineHeight > pointerY)) || ((x < pointerX) && (segment.gap - UiConfig.lineHeight < pointerY) && (segment.padding > pointerX) && (segment.gap > pointerY))))
        if (segment.left == 1) {
          listener.handleResult(segment.left, segment.title.startsWith("@") ? segment.title.substring(1) : segment.title);
        } else if (segment.left == 2) {
          listener.handleResult(segment.left, segment.title.substring(1, segment.title.length() - 1));
        } else if (segment.left == 3) {
          listener.handleResult(segment.left, segment.title);
        }
    }
  }
  
  public final boolean canSwitchBack()
  {
    while (true)
    {
      if (selectedSegment == 0) {
        return true;
      }
      ParsedItem segment = (ParsedItem)segments.elementAt(selectedSegment - 1);
      if ((segment.left >= 0) && (segment.top + 1 < hiddenAboveCount)) {
        return true;
      }
      selectedSegment -= 1;
      segment = (ParsedItem)segments.elementAt(selectedSegment);
      if ((segment.left > 0) && (segment.top + 1 >= hiddenAboveCount)) {
        return false;
      }
    }
  }
  
  public final boolean canSwitch()
  {
    while (true)
    {
      ParsedItem segment = (ParsedItem)segments.elementAt(selectedSegment);
      if ((selectedSegment == segments.size() - 1) || (segment.top > lastVisibleIndex)) {
        return true;
      }
      selectedSegment += 1;
      segment = (ParsedItem)segments.elementAt(selectedSegment);
      if ((segment.left > 0) && (segment.top <= lastVisibleIndex)) {
        return false;
      }
    }
  }
}
