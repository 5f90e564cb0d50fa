/*
 * Formats a millisecond timestamp as "HH:mm:ss.SSS", shifting the UTC time of day by eight hours.
 */
package com.yy.mobile.util.log.logger.printer.transformation;

import java.util.concurrent.TimeUnit;

/**
 * 专职负责日期格式转化
 */
public class YYLogDateFormat {

	public String format(long millis) {
		millis = millis % (24 * 60 * 60 * 1000);

		// Example: 3723456 ms is 1 h 2 m 3 s 456 ms, so hours become (1 + 8) % 24 = 9 and the
		// result is "09:02:03.456".
		long hours = (TimeUnit.MILLISECONDS.toHours(millis) + 8) % 24;
		long minutes = TimeUnit.MILLISECONDS.toMinutes(millis) % 60;
		long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) % 60;
		long ms = millis % 1000;

		StringBuilder stringBuilder = new StringBuilder(12);
		if (hours < 10) {
			stringBuilder.append("0");
		}
		stringBuilder.append(hours).append(":");
		if (minutes < 10) {
			stringBuilder.append("0");
		}
		stringBuilder.append(minutes).append(":");
		if (seconds < 10) {
			stringBuilder.append("0");
		}
		stringBuilder.append(seconds).append(".");
		if (ms < 100) {
			if (ms < 10) {
				stringBuilder.append("00");
			} else {
				stringBuilder.append("0");
			}
		}

		stringBuilder.append(ms);

		return stringBuilder.toString();
	}

}
