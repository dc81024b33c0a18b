package android.view;

/**
 * A tap on the weather panel reloads the weather, showing the progress bar until it arrives.
 */
public final class WeatherRefreshClickListener implements View.OnClickListener {
    public final WeatherPanel panel;

    public WeatherRefreshClickListener(WeatherPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void onClick(View view) {
        // Hiding comes first so old values are not shown while the refresh loads.
        panel.hideViews();
        panel.refreshWeather();
    }
}
