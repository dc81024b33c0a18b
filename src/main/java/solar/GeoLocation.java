package solar;

import java.util.TimeZone;

/**
 * A place on Earth for the sun time calculation: degrees north and east, and its time zone.
 */
public class GeoLocation {
	public double latitude;
	/**
	 * Divided by 15 in getUTCTime: 15 degrees of longitude make one hour.
	 */
	public double longitude;
	public TimeZone timeZone;
}
