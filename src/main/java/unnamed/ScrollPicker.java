/*
 * Draws a horizontal tab strip that shows two or three labels around the selected one, with the
 * selected tab framed and each end arrow dimmed when there is nothing further that way. A touch
 * left or right of the selected tab is sent to the controller as a KEY_NUM4 or KEY_NUM6 press.
 * Painting goes into a reused off-screen image, which is then drawn at the target's top-left
 * corner.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.sina.weibo.MainController;

/**
 * 标签选择控件
 */
public final class ScrollPicker extends Widget {
	// 标签文本列表
	private String[] items;
	// 当前选中索引
	private int selectedIndex;
	// 第一个可见项索引
	private int firstIndex;
	// 事件监听器
	private MainController listener;
	// 每个标签宽度
	private static int itemWidth;
	// 阴影图片
	private static Image shadowImage;
	// 可见标签数量
	private static int visibleCount = 3;
	// 绘制缓冲图片
	private Image buffer;
	private int pendingIndex = 0;

	static {
		// Labels share the width left after 15-pixel margins on each side: on a 240-pixel screen
		// that is 70 each. If that is narrower than the sample label, the strip falls back to two
		// labels of 105.
		try {
			shadowImage = Image.createImage("/shadow.png");
			
			itemWidth = (UiConfig.screenWidth - 30)
					/ 3;
			// 如果三个标签放不下，改为两个
			if (itemWidth < UiConfig.smallFont.stringWidth("随便看看")) {
				itemWidth = (UiConfig.screenWidth - 30)
						/ 2;
				visibleCount = 2;
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	// ==================== 构造方法 ====================
	/**
	 * @param itemsIn 标签文本数组
	 * @param initialIndex 初始索引
	 * @param listenerIn 事件监听器
	 * 初始化标签选择控件
	 */
	public ScrollPicker(String[] itemsIn, int initialIndex, MainController listenerIn) {
		items = itemsIn;
		selectedIndex = initialIndex;
		height = 33;
		// Sets the shared title height to the strip height plus two as a side effect of
		// construction.
		UiConfig.titleHeight = height + 2;
		width = UiConfig.screenWidth;
		listener = listenerIn;
	}

	// ==================== 选中方法 ====================
	/**
	 * 选中时不做任何事：切换标签靠左右键
	 */
	public final void activate() {

	}

	// ==================== 触摸处理方法 ====================
	/**
	 * @param px 触摸点X坐标
	 * @param py 触摸点Y坐标
	 * 处理触摸事件
	 */
	public final void onPress(int px, int py) {
		// 点击左侧区域，触发左箭头事件
		if (px < (x + 15 + itemWidth * (selectedIndex - firstIndex))
				|| px < 40) {
			// A press left of the selected tab, or within the first 40 pixels, counts as left.
			// With itemWidth 70, x 0 and the selection in the middle slot, presses below 85 go
			// left and above 155 go right; presses on the tab do nothing.
			listener.handleKey(Canvas.KEY_NUM4);
		} else if (px > (x + 15 + itemWidth * (selectedIndex - firstIndex + 1))) {
			// 点击右侧区域，触发右箭头事件
			listener.handleKey(Canvas.KEY_NUM6);
		}
	}

	// ==================== 定时器方法 ====================
	/**
	 * @param now 当前时间戳
	 * @return 是否继续定时器
	 * 定时器回调
	 */
	public final boolean onTimer(long now) {
		return false;
	}

	// ==================== 绘制方法 ====================
	/**
	 * @param g 绘制上下文
	 * @param ox 偏移X
	 * @param oy 偏移Y
	 * 绘制标签选择控件
	 */
	public final void paint(Graphics g, int ox, int oy) {
		Graphics g2;

		g.setFont(UiConfig.smallFont);

		if (buffer == null) {
			buffer = Image.createImage(width, 35);
		}
		g2 = buffer.getGraphics();

		g2.setColor(0xffffff);
		g2.fillRect(0, 0, width, 35);

		// firstIndex keeps the selection visible. With three slots and five items, selection 0 or
		// 1 shows from 0, selection 2 from 1, and selection 4 from 2. With two slots the selection
		// sits in the left slot, except the last item, which shows with the one before it.
		firstIndex = 0;

		if (items != null && items.length != 0) {
			if (visibleCount == 3) {
				if (selectedIndex > 1) {
					if (selectedIndex >= items.length - 1) {
						firstIndex = selectedIndex - 2;
					} else {
						firstIndex = selectedIndex - 1;
					}
				}
			} else {
				if (selectedIndex > 0) {
					if (selectedIndex < items.length - 1) {
						firstIndex = selectedIndex;
					} else {
						firstIndex = selectedIndex - 1;
					}
				}
			}
		}

		// 从上到下渐变颜色
		GraphicsUtil.fillGradientRect(g2, 0x00f2f2f3, 0x00d3d4d5, x, y, width, 18);

		// 选中项框
		g2.setColor(0x00b2b2b3);
		// The selected frame is drawn twice, the second one pixel inside in a lighter colour.
		g2.drawRoundRect(x + 15 + itemWidth
				* (selectedIndex - firstIndex), y + 3, itemWidth, 28, 5, 5);
		g2.setColor(0x00dcddde);
		g2.drawRoundRect(x + 15 + itemWidth
				* (selectedIndex - firstIndex) + 1, y + 4, itemWidth - 2, 28, 5, 5);

		// 下半阴影区域背景
		g2.setColor(0x00b5b6b8);
		g2.fillRect(x, y + 18, width, 15);

		if (items != null && items.length != 0) {
			// 左箭头
			if (selectedIndex > 0) {
				g2.setColor(0x003f4146);
			} else {
				g2.setColor(0x00979aa2);
			}
			GraphicsUtil.drawArrow(g2, y + (height + 12) / 2, x + 5, 5, true);
			// 右箭头
			if (selectedIndex < items.length - 1) {
				g2.setColor(0x003f4146);
			} else {
				g2.setColor(0x00979aa2);
			}
			GraphicsUtil.drawArrow(g2, y + (height + 12) / 2, x + width
					- 2 * 5, 5, false);

			int itemPos = 15;

			// 绘制所有可见标签
			for (int i = 0; i < items.length && i < visibleCount; ++i) {
				// Stops at the smaller of the label count and the slot count, so short arrays draw
				// fewer labels.
				g2.setColor(0x000000);
				g2.setFont(UiConfig.defaultFont);
				g2.drawString(items[i + firstIndex], x
						+ itemPos
						+ (itemWidth - g2.getFont().stringWidth(
								items[i + firstIndex])) / 2,
						y + (height - g2.getFont().getHeight()) / 2,
						Graphics.LEFT | Graphics.TOP);
				itemPos += itemWidth;
			}

			// 选中项与其左侧分隔线
			g2.setColor(0x00b2b2b3);
			// These lines run along the bottom up to the selected tab, up both of its sides, and
			// then on to the right edge, so the tab is open at the bottom. The lighter pass
			// repeats them one pixel lower and one pixel inside.
			g2.drawLine(x, y + 28, x
					+ 15
					+ itemWidth
					* (selectedIndex - firstIndex), y + 28);
			g2.drawLine(x + 15 + itemWidth
					* (selectedIndex - firstIndex), y + 18, x
					+ 15 + itemWidth
					* (selectedIndex - firstIndex), y + 28);
			g2.drawLine(x + 15 + itemWidth
					* (selectedIndex - firstIndex + 1), y + 18, x
					+ 15 + itemWidth
					* (selectedIndex - firstIndex + 1), y + 28);
			g2.drawLine(x + 15 + itemWidth
					* (selectedIndex - firstIndex + 1), y + 28, x + width, y + 28);

			g2.setColor(0x00dcddde);
			g2.drawLine(x, y + 29, x
					+ 15 + 1
					+ itemWidth
					* (selectedIndex - firstIndex), y + 29);
			g2.drawLine(x + 15 + 1 + itemWidth
					* (selectedIndex - firstIndex), y + 18, x
					+ 15 + 1 + itemWidth
					* (selectedIndex - firstIndex), y + 29);
			g2.drawLine(x + 15 - 1 + itemWidth
					* (selectedIndex - firstIndex + 1), y + 18, x
					+ 15 - 1 + itemWidth
					* (selectedIndex - firstIndex + 1), y + 29);
			g2.drawLine(x + 15 - 1 + itemWidth
					* (selectedIndex - firstIndex + 1), y + 29, x + width, y + 29);
		}

		// 底部阴影线
		for (int i = 0; i < width; i += shadowImage.getWidth()) {
			// The shadow image is tiled across the full width on the strip's last row.
			g2.drawImage(shadowImage, x + i, y + height - 1, Graphics.LEFT
					| Graphics.TOP);
		}

		g.drawImage(buffer, 0, 0, 0);
	}
}
