/*
 * Turns the shared static currentLocation into a street name (thoroughfare), a locality string and
 * a city, kept in static fields for other code to read, and refreshes CarHome's sunrise and sunset
 * times. run() compares currentLocation with previousLocation and returns early unless the fix has
 * moved or become more accurate. It then recomputes sun times if more than ten minutes have
 * passed, does a one-result Geocoder lookup and picks the best names available. Names missing from
 * a result, or lost to a failed lookup, are cleared only once stale: the street after 30 seconds,
 * locality and city after five minutes. The geocoder field and currentLocation must be set before
 * run() is called.
 */
package app.carhome.support;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import solar.GeoLocation;
import solar.SolarParameters;
import zennevik.carhome.CarHome;
import zennevik.carhome.R;
import suncalc.SunTimesCalculator;

public final class LocationTask implements Runnable {

    /**
     * Shared across instances: currentLocation is the fix to process, and previousLocation is the
     * last fix whose lookup returned.
     */
    public static Location currentLocation;
    public static Location previousLocation;
    public float bearing;
    public Geocoder geocoder;
    public ArrayList listeners;

    public static long minUpdateIntervalMs = 10000;

    /**
     * Wall-clock times: lastGeocodeTime is set after each lookup that returns, and lastErrorTime
     * after each exception caught in run().
     */
    public long lastGeocodeTime = 0;
    public long lastErrorTime = 0;

    public static String thoroughfare = "";
    public static String locality = "";

    /**
     * Set true only when the locality text changes or is cleared; nothing in this class sets it
     * back to false.
     */
    public static boolean addressChanged = false;

    public static String compassDirection = "";
    public static String city = "";

    /**
     * Wall-clock times the street and locality were last found. Both start at 0, so a first result
     * without them clears the stored value at once.
     */
    public long thoroughfareTime;
    public long localityTime;

    /**
     * Recomputes sunrise and sunset for the current fix in the default time zone and stores them
     * on CarHome. It also stores the elapsedRealtime() stamp that run() uses to limit calls to one
     * per 600000 ms. Out-of-range coordinates throw IllegalArgumentException, and a null
     * currentLocation throws too. Both are caught and logged, leaving the previous sun times and
     * stamp unchanged.
     */
    public static void updateSunTimes() {
        try {
            TimeZone timeZone = TimeZone.getDefault();
            double latitude = LocationTask.currentLocation.getLatitude();
            double longitude = LocationTask.currentLocation.getLongitude();
            GeoLocation geoLocation = new GeoLocation();
            if (latitude > 90 || latitude < -90) {
                throw new IllegalArgumentException("Latitude must be between -90 and  90");
            } else {
                geoLocation.latitude = latitude;
                if (longitude > 180 || longitude < -180) {
                    throw new IllegalArgumentException("Longitude must be between -180 and  180");
                } else {
                    geoLocation.longitude = longitude;
                    geoLocation.timeZone = timeZone;
                    SunTimesCalculator sunCalculator = new SunTimesCalculator();
                    sunCalculator.calendar = Calendar.getInstance(timeZone);
                    GeoLocation oldLocation = sunCalculator.location;

                    if (oldLocation != null) {
                        sunCalculator.calendar.setTimeZone(oldLocation.timeZone);
                    }

                    sunCalculator.location = geoLocation;
                    sunCalculator.calendar.setTimeZone(geoLocation.timeZone);
                    sunCalculator.parameters = new SolarParameters();
                    CarHome.sunriseTime = sunCalculator.getSunrise();
                    CarHome.sunsetTime = sunCalculator.getSunset();
                    // lastSunCalcTime is still 0 only before the first successful calculation, so
                    // firstSunCalculation marks that first one.
                    if (CarHome.lastSunCalcTime == 0) {
                        CarHome.firstSunCalculation = true;
                    }
                    CarHome.lastSunCalcTime = SystemClock.elapsedRealtime();
                }
            }
        } catch (Exception e) {
            Log.e("CarHome", "Exception calculating Sunset Sunrise " + e.getMessage());
        }
    }

    /**
     * Maps bearing in degrees to a localized compass name in eight sectors; for example, 200 falls
     * in south (160 to 205). North covers both [0, 25) and [340, 360]. Outside 0 to 360, or for
     * NaN, compassDirection keeps its old value, as it also does when CarHome.instanceRef is null.
     */
    public final void updateCompassDirection() {
        if (CarHome.instanceRef != null) {
            float heading = this.bearing;
            if (heading >= 0.0f && heading < 25.0f) {
                compassDirection = CarHome.instanceRef.get().getString(R.string.north);
                return;
            } else if (heading >= 25.0f && heading < 70.0f) {
                compassDirection = CarHome.instanceRef.get().getString(R.string.northeast);
                return;
            } else if (heading >= 70.0f && heading < 115.0f) {
                compassDirection = CarHome.instanceRef.get().getString(R.string.east);
                return;
            } else if (heading >= 115.0f && heading < 160.0f) {
                compassDirection = CarHome.instanceRef.get().getString(R.string.southeast);
                return;
            } else if (heading >= 160.0f && heading < 205.0f) {
                compassDirection = CarHome.instanceRef.get().getString(R.string.south);
                return;
            } else if (heading >= 205.0f && heading < 250.0f) {
                compassDirection = CarHome.instanceRef.get().getString(R.string.southwest);
                return;
            } else if (heading >= 250.0f && heading < 295.0f) {
                compassDirection = CarHome.instanceRef.get().getString(R.string.west);
                return;
            } else if (heading >= 295.0f && heading < 340.0f) {
                compassDirection = CarHome.instanceRef.get().getString(R.string.northwest);
                return;
            } else {
                if (heading >= 340.0f) {
                    if (heading <= 360.0d) {
                        compassDirection = CarHome.instanceRef.get().getString(R.string.north);
                        return;
                    }
                }
                return;
            }
        } else {
            return;
        }

    }

    public void run() {
        float currentLocationAccuracyHalved;

        // The threshold is half the smaller accuracy radius of the two fixes. Example: current 30
        // m and previous 20 m give 10 m. A move of 12 m then triggers a lookup, while a move of 8
        // m returns early because accuracy did not improve.
        float currentLocationAccuracy = LocationTask.previousLocation != null ?
                (currentLocation.getAccuracy() < previousLocation.getAccuracy() ? currentLocation.getAccuracy() : previousLocation.getAccuracy()) :
                currentLocation.getAccuracy();
        currentLocationAccuracyHalved = currentLocationAccuracy / 2;

        // Only geocode again when the fix has moved or become more accurate
        if (!(LocationTask.previousLocation == null ||
                currentLocation.distanceTo(previousLocation) > currentLocationAccuracyHalved ||
                currentLocation.getAccuracy() < previousLocation.getAccuracy())) {
            return;
        }

        try {
            // Uses elapsedRealtime, the same clock updateSunTimes() stamps, so changes to the wall
            // clock do not affect the ten-minute limit.
            if (SystemClock.elapsedRealtime() - CarHome.lastSunCalcTime > 600000) {
                updateSunTimes();
            }
            // Asks for at most one address. An IOException here goes to the first catch, and
            // previousLocation is not advanced, so the next run compares against the older fix
            // again.
            List<Address> address = geocoder.getFromLocation(currentLocation.getLatitude(), currentLocation.getLongitude(), 1);

            previousLocation = currentLocation;
            System.currentTimeMillis();
            lastGeocodeTime = System.currentTimeMillis();
            //Full address object can be read here
            if (address != null && address.size() > 0) {

                Address currentAddress = address.get(0);

                if (currentLocation.hasBearing()) {
                    this.bearing = currentLocation.getBearing();
                    updateCompassDirection();
                }

                String currentthoroughfare = "";
                boolean gotThoroughfare = false;
                // A street is taken only from fixes better than 100 m. When the device is nearly
                // still (speed at most 0.5 m/s), a full address line is used: the last line for
                // country code JP, the first line elsewhere.
                if (currentLocation.getAccuracy() < 100) {

                    if (currentLocation.getSpeed() <= 0.5) {
                        if (currentAddress.getMaxAddressLineIndex() >= 0) {
                            if(currentAddress.getCountryCode().equalsIgnoreCase("JP")) {
                                currentthoroughfare = currentAddress.getAddressLine(currentAddress.getMaxAddressLineIndex());
                            } else {
                                currentthoroughfare = currentAddress.getAddressLine(0);
                            }
                            thoroughfareTime = System.currentTimeMillis();
                            gotThoroughfare = true;
                        }
                    }
                    // Otherwise, or when the address has no lines, falls back to the thoroughfare
                    // name and then the sub-thoroughfare.
                    if (!gotThoroughfare) {
                        if (currentAddress.getThoroughfare() != null) {
                            currentthoroughfare = currentAddress.getThoroughfare();
                            thoroughfareTime = System.currentTimeMillis();
                            gotThoroughfare = true;
                        } else if (currentAddress.getSubThoroughfare() != null) {
                            currentthoroughfare = currentAddress.getSubThoroughfare();
                            thoroughfareTime = System.currentTimeMillis();
                            gotThoroughfare = true;
                        }
                    }
                }

                if (currentAddress.getPostalCode() != null) {
                    String postalCode = currentAddress.getPostalCode();
                }

                // Locality becomes "locality, admin area" when both exist; for example,
                // "Springfield" and "Illinois" give "Springfield, Illinois". city keeps the
                // trimmed locality alone.
                String currentLocality = "";
                boolean gotLocality = false;
                if (currentAddress.getLocality() != null) {
                    currentLocality = currentAddress.getLocality().trim();
                    city = currentAddress.getLocality().trim();
                    localityTime = System.currentTimeMillis();
                    gotLocality = true;
                }

                if (currentAddress.getAdminArea() != null) {
                    currentLocality += (", " + currentAddress.getAdminArea());
                    localityTime = System.currentTimeMillis();
                    gotLocality = true;
                }

                // A street change updates thoroughfare without setting addressChanged. A missing
                // street clears it only once 30000 ms have passed since one was last found.
                if (gotThoroughfare) {
                    if (!currentthoroughfare.equals(thoroughfare)) {
                          thoroughfare = currentthoroughfare;
                    }
                } else if (System.currentTimeMillis() - thoroughfareTime > 30000) {
                    thoroughfare = "";
                }

                // A locality change raises addressChanged, and so does the clear after 300000 ms
                // (five minutes) without one.
                if (gotLocality) {
                    if (!currentLocality.equals(locality)) {
                        locality = currentLocality;
                        addressChanged = true;
                    }
                } else if(System.currentTimeMillis() - localityTime > (300000) ) {
                    locality = "";
                    city = "";
                    addressChanged = true;
                }
            }
        } catch (IOException e) {
            // A failed lookup applies the same staleness rules as an address without names, so
            // short outages keep the last street and locality.
            Log.e("CarHome", "LocationThread exception " + e.toString());
            e.printStackTrace();
            if(System.currentTimeMillis() - thoroughfareTime > (30000) ) {
                thoroughfare = "";
            }
            if(System.currentTimeMillis() - localityTime > (300000) ) {
                locality = "";
                city = "";
                addressChanged = true;
            }
            lastErrorTime = System.currentTimeMillis();
        } catch (Exception e) {
            Log.e("CarHome", "LocationThread exception " + e.toString());
            if(System.currentTimeMillis() - thoroughfareTime > (30000) ) {
                thoroughfare = "";
            }
            if(System.currentTimeMillis() - localityTime > (300000) ) {
                locality = "";
                city = "";
                addressChanged = true;
            }
            lastErrorTime = System.currentTimeMillis();
        }
    }
}
