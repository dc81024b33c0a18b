package solar;

import java.util.Calendar;

/**
 * Sunrise and sunset by the Almanac for Computers (1990) algorithm, for the official zenith of
 * 90°50' (refraction and the sun's radius included).
 */
public class SolarParameters {
	/**
	 * 90°50' in decimal degrees.
	 */
	public double zenith = 90.833;

	/**
	 * Returns the time of sunrise or sunset in hours UTC (0 to 24) on the calendar's day, or NaN
	 * when the sun does not rise or set there on that day.
	 */
	public double getUTCTime(Calendar calendar, GeoLocation location, boolean sunrise) {
		int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
		// Hours east of Greenwich; 30° E gives 2 h.
		double lngHour = location.longitude / 15;
		// Rough day-of-year time of the event: 6 h local for sunrise, 18 h for sunset. At 30° E on
		// day 172, sunrise gives 172 + (6 - 2) / 24 = 172.167.
		double t = dayOfYear + ((sunrise ? 6 : 18) - lngHour) / 24;

		// mean anomaly and true longitude of the sun
		double m = (0.9856 * t) - 3.289;
		double l = normalize(m + (1.916 * sin(m)) + (0.020 * sin(2 * m)) + 282.634, 360);

		// right ascension, in the same quadrant as the true longitude, in hours
		double ra = normalize(Math.toDegrees(Math.atan(0.91764 * tan(l))), 360);
		// atan only returns -90 to 90 degrees, so ra is moved into l's quadrant. For l = 100: atan
		// gives -79.12, normalized 280.88, plus 90 minus 270 gives 100.88.
		ra += Math.floor(l / 90) * 90 - Math.floor(ra / 90) * 90;
		ra /= 15;

		double sinDec = 0.39782 * sin(l);
		double cosDec = Math.cos(Math.asin(sinDec));
		double cosH = (cos(zenith) - (sinDec * sin(location.latitude))) / (cosDec * cos(location.latitude));
		// Beyond ±1 the sun stays below the zenith all day (polar night) or above it (midnight
		// sun).
		if (cosH > 1 || cosH < -1) {
			return Double.NaN;
		}
		double h = Math.toDegrees(Math.acos(cosH));
		if (sunrise) {
			// Sunrise lies east of the meridian, so its hour angle is measured the other way
			// round.
			h = 360 - h;
		}
		h /= 15;

		double localMeanTime = h + ra - (0.06571 * t) - 6.622;
		// Local mean time minus the longitude hours, wrapped into 0 to 24.
		return normalize(localMeanTime - lngHour, 24);
	}

	static double normalize(double value, double range) {
		// Java's % keeps the sign of the dividend: -30 % 360 is -30, which becomes 330.
		value %= range;
		return value < 0 ? value + range : value;
	}

	static double sin(double degrees) {
		return Math.sin(Math.toRadians(degrees));
	}

	static double cos(double degrees) {
		return Math.cos(Math.toRadians(degrees));
	}

	static double tan(double degrees) {
		return Math.tan(Math.toRadians(degrees));
	}
}
