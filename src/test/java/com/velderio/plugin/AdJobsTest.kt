package com.velderio.plugin

import android.view.ViewGroup
import com.velderio.ssp.ad.core.AdClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class AdJobsTest {
    private lateinit var engine: FlutterEngineHost

    @Before
    fun attachAndInit() {
        engine = FlutterEngineHost()
        engine.call("initSdk", mapOf("appId" to "app1", "channelName" to "test", "debug" to false))
    }

    @Test
    fun loginRepliesUidOrFailureMessage() {
        val reply = engine.call("login", mapOf("userId" to "user1")) as Map<*, *>
        assertEquals(true, reply["status"])
        assertTrue(reply["uid"] is String)
        assertEquals(mapOf("status" to false, "message" to "userId is empty"), engine.call("login", mapOf("userId" to "")))
    }

    @Test
    fun bannerAdReportsLoadShowClickClose() {
        val container = engine.platformView("bannerAd", "banner-ad", "banner1")
        engine.clickAndClose(container)
        assertEquals(listOf("onAdLoad", "onAdShow", "onAdClick", "onAdClose"), engine.actions("bannerAd", "banner1"))
    }

    @Test
    fun disposedBannerViewReleasesItsAd() {
        val container = engine.platformView("bannerAd", "banner-ad", "banner2")
        engine.dispose(container)
        // The SDK takes a released ad down without a callback.
        assertEquals(0, container.childCount)
    }

    @Test
    @Config(qualifiers = "xhdpi")
    fun nativeAdReportsItsHeightInDpAfterShow() {
        val container = engine.platformView("nativeAd", "native-ad", "native1")
        val adView = container.getChildAt(0)
        val sizeChanged = engine.events.single { it["action"] == "onAdSizeChanged" }
        assertTrue(adView.height > 0)
        assertEquals(adView.height / 2f, sizeChanged["height"])
        engine.clickAndClose(container)
        assertEquals(
            listOf("onAdLoad", "onAdShow", "onAdSizeChanged", "onAdClick", "onAdClose"),
            engine.actions("nativeAd", "native1")
        )
    }

    @Test
    fun interstitialAdReportsShowClickClose() = checkDialogAd("loadInterstitialAd", "interstitialAd")

    @Test
    fun rewardAdReportsShowClickClose() = checkDialogAd("loadRewardAd", "rewardAd")

    private fun checkDialogAd(method: String, type: String) {
        assertNull(engine.call(method, mapOf("adId" to "$type-ad", "viewId" to type)))
        engine.clickAndClose(engine.dialog())
        assertEquals(listOf("onAdShow", "onAdClick", "onAdClose"), engine.actions(type, type))
    }

    @Test
    fun splashAdCoversTheContentUntilClosed() {
        val before = engine.content.childCount
        engine.call("loadSplashAd", mapOf("adId" to "splash-ad", "viewId" to "splash1"))
        val splash = engine.content.getChildAt(before) as ViewGroup
        assertEquals(engine.content.height, splash.height)
        engine.clickAndClose(splash)
        assertEquals(before, engine.content.childCount)
        assertEquals(listOf("onAdShow", "onAdClick", "onAdClose"), engine.actions("splashAd", "splash1"))
    }

    @Test
    fun everyAdTypeReportsAnEmptyAdIdAsError() {
        val before = engine.content.childCount
        engine.platformView("bannerAd", "", "bannerAd")
        engine.platformView("nativeAd", "", "nativeAd")
        engine.call("loadInterstitialAd", mapOf("adId" to "", "viewId" to "interstitialAd"))
        engine.call("loadRewardAd", mapOf("adId" to "", "viewId" to "rewardAd"))
        engine.call("loadSplashAd", mapOf("adId" to "", "viewId" to "splashAd"))

        val errors = listOf("bannerAd", "nativeAd", "interstitialAd", "rewardAd", "splashAd").map {
            mapOf("type" to it, "viewId" to it, "action" to "onError", "code" to AdClient.ERROR_EMPTY_AD_ID, "message" to "adId is empty")
        }
        assertEquals(errors, engine.events)
        // Only the two platform views stay: the splash container is removed on error.
        assertEquals(before + 2, engine.content.childCount)
    }

    @Test
    fun unknownMethodRepliesNotImplemented() {
        assertEquals("notImplemented", engine.call("loadVideoAd", mapOf()))
    }
}
