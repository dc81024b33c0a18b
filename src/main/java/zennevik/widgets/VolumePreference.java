package zennevik.widgets;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Handler;
import android.preference.DialogPreference;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import app.carhome.callbacks.SettingsObserver;

import zennevik.carhome.R;

/**
 * Media volume setting: a slider over the stream's volume steps in a dialog (seekbar_dialog). The
 * slider sets the live volume so it can be heard; OK stores the step under the key, Cancel puts
 * the volume back. PowerPreferences fills in the public fields before the preference is added.
 */
public class VolumePreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
    public Drawable originalIcon;
    public Handler handler;
    public SettingsObserver observer;
    public int streamType;
    public String titlePrefix;
    public ContentResolver contentResolver;
    public AudioManager audioManager;
    public SeekBar seekBar;
    public int originalVolume;

    public VolumePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The live volume of the stream as a percent of its maximum, e.g. 9 of 15 steps gives 60.
     */
    public final int getVolumePercent() {
        // Integer division rounds down, e.g. 7 of 15 steps gives 46.
        return audioManager.getStreamVolume(streamType) * 100 / audioManager.getStreamMaxVolume(streamType);
    }

    @Override
    public final void onBindDialogView(View view) {
        super.onBindDialogView(view);
        // Taken on every opening, so Cancel restores the volume from before this opening.
        originalVolume = audioManager.getStreamVolume(streamType);
        seekBar = (SeekBar) view.findViewById(R.id.seekBar1);
        // The slider steps are the stream's volume steps, 0 to the maximum.
        seekBar.setMax(audioManager.getStreamMaxVolume(streamType));
        seekBar.setProgress(originalVolume);
        seekBar.setOnSeekBarChangeListener(this);
        // Volume changes made elsewhere (e.g. the volume keys) reach the observer while the dialog
        // is open.
        contentResolver.registerContentObserver(Settings.System.CONTENT_URI, true, observer);
    }

    @Override
    public final void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // Unregistered on every close, pairing with the registration in onBindDialogView.
        contentResolver.unregisterContentObserver(observer);
        if (positiveResult) {
            // Stores the step, not the percent shown in the title.
            persistInt(seekBar.getProgress());
        } else {
            // Flags 0: no volume panel and no sound.
            audioManager.setStreamVolume(streamType, originalVolume, 0);
        }
        // The slider belonged to the closed dialog; the next bind finds it again.
        seekBar = null;
        // Shows the live volume, e.g. prefix "Volume " and 60 give "Volume 60%".
        setTitle(titlePrefix + getVolumePercent() + "%");
    }

    @Override
    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Only drags change the volume; setProgress in onBindDialogView reports fromUser false and
        // leaves it alone.
        if (fromUser) {
            audioManager.setStreamVolume(streamType, progress, 0);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar bar) {
    }
}
