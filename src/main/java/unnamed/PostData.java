/*
 * Holds one message's fields as parsed from a response and derives two display strings from them.
 * formatTime turns the seconds-based timestamp into a short label relative to today.
 * buildDisplayText builds the name line from type and nick. Each must run after the fields it
 * reads are set.
 */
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

	/**
	 * Both calendars use a fixed GMT+8 zone, whatever the device zone is. A time on the same
	 * calendar day gives zero-padded hours and minutes, so 9:05 becomes "09:05". A time in the
	 * same year gives month and day with suffix characters. An older time gives year, month and
	 * day joined by dashes without padding.
	 */
	public final void formatTime() {
		Calendar created = Calendar.getInstance();
		created.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		// The timestamp is in seconds, so it is scaled to milliseconds for Date.
		created.setTime(new Date(this.timestamp * 1000L));
		final StringBuffer sb = new StringBuffer();
		final Calendar now = Calendar.getInstance();
		now.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		now.setTime(new Date(System.currentTimeMillis()));
		if (created.get(Calendar.YEAR) == now.get(Calendar.YEAR) && created.get(Calendar.MONTH) == now.get(Calendar.MONTH)
				&& created.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH)) {
			final String hour = String.valueOf(created.get(Calendar.HOUR_OF_DAY));
			if (hour.length() < 2) {
				sb.append("0");
			}
			sb.append(hour);
			sb.append(":");
			final String minute = String.valueOf(created.get(Calendar.MINUTE));
			if (minute.length() < 2) {
				sb.append("0");
			}
			sb.append(minute);
		} else if (created.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
			// Calendar.MONTH is zero-based, so the 1 is added to show a March value of 2 as 3.
			sb.append(String.valueOf(1 + created.get(Calendar.MONTH))).append("\u6708").append(String.valueOf(created.get(Calendar.DAY_OF_MONTH)))
					.append("\u65e5");
		} else {
			sb.append(String.valueOf(created.get(Calendar.YEAR))).append("-").append(String.valueOf(1 + created.get(Calendar.MONTH)))
					.append("-").append(String.valueOf(created.get(Calendar.DAY_OF_MONTH)));
		}
		this.displayTime = sb.toString();
	}

	public final void buildDisplayText() {
		// Type 1 puts a fixed label before the nick, and every other type shows the nick alone; in
		// type 1 a null nick becomes the text "null" through string concatenation.
		if (this.type == 1) {
			this.displayText = "\u53d1\u9001\u7ed9" + this.nick;
		} else {
			this.displayText = this.nick;
		}
	}
}
