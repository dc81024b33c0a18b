/*
 * Forwards media session changes to local receivers as MEDIA_CONTROLLER_RECEIVER broadcasts,
 * tagged with the package name of the running activity's MediaController. Metadata changes carry
 * the metadata and also copy artist and title into static fields of MediaPlayerReceiver. Playback
 * changes carry only the state. Both callbacks do nothing unless CarHome reports a running
 * activity that has a media controller.
 */
package app.carhome.support;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.PlaybackState;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import zennevik.carhome.CarHome;
import zennevik.mediacontroller.MediaPlayerReceiver;

public final class MediaSessionCallback extends MediaController.Callback {
	@Override
	public final void onMetadataChanged(MediaMetadata mediaMetadata) {
		super.onMetadataChanged(mediaMetadata);
		Activity activity = CarHome.getRunningActivity();
		if (activity != null) {
			MediaController mediaController = activity.getMediaController();
			// Metadata is sent only when it and the controller's package name are non-null; the
			// playback path checks neither.
			if (mediaController != null && mediaMetadata != null && mediaController.getPackageName() != null) {
				LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(activity);
				Intent intent = new Intent("MEDIA_CONTROLLER_RECEIVER");
				intent.putExtra("MEDIA_CONTROLLER_METADATA", mediaMetadata);
				intent.putExtra("PACKAGE_NAME", mediaController.getPackageName());
				// A failed broadcast is logged to file and does not stop the artist and title
				// update below.
				try {
					broadcastManager.sendBroadcast(intent);
				} catch (Exception exception) {
					CarHomeUtils.logToFile("Exception caught attempting to sendBroadcast");
					CarHomeUtils.logException(exception);
				}
				// A key missing from the metadata leaves the previously stored artist or title in
				// place; for example, a track with no artist keeps the last artist.
				if (mediaMetadata.containsKey(MediaMetadata.METADATA_KEY_ARTIST)) {
					MediaPlayerReceiver.artist = mediaMetadata.getString(MediaMetadata.METADATA_KEY_ARTIST);
				}
				if (mediaMetadata.containsKey(MediaMetadata.METADATA_KEY_TITLE)) {
					MediaPlayerReceiver.track = mediaMetadata.getString(MediaMetadata.METADATA_KEY_TITLE);
				}
			}
		}
	}

	@Override
	public final void onPlaybackStateChanged(PlaybackState playbackState) {
		super.onPlaybackStateChanged(playbackState);
		Activity activity = CarHome.getRunningActivity();
		if (activity != null) {
			MediaController mediaController = activity.getMediaController();
			if (mediaController != null) {
				LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(activity);
				Intent intent = new Intent("MEDIA_CONTROLLER_RECEIVER");
				// The state extra can be null, since playbackState is not checked before sending.
				intent.putExtra("MEDIA_CONTROLLER_STATE", playbackState);
				intent.putExtra("PACKAGE_NAME", mediaController.getPackageName());
				try {
					broadcastManager.sendBroadcast(intent);
				} catch (Exception exception) {
					CarHomeUtils.logToFile("Exception caught attempting to sendBroadcast");
					CarHomeUtils.logException(exception);
				}
			}
		}
	}
}
