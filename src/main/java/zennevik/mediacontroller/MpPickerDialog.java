/*
 * Shows an auto-closing grid of installed media players and lets the user choose one to control.
 * getPlayerList gathers players the same way MpFilterDialog does: media-button receivers first,
 * browse services from packages not already present, sorted by label and run through the same
 * exclusion list. Unlike the filter dialog, it leaves out any player whose key is stored in the
 * "mp_filter" preferences. A tap clears the static album art and MediaPlayerReceiver.artist,
 * passes the chosen package and class to MediaController.selectPlayer, and dismisses the dialog.
 * onStart widens the dialog in landscape.
 */
package zennevik.mediacontroller;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.service.media.MediaBrowserService;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;

import app.carhome.ui.PickerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import zennevik.carhome.AutoCloseDialogFragment;
import zennevik.carhome.CarHome;
import zennevik.carhome.R;

import app.mediacontroller.ui.PickerEntry;

public class MpPickerDialog extends AutoCloseDialogFragment {

    /**
     * Matches broadcast receivers for media-button events.
     */
    public static final Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
    /**
     * Matches services that implement the media browser interface.
     */
    public static final Intent browseServiceIntent = new Intent(MediaBrowserService.SERVICE_INTERFACE);

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saved) {
        // Set the dialog title
        getDialog().setTitle("Pick Player to Control");

        // Inflate the picker layout
        View dView = inflater.inflate(R.layout.mp_pickerdialog, container);
        GridView gv = (GridView) dView.findViewById(R.id.gridview);

        // The list is built while the view is created and uses getActivity(), so the fragment must
        // be attached at this point.
        List<PickerEntry> mediaPlayers = getPlayerList();
        gv.setAdapter(new PickerAdapter(getActivity(), mediaPlayers, 2));

        // Add handler for main dialog button tap
        gv.setOnItemClickListener((parent, view, position, id) -> {

            // The entry carries the package and class that were resolved when the grid was built.
            PickerEntry pe = (PickerEntry) parent.getItemAtPosition(position);
            CarHome.albumArt = null; // Clear any old album art after a new app pick

            // Update the selected player
            // Clear out the last artist
            MediaPlayerReceiver.artist = "";

            // If the fragment has already been detached, no player is selected, but the dialog is
            // still dismissed.
            if (getActivity() != null) {
                SharedPreferences prefs = getActivity().getSharedPreferences(MediaController.MP_FILTER_PREFS, Context.MODE_PRIVATE);
                // Reads its preferences by the MediaController.MP_FILTER_PREFS constant, unlike
                // getPlayerList, which opens "mp_filter" by its literal name.
                MediaController.selectPlayer(MpPickerDialog.this.getActivity(), prefs, true, pe.packageName, pe.className, null, null);
            }

            // Dismisses after every tap, whether or not a player was selected.
            dismiss();

        });

        // Set up close button to dismiss handler
        Button closeButton = (Button) dView.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(v -> dismiss());

        // The countdown is attached to this view after all listeners are in place.
        showCloseCountdown(dView);

        return dView;
    }

    // Builds a list of current media players for displaying in picker dialog
    private List<PickerEntry> getPlayerList() {

        // An empty list is returned if every player is excluded or hidden.
        List<PickerEntry> mediaPlayers = new ArrayList<PickerEntry>();

        PackageManager packageManager = getActivity().getPackageManager();
        List<ResolveInfo> browseResolveInfo = packageManager.queryIntentServices(browseServiceIntent, 0);
        List<ResolveInfo> buttonResolveInfo = packageManager.queryBroadcastReceivers(mediaButtonIntent, 0);

        List<ResolveInfo> rInfo = new ArrayList<>();
        HashSet<String> packageNames = new HashSet<>();

        // Eliminate duplicates by combining into a rInfo list
        // button channel intent prioritized over browse, but both added
        for (int i = 0; i < buttonResolveInfo.size(); i++) {
            rInfo.add(buttonResolveInfo.get(i));
            packageNames.add(buttonResolveInfo.get(i).activityInfo.packageName);
        }
        for (int i = 0; i < browseResolveInfo.size(); i++) {
            if (!packageNames.contains(browseResolveInfo.get(i).serviceInfo.packageName)) {
                rInfo.add(browseResolveInfo.get(i));
                packageNames.add(browseResolveInfo.get(i).serviceInfo.packageName);
            }
        }

        // Sort by name
        Collections.sort(rInfo, new ResolveInfo.DisplayNameComparator(packageManager));

        // Add each to list
        int rInfoSize = rInfo.size();
        for (int i = 0; i < rInfoSize; i++) {
            ResolveInfo resolveInfo = rInfo.get(i);
            String clssNme = null;
            String pckgNme = null;

            // These names drive only the exclusion test below; the key uses the names resolved
            // afterwards.
            if (resolveInfo.activityInfo != null) {
                clssNme = resolveInfo.activityInfo.name;
                pckgNme = resolveInfo.activityInfo.packageName;
            } else if (resolveInfo.serviceInfo != null && resolveInfo.serviceInfo.name != null) {
                clssNme = resolveInfo.serviceInfo.name;
                pckgNme = resolveInfo.serviceInfo.packageName;
            }

            // Skip players on the exclusion list
            if (clssNme.equals("com.spotify.music.internal.receiver.VideoMediaButtonReceiver") ||
                    clssNme.equals("com.sec.factory.app.factorytest.MediaButtonIntentReceiver") ||
                    clssNme.equals("flipboard.service.audio.MediaPlayerService$MusicIntentReceiver") ||
                    clssNme.equals("com.sec.android.app.mediasync.receiver.RemoteControlReceiver") ||
                    clssNme.equals("com.sec.android.app.videoplayer.receiver.VideoBtReceiver") ||
                    clssNme.equals("com.sec.android.app.voicerecorder.util.MediaButtonReceiver") ||
                    clssNme.equals("com.google.apps.dots.android.newsstand.audio.MediaButtonIntentReceiver") ||
                    clssNme.equals("com.sec.android.mmapp.RemoteControlReceiver") ||
                    clssNme.equals("com.infraware.uxcontrol.voice.module.AudioHWKeyReceiver") ||
                    clssNme.equals("com.flixster.android.cast.CastBroadcastReceiver") ||
                    clssNme.equals("com.samsung.music.media.MediaButtonReceiver") ||
                    pckgNme.equals("com.gotv.crackle.handset") ||
                    pckgNme.equals("air.com.vudu.air.DownloaderTablet") ||
                    pckgNme.equals("com.netflix.mediaclient") ||
                    pckgNme.equals("com.hulu.plus") ||
                    pckgNme.startsWith("com.opera") ||
                    pckgNme.equals("com.yidio.androidapp") ||
                    clssNme.equals("com.plexapp.plex.audioplayer.AudioIntentReceiver") ||
                    pckgNme.startsWith("com.kober.head"))
                continue;

            // Service records are checked first here, while the exclusion step above checked
            // receiver records first.
            String appPackageName;
            String appClassName;

            CharSequence label = resolveInfo.loadLabel(packageManager);
            Drawable icon = resolveInfo.loadIcon(packageManager);

            // Resolve the intent and package name
            if (resolveInfo.serviceInfo != null) {
                ServiceInfo serviceInfo = resolveInfo.serviceInfo;
                appPackageName = serviceInfo.applicationInfo.packageName;
                appClassName = serviceInfo.name;
            } else if (resolveInfo.activityInfo != null) {
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                appPackageName = activityInfo.applicationInfo.packageName;
                appClassName = activityInfo.name;
            } else {
                // Without either record, the key uses resolvePackageName and an empty class name.
                appPackageName = resolveInfo.resolvePackageName;
                appClassName = "";
            }

            // Don't add an entry if it's in the filter prefs
            String compareEntry = ComponentKeys.makeKey(appPackageName, appClassName);
            // Any stored key hides the player, whatever its value; MpFilterDialog stores false for
            // a player it hides and removes the key to show it again.
            SharedPreferences filterPrefs = getActivity().getSharedPreferences(
                    "mp_filter", Context.MODE_PRIVATE);
            if (filterPrefs.contains(compareEntry))
                continue;

            PickerEntry pe = new PickerEntry();

            // If no label loads, a receiver falls back to its class name, and a service gets a
            // null label.
            pe.label = (label != null) ? label : ((resolveInfo.activityInfo != null) ?
                    resolveInfo.activityInfo.name : null);
            pe.icon = icon;
            pe.packageName = appPackageName;
            pe.className = appClassName;

            mediaPlayers.add(pe);
        }

        return mediaPlayers;
    }

    // Widens the dialog in landscape
    @Override
    public final void onStart() {
        // super.onStart() runs first, because the dialog's window settings are changed only after
        // the base class has done its own start-up.
        super.onStart();

        // Set the dialog width to 83% of the screen if in landscape
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            DisplayMetrics dms = getResources().getDisplayMetrics();
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams windowParams = window.getAttributes();
            // Example: on a 1920-pixel-wide landscape screen the dialog is (int)(1920 / 1.2) =
            // 1600 pixels wide; in portrait the default width is kept.
            windowParams.width = (int) (dms.widthPixels / 1.2);
            window.setAttributes(windowParams);
        }
    }

}
