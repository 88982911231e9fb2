package com.velderio.plugin

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Runs in a JVM of its own, where nothing has called initSdk yet. */
@RunWith(RobolectricTestRunner::class)
class InitTest {
    @Test
    fun initRepliesFailureThenSuccessOnRetryThenAlreadyInitialized() {
        val engine = FlutterEngineHost()
        val noAppId = mapOf("appId" to "", "channelName" to "test", "debug" to true)

        assertEquals(mapOf("status" to false, "message" to "appId is empty"), engine.call("initSdk", noAppId))
        assertEquals(
            mapOf("status" to true, "message" to "success"),
            engine.call("initSdk", mapOf("appId" to "app1", "channelName" to "test", "debug" to true))
        )
        // A second init inits nothing, so an appId that would make the SDK throw goes unseen.
        assertEquals(mapOf("status" to true, "message" to "already initialized"), engine.call("initSdk", noAppId))
    }
}
