/*
 * A 64-pixel post row showing a nickname, a right-aligned text, and repost/comment labels, next to
 * an optional avatar frame. flags marks which focus parts 0 to 4 may take focus; canSwitch and
 * canSwitchBack move focusedPart to the next enabled part. activate reports that part through
 * IndexCallback.onHeaderSelected. One constructor builds the labels from counts, and the other
 * takes the texts as given.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PostItem extends Widget {
  private String nickname;
  private String content;
  public Image avatar;
  private String repostText;
  private String commentText;
  private int rightWidth;
  private int focusedPart;
  private IndexCallback listener;
  public boolean[] flags;

  public PostItem(Image avatar, String nickname, String content, int repeat, int comment, IndexCallback l) {
    // Part 1 starts enabled; this constructor disables it only when the nickname is "我".
    flags = new boolean[] { false, true, false, false, false };
    this.nickname = nickname;
    this.content = content;
    repostText = "转发(" + repeat + ")";
    commentText = "评论(" + comment + ")";
    if (commentText != null) {
      // rightWidth is the pixel width of whichever of content and the comment label has more
      // characters; paint uses it to right-align both.
      rightWidth = UiConfig.smallFont.stringWidth(this.content.length() > commentText.length() ? this.content : commentText);
    } else {
      rightWidth = UiConfig.smallFont.stringWidth(this.content);
    }
    this.avatar = avatar;
    height = 64;
    width = UiConfig.screenWidth;
    listener = l;
    selected = true;
    if ("我".equals(nickname)) {
      flags[1] = false;
    }
  }

  public PostItem(Image avatar, String nickname, String repostText, String content, String commentText, IndexCallback l) {
    this.flags = new boolean[] { false, true, false, false, false };
    this.nickname = nickname;
    this.content = content;
    this.repostText = repostText;
    this.commentText = commentText;
    if (this.commentText != null) {
      this.rightWidth = UiConfig.smallFont.stringWidth(
          this.content != null && this.content.length() > this.commentText.length() ? this.content : this.commentText);
    } else if (this.content != null) {
      this.rightWidth = UiConfig.smallFont.stringWidth(this.content);
    }
    this.avatar = avatar;
    this.height = 64;
    this.width = UiConfig.screenWidth;
    this.listener = l;
    this.selected = true;
    // This constructor always disables part 1 and enables part 4 only when a comment text is
    // given.
    this.flags[1] = false;
    if (commentText != null) {
      this.flags[4] = true;
    }
  }

  public final void paint(Graphics g, int x1, int y1) {
    int nickEnd;
    int indent = 0;
    GraphicsUtil.fillGradientRect(g, 0xffffff, 0xe1e1e1, x, y, width, height);
    g.setColor(0x949494);
    g.drawLine(x, y + height - 1, x + width, y + height - 1);
    g.setColor(0xdbdbdb);
    g.drawLine(x, y + height, x + width, y + height);
    indent = 10;
    if (UiConfig.showAvatars) {
      indent = 60;
      g.setColor(0xa4a4a4);
      g.drawRect(x + 1, y + 1, 52, 52);
      if (avatar != null) {
        g.drawImage(avatar, x + 2, y + 2, Graphics.LEFT | Graphics.TOP);
      }
    }
    g.setColor(0x303b4e);
    if (nickname != null) {
      g.drawString(nickname, x + indent, y + 2, Graphics.LEFT | Graphics.TOP);
    }
    nickEnd = 0;
    g.setColor(0x303b4e);
    if (content != null) {
      if (nickname != null) {
        nickEnd = g.getFont().stringWidth(nickname);
      }
      nickEnd = x + indent + nickEnd;
      // Content is drawn only if the nickname ends before the right-aligned column. For example,
      // with a 240 px screen and rightWidth 60, the nickname must end before x 178.
      if (nickEnd < UiConfig.screenWidth - rightWidth - 2) {
        g.drawString(content, x + UiConfig.screenWidth - rightWidth - 2 - 2, y + 2, Graphics.LEFT | Graphics.TOP);
      }
    }
    g.setColor(0x303b4e);
    if (repostText != null) {
      g.drawString(repostText, x + indent, y + 34, Graphics.LEFT | Graphics.TOP);
    }
    g.setColor(0x303b4e);
    if (commentText != null) {
      g.drawString(commentText, x + UiConfig.screenWidth - rightWidth - 2, y + 34, Graphics.LEFT | Graphics.TOP);
    }
  }

  public final void activate() {
    // Part 0 means no sub-part has focus, so nothing is reported.
    if (focusedPart > 0) {
      listener.onHeaderSelected(focusedPart);
    }
  }

  /**
   * Action 1 restarts at part 0 and moves forward to the first enabled part. Any other action
   * starts at part 4 and, if part 4 is disabled, steps back.
   */
  public final void onKeyAction(byte n) {
    selected = true;
    if (n == 1) {
      focusedPart = 0;
      canSwitch();
      return;
    }
    focusedPart = 4;
    if (!flags[4]) {
      canSwitchBack();
    }
  }

  /**
   * Returns false once it lands on the next enabled part. Returns true when no enabled part lies
   * ahead, leaving focusedPart at 4; callers then move focus to another row.
   */
  public final boolean canSwitch() {
    while (focusedPart < 4) {
      if (flags[++focusedPart]) {
        selected = true;
        return false;
      }
    }
    return true;
  }

  /**
   * The mirror of canSwitch: returns false on reaching an earlier enabled part, and true with
   * focusedPart at 0 when none is left.
   */
  public final boolean canSwitchBack() {
    while (focusedPart > 0) {
      if (flags[--focusedPart]) {
        selected = true;
        return false;
      }
    }
    return true;
  }

  public final void setCommentText(String text) {
    commentText = text;
  }
}
