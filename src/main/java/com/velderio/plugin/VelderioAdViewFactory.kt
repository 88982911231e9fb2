package com.velderio.plugin

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

/**
 * Makes the platform view for "bannerAd" and "nativeAd": a FrameLayout that the ad is loaded into.
 * The creation params carry adId, viewId, width and height.
 */
class VelderioAdViewFactory(private val type: String) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {
    override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
        val params = args as Map<*, *>
        val container = FrameLayout(context)
        val activity = VelderioAdManager.activity!!
        val adId = params["adId"] as String
        val adViewId = params["viewId"] as String
        val width = (params["width"] as? Number)?.toInt() ?: 0
        val height = (params["height"] as? Number)?.toInt() ?: 0
        if (type == "bannerAd") {
            VelderioAdManager.loadBannerAdIntoView(activity, adId, adViewId, container, width, height)
        } else {
            VelderioAdManager.loadNativeAdIntoView(activity, adId, adViewId, container, width, height)
        }
        return object : PlatformView {
            override fun getView(): View = container

            // Flutter disposes the view without the SDK reporting dismiss or error.
            override fun dispose() = VelderioAdManager.releaseClient(adViewId)
        }
    }
}
