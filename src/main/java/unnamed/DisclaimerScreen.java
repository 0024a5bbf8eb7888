/*
 * Shows a full-screen notice page: a title bar at the top and, below it, an item container holding
 * one long block of fixed text, then moves on by itself after a fixed delay. The constructor
 * builds the layout once. paint clears the screen to white and draws a background image scaled to
 * the screen. update adds up elapsed time and asks the controller to navigate once the total
 * passes the limit. Keys are ignored, so the timer is the only way off this screen.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.sina.weibo.MainController;

public final class DisclaimerScreen extends BaseScreen {
	private TitleBar titleLabel;
	private long elapsedTime;

	public DisclaimerScreen(final MainController app) {
		super(app);
		this.pageType = 31;
		this.titleLabel = new TitleBar("\u7279\u522b\u63d0\u793a");
		this.titleLabel.activate(1);
		this.titleLabel.setX(0);
		this.titleLabel.setY(0);
		this.titleLabel.setWidth(UiConfig.screenWidth);

		this.container.addItem(this.titleLabel);

		(this.listView = new ItemContainer(UiConfig.screenWidth,
				UiConfig.screenHeight - this.titleLabel.getHeight() - UiConfig.buttonHeight))
				.setY(this.titleLabel.getHeight());
		this.container.addItem(this.listView);

		this.listView.addItem(new TextBlock(
				"\u60a8\u6b63\u5728\u8bd5\u56fe\u94fe\u63a5\u7f51\u7edc\uff0c\u5982\u679c\u60a8\u7ee7\u7eed\uff0c\u5c06\u4ea7\u751f\u6570\u636e\u6d41\u91cf\u8d39\u7528\u6216\u5176\u4ed6\u8d39\u7528\uff0c\u5177\u4f53\u7684\u8d44\u8d39\u6807\u51c6\u8bf7\u54a8\u8be2\u79fb\u52a8\u4e1a\u52a1\u63d0\u4f9b\u5546\u3002\n"
						+ "\u672c\u670d\u52a1\u63d0\u4f9b\u65b9\u4e3a\u793a\u4f8b\u516c\u53f8\uff0c\u8be5\u670d\u52a1\u63d0\u4f9b\u65b9\u8d1f\u8d23\u8be5\u670d\u52a1\u7684\u7a33\u5b9a\u6027\u4ee5\u53ca\u4e2a\u4eba\u4fe1\u606f\u7684\u4fdd\u5bc6\u6027\u7b49\u95ee\u9898\uff0c\u6837\u672c\u5382\u5546\u4e0d\u5bf9\u6b64\u4f5c\u4efb\u4f55\u4fdd\u8bc1\u6216\u627f\u8bfa\u3002\u5982\u60a8\u5728\u4f7f\u7528\u8be5\u670d\u52a1\u7684\u8fc7\u7a0b\u4e2d\u6709\u4efb\u4f55\u95ee\u9898\uff0c\u8bf7\u6309\u5982\u4e0b\u65b9\u5f0f\u8054\u7cfb\u670d\u52a1\u63d0\u4f9b\u65b9\uff1a\n"
						+ "\u5ba2\u670d\u7535\u8bdd\uff1a12345678-0\uff0c\u6216\u8bbf\u95ee\u793a\u4f8b\u516c\u53f8\u7ad9\u70b9\uff1awww.provider.example\n"
						+ "\u6b64\u5916\uff0c\u6837\u672c\u5382\u5546\u5728\u6b64\u653e\u5f03\u4efb\u4f55\u660e\u793a\u7684\u6216\u6697\u793a\u7684\u4fdd\u8bc1\uff0c\u5305\u62ec\u4f46\u4e0d\u9650\u4e8e\u8be5\u8f6f\u4ef6\u9002\u7528\u4e8e\u7279\u5b9a\u76ee\u7684\u7684\u4fdd\u8bc1\u3002\u5728\u4efb\u4f55\u60c5\u51b5\u4e0b\uff0c\u6837\u672c\u5382\u5546\u90fd\u4e0d\u5e94\u5f53\u5bf9\u56e0\u4f7f\u7528\u672c\u8f6f\u4ef6\u4ea7\u751f\u7684\u76f4\u63a5\u7684\u3001\u95f4\u63a5\u7684\u3001\u7279\u522b\u7684\u6216\u9644\u5e26\u7684\u635f\u5931\uff08\u5305\u62ec\u4f46\u4e0d\u9650\u4e8e\u6570\u636e\u635f\u5931\u3001\u901a\u8baf\u4e2d\u65ad\uff09\u627f\u62c5\u4efb\u4f55\u8d23\u4efb\uff0c\u65e0\u8bba\u8be5\u635f\u5931\u662f\u57fa\u4e8e\u5408\u540c\u3001\u4e25\u683c\u8d23\u4efb\u6216\u8005\u4fb5\u6743\uff08\u5305\u62ec\u8fc7\u5931\u6216\u5176\u4ed6\uff09\uff0c\u5373\u4f7f\u60a8\u88ab\u544a\u77e5\u8be5\u635f\u5931\u53ef\u80fd\u53d1\u751f\u3002\n"
						+ "\u5982\u60a8\u540c\u610f\u4e0a\u8ff0\u6761\u6b3e\uff0c\u8bf7\u70b9\u51fb\u201c\u7ee7\u7eed\u201d\u3002"));
	}

	public final void paint(final Graphics graphics) {
		// 16777215 is 0xFFFFFF, which is white; filling first leaves a white screen if the image
		// below cannot be drawn.
		graphics.setColor(16777215);
		graphics.fillRect(0, 0, UiConfig.screenWidth, UiConfig.screenHeight);
		try {
			// The image is read and rescaled on each paint call; an IOException is only logged, so
			// the white fill stays visible.
			graphics.drawImage(
					GraphicsUtil.resizeImage(Image.createImage("/fbg.png"), UiConfig.screenWidth, UiConfig.screenHeight),
					0, 0, 0);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	public final void handleKey(final int n) {
	}

	public final void update(final long n) {
		// The delta passed in is summed across calls, and the strict comparison below needs more
		// than 3500: with 100 ms steps the total is 3500 after 35 calls, so navigation first
		// happens on the 36th call at 3600.
		this.elapsedTime += n;
		// leave the disclaimer once 3.5 seconds have passed
		if (this.elapsedTime > 3500L) {
			this.app.navigate(0, 71, 0, false);
		}
	}
}
