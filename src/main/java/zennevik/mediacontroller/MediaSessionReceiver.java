package zennevik.mediacontroller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadata;
import android.media.session.PlaybackState;
import android.preference.PreferenceManager;

import zennevik.carhome.CarHome;

/**
 * Receives the local MEDIA_CONTROLLER_RECEIVER broadcasts of MediaSessionCallback and shows the
 * session's metadata, album art and playing state on the media page.
 */
public final class MediaSessionReceiver extends BroadcastReceiver {

    private final MediaControllerView view;

    public MediaSessionReceiver(MediaControllerView view) {
        this.view = view;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Either extra may be missing; each part is updated only when its extra is present.
        MediaMetadata metadata = intent.getParcelableExtra("MEDIA_CONTROLLER_METADATA");
        PlaybackState state = intent.getParcelableExtra("MEDIA_CONTROLLER_STATE");

        if (metadata != null) {
            // MediaSessionCallback has already copied artist and title into MediaPlayerReceiver
            view.refreshMetadata();

            Bitmap art = metadata.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART);
            // ALBUM_ART is tried first, ART second; with both missing the art is null.
            if (art == null) {
                art = metadata.getBitmap(MediaMetadata.METADATA_KEY_ART);
            }
            // Set even when the image is hidden, so a track without art replaces the previous art
            // with null.
            CarHome.albumArt = art;
            // "Show Album Art" in the media settings
            if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("showAlbumArt", true)) {
                // With the setting off, the image view keeps whatever it showed.
                view.artImage.setImageBitmap(art);
            }
        }

        if (state != null) {
            // Paused, buffering and every other state show the button unselected.
            view.playPauseButton.setSelected(state.getState() == PlaybackState.STATE_PLAYING);
        }
    }
}
