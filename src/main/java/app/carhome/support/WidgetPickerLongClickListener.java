/*
 * Opens the internal widget picker when a widget grid panel is long-pressed; every kind behaves
 * the same. The pressed panel is stored in home.pendingWidgetPanel before InternalWidgetPicker is
 * started for a result with request code 302.
 */
package app.carhome.support;

import android.content.Intent;
import android.view.View;

import zennevik.carhome.CarHome;
import zennevik.widgethost.InternalWidgetPicker;
import zennevik.widgethost.WidgetGridPanel;

public final class WidgetPickerLongClickListener implements View.OnLongClickListener {
    
    public final int kind;
    public final CarHome home;
    
    public WidgetPickerLongClickListener(CarHome home, int kind) {
        this.kind = kind;
        this.home = home;
    }
    
    @Override
    public final boolean onLongClick(View view) {
        switch(kind){
            case 0:
                // The listener must be set on a WidgetGridPanel; any other view makes this cast
                // throw ClassCastException.
                WidgetGridPanel widgetGridPanel = (WidgetGridPanel) view;
                CarHome main = this.home;
                // The panel is stored before the picker starts, so it is already recorded when the
                // result comes back.
                main.pendingWidgetPanel = widgetGridPanel;
                Intent intent = new Intent(main, InternalWidgetPicker.class);
                this.home.startActivityForResult(intent, 302);
                break;
            case 1:
                widgetGridPanel = (WidgetGridPanel) view;
                main = this.home;
                main.pendingWidgetPanel = widgetGridPanel;
                intent = new Intent(main, InternalWidgetPicker.class);
                this.home.startActivityForResult(intent, 302);
                break;
            default:
                widgetGridPanel = (WidgetGridPanel) view;
                main = this.home;
                main.pendingWidgetPanel = widgetGridPanel;
                intent = new Intent(main, InternalWidgetPicker.class);
                this.home.startActivityForResult(intent, 302);
        }
        // Returning true consumes the long press, so the view does not also perform a click.
        return true;
    }
    
    
}
