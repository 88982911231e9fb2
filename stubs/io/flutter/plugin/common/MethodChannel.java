package io.flutter.plugin.common;

import java.util.Arrays;

/**
 * Stand-in for the Flutter engine's MethodChannel. It carries nothing itself: each invokeMethod
 * goes to the channel's messenger, which belongs to the engine, as the method name and arguments
 * encoded with StandardMessageCodec. Dart's calls reach the handler from the engine.
 */
public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
    }

    public void invokeMethod(String method, Object arguments) {
        messenger.send(name, StandardMessageCodec.INSTANCE.encodeMessage(Arrays.asList(method, arguments)));
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }
}
