/*
 * Builds and runs the account sign-up screen: a title bar over a scrolling list of email,
 * nickname, password, confirmation and gender rows, plus captcha rows when an image is available.
 * A CaptchaSession is started before the form is built, and its image and sessionId are read from
 * it. onPageLoad rebuilds the form or swaps the captcha rows, and onLink asks the session for a
 * new image. On the submit key the entered values are checked in order; if all pass, they go with
 * the session id to the AccountList register call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.sina.weibo.MainController;

public final class RegisterForm
  extends BaseScreen
  implements ResultListener, LinkListener
{
  private InputBox emailField;
  private InputBox passwordField;
  private InputBox confirmPasswordField;
  /**
   * Captcha rows are null whenever the session had no image at the last build, so later code
   * checks them before use.
   */
  private InputBox captchaInput;
  private InputBox nicknameField;
  private RadioChoiceItem genderChoice;
  private ImageView2 captchaImage;
  private TextButton2 refreshButton;
  /**
   * Receives the finished registration through its register call; supplied by whoever creates this
   * form.
   */
  private AccountList registerCallback;
  private CaptchaSession captchaSession;
  
  public RegisterForm(MainController platform, AccountList paramAccountList)
  {
    super(platform);
    pageType = 32;
    registerCallback = paramAccountList;
    // Started before buildForm so the form can include captcha rows if an image is already
    // present.
    captchaSession = new CaptchaSession(platform);
    captchaSession.start();
    buildForm();
  }
  
  /**
   * Also runs from onPageLoad when no email has been typed, so the whole form is recreated with
   * empty fields.
   */
  private void buildForm()
  {
    releaseResources();
    TitleBar localTitleBar = new TitleBar("注册账号");
    localTitleBar.setX(0);
    localTitleBar.setY(0);
    localTitleBar.setWidth(UiConfig.screenWidth);
    container.addItem(localTitleBar);
    
    // The list fills the height left between the title bar and the bottom button bar.
    listView = new ItemContainer(UiConfig.screenWidth, UiConfig.screenHeight - localTitleBar.getHeight() - UiConfig.buttonHeight);
    listView.setY(localTitleBar.getHeight());
    container.addItem(listView);
    
    emailField = new InputBox("*邮箱名: (4-16位英文、数字,不能为纯数字)", null, 16, 0);
    emailField.setX(10);
    
    // Fixed domain label, right-aligned with a 12-pixel margin; it is display text only and is not
    // added to the submitted account.
    TextBlock localTextBlock = new TextBlock("@3g.sina.cn");
    localTextBlock.setX(UiConfig.screenWidth - UiConfig.smallFont.stringWidth(localTextBlock.getText()) - 12);
    
    passwordField = new InputBox("*密码: (6-16位英文或数字)", null, 16, 65536);
    passwordField.setX(10);
    
    confirmPasswordField = new InputBox("*确认密码:", null, 16, 65536);
    confirmPasswordField.setX(10);
    
    nicknameField = new InputBox("*昵称: (4-20个字符,不能为纯数字)", null, 16, 0);
    nicknameField.setX(10);
    nicknameField.setY(30);
    
    String[] arrayOfString = new String[2];
    arrayOfString[0] = "男";
    arrayOfString[1] = "女";
    // This form is the listener, but its onResult does nothing; the gender is read from
    // selectedIndex at submit time instead.
    genderChoice = new RadioChoiceItem("性别:", arrayOfString, this);
    genderChoice.setX(10);
    genderChoice.setY(30);
    
    listView.addItem(emailField);
    listView.addItem(localTextBlock);
    listView.addItem(nicknameField);
    listView.addItem(passwordField);
    listView.addItem(confirmPasswordField);
    
    listView.addItem(genderChoice);
    // A missing or zero-height image leaves out every captcha row; submit then stops at the
    // captcha prompt, because the captcha text becomes empty.
    if ((captchaSession.image != null) && (captchaSession.image.getHeight() > 0))
    {
      // Empty text blocks serve as spacing around the captcha prompt.
      TextBlock localTextBlock1 = new TextBlock("");
      TextBlock localTextBlock2 = new TextBlock("");
      TextBlock localTextBlock3 = new TextBlock("请输入验证码：");
      localTextBlock3.setX(10);
      
      captchaImage = new ImageView2(captchaSession.image);
      captchaImage.setX(10);
      captchaImage.setAlignment(9);
      captchaImage.visible = false;
      
      captchaInput = new InputBox("", null, 16, 0);
      captchaInput.setX(10);
      captchaInput.setY(0);
      
      // The button gets this form as its link listener, so pressing it reaches onLink and
      // refreshes the captcha.
      refreshButton = new TextButton2(this, "看不清换一换");
      refreshButton.setX(10);
      
      listView.addItem(localTextBlock1);
      listView.addItem(localTextBlock3);
      listView.addItem(localTextBlock2);
      listView.addItem(captchaImage);
      listView.addItem(captchaInput);
      listView.addItem(refreshButton);
    }
    listView.onKeyAction((byte)1);
  }
  
  public final void paint(Graphics g)
  {
    container.paintAt(g);
    // Left soft label is 注册 (register), right is 返回 (back).
    GraphicsUtil.drawBottomBar(g, "注册", "返回", null);
  }
  
  /**
   * Page 0 reapplies the session's current image and page 1 asks for a new one; the screen is
   * repainted for every page number.
   */
  public final void onPageLoad(int pageNo)
  {
    if (pageNo == 0)
    {
      // With an email already typed, the entered fields are kept and only the captcha rows are
      // replaced; otherwise the whole form is rebuilt.
      if ((emailField.getText() != null) && (emailField.getText().length() > 0))
      {
        // replace only the captcha rows, keeping the entered form data
        if (captchaImage != null)
        {
          listView.removeItem(captchaImage);
          listView.removeItem(captchaInput);
          listView.removeItem(refreshButton);
          captchaImage = null;
          captchaInput = null;
          refreshButton = null;
        }
        if ((captchaSession.image != null) && (captchaSession.image.getHeight() > 0))
        {
          captchaImage = new ImageView2(captchaSession.image);
          captchaImage.setX(10);
          captchaImage.setAlignment(9);
          captchaImage.visible = false;
          
          captchaInput = new InputBox("", null, 16, 0);
          captchaInput.setX(10);
          captchaInput.setY(0);
          
          refreshButton = new TextButton2(this, "看不清换一换");
          refreshButton.setX(10);
          
          listView.addItem(captchaImage);
          listView.addItem(captchaInput);
          listView.addItem(refreshButton);
        }
        listView.onKeyAction((byte)0);
        // When captcha rows exist, focus moves off the refresh button onto the captcha input and
        // the list steps back one item.
        if (refreshButton != null)
        {
          refreshButton.onBlur();
          captchaInput.onFocus();
          listView.stepBack();
        }
      }
      else
      {
        buildForm();
      }
    }
    else if (pageNo == 1) {
      captchaSession.refresh();
    }
    MainController.repaintScreen();
  }
  
  public final void handleKey(int keyCode)
  {
    // Codes 1, 2, 3 and 7 go to the base screen, 5 submits, 6 calls restoreStage(false), and any
    // other code is ignored.
    switch (GraphicsUtil.mapKeyCode(keyCode))
    {
    case 1: 
    case 2: 
    case 3: 
    case 7: 
      super.handleKey(keyCode);
      break;
    case 5: 
      // The account is trimmed and lower-cased before the checks, so " Abcd " becomes "abcd"
      // (length 4, accepted).
      String account = emailField.getText().trim().toLowerCase();
      String password = passwordField.getText();
      String confirmPW = confirmPasswordField.getText();
      String nickname = nicknameField.getText();
      String captcha = captchaInput == null ? "" : captchaInput.getText();
      // Checks run in this order and only the first failure is shown; e.g. a 3-letter account with
      // an empty password gets the empty-field message, not the length one.
      if ((account.length() == 0) || (password.length() == 0))
      {
        app.showAlert("账号和密码不能为空!");
      }
      else if ((account.length() < 4) || (account.length() > 16))
      {
        app.showAlert("邮箱名为4-16位小写英文字母、数字,不能为纯数字!");
      }
      else if ((password.length() < 6) || (password.length() > 16))
      {
        app.showAlert("请输入6-16位英文字母或数字密码!");
      }
      else if (!password.equals(confirmPW))
      {
        app.showAlert("两次输入的密码必须相同!");
      }
      else if ("".equals(nickname))
      {
        app.showAlert("昵称不能为空");
      }
      else if ("".equals(captcha))
      {
        app.showAlert("请输入验证码");
      }
      else
      {
        // Gender is passed as the radio index, 0 for 男 and 1 for 女, together with the captcha
        // session id.
        registerCallback.register(account, password, nickname, genderChoice.selectedIndex, captcha, captchaSession.sessionId);
        return;
      }
      break;
    case 6: 
      app.restoreStage(false);
      break;
    default: 
      break;
    }
  }
  
  public final void onResult(RadioChoiceItem genderSelector)
  {
  }
  
  /**
   * Requests a new captcha image from the session whatever url is passed.
   */
  public final void onLink(String url)
  {
    captchaSession.refresh();
  }
}
