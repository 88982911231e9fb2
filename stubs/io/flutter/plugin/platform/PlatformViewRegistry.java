package io.flutter.plugin.platform;

/**
 * Stand-in for the Flutter engine's PlatformViewRegistry: the engine's table of view types.
 */
public interface PlatformViewRegistry {
    boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory);
}
