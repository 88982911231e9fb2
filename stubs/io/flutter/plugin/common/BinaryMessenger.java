package io.flutter.plugin.common;

import java.nio.ByteBuffer;

/**
 * Stand-in for the Flutter engine's BinaryMessenger: the engine's end of every channel.
 */
public interface BinaryMessenger {
    void send(String channel, ByteBuffer message);
}
