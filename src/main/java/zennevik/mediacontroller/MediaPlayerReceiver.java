/*
 * Listens for broadcast intents that carry track metadata extras and keeps the latest artist,
 * album, track, source package and time in static fields that other code reads. A broadcast is
 * handled only if it carries at least one of the three text extras or the removed flag. A removal
 * records its package and time in removedPackages. A change to the text fields overwrites all the
 * statics, sets changed, and asks the media controller view to refresh when the home activity is
 * up and not paused. Ordered broadcasts that are handled get RESULT_OK.
 */
package zennevik.mediacontroller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BadParcelableException;
import android.util.Log;

import java.util.HashMap;

import zennevik.carhome.CarHome;

import buttonpanel.InfoPanelController;

public class MediaPlayerReceiver extends BroadcastReceiver {
    /**
     * Starts empty and stays non-null, because onReceive turns any missing text extra into an
     * empty string before storing it.
     */
    public static String artist = "";
    public static String album = "";
    public static String track = "";
    public static String mediaPackage = "";
    public static long mediaTime = 0;
    /**
     * Set to true on each metadata change; nothing in this class resets it.
     */
    public static boolean changed = false;
    /**
     * Updated on every handled event, including removals and repeats of the same track, so it
     * tracks broadcast activity rather than track changes.
     */
    public static long lastEventTime = 0;
    /**
     * Maps a package name to the time extra of its latest removal event, so a second removal for
     * the same package overwrites the first; a missing package extra is stored under a null key.
     */
    public static HashMap<String, Long> removedPackages = new HashMap<>();


    // Receives track metadata broadcasts from media players
    @Override
    public final void onReceive(Context context, Intent intent) {
        // These defaults remain if reading the extras fails, so a malformed intent ends up ignored
        // by the check below.
        String artistTemp = null;
        String albumTemp = null;
        String trackTemp = null;
        String pkgTemp = null;
        boolean removedTemp = false;
        long timeTemp = 0;

        try {
            artistTemp = intent.getStringExtra("artist");
            albumTemp = intent.getStringExtra("album");
            trackTemp = intent.getStringExtra("track");
            pkgTemp = intent.getStringExtra("package");
            removedTemp = intent.getBooleanExtra("removed", false);
            timeTemp = intent.getLongExtra("time", 0);
        } catch (BadParcelableException e) {
            Log.d("CHU Media Receiver", "Exception when receiving media event", e);
        }

        // An intent with only a package or time extra falls through here, changes nothing and sets
        // no result code.
        if (artistTemp != null || albumTemp != null || trackTemp != null || removedTemp) {

            // Set anything not present to empty
            if (artistTemp == null)
                artistTemp = "";
            if (albumTemp == null)
                albumTemp = "";
            if (trackTemp == null)
                trackTemp = "";

            lastEventTime = System.currentTimeMillis();

            // Removal wins: if the same intent also carries new metadata, only removedPackages is
            // updated.
            if (removedTemp) {
                if (removedPackages == null) removedPackages = new HashMap<String, Long>();
                removedPackages.put(pkgTemp, timeTemp);
            } else if (!albumTemp.equals(album) ||
                    !trackTemp.equals(track) ||
                    !artistTemp.equals(artist)) {

                // The check above compares only the three text fields, so a new package or time
                // paired with an unchanged artist, album and track is not stored.
                album = albumTemp;
                artist = artistTemp;
                track = trackTemp;
                mediaPackage = pkgTemp;
                mediaTime = timeTemp;
                changed = true;

                // When the activity is missing, finishing or paused, only the static fields change
                // and no view is refreshed.
                CarHome carHome = CarHome.getInstance();
                if (carHome != null && !carHome.isFinishing() && !carHome.paused) {
                    InfoPanelController infoPanelController = carHome.infoPanelController;
                    if (infoPanelController != null) {
                        MediaControllerView mcv = infoPanelController.getMediaController();
                        if (mcv != null)
                            mcv.refreshMetadata();
                    }
                }
            }

            // Report success on ordered broadcasts
            if (isOrderedBroadcast())
                setResultCode(Activity.RESULT_OK);
        }
    }

}
