/*
 * Holds one comment with its post and formats createdAt for display in the GMT+8 zone.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.lcdui.Image;

public final class StatusInfo {
	public StatusInfo() {
	}
	
	/**
	 * Compared with the current GMT+8 time, the same day gives zero-padded "09:05", the same year
	 * gives month and day with 月 and 日 (March 7 becomes "3月7日"), and an earlier year Y gives
	 * unpadded "Y-3-7".
	 */
	public final void formatTime() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		// createdAt holds seconds; the 1000L factor keeps the multiplication in long.
		calendar.setTime(new Date(this.createdAt * 1000L));
		StringBuffer sb = new StringBuffer();
		String hour;
		String minute;
		Calendar now = Calendar.getInstance();
		now.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		now.setTime(new Date(System.currentTimeMillis()));
		if (calendar.get(Calendar.YEAR) == now.get(Calendar.YEAR) &&
			calendar.get(Calendar.MONTH) == now.get(Calendar.MONTH) &&
			calendar.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH)) {
			hour = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
			if (hour.length() < 2) {
				sb.append("0");
			}
			sb.append(hour);
			sb.append(":");
			minute = String.valueOf(calendar.get(Calendar.MINUTE));
			if (minute.length() < 2) {
				sb.append("0");
			}
			sb.append(minute);
		} else {
			if (calendar.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
				sb.append(String.valueOf(calendar.get(Calendar.MONTH) + 1));
				sb.append("月");
				sb.append(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
				sb.append("日");
			} else {
				sb.append(String.valueOf(calendar.get(Calendar.YEAR)));
				// hour and minute are reused here to hold month and day.
				hour = String.valueOf(calendar.get(Calendar.MONTH) + 1);
				sb.append("-");
				sb.append(hour);
				minute = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
				sb.append("-");
				sb.append(minute);
			}
		}
		this.formattedTime = sb.toString();
	}

	public long createdAt;
	public Image portrait;
	public String mblogId, mblogNick, commentUid, commentNick, commentPortrait, commentContent, srcContent, 
            formattedTime, commentId, mblogUid, mblogContent, srcNick;
}
