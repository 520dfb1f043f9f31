/*
 * Callbacks a host activity implements to learn that config changes were applied, with optional
 * navigation data, or cancelled, plus a shared no-op instance.
 */
package caltavio.android.ui.fragment.config;

import caltavio.android.model.navigation.NavigationData;

public interface ConfigListener {
    public void onConfigChangesApplied(NavigationData nav);
    public void onCancel();

    public static ConfigListener sDummyCallbacks = new ConfigListener() {
        @Override
        public void onConfigChangesApplied(NavigationData nav) {}
        @Override
        public void onCancel() {}
    };
}
