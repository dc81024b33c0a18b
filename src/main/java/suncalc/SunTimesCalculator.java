package suncalc;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import solar.GeoLocation;
import solar.SolarParameters;

/**
 * Sunrise and sunset for a location on the day that calendar holds, as Dates.
 */
public class SunTimesCalculator {
	public Calendar calendar;
	public GeoLocation location;
	public SolarParameters parameters;

	/**
	 * Returns null where the sun does not rise that day.
	 */
	public Date getSunrise() {
		return getDate(parameters.getUTCTime(calendar, location, true));
	}

	/**
	 * Returns null where the sun does not set that day.
	 */
	public Date getSunset() {
		return getDate(parameters.getUTCTime(calendar, location, false));
	}

	/**
	 * Turns hours UTC into a Date on the calendar's local day; a UTC time that falls on the day
	 * before or after there (far east or west of Greenwich) is moved by a day.
	 */
	public final Date getDate(double utcHours) {
		if (Double.isNaN(utcHours)) {
			return null;
		}
		// Midnight UTC of the calendar's year, month and day; the hours are added to that.
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		utc.clear();
		utc.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		// Under 24 h, the milliseconds (at most 86,400,000) fit in an int.
		utc.add(Calendar.MILLISECOND, (int) Math.round(utcHours * 3600000));

		Calendar local = Calendar.getInstance(calendar.getTimeZone());
		local.setTime(utc.getTime());
		// In UTC+10, sunset at 20.5 h UTC on day D falls on D+1 at 06:30 local; that is after the
		// calendar's day, so a day is taken off.
		if (before(local, calendar)) {
			utc.add(Calendar.DAY_OF_MONTH, 1);
		} else if (before(calendar, local)) {
			utc.add(Calendar.DAY_OF_MONTH, -1);
		}
		return utc.getTime();
	}

	static boolean before(Calendar a, Calendar b) {
		if (a.get(Calendar.YEAR) != b.get(Calendar.YEAR)) {
			return a.get(Calendar.YEAR) < b.get(Calendar.YEAR);
		}
		// Years are compared first, so 31 December is before 1 January of the next year.
		return a.get(Calendar.DAY_OF_YEAR) < b.get(Calendar.DAY_OF_YEAR);
	}
}
