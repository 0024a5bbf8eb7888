package com.sina.weibo;

/**
 * 全局标志：界面需要重绘。MainController 的循环读取并清除它。
 */
public final class AppFlags {
	public static boolean redraw;
}
