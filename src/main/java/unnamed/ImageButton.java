package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 图像按钮控件
 */
public final class ImageButton extends Widget {
	// 按钮文本
	private String text = "";
	// 按钮事件监听器
	private LinkListener actionListener;
	// 图标图片
	private Image icon;

	// ==================== 构造方法 ====================
	/**
	 * @param actionListener 点击事件监听器
	 * @param text 按钮文本
	 * @param icon 图标图片
	 * 初始化图像按钮
	 */
	public ImageButton(LinkListener actionListener, String text, Image icon) {
		this.actionListener = actionListener;
		this.text = text;
		this.icon = icon;
		// The width is the larger of the icon and a three-character sample, giving short labels a
		// minimum width. The height covers the icon, a 5 px gap and one small-font line.
		width = icon.getWidth() > UiConfig.smallFont.stringWidth("测试长") ? icon
				.getWidth() : UiConfig.smallFont.stringWidth("测试长");
		height = icon.getHeight() + UiConfig.smallFont.getHeight() + 5;
	}

	// ==================== 动作方法 ====================
	/**
	 * 通知监听器按钮被点击
	 */
	public final void activate() {
		if (actionListener != null) {
			actionListener.onLink(text);
		}
	}

	// ==================== 绘制方法 ====================
	/**
	 * @param g 绘制上下文
	 * @param ox 偏移X
	 * @param oy 偏移Y
	 * 绘制图像按钮
	 */
	public final void paint(Graphics g, int ox, int oy) {
		if (visible == false) {
			return;
		}

		if (selected) {
			g.setColor(0x7c4900);

			// The focus ring reaches 5 px left of and 4 px above the button's bounds.
			g.drawRoundRect(x - 5, y - 4, width + 10, height + 4, 3 * 2, 3 * 2);
			g.drawRoundRect(x - 4, y - 3, width + 8, height + 4, 2 * 2, 2 * 2);
		}

		g.drawImage(icon, x + (width - icon.getWidth()) / 2, y,
				Graphics.LEFT | Graphics.TOP);

		// The label uses the same 5 px gap below the icon that the height reserves.
		if (text != null) {
			g.setColor(0x000000);
			g.drawString(text, x + (width - UiConfig.smallFont.stringWidth(text))
					/ 2, y + icon.getHeight() + 5, Graphics.LEFT | Graphics.TOP);
		}
	}

	// ==================== 触摸处理方法 ====================
	/**
	 * @param px 触摸点X坐标
	 * @param py 触摸点Y坐标
	 * 处理触摸事件
	 */
	public final void onPress(int px, int py) {
		// A press fires the listener immediately; release only restores focus.
		onBlur();
		activate();
	}

	/**
	 * @param px 触摸点X坐标
	 * @param py 触摸点Y坐标
	 * 处理触摸释放事件
	 */
	public final void onRelease(int px, int py) {
		onFocus();
	}
}
