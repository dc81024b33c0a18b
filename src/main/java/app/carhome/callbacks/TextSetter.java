/*
 * A Runnable that writes a prepared string into one text field of an Altimeter; the field code
 * chooses the view.
 */
package app.carhome.callbacks;

import android.view.Altimeter;

public final class TextSetter implements Runnable {
    public final String text;
    public final Altimeter panel;
    public final int field;

    public TextSetter(Altimeter alt, String text, int field) {
        this.field = field;
        this.panel = alt;
        this.text = text;
    }
    public void run(){
        // Codes 0 and 1 both write the altitude text; every other code writes the rate text.
        switch (field) {
            case 0:
                panel.altitudeText.setText(text);
                break;
            case 1:
                panel.altitudeText.setText(text);
                break;
            default:
                panel.rateText.setText(text);
                break;
        }
    }
}
