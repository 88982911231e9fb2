package com.velderio.plugin

import android.view.ViewGroup
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The calls a Dart app makes, with the engine's part played by FlutterEngineHost. Surefire runs it
 * only when named: mvn -q test -Dtest=VelderioAdExample
 */
@RunWith(RobolectricTestRunner::class)
class VelderioAdExample {
    @Test
    fun run() {
        val engine = FlutterEngineHost(::println)
        engine.call("initSdk", mapOf("appId" to "demo-app", "channelName" to "example", "debug" to true))
        engine.call("login", mapOf("userId" to "alice"))

        engine.clickAndClose(engine.platformView("bannerAd", "banner-001", "banner1"))
        engine.clickAndClose(engine.platformView("nativeAd", "native-001", "native1"))
        engine.call("loadInterstitialAd", mapOf("adId" to "interstitial-001", "viewId" to "interstitial1"))
        engine.clickAndClose(engine.dialog())
        engine.call("loadRewardAd", mapOf("adId" to "reward-001", "viewId" to "reward1"))
        engine.clickAndClose(engine.dialog())

        println("content views before the splash ad: ${engine.content.childCount}")
        engine.call("loadSplashAd", mapOf("adId" to "splash-001", "viewId" to "splash1"))
        println("content views while it shows: ${engine.content.childCount}")
        engine.clickAndClose(engine.content.getChildAt(engine.content.childCount - 1) as ViewGroup)
        println("content views after its close: ${engine.content.childCount}")

        // A harmless mistake: an ad with no adId.
        engine.call("loadInterstitialAd", mapOf("adId" to "", "viewId" to "interstitial2"))
    }
}
