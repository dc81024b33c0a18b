package app.navigation;

import com.google.android.material.navigation.f_2;

/**
 * Listener for handling reselection events on navigation items.
 */
public interface NavigationReselectListener extends f_2 {
}
