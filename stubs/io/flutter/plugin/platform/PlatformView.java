package io.flutter.plugin.platform;

import android.view.View;

/**
 * Stand-in for the Flutter engine's PlatformView: an Android view shown inside the Flutter UI.
 */
public interface PlatformView {
    View getView();

    void dispose();
}
