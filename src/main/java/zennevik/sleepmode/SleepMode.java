/*
 * Shows a nearly dark clock screen that stays on while it is visible. onCreate and onResume cut
 * window and button brightness, and onResume also takes a screen-dim wake lock and nudges the
 * clock and message to random heights. A key, touch or back press finishes the screen. Those
 * exits, onPause and onDestroy all call releaseWakeLock, which clears the field so repeated calls
 * do nothing.
 */
package zennevik.sleepmode;

import android.app.Activity;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextClock;
import android.widget.TextView;

import java.util.Random;

import zennevik.carhome.R;

public class SleepMode extends Activity
{
	/**
	 * Non-null only between its acquisition in onResume and the first release.
	 */
	public PowerManager.WakeLock	wakeLock;
	public TextClock digitalClock;
	public TextView					messageView;
	public Random					random;

	/**
	 * Anything release throws is swallowed, so the exit path that called it carries on.
	 */
	public final void releaseWakeLock() {
		try {
			if (wakeLock != null) {
				wakeLock.release();
				wakeLock = null;
			}
		}
		catch (Throwable t) {
		}
	}

	@Override
	public final void onBackPressed() {
		finish();
		releaseWakeLock();
		super.onBackPressed();
	}

	@SuppressWarnings("deprecation")
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		window.setWindowAnimations(android.R.anim.fade_in);
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		// Window brightness runs from 0 to 1, so 0.01 is just above off; the button backlight is
		// turned fully off.
		layoutParams.screenBrightness = 0.01f;
		layoutParams.buttonBrightness = 0.0f;
		getWindow().setAttributes(layoutParams);
		setContentView(R.layout.sleep_main);
		findViewById(R.id.sleepScreen);
		messageView = (TextView) findViewById(R.id.textView1);
		digitalClock = (TextClock) findViewById(R.id.digitalClock);
		digitalClock.getLayoutParams();
		random = new Random();
	}

	@Override
	public final void onDestroy() {
		releaseWakeLock();
		super.onDestroy();
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		finish();
		releaseWakeLock();
		// Returning true consumes every key after finishing the screen.
		return true;
	}

	@Override
	public final void onPause() {
		releaseWakeLock();
		super.onPause();
	}

	@SuppressWarnings("deprecation")
	@Override
	public final void onResume() {
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.screenBrightness = 0.01f;
		layoutParams.buttonBrightness = 0.0f;
		getWindow().setAttributes(layoutParams);

		PowerManager manager = (PowerManager) getSystemService(POWER_SERVICE);
		// The lock keeps the screen on but dimmed while the activity is in the foreground; onPause
		// drops it.
		wakeLock = manager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
				":SleepMode");
		wakeLock.acquire();

		// move the clock and message around a bit each time
		if (random.nextBoolean()) {
			digitalClock.setTranslationY(random.nextFloat() * -200);
		}
		else {
			digitalClock.setTranslationY(random.nextFloat() * 200);
		}

		messageView.setTranslationY(random.nextFloat() * -150);
		super.onResume();
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items.
		return true;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		releaseWakeLock();
		finish();

		return super.onTouchEvent(event);
	}

}
