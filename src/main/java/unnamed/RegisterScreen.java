/*
 * Builds a form for adding an existing account: a title bar above a scrolling container with
 * account and password input boxes and a hint. The hint's wording depends on whether registration
 * just succeeded. The save key checks both fields and the stored accounts before calling
 * addAccount. The back key restores the previous stage, and navigation keys go to the base screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

import com.sina.weibo.MainController;

/**
 * 添加已有账号界面
 */
public final class RegisterScreen extends BaseScreen {
	// 账号列表
	private AccountList accountStore;
	
	// 用户名称输入框
	private InputBox accountField;
	
	// 输入密码框
	private InputBox passwordField;
	
	public RegisterScreen(MainController app, AccountList accountStore, boolean registered) {
		super(app);
		pageType = 31;
		
		this.accountStore = accountStore;
		
		releaseResources();
		
		final TitleBar title = new TitleBar("添加已有账号");
        title.setX(0);
        title.setY(0);
        title.setWidth(UiConfig.screenWidth);
      
        container
                .addItem(title);
		
		// The list fills the height between the title bar and the bottom button bar.
		listView = new ItemContainer(UiConfig.screenWidth,
				UiConfig.screenHeight - title.getHeight() - UiConfig.buttonHeight);
		listView.setY(title.getHeight());
		
		container.addItem(listView);
		
		if (accountField == null) {
			accountField = new InputBox("手机号/电子邮箱/会员帐号:", null, 40, TextField.ANY);
			accountField.setX(10);
			accountField.setY(30);
			
			passwordField = new InputBox("密码:", null, 16,
					TextField.PASSWORD);
			passwordField.setX(10);
			passwordField.setY(30 + accountField.getHeight());
		}
		
		listView.addItem(accountField);
		listView.addItem(passwordField);
		
		if (registered) {
			TextBlock hintBlock = new TextBlock(
					"\n 恭喜你,注册成功! \n"
					+ "\n 账号: 手机号 \n 密码: 手机号后6位");
			
			listView.addItem(hintBlock);
			
		} else {
			TextBlock hintBlock = new TextBlock("\n 手机号注册用户请注意!  \n" + "\n 账号: 手机号 \n 密码: 手机号后6位");
			listView.addItem(hintBlock);
		}
		
		listView.onKeyAction((byte) 1);
	}
	
	@Override
	public final void paint(Graphics g) {
		container.paintAt(g);
		GraphicsUtil.drawBottomBar(g, "保存", "返回", null);
	}

	@Override
	public final void handleKey(int key) {
		switch (GraphicsUtil.mapKeyCode(key)) {
		case 1:
		case 2:
		case 3:
		case 7:
			super.handleKey(key);
			break;
		case 5:
			// The user name is trimmed but the password is not. The duplicate check is an exact,
			// case-sensitive match against every stored user name, and either failure shows an
			// alert and keeps the screen open.
			String username = accountField.getText().trim();
			String password = passwordField.getText();
			
			if (username.length() == 0 || password.length() == 0) {
				app.showAlert("用户名和密码不能为空!");
				return;
			}
			for (int i = 0; i < accountStore.list.size(); ++i) {
				UserSession info = (UserSession) accountStore.list.elementAt(i);
				if (info.userName.equals(username)) {
					app.showAlert("该帐户已存在!");
					return;
				}
			}
			accountStore.addAccount(username, password);
			break;
		case 6:
			app.restoreStage(false);
			break;
		}
	}
}
