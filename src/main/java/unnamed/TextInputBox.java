/*
 * Shows a MIDP text box as soon as it is built, and on OK passes the entered string and the
 * caller's index to a CommandListener2. Either command then returns the display to the full-screen
 * main canvas.
 */
package unnamed;

import com.sina.weibo.WeiboMIDlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public final class TextInputBox extends TextBox implements CommandListener {
  private Command okCommand;
  private Command cancelCommand;
  private CommandListener2 callback;
  private int index;

  public TextInputBox(InputBox ib) {
    // The InputBox supplies its first line as title, its text, length limit and input type, and
    // itself receives the result with index 0.
    this(ib.lines[0], ib.getText(), ib.maxLength, ib.inputType, ib, 0);
  }

  public TextInputBox(String title, String text, int maxLen, int constraints, CommandListener2 l, int idx) {
    super(title, text, maxLen, constraints);
    callback = l;
    index = idx;
    okCommand = new Command("确定", Command.OK, 1);
    cancelCommand = new Command("取消", Command.CANCEL, 2);
    addCommand(okCommand);
    addCommand(cancelCommand);
    setCommandListener(this);
    WeiboMIDlet.display.setCurrent(this);
  }

  public final void commandAction(Command cmd, Displayable d) {
    if (cmd == okCommand) {
      // Cancel skips this call, so the callback hears nothing.
      callback.onDialogResult(getString(), index);
    }
    WeiboMIDlet.display.setCurrent(WeiboMIDlet.instance.mainCanvas);
    WeiboMIDlet.instance.mainCanvas.setFullScreenMode(true);
  }
}
