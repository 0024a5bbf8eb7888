package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import com.sina.weibo.Phone;

/** The drawing and text rules of GraphicsUtil. */
public class GraphicsUtilTest {

	@Test(timeout = 10000)
	public void gradientEndsWhenAChannelStaysTheSame() throws Exception {
		Phone.start();
		Image image = Image.createImage(20, 20);
		GraphicsUtil.fillGradientRect(image.getGraphics(), 0xFF8000, 0x408000, 0, 0, 20, 20);
		int[] pixel = new int[1];
		image.getRGB(pixel, 0, 1, 0, 19, 1, 1);
		assertEquals(0x80, (pixel[0] >> 8) & 0xFF);
	}

	@Test
	public void splittingKeepsEmptyFields() {
		String[] fields = GraphicsUtil.splitText(",a,,b", ",");
		assertEquals(4, fields.length);
		assertEquals("", fields[0]);
		assertEquals("a", fields[1]);
		assertEquals("", fields[2]);
		assertEquals("b", fields[3]);
	}
}
