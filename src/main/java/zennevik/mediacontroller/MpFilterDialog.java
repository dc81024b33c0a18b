/*
 * Shows a checklist of installed apps that either receive media-button broadcasts or implement the
 * media browser service, so the user can hide players. getPlayerList merges both PackageManager
 * queries, keeping receivers first and adding a browse service only when its package is not
 * already present. It sorts the result by label, drops a fixed exclusion list of class names and
 * package prefixes, and marks each entry checked unless its package/class key exists in the
 * "mp_filter" preferences. Tapping a row toggles its checkbox and writes the change to those
 * preferences at once, which is the same file MpPickerDialog reads to skip hidden players.
 * createIconThumbnail fits an icon onto a bitmap the size of a shared IconCanvas.
 */
package zennevik.mediacontroller;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.service.media.MediaBrowserService;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import app.carhome.ui.IconCanvas;
import app.carhome.ui.PickerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import zennevik.carhome.R;

import app.mediacontroller.ui.FilterEntry;

public class MpFilterDialog extends DialogFragment {

    /**
     * Matches services that implement the media browser interface.
     */
    public static final Intent browseServiceIntent = new Intent(MediaBrowserService.SERVICE_INTERFACE);
    /**
     * Matches broadcast receivers for media-button events.
     */
    public final Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
    /**
     * Assigned in onCreateView and used to build the list; the click handler opens its own handle
     * to the same preferences file.
     */
    public SharedPreferences filterPrefs;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saved) {
        getDialog().setTitle("Media Player Filter");
        View dView = inflater.inflate(R.layout.mp_filter_pickerdialog, container);
        ListView lv = (ListView) dView.findViewById(R.id.listview);
        // Keeps focus off the row's children so the row itself receives the tap and the item click
        // listener runs.
        lv.setItemsCanFocus(false);

        filterPrefs = getActivity().getSharedPreferences("mp_filter", Context.MODE_PRIVATE);

        // The list is built once per view creation, so players installed while the dialog is open
        // do not appear until it is reopened.
        lv.setAdapter(new PickerAdapter(getActivity(), getPlayerList(getActivity(), filterPrefs), 1));
        lv.setOnItemClickListener((parent, view, position, id) -> {
            FilterEntry fe = (FilterEntry) parent.getItemAtPosition(position); // Get the info for the clicked entry
            SharedPreferences filterPrefs = getActivity().getSharedPreferences("mp_filter", Context.MODE_PRIVATE); // Open up the filter prefs
            SharedPreferences.Editor edit = filterPrefs.edit();
            // The checkbox belongs to the tapped row view, so toggling it changes what that row
            // shows.
            CheckBox cb = view.findViewById(R.id.checkBox);
            // The row click toggles the checkbox, so checked means re-enabled: removing the key
            // shows the player again, and storing false hides it.
            cb.toggle();
            // Example: a hidden player was stored as false and shows unchecked; a tap toggles it
            // to checked, the key is removed, and the next contains() lookup no longer finds it,
            // so it is listed again.
            if (cb.isChecked()) {
                edit.remove(ComponentKeys.makeKey(fe.packageName, fe.className));
            } else {
                edit.putBoolean(ComponentKeys.makeKey(fe.packageName, fe.className), false);
            }
            // apply() writes in the background, so the change is visible in memory right away but
            // may reach disk later.
            edit.apply();
            fe.checked = cb.isChecked(); // Remember the new state
        });

        Button closeButton = (Button) dView.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(v -> dismiss());

        return dView;
    }


    // Builds a list of current media players for displaying in picker dialog
    private List<FilterEntry> getPlayerList(Context context, SharedPreferences mpFilterPrefs) {
        // Zero requests no extra metadata from either query.
        int flags = 0;

        List<FilterEntry> mediaPlayers = new ArrayList<FilterEntry>();

        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> browseResolveInfo = packageManager.queryIntentServices(browseServiceIntent, flags);
        List<ResolveInfo> buttonResolveInfo = packageManager.queryBroadcastReceivers(mediaButtonIntent, flags);

        List<ResolveInfo> rInfo = new ArrayList<>();
        HashSet<String> packageNames = new HashSet<>();

        // Eliminate duplicates by combining into a rInfo list
        // button channel intent prioritized over browse, but both added
        for (int i = 0; i < buttonResolveInfo.size(); i++) {
            rInfo.add(buttonResolveInfo.get(i));
            packageNames.add(buttonResolveInfo.get(i).activityInfo.packageName);
        }
        for (int i = 0; i < browseResolveInfo.size(); i++) {
            // Browse results are read through serviceInfo, since these come from a service query.
            if (!packageNames.contains(browseResolveInfo.get(i).serviceInfo.packageName)) {
                rInfo.add(browseResolveInfo.get(i));
                packageNames.add(browseResolveInfo.get(i).serviceInfo.packageName);
            }
        }

        // Sort by name
        Collections.sort(rInfo, new ResolveInfo.DisplayNameComparator(packageManager));

        // Add each to list
        int rInfoSize = rInfo.size();
        // The size is read once because the list is not changed inside the loop.
        for (int i = 0; i < rInfoSize; i++) {
            ResolveInfo resolveInfo = rInfo.get(i);
            String clssNme = null;
            String pckgNme = null;

            // Receiver results carry activityInfo and service results carry serviceInfo; the names
            // found here drive only the exclusion test below.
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

            String appPackageName;
            String appClassName;

            // Label and icon come from the component, falling back to the app's own label and
            // icon.
            CharSequence label = resolveInfo.loadLabel(packageManager);
            Drawable icon = resolveInfo.loadIcon(packageManager);

            // Resolve the intent and package name
            if (resolveInfo.serviceInfo != null) {
                // The package is taken from the owning application, not from the component record.
                ServiceInfo serviceInfo = resolveInfo.serviceInfo;
                appPackageName = serviceInfo.applicationInfo.packageName;
                appClassName = serviceInfo.name;
            } else if (resolveInfo.activityInfo != null) {
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                appPackageName = activityInfo.applicationInfo.packageName;
                appClassName = activityInfo.name;
            } else {
                // With neither record set, the key is built from resolvePackageName and an empty
                // class name.
                appPackageName = resolveInfo.resolvePackageName;
                appClassName = "";
            }

            // Players in the filter prefs are listed unchecked, so they can be turned on again
            String compareEntry = ComponentKeys.makeKey(appPackageName, appClassName);

            // Each entry is built fresh for this list; the dialog's click handler later changes
            // its checked flag.
            FilterEntry fe = new FilterEntry();

            // Only the presence of the key matters, not its stored value: any stored key leaves
            // the row unchecked.
            fe.checked = !mpFilterPrefs.contains(compareEntry);
            // If no label loads, a receiver falls back to its class name, and a service gets a
            // null label.
            fe.label = (label != null) ? label : ((resolveInfo.activityInfo != null) ?
                    resolveInfo.activityInfo.name : null);

            // Shared thumbnail canvas, created on first use
            if (FilterEntry.iconCanvas == null) {
                // The square thumbnail size comes from the platform's app icon dimension, and the
                // canvas is kept in a static field on FilterEntry, so later lists reuse it.
                Resources resources = context.getResources();
                int iconSize = (int) resources.getDimension(android.R.dimen.app_icon_size);
                DisplayMetrics metrics = resources.getDisplayMetrics();
                FilterEntry.iconCanvas = new IconCanvas(iconSize, iconSize, metrics, 2);
            }

            fe.icon = createIconThumbnail(resolveInfo.loadIcon(packageManager), FilterEntry.iconCanvas);
            fe.icon = icon;
            // Package and class are kept so that a tap can rebuild the same preferences key.
            fe.packageName = appPackageName;
            fe.className = appClassName;

            mediaPlayers.add(fe);
        }

        return mediaPlayers;
    }

    // Draws an icon onto a bitmap of the canvas size; falls back to a placeholder on failure
    public static Drawable createIconThumbnail(Drawable icon, IconCanvas iconCanvas) {
        // The canvas, metrics, scratch rectangle and size all come from the shared IconCanvas, so
        // calls must not overlap; the icon's bounds are changed while drawing and restored
        // afterwards.
        Canvas canvas = iconCanvas.canvas;
        DisplayMetrics metrics = iconCanvas.metrics;
        Rect oldBounds = iconCanvas.oldBounds;
        int width = iconCanvas.width;
        int height = iconCanvas.height;

        // A null icon yields a placeholder the full canvas size.
        if (icon == null) {
            return new PlaceholderDrawable(width, height);
        }

        int scaledWidth;
        int scaledHeight;
        try {
            // A PaintDrawable has no size of its own, so it is given the canvas size; it then
            // matches the canvas exactly and is returned unchanged by the size check below.
            if (icon instanceof PaintDrawable) {
                PaintDrawable paintDrawable = (PaintDrawable) icon;
                paintDrawable.setIntrinsicWidth(width);
                paintDrawable.setIntrinsicHeight(height);
            } else if (icon instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) icon;
                // A bitmap with density 0 has no recorded density and is scaled to the display's
                // density instead.
                if (bitmapDrawable.getBitmap().getDensity() == 0) {
                    bitmapDrawable.setTargetDensity(metrics);
                }
            }
            int sourceWidth = icon.getIntrinsicWidth();
            int sourceHeight = icon.getIntrinsicHeight();
            // Drawables without an intrinsic size, such as plain colours, are returned unchanged.
            if (sourceWidth <= 0 || sourceHeight <= 0) {
                return icon;
            }
            // The icon fits inside the canvas, so it is never scaled up.
            if (width >= sourceWidth && height >= sourceHeight) {
                // Only an icon smaller in both dimensions is redrawn; one that matches the canvas
                // in either dimension is returned as is. Example: a 32x32 icon on a 48x48 canvas
                // is drawn at left = top = (48-32)/2 = 8.
                if (sourceWidth < width && sourceHeight < height) {
                    // Center the smaller icon on a full-size bitmap
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    canvas.setBitmap(bitmap);
                    // The old bounds are saved so the icon can be drawn elsewhere later at its
                    // usual size.
                    oldBounds.set(icon.getBounds());
                    int left = (width - sourceWidth) / 2;
                    int top = (height - sourceHeight) / 2;
                    try {
                        icon.setBounds(left, top, sourceWidth + left, sourceHeight + top);
                        icon.draw(canvas);
                        icon.setBounds(oldBounds);
                        BitmapDrawable thumb = new BitmapDrawable(bitmap);
                        thumb.setTargetDensity(metrics);
                        return thumb;
                    } catch (Throwable t) {
                        return new PlaceholderDrawable(width, height);
                    }
                }
                return icon;
            }

            // Shrink the larger icon, keeping its aspect ratio
            float ratio = (float) sourceWidth / sourceHeight;
            if (sourceWidth > sourceHeight) {
                scaledHeight = (int) (width / ratio);
                scaledWidth = width;
            } else if (sourceHeight > sourceWidth) {
                // Example: a 64x96 icon has ratio about 0.667, so scaledWidth = (int)(48 * 0.667)
                // = 32, centred at left = 8.
                scaledWidth = (int) (height * ratio);
                scaledHeight = height;
            } else {
                // Square icons fill the whole canvas.
                scaledHeight = height;
                scaledWidth = width;
            }
        } catch (Throwable t) {
            // Any failure while sizing yields a placeholder the size of the canvas.
            return new PlaceholderDrawable(width, height);
        }

        try {
            // Opaque icons use RGB_565, which takes half the memory of ARGB_8888; other icons keep
            // their alpha channel.
            Bitmap bitmap = Bitmap.createBitmap(width, height,
                    icon.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
            canvas.setBitmap(bitmap);
            oldBounds.set(icon.getBounds());
            int left = (width - scaledWidth) / 2;
            int top = (height - scaledHeight) / 2;
            icon.setBounds(left, top, left + scaledWidth, top + scaledHeight);
            icon.draw(canvas);
            icon.setBounds(oldBounds);
            BitmapDrawable thumb = new BitmapDrawable(bitmap);
            thumb.setTargetDensity(metrics);
            return thumb;
        } catch (Throwable t) {
            // This placeholder takes the scaled size, while the earlier ones take the canvas size.
            return new PlaceholderDrawable(scaledWidth, scaledHeight);
        }
    }
}
