package app.carhome.callbacks;

import android.view.Altimeter;

/**
 * Runnable that sets one text field of an Altimeter, meant to be posted to the UI thread.
 */
public final class TextSetter implements Runnable {
    public final String s;
    public final Altimeter panel;
    public final int f;

    public TextSetter(Altimeter alt, String s, int f) {
        this.f = f;
        this.panel = alt;
        this.s = s;
    }
    public void run(){
        // Selectors 0 and 1 both write the altitude text; any other value writes the rate text.
        switch (f) {
            case 0:
                panel.altitudeText.setText(s);
                break;
            case 1:
                panel.altitudeText.setText(s);
                break;
            default:
                panel.rateText.setText(s);
                break;
        }
    }
}
