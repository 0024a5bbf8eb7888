/*
 * Holds global UI state as static fields: fonts, images loaded once, colours, layout sizes, user
 * settings and character tables. setScreenSize recomputes the sizes that depend on the screen and
 * font, and getPageSize turns the page-size setting into a count.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class UiConfig {
	// Fonts
	public static final Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	
	public static final Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	
	// Menu items
	public static final String[] tabTitles = { "首页", "@我的", "评论箱", "私信箱", "我的微博", "随便看看", "推荐用户", "推荐博文" };
	public static final String[] tabTitlesShort = { "@我的", "评论箱", "私信箱" };
	
	// Images
	public static Image logoImage;
	public static Image listUnfocusImage;
	public static Image verifiedIcon;
	public static Image messageIcon;
	public static Image profileIcon;
	public static Image searchIcon;
	public static Image novelTabIcon;
	public static Image indexTabIcon;
	public static Image entertainmentIcon;
	public static Image jokeIcon;
	public static Image browseIcon;
	public static Image settingsIcon;
	
	// API URLs
	public static String apiBaseUrl = "http://t.example/interface/f/ttt/v3/";
	public static String mobileApiUrl = "http://wap.example/interface/f/";
	
	// Screen dimensions
	public static int screenWidth = 240;
	public static int screenHeight = 480;
	private static int dialogWidth = 150;
	
	// Softkey codes
	public static int[] softKeyCodes = { -5, -6, -7, -1, -2, -3, -4 };
	
	// UI dimensions
	public static int lineHeight = 16;
	public static int rowHeight = 24;
	public static int buttonHeight = 25;
	/**
	 * Derived from lineHeight only here and in setScreenSize; changing lineHeight directly leaves
	 * it stale.
	 */
	public static int contentTop = lineHeight + 4;
	public static int buttonWidth = 100;
	public static String emptyText = "";
	
	// Settings
	public static boolean showAvatars = false;
	public static boolean messageAlerts = true;
	public static boolean animations = true;
	
	// Settings: picture loading, unread-count interval, page size
	public static boolean autoLoadImages = false;
	public static int refreshFrequency = 1;
	/**
	 * 0, 1 and 2 select 10, 20 or 50 in getPageSize.
	 */
	public static int pageSizeMode = 1;
	
	// Colors
	static int colorWhite = 0xFFFFFF;
	public static int colorPrimary = 0x396DC6;
	public static int colorSecondary = 0xDDDDDD;
	public static int colorText = 0x6C7392;
	public static int selectedIndex = 0;
	public static int scrollOffset = 0;
	static int pageIndex = 0;
	public static int colorLabel = 0xFFFFFF;
	public static int colorOrange = 0xFF7800;
	public static int colorHighlight = 0x237BFF;
	
	// Touch
	public static int touchStartX = 0;
	public static int touchStartY = 0;
	
	// Text data
	public static String punctuationChars = "`~!#$%^&*()-=_+[]{}|';:\"?/><,.\u3000\uff40\uff5e\u00b7\uff01\u25ce\uff03\uffe5\uff05\u203b\u00d7\uff08\uff09\u2014\uff0b\uff0d\uff1d\u00a7\u00f7\u3011\u3010\u300e\u300f\u2018\u2019\u201c\u201d\uff1b\uff1a\uff1f\u3001\u300b\u3002\u300a\uff0c\uff0f\uff1e\uff1c\uff5b\uff5d\uff3c";
	public static String urlSymbols = "#$%&~/.-;:=,?@[]+";
	
	public static int titleHeight = 35;
	
	public static int tabHeight = 26;
	public static String fansCountLabel = "粉丝数";
	
	static {
		// Runs on first use of the class. One try covers every image, so a failed load leaves that
		// image and all later ones null. The first image is loaded and then discarded.
		try {
			Image.createImage("/bg.PNG");
			logoImage = Image.createImage("/logo.png");
			listUnfocusImage = Image.createImage("/listUnfocus.PNG");
			verifiedIcon = Image.createImage("/v.png");
			messageIcon = Image.createImage("/message.png");
			profileIcon = Image.createImage("/profile.png");
			searchIcon = Image.createImage("/search.png");
			novelTabIcon = Image.createImage("/mnovel.png");
			indexTabIcon = Image.createImage("/mindex.png");
			entertainmentIcon = Image.createImage("/yule.png");
			jokeIcon = Image.createImage("/xiaohua.png");
			browseIcon = Image.createImage("/kankna.png");
			settingsIcon = Image.createImage("/setting.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Button width is the width of the longest label plus 4, or the screen width minus 10 if the
	 * label is wider than the screen. Dialog width is the screen width minus 20, capped at 200:
	 * 240 gives 200 and 176 gives 156.
	 */
	public static void setScreenSize(int width, int height) {
		screenWidth = width;
		screenHeight = height;
		lineHeight = smallFont.getHeight() + 4;
		contentTop = lineHeight + 4;
		
		int textWidth = smallFont.stringWidth("添加到手机通讯录");
		buttonWidth = textWidth > screenWidth ? screenWidth - 10 : textWidth + 4;
		
		dialogWidth = screenWidth - 20;
		if (dialogWidth > 200) {
			dialogWidth = 200;
		}
	}
	
	/**
	 * Any mode other than 0, 1 or 2 falls back to 20.
	 */
	public static int getPageSize() {
		if (pageSizeMode == 0) {
			return 10;
		} else if (pageSizeMode == 1) {
			return 20;
		} else if (pageSizeMode == 2) {
			return 50;
		} else {
			return 20;
		}
	}
}
