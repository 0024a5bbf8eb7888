/*
 * Shows a 3×3 grid of nine icon buttons as the main menu, plus a six-entry options popup. The
 * order of buildMenu fixes the indices 0–8 that selected, key moves, onLink and the row-major
 * layout in paint all share. Keys move selected with wrap-around and push it into container. A
 * tapped button's label arrives in onLink, which maps it to a navigate or other controller call.
 * onOk fills the popup on first use, onCommand runs the chosen entry by index, and onDialogResult
 * sends an SMS invitation.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 主菜单屏幕 2 — 9 宫格导航面板。
 * 
 * <p>继承 BaseScreen，实现 ActionHandler 与 EventHandler。
 */
public final class WeiboMenuScreen2 extends BaseScreen implements LinkListener, CommandListener2 {

	/** 菜单按钮列表 */
	private Vector items = new Vector();
	
	/** 弹出菜单的标签文字 */
	private String[] labels;
	/** 按钮纵向间距 */
	private int rowGap;
	
	/** 当前选中的按钮索引 */
	private int selected;
	
	/** 标题栏高度值 */
	private int headerBottom;
	
	/** 内容区域顶部 Y */
	private int contentTop;

	/**
	 * 构造主菜单屏（选中首页按钮）。
	 * 
	 * @param app 主控制器
	 */
	public WeiboMenuScreen2(com.sina.weibo.MainController app) {
		super(app);
		
		this.labels = new String[] {
				"打开", "搜索", "切换用户", "推荐好友", "检查更新", "退出" 
		};
		this.rowGap = 10;
		// Index 4 is the "首页" button, the fifth added in buildMenu.
		this.selected = 4;
		this.headerBottom = 32;
		// This is only a starting value, since paint recomputes contentTop on every call.
		this.contentTop = UiConfig.screenHeight - UiConfig.buttonHeight;
		// pageType 36 is passed as the source page in every navigate call on this screen.
		this.pageType = 36;
		
		buildMenu();
	}

	/**
	 * 带指定选中索引的构造方法。
	 * 
	 * @param app     主控制器
	 * @param selected 初始选中索引
	 */
	public WeiboMenuScreen2(com.sina.weibo.MainController app, int selected) {
		super(app);
		
		this.labels = new String[] {
				"打开", "搜索", "切换用户", "推荐好友", "检查更新", "退出" 
		};
		this.rowGap = 10;
		this.selected = 4;
		this.headerBottom = 32;
		this.contentTop = UiConfig.screenHeight - UiConfig.buttonHeight;
		this.pageType = 36;
		
		// Replaces the default index 4 set just above, before buildMenu hands it to container.
		this.selected = selected;
		buildMenu();
	}
	
	/**
	 * 构建 9 宫格图标按钮。
	 */
	private void buildMenu() {
		// Creation order is the grid order: index = row × 3 + column.
		ImageButton msgBtn = new ImageButton(this, "消息", UiConfig.messageIcon);
		ImageButton profileBtn = new ImageButton(this, "资料", UiConfig.profileIcon);
		ImageButton searchBtn = new ImageButton(this, "搜索", UiConfig.searchIcon);
		ImageButton novelBtn = new ImageButton(this, "小说", UiConfig.novelTabIcon);
		ImageButton indexBtn = new ImageButton(this, "首页", UiConfig.indexTabIcon);
		ImageButton entBtn = new ImageButton(this, "娱乐", UiConfig.entertainmentIcon);
		ImageButton jokeBtn = new ImageButton(this, "笑话", UiConfig.jokeIcon);
		ImageButton partyBtn = new ImageButton(this, "广场", UiConfig.browseIcon);
		ImageButton settingsBtn = new ImageButton(this, "设置", UiConfig.settingsIcon);
				
		this.items.addElement(msgBtn);
		this.items.addElement(profileBtn);
		this.items.addElement(searchBtn);
		this.items.addElement(novelBtn);
		this.items.addElement(indexBtn);
		this.items.addElement(entBtn);
		this.items.addElement(jokeBtn);
		this.items.addElement(partyBtn);
		this.items.addElement(settingsBtn);
		
		this.container.addItem(msgBtn);
		this.container.addItem(profileBtn);
		this.container.addItem(searchBtn);
		this.container.addItem(novelBtn);
		this.container.addItem(indexBtn);
		this.container.addItem(entBtn);
		this.container.addItem(jokeBtn);
		this.container.addItem(partyBtn);
		this.container.addItem(settingsBtn);
		
		// Set only after all nine buttons are added, so every index from 0 to 8 is valid.
		this.container.setCurrentIndex(this.selected);
		
		com.sina.weibo.AppFlags.redraw = true;
	}

	/**
	 * 绘制 9 宫格菜单界面。
	 * 
	 * @param g 图形上下文
	 */
	public final void paint(Graphics g) {
		// Layout is recomputed on each paint, so it follows the current screen size.
		this.contentTop = 0;
		g.setColor(0xFDF0C0);
		g.fillRect(0, 0, UiConfig.screenWidth, UiConfig.screenHeight);
		
		// Screens at least 240 pixels tall get a title and a two-tone divider; smaller ones just
		// start the grid at y = 10.
		if (UiConfig.screenHeight >= 240) {
			this.contentTop = UiConfig.smallFont.getHeight() * 3;
			g.setColor(0x000000);
			g.drawString("新浪微博",
					(UiConfig.screenWidth - g.getFont().stringWidth("新浪微博")) / 2,
					8,
					Graphics.TOP | Graphics.LEFT);
			
			this.headerBottom = 16 + g.getFont().getHeight();
			g.setColor(0xCCC6B3);
			g.drawLine(10, this.headerBottom - 1, UiConfig.screenWidth - 10, this.headerBottom - 1);
			g.setColor(0xFFFAEC);
			g.drawLine(10, this.headerBottom, UiConfig.screenWidth - 10, this.headerBottom);
		}
		else
			this.contentTop = 10;
		
		ImageButton firstBtn = (ImageButton) this.items.elementAt(0);
		// Free width is split into six equal margins, one on each side of each column; for width
		// 240 and 60-pixel buttons, xOffset = 10 and the columns start at 10, 90 and 170.
		int xOffset = (UiConfig.screenWidth - firstBtn.getWidth() * 3) / 6;
		// Free height below contentTop and above the bottom bar is split into three gaps; for
		// height 220, bar 20, 50-pixel buttons and contentTop 10, rowGap = 13 and the rows start
		// at 10, 73 and 136. Every button is assumed to be as big as the first.
		this.rowGap = (UiConfig.screenHeight - UiConfig.buttonHeight - firstBtn.getHeight() * 3 - this.contentTop) / 3;
		
		for (int i = 0; i < this.items.size(); i++) {
			ImageButton btn = (ImageButton) this.items.elementAt(i);
			if (btn != null) {
				btn.setX(xOffset + (firstBtn.getWidth() + (xOffset << 1)) * (i % 3));
				btn.setY(this.contentTop + (this.rowGap + firstBtn.getHeight()) * (i / 3));
				btn.paintAt(g);
			}
		}
		
		GraphicsUtil.drawBottomBar(g, "选项", "微博", null);
		// The popup is painted last so it covers the grid.
		if (this.menu.open)
			this.menu.paintAt(g);
	}
	
	public final void update(long delta) {
	}
	
	/**
	 * 处理按键事件。
	 * 
	 * @param keyCode 按键码
	 */
	public final void handleKey(int keyCode) {
		// While the popup is open, it takes every key.
		if (this.menu.open) {
			handleMenuKey(keyCode);
			return;
		}
		byte action;
		// Codes 1 and 2 move by a whole row (±3), and 3 and 4 by one cell, all modulo 9; from
		// index 1, −3 gives −2, which wraps to 7 in the same column, and moving back one step from
		// 0 wraps to 8.
		switch (action = GraphicsUtil.mapKeyCode(keyCode)) {
		case 1:
			this.selected -= 3;
			if (this.selected < 0)
				this.selected += 9;
			this.container.setCurrentIndex(this.selected);
			return;
		case 2:
			this.selected += 3;
			if (this.selected > 8)
				this.selected -= 9;
			this.container.setCurrentIndex(this.selected);
			return;
		case 3:
			this.selected--;
			if (this.selected < 0)
				this.selected += 9;
			this.container.setCurrentIndex(this.selected);
			return;
		case 4:
			this.selected++;
			if (this.selected > 8)
				this.selected -= 9;
			this.container.setCurrentIndex(this.selected);
			return;
		case 5:
			// Codes 5 and 7 go to BaseScreen.
			super.handleKey(keyCode);
			return;
		case 6:
			this.app.navigate(this.pageType, 51, 0, false);
			return;
		case 7:
			super.handleKey(keyCode);
			return;
		}
	}
	
	/**
	 * 命令回调。
	 * 
	 * @param cmd 命令码
	 */
	public final void onCommand(int cmd) {
		// cmd matches the index i that onOk gives each MenuButton, so it lines up with the
		// positions in labels.
		switch (cmd) {
		case 0:
			// "打开" activates the grid button that currently has focus.
			this.container.activate();
			break;

		case 2:
			this.app.navigate(this.pageType, 71, 0, false);
			break;
		case 3:
			// Opens a phone-number prompt with this screen as its listener.
			new TextInputBox("手机号：", "", 17, 3, this, 1);
			break;
		case 4:
			this.app.checkUpdate();
			break;
		case 5:
			this.app.confirmExit();
			break;
		case 1:
			this.app.showMenu();
			break;
		}
		
		// The screen is marked dirty after every command, including unknown ones.
		this.markDirty();
	}
	
	/**
	 * 弹出菜单选择回调。
	 * 
	 * @param label 选中的标签
	 */
	public final void onLink(String label) {
		// Each grid label stores its own index in selected, so the same button is highlighted when
		// the user returns.
		if (label.equals("消息")) {
			this.selected = 0;
			this.app.navigate(this.pageType, 1, 0, false);
		} else if (label.equals("资料")) {
			this.selected = 1;
			this.app.loadUrl(this.app.currentAccount.nickname);
		} else if (label.equals("搜索")) {
			this.selected = 2;
			this.app.showMenu();
		} else if (label.equals("小说")) {
			this.selected = 3;
			this.app.navigate(this.pageType, 37, 0, false);
		} else if (label.equals("首页")) {
			this.selected = 4;
			this.app.navigate(this.pageType, 0, 0, false);
		} else if (label.equals("娱乐")) {
			this.selected = 5;
			this.app.navigate(this.pageType, 38, 0, false);
		} else if (label.equals("笑话")) {
			this.selected = 6;
			this.app.navigate(this.pageType, 39, 0, false);
		} else if (label.equals("广场")) {
			this.selected = 7;
			this.app.navigate(this.pageType, 7, 0, false);
		} else if (label.equals("设置")) {
			this.selected = 8;
			this.app.navigate(this.pageType, 44, 0, false);
		}
		
		// This also runs for labels that match no branch, which just re-applies the current
		// selection.
		this.container.setCurrentIndex( this.selected);
	}

	/**
	 * 打开选项菜单，首次打开时填充菜单项。
	 */
	protected final void onOk() {
		// Popup entries are built only on the first open and reused after that.
		if (this.menu.isEmpty()) {
			for (int i = 0; i < this.labels.length; i++) {
				MenuButton item = new MenuButton(this.labels[i], i, this, this.menu);
				this.menu.addItem(item);
			}
		}

		this.menu.activate();
	}
	
	/**
	 * 发送推荐/分享短信。
	 * 
	 * @param num  目标手机号
	 * @param type 输入框标识
	 */
	public final void onDialogResult(String num, int type) {
		// A null or empty number sends nothing.
		if (num == null || "".equals(num))
			return;
		// The invitation ends with a link built from the current account's uid.
		StringBuffer buf = new StringBuffer("Hi，我开通了微博，你可以通过“关注我”了解我的近况，随时与我保持联系。\nhttp://t.sina.cn/");
		buf.append(this.app.currentAccount.uid);
		SmsSender.sendSms(buf.toString(), num);
	}
}
