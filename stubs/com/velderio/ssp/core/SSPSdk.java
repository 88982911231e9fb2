package com.velderio.ssp.core;

import android.content.Context;

import com.velderio.ssp.base.listener.LoginCallback;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for the ad SDK's entry point (an ad and sign-in service, not rebuilt here): it records
 * init and the permission flag, and signs a user in with a uid derived from the userId.
 */
public final class SSPSdk {
    private static boolean ready;
    private static boolean reqPermission = true;

    private SSPSdk() {
    }

    public static void init(Context context, String appId, String channel, boolean debug) {
        if (appId == null || appId.isEmpty()) {
            throw new IllegalArgumentException("appId is empty");
        }
        ready = true;
    }

    public static void setReqPermission(boolean req) {
        reqPermission = req;
    }

    public static boolean isReady() {
        return ready;
    }

    public static void login(String userId, LoginCallback callback) {
        if (!ready) {
            callback.fail("sdk not initialized");
        } else if (userId == null || userId.isEmpty()) {
            callback.fail("userId is empty");
        } else {
            callback.suc(UUID.nameUUIDFromBytes(userId.getBytes(StandardCharsets.UTF_8)).toString());
        }
    }
}
