package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.lcdui.Image;

public final class StatusInfo {
	public StatusInfo() {
	}
	
	public final void formatTime() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		calendar.setTime(new Date(this.createdAt * 1000L));
		StringBuffer sb = new StringBuffer();
		String hour;
		String minute;
		Calendar now = Calendar.getInstance();
		now.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		now.setTime(new Date(System.currentTimeMillis()));
		if (calendar.get(1) == now.get(1) &&
			calendar.get(2) == now.get(2) &&
			calendar.get(5) == now.get(5)) {
			hour = String.valueOf(calendar.get(11));
			if (hour.length() < 2) {
				sb.append("0");
			}
			sb.append(hour);
			sb.append(":");
			minute = String.valueOf(calendar.get(12));
			if (minute.length() < 2) {
				sb.append("0");
			}
			sb.append(minute);
		} else {
			if (calendar.get(1) == now.get(1)) {
				sb.append(String.valueOf(calendar.get(2) + 1));
				sb.append("月");
				sb.append(String.valueOf(calendar.get(5)));
				sb.append("日");
			} else {
				sb.append(String.valueOf(calendar.get(1)));
				hour = String.valueOf(calendar.get(2) + 1);
				sb.append("-");
				sb.append(hour);
				minute = String.valueOf(calendar.get(5));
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
