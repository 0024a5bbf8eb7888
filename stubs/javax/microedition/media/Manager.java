/*
 * Stand-in for the MMAPI (JSR-135) Manager, in place of MicroEmulator's, which
 * has no camera. It gives the phone a camera: createPlayer("capture://...")
 * returns a player whose VideoControl takes snapshots, each a generated image
 * (a PNG with the time it was taken). Only the member that the MIDlet calls.
 */
package javax.microedition.media;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.microedition.media.control.VideoControl;

public final class Manager {
	private Manager() {
	}

	public static Player createPlayer(String locator) throws IOException, MediaException {
		if (!locator.startsWith("capture://")) {
			throw new MediaException("no player for " + locator);
		}
		return new Camera();
	}

	private static final class Camera implements Player, VideoControl {
		private int state = UNREALIZED;
		private boolean visible;

		public void realize() {
			state = REALIZED;
		}

		public void prefetch() {
			state = PREFETCHED;
		}

		public void start() {
			state = STARTED;
		}

		public void stop() {
			state = PREFETCHED;
		}

		public void deallocate() {
			state = REALIZED;
		}

		public void close() {
			state = CLOSED;
		}

		public long setMediaTime(long now) {
			return TIME_UNKNOWN;
		}

		public long getMediaTime() {
			return TIME_UNKNOWN;
		}

		public int getState() {
			return state;
		}

		public long getDuration() {
			return TIME_UNKNOWN;
		}

		public String getContentType() {
			return "image/png";
		}

		public void setLoopCount(int count) {
		}

		/**
		 * Listeners are dropped, so no player events are ever delivered, unlike MMAPI players,
		 * which notify registered listeners.
		 */
		public void addPlayerListener(PlayerListener listener) {
		}

		public void removePlayerListener(PlayerListener listener) {
		}

		public Control[] getControls() {
			return new Control[] { this };
		}

		public Control getControl(String type) {
			return type.endsWith("VideoControl") ? this : null;
		}

		public Object initDisplayMode(int mode, Object arg) {
			return null;
		}

		public void setDisplayFullScreen(boolean fullScreen) {
		}

		public void setVisible(boolean visible) {
			this.visible = visible;
		}

		/**
		 * imageType is ignored and a 160×120 PNG always comes back, whereas MMAPI throws
		 * MediaException for an unsupported format.
		 */
		public byte[] getSnapshot(String imageType) throws MediaException {
			if (state != STARTED || !visible) {
				throw new MediaException("camera not started");
			}
			long now = System.currentTimeMillis();
			BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setColor(Color.getHSBColor((now % 10000) / 10000f, 0.4f, 0.9f));
			g.fillRect(0, 0, 160, 120);
			g.setColor(Color.DARK_GRAY);
			g.drawString(new java.util.Date(now).toString(), 6, 64);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				ImageIO.write(image, "png", out);
			} catch (IOException e) {
				throw new MediaException(e.getMessage());
			}
			return out.toByteArray();
		}
	}
}
