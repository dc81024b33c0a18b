/*
 * Copies the whole current text, not just the changed span, into the static
 * CarHome.speedAlarmCustomSpeech on each edit. Only afterTextChanged acts.
 */
package zennevik.carhome;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Custom speech text of the speed alarm dialog: every edit becomes the announced text.
 */
public final class CustomSpeechWatcher implements TextWatcher {
    public final SpeedAlarmFragment fragment;

    public CustomSpeechWatcher(SpeedAlarmFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        CarHome.speedAlarmCustomSpeech = s.toString();
        // Typing counts as activity, so the dialog stays open while the user edits.
        fragment.resetCountdown();
    }
}
