package app.navigation;

import com.google.android.material.navigation.e;

/**
 * Listener for handling selection events on navigation items.
 */
public interface NavigationSelectListener extends e {
}
