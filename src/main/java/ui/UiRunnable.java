package ui;

import android.location.Location;
import android.view.Altimeter;
import android.view.Compass;
import android.view.Speedometer;

import app.carhome.callbacks.CompassSensorListener;
import app.carhome.callbacks.TimedValue;

import zennevik.carhome.CarHome;

/**
 * Runnable posted to the UI thread by the data widgets; the kind picks the update: 2 GPS altitude
 * for the Altimeter, 3 the heading text from the compass sensor, 4 the GPS course for the Compass,
 * 5 the speed for the Speedometer.
 */
public final class UiRunnable implements Runnable {
	public final Object target;
	public final Object value;
	/**
	 * Kinds other than 2, 3 and 4 all go to the Speedometer branch.
	 */
	public final int kind;
	public final boolean flag;

	public UiRunnable(Object target, Object value, int kind, boolean flag) {
		this.target = target;
		this.value = value;
		this.kind = kind;
		this.flag = flag;
	}

	@Override
	public final void run() {
		switch (kind) {
			case 2: {
				Altimeter altimeter = (Altimeter) target;
				Location loc = (Location) value;
				if (loc == null || !loc.hasAltitude()) {
					return;
				}
				// GPS altitude is in meters; the altimeter shows feet unless meters are chosen.
				double altitude = loc.getAltitude();
				if (!CarHome.useMeters) {
					// 3.28084 ft per metre: 100 m shows as 328 ft.
					altitude *= 3.28084;
				}
				altimeter.addAltitudeSample(loc.getTime(), altitude);
				return;
			}
			case 3: {
				// For kind 3 the target is the sensor listener, whose target field is the compass.
				Compass compass = ((CompassSensorListener) target).target;
				compass.headingText.setText((String) value);
				Compass.updateDirectionText(compass);
				return;
			}
			case 4: {
				Compass compass = (Compass) target;
				Location loc = (Location) value;
				// Only a moving fix has a course; without one the sensor heading stays.
				if (loc == null || !loc.hasBearing()) {
					return;
				}
				compass.heading = loc.getBearing();
				compass.lastDirection = Compass.HEADING_FORMAT.format(compass.heading);
				compass.headingText.setText(compass.lastDirection);
				Compass.updateDirectionText(compass);
				return;
			}
			default: {
				Speedometer speedometer = (Speedometer) target;
				Location loc = (Location) value;
				// A null fix changes nothing; a fix without speed reads as 0 from getSpeed.
				if (loc == null) {
					return;
				}
				// m/s to km/h or mph
				float speed = loc.getSpeed() * (speedometer.kph ? 3.6f : 2.2369363f);
				// Rounded once and used for the text, the graph and the alarm. 25 m/s gives 90
				// km/h or 55.9, shown as 56 mph.
				speedometer.lastSpeed = Math.round(speed);
				speedometer.announcedSpeed = speedometer.lastSpeed;
				speedometer.speedView.setText(CarHome.speedFormat.format(speedometer.lastSpeed));

				// The graph keeps the newest value at the head of its history.
				TimedValue point = new TimedValue();
				point.timestampMillis = System.currentTimeMillis();
				point.value = speedometer.lastSpeed;
				speedometer.graph.history.addFirst(point);
				speedometer.graph.invalidate();

				// The speed alarm checks the new speed, and clears itself once it is no longer
				// over the limit.
				if (CarHome.speedAlarmEnabled || speedometer.alarmTriggered) {
					// The pending check is removed first, so a burst of fixes leaves one check
					// queued.
					speedometer.handler.removeMessages(speedometer.alarmMessage);
					speedometer.handler.sendEmptyMessage(speedometer.alarmMessage);
				}
				return;
			}
		}
	}
}
