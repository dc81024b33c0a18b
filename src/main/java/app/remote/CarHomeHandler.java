/*
 * Serves one kind of CarHome message per instance, chosen by a fixed mode: mode 4 refreshes, mode
 * 5 reloads, mode 6 runs the license check and mode 7 updates the UI. Each branch acts only when
 * the message's what matches the matching constant on CarHome. The activity is reached through
 * CarHome.instanceRef, which may be null or cleared, so each branch looks for a live instance
 * first. Any other mode falls back to the default Handler behaviour.
 */
package app.remote;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import app.colorpicker.HashEncoder;

import java.lang.ref.Reference;

import zennevik.carhome.CarHome;
import zennevik.carhome.CarHomeApplication;

public class CarHomeHandler extends Handler {
    /**
     * Set once per instance and selects the single branch of handleMessage that this handler
     * serves.
     */
    public final int mode;

    /**
     * The boolean argument is not stored or used.
     */
    public CarHomeHandler(Looper looper, int mode, boolean any) {
        super(looper);
        this.mode = mode;
    }

    @Override
    public void handleMessage(Message message) {
        switch (mode) {
            case 4: {
                Reference reference = CarHome.instanceRef;
                CarHome carHome;
                if (reference != null) {
                    carHome = (CarHome) reference.get();
                } else {
                    carHome = null;
                }
                // The refresh is skipped while the activity is paused or after the instance has
                // been collected.
                if (carHome != null && message.what == CarHome.refreshMessage && !carHome.paused) {
                    carHome.refresh();
                }
                break;
            }
            case 5:
                if (message.what == CarHome.reloadMessage && CarHome.getInstance() != null) {
                    CarHome.instanceRef.get().reload();
                }
                break;
            case 6:
                if (message.what == CarHome.licenseCheckMessage) {
                    CarHome carHome = CarHome.getInstance();
                    if (carHome != null && (!carHome.isFinishing() || !carHome.paused)) {
                        carHome = (CarHome) CarHome.instanceRef.get();
                        if (!carHome.isFinishing()) {
                            long now = System.currentTimeMillis();
                            // A stored check that is intact and under 30 days old only needs the license package signed like the app
                            if (HashEncoder.encodeSha256Base64(String.valueOf(CarHome.licenseTime)).equals(CarHome.licenseTimeHash)) {
                                // A stored time later than now skips the quick path and falls
                                // through to the checks below.
                                if (CarHome.licenseTime <= now) {
                                    // For a check stored 10 days ago the difference is about
                                    // 864000000 ms, which is under the limit, so the signature
                                    // test runs.
                                    if (System.currentTimeMillis() - CarHome.licenseTime <= 2592000000L) {
                                        PackageManager pm = carHome.getPackageManager();
                                        try {
                                            // If the license package is not installed this throws
                                            // NameNotFoundException, which reports the license as
                                            // missing and ends the handling.
                                            pm.getPackageInfo("zennevik.carhome.license", 0);
                                            if (pm.checkSignatures(carHome.getPackageName(), "zennevik.carhome.license") == PackageManager.SIGNATURE_MATCH) {
                                                CarHome.licensed = true;
                                                CarHome.licenseValidated = true;
                                                // The break leaves the switch, so a valid quick
                                                // check skips both the signature comparison and the
                                                // launch of LicenseCheck.
                                                break;
                                            }
                                        }
                                        catch (PackageManager.NameNotFoundException nnf) {
                                            Log.d("CarHome", "License not found", nnf);
                                            carHome.onLicenseMissing();
                                            break;
                                        }
                                    }
                                }
                            }
                            // After 60 days, compare the app and license signatures with the expected hash
                            if (now - CarHome.lastSignatureCheck >= 5184000000L) {
                                // The app's first signature and the license package's first
                                // signature are each compared with this one stored hash. Each
                                // mismatch logs the same event and shows the nag dialog.
                                int hash = carHome.signatureHash;
                                try {
                                    PackageManager pm = carHome.getPackageManager();
                                    int h2 = pm.getPackageInfo(carHome.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0].hashCode();
                                    if (h2 != hash) {
                                        ((CarHomeApplication) carHome.getApplicationContext()).trackEvent("/sigs nag alert", null);
                                        carHome.nagDialog.show();
                                    }
                                    pm = carHome.getPackageManager();
                                    h2 = pm.getPackageInfo("zennevik.carhome.license", PackageManager.GET_SIGNATURES).signatures[0].hashCode();
                                    if (h2 != hash) {
                                        ((CarHomeApplication) carHome.getApplicationContext()).trackEvent("/sigs nag alert", null);
                                        carHome.nagDialog.show();
                                    }
                                }
                                catch (PackageManager.NameNotFoundException nnf) {}
                            }
                            try {
                                Intent intent = new Intent("zennevik.carhome.license.LicenseCheck");
                                if (!carHome.isFinishing()) {
                                    // The result returns to the activity under request code 101.
                                    carHome.startActivityForResult(intent, 101);
                                }
                            }
                            catch (ActivityNotFoundException anf) {
                                // This is reached when no installed activity handles the
                                // LicenseCheck action.
                                carHome.onLicenseMissing();
                            }
                        }
                    }
                }
                break;
            case 7:
                if (message.what == CarHome.uiUpdateMessage) {
                    Reference reference = CarHome.instanceRef;
                    if (reference != null) {
                        try {
                            ((CarHome) reference.get()).updateUi();
                        }
                        catch (NullPointerException npe) {
                            Log.e("CarHome", "NPE in UiUpdateHandler");
                        }
                    }
                }
                break;
            default:
                super.handleMessage(message);
        }
    }

    /**
     * Handler tries the callback first and calls handleMessage only when the callback does not
     * handle the message.
     */
    public CarHomeHandler(Looper looper, Handler.Callback callback, int mode) {
        super(looper, callback);
        this.mode = mode;
    }

    public CarHomeHandler(Looper looper, int mode) {
        super(looper);
        this.mode = mode;
        Looper.getMainLooper();
    }
}
