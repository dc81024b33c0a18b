/*
 * Checks SunTimesCalculator's sunrise and sunset against almanac local times for three places: a
 * city west of Greenwich, one east of it, and a polar site in winter. Each test builds its
 * calculator through at(). at() wires a GeoLocation, a calendar in that location's zone set to
 * local noon, and default SolarParameters. Results are then compared as times formatted in that
 * same zone.
 */
package suncalc;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;

import solar.GeoLocation;
import solar.SolarParameters;

public class SunTimesCalculatorTest {

    /**
     * The month is a zero-based Calendar constant, so callers pass Calendar.JUNE rather than 6.
     * Setting noon keeps the calendar well inside the wanted local day whatever the zone's offset.
     */
    static SunTimesCalculator at(double latitude, double longitude, String zone, int year, int month, int day) {
        GeoLocation location = new GeoLocation();
        location.latitude = latitude;
        location.longitude = longitude;
        location.timeZone = TimeZone.getTimeZone(zone);
        SunTimesCalculator calculator = new SunTimesCalculator();
        calculator.calendar = Calendar.getInstance(location.timeZone);
        calculator.calendar.set(year, month, day, 12, 0);
        calculator.location = location;
        calculator.parameters = new SolarParameters();
        return calculator;
    }

    /** Within two minutes of the almanac's local time. */
    static void assertLocalTime(String expected, Date date, String zone) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        format.setTimeZone(TimeZone.getTimeZone(zone));
        // Both sides are instants, so the difference is in milliseconds and 120000 is the
        // two-minute tolerance. The failure message shows the actual result in the same zone for
        // comparison.
        assertTrue(format.format(date), Math.abs(date.getTime() - format.parse(expected).getTime()) <= 120000);
    }

    @Test
    public void sunTimesFallOnTheLocalDayEastAndWestOfGreenwich() throws Exception {
        // Los Angeles sets after midnight UTC, Tokyo rises before midnight UTC.
        SunTimesCalculator la = at(34.05, -118.24, "America/Los_Angeles", 2024, Calendar.JUNE, 21);
        assertLocalTime("2024-06-21 05:42", la.getSunrise(), "America/Los_Angeles");
        assertLocalTime("2024-06-21 20:08", la.getSunset(), "America/Los_Angeles");
        SunTimesCalculator tokyo = at(35.68, 139.69, "Asia/Tokyo", 2024, Calendar.DECEMBER, 21);
        assertLocalTime("2024-12-21 06:47", tokyo.getSunrise(), "Asia/Tokyo");
        assertLocalTime("2024-12-21 16:32", tokyo.getSunset(), "Asia/Tokyo");
    }

    @Test
    public void polarNightHasNoSunrise() {
        // At this latitude in December the sun stays below the horizon all day, so both results
        // must be null rather than a time.
        SunTimesCalculator svalbard = at(78.22, 15.65, "Arctic/Longyearbyen", 2024, Calendar.DECEMBER, 21);
        assertNull(svalbard.getSunrise());
        assertNull(svalbard.getSunset());
    }
}
