package io.flutter.plugin.platform;

import android.content.Context;

import io.flutter.plugin.common.MessageCodec;

/**
 * Stand-in for the Flutter engine's PlatformViewFactory: the engine asks it for a view of its type
 * with the view's creation params, which the stand-in engine hands over undecoded.
 */
public abstract class PlatformViewFactory {
    public PlatformViewFactory(MessageCodec<Object> createArgsCodec) {
    }

    public abstract PlatformView create(Context context, int viewId, Object args);
}
