package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.lcdui.Image;

public final class PostData {
	public long timestamp;
	public String uid;
	public int type;
	public String nick;
	public String content;
	public String portraitUrl;
	public String displayText;
	public String displayTime;
	public Image avatar;

	public final void formatTime() {
		Calendar instance;
		(instance = Calendar.getInstance()).setTimeZone(TimeZone.getTimeZone("GMT+8"));
		instance.setTime(new Date(this.timestamp * 1000L));
		final StringBuffer sb = new StringBuffer();
		final Calendar instance2 = Calendar.getInstance();
		instance2.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		instance2.setTime(new Date(System.currentTimeMillis()));
		if (instance.get(1) == instance2.get(1) && instance.get(2) == instance2.get(2)
				&& instance.get(5) == instance2.get(5)) {
			final String value = String.valueOf(instance.get(11));
			if (value.length() < 2) {
				sb.append("0");
			}
			sb.append(value);
			sb.append(":");
			final String value2 = String.valueOf(instance.get(12));
			if (value2.length() < 2) {
				sb.append("0");
			}
			sb.append(value2);
		} else if (instance.get(1) == instance2.get(1)) {
			sb.append(String.valueOf(1 + instance.get(2))).append("\u6708").append(String.valueOf(instance.get(5)))
					.append("\u65e5");
		} else {
			sb.append(String.valueOf(instance.get(1))).append("-").append(String.valueOf(1 + instance.get(2)))
					.append("-").append(String.valueOf(instance.get(5)));
		}
		this.displayTime = sb.toString();
	}

	public final void buildDisplayText() {
		if (this.type == 1) {
			this.displayText = "\u53d1\u9001\u7ed9" + this.nick;
		} else {
			this.displayText = this.nick;
		}
	}
}
