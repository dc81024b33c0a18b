package zennevik.widgethost;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Lists the app's own data widgets for a WidgetGridPanel (request 302). The result carries the
 * picked position as "widgetType", the type WidgetGridPanel.setWidget() takes.
 */
public class InternalWidgetPicker extends Activity implements AdapterView.OnItemClickListener {
	/**
	 * The index is the widget type: 0 to 6 match setWidget's cases and stored types, so new
	 * entries belong at the end.
	 */
	public static final String[] WIDGET_NAMES = {"Clock", "Compass", "Speedometer", "Altimeter",
			"Battery", "Weather", "Location"};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Pick Widget");
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, WIDGET_NAMES));
		list.setOnItemClickListener(this);
		setContentView(list);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent data = new Intent();
		data.putExtra("widgetType", position);
		setResult(RESULT_OK, data);
		// Back without a pick finishes with RESULT_CANCELED and no data.
		finish();
	}
}
