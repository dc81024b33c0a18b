/*
 * Turns taps on media controller buttons into actions chosen by an integer code fixed at
 * construction, all acting on one MediaControllerView. Code 0 shows the system volume panel. Codes
 * 1 to 3 refresh the helper visibility and then send play/pause, next or previous media keys. Code
 * 4 cycles the visualizer's look, and any other code launches the stored media player or opens the
 * player picker dialog.
 */
package app.mediacontroller.ui;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.media.AudioManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import zennevik.carhome.CarHome;
import zennevik.mediacontroller.AudioVisualizer;
import zennevik.mediacontroller.MediaControllerView;
import zennevik.mediacontroller.MpPickerDialog;

public final class ControlClickListener implements View.OnClickListener {

    private final int action;
    private final MediaControllerView view;

    public ControlClickListener(MediaControllerView view, int action) {
        this.action = action;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0: {
                AudioManager audio = (AudioManager)view.getContext().getSystemService(Context.AUDIO_SERVICE);
                // ADJUST_SAME keeps the level, and FLAG_SHOW_UI shows the volume panel.
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
                break;
            }
            case 1:
                view.updateHelperVisibility();
                // The key is sent through the application context rather than the view's.
                view.sendMediaKey(view.getContext().getApplicationContext(), KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
                break;
            case 2:
                view.updateHelperVisibility();
                view.sendMediaKey(view.getContext().getApplicationContext(), KeyEvent.KEYCODE_MEDIA_NEXT);
                break;
            case 3:
                view.updateHelperVisibility();
                view.sendMediaKey(view.getContext().getApplicationContext(), KeyEvent.KEYCODE_MEDIA_PREVIOUS);
                break;
            case 4:
                AudioVisualizer visualizer = view.visualizer;
                Log.d("visualizer", "changeVisualization");
                // Cycles through the three visualization styles
                int mode = visualizer.drawMode;
                // Each branch sets the stroke width and alpha for its mode and advances drawMode,
                // so taps go 0, 1, 2 and back to 0. A drawMode outside 0 to 2 changes nothing but
                // still gets the redraw below.
                if (mode == 0) {
                    visualizer.paint.setStrokeWidth(7.0F);
                    visualizer.paint.setAlpha(75);
                    visualizer.drawMode++;
                } else if (mode == 1) {
                    // The stroke is one thirty-second of the visualizer's width, so a
                    // 960-pixel-wide visualizer draws 30-pixel strokes.
                    float strokeWidth = visualizer.getWidth() / 32;
                    visualizer.paint.setStrokeWidth(strokeWidth);
                    visualizer.paint.setAlpha(60);
                    visualizer.drawMode = 2;
                } else if (mode == 2) {
                    visualizer.paint.setStrokeWidth(30.0F);
                    visualizer.paint.setAlpha(50);
                    visualizer.drawMode = 0;
                }
                // Forces a redraw so the new paint settings show at once.
                visualizer.invalidate();
                break;
            default:
                // Launches directly only when mediaLaunchMode is not "0" and a non-empty player
                // package is stored. Otherwise, including when no player has been chosen, the
                // picker opens.
                if (!CarHome.mediaLaunchMode.equals("0") && MediaControllerView.mediaPackageName != null && !"".equals(MediaControllerView.mediaPackageName)) {
                    MediaControllerView.launchMediaPlayer(view);
                } else {
                    view.updateHelperVisibility();
                    // The picker is shown on the fragment manager of the activity held by
                    // instanceRef, under the tag "fragment_mp_picker".
                    FragmentManager fm = CarHome.instanceRef.get().getFragmentManager();
                    MpPickerDialog mpPickerDialog = new MpPickerDialog();
                    // Theme 0 keeps the default theme.
                    mpPickerDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                    mpPickerDialog.show(fm, "fragment_mp_picker");
                }
        }
    }
}
