package com.jaldatec.common.sdk.util;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Formats and parses ISO 8601 timestamps with an offset such as +02:00.
 */
public final class IsoDate implements Cloneable, Serializable {

	public static final transient String TO_TIME_FORMAT_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
	static final transient SimpleDateFormat FORMATTER = new SimpleDateFormat(TO_TIME_FORMAT_PATTERN, Locale.US);
	private static final transient String FROM_TIME_FORMAT_PATTERN = "^(\\d{4})-(\\d{1,2})-(\\d{1,2})[T ](\\d{1,2}):(\\d{1,2}):(\\d{1,2})(|[.](\\d+))(|[Z]|[-+](\\d{1,2}|\\d{4}|\\d{2}:\\d{2}))$";
	static final transient SimpleDateFormat TIMEZONE_FORMATTER = new SimpleDateFormat("Z", Locale.US);
	/**
	 * Each parse works on its own clone, so concurrent parse calls do not disturb each other.
	 */
	static final transient Calendar CALENDAR = Calendar.getInstance(TimeZone.getTimeZone("GMT+00"));

	private static final long serialVersionUID = 2189643327499745636L;

	private IsoDate() {
	}

	public static String format(Date date, TimeZone tz) {
		if (date == null) {
			return null;
		}
		// Clone it first to avoid any race issue, since we have statically (re)used two Simple date formatter.
		SimpleDateFormat tzFormatter = (SimpleDateFormat) TIMEZONE_FORMATTER.clone();
		SimpleDateFormat dateTimeFormatter = (SimpleDateFormat) FORMATTER.clone();
		if (tz != null) {
			tzFormatter.setTimeZone(tz);
			dateTimeFormatter.setTimeZone(tz);
		}
		String timezone = tzFormatter.format(date);
		String result = dateTimeFormatter.format(date);

		// Z gives five characters such as +0530, which becomes +05:30; the replace assumes the
		// offset text occurs only once in the result.
		if (timezone.length() == 5) {
			// Insert a colon into the offset, e.g. +0200 becomes +02:00
			String replace = timezone.substring(0, 3) + ":" + timezone.substring(3, 5);
			result = result.replace(timezone, replace);
		}
		return result;
	}

	public static TimeZone parseTimeZone(String tz) {
		if (tz == null) {
			return TimeZone.getDefault();
		}
		if (!tz.startsWith("GMT")) {
			// "+0200" becomes "GMT+0200"; other strings are left as they are, and an unknown ID
			// makes getTimeZone return GMT.
			tz = tz.replaceAll("([+-]\\d{4})$", "GMT" + tz);
		}
		return TimeZone.getTimeZone(tz);
	}

	/**
	 * Parse an ISO date.
	 */
	public static Date parse(String date) {
		if (date == null) {
			return null;
		}

		Pattern regex = Pattern.compile(IsoDate.FROM_TIME_FORMAT_PATTERN);
		Matcher regexMatcher = regex.matcher(date);

		// find() with the ^ and $ anchors requires the whole string to match.
		if (regexMatcher.find()) {
			try {
				Calendar calendar = (Calendar) CALENDAR.clone();
				int year = Integer.parseInt(regexMatcher.group(1));
				int month = Integer.parseInt(regexMatcher.group(2));
				int day = Integer.parseInt(regexMatcher.group(3));
				int hour = Integer.parseInt(regexMatcher.group(4));
				int minute = Integer.parseInt(regexMatcher.group(5));
				int second = Integer.parseInt(regexMatcher.group(6));
				String millisecondGroup = regexMatcher.group(8);
				int millisecond = (millisecondGroup == null) ? 0 : Integer.parseInt(millisecondGroup);
				if (millisecond != 0) {
					// Only the first three digits of the fraction are kept as milliseconds, e.g.
					// ".123456" gives 123, ".05" gives 50 and ".5" gives 500.
					millisecond = Integer.parseInt((millisecondGroup + "00").substring(0, 3));
				}
				String sTimeZone = regexMatcher.group(9);

				if (sTimeZone != null) {
					// A bare hour offset "+02" is made "+02:00" for TimeZone. Group 9 keeps the
					// sign, and is "Z" or empty for "Z" and for no offset, so both are read as GMT.
					if (sTimeZone.length() == 3) {
						sTimeZone = sTimeZone + ":00";
					}
					calendar.setTimeZone(TimeZone.getTimeZone("GMT" + sTimeZone));
				} else {
					// No explicit offset: read as GMT
					calendar.setTimeZone(TimeZone.getTimeZone("GMT+00"));
				}

				// Calendar months start at 0. The calendar is lenient, so out-of-range fields roll
				// over instead of failing.
				calendar.set(year, month - 1, day, hour, minute, second);
				calendar.set(Calendar.MILLISECOND, millisecond);
				return calendar.getTime();

			} catch (Exception ex) {
				// Returns null instead of throwing, for example when a digit group is too big for
				// an int.
				Ln.w(ex);
				return null;
			}

		} else {
			return null;
		}
	}

}
