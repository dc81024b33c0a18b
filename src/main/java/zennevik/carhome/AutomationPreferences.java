package zennevik.carhome;

import android.os.Bundle;

/**
 * PowerPreferences showing its reduced "Automation Settings" screen.
 */
public class AutomationPreferences extends PowerPreferences {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // PowerPreferences builds the automation screen when the intent has this extra.
        getIntent().putExtra("automation_menu", true);
        super.onCreate(savedInstanceState);
    }
}
