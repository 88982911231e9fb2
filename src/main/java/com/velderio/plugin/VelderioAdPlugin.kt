package com.velderio.plugin

import android.content.Context
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * The plugin that the Flutter engine creates and attaches. It hands Dart's calls on the
 * "velderio_ad" channel to VelderioAdManager, which sends each ad's events back on the same channel.
 */
class VelderioAdPlugin : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
    private lateinit var context: Context

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        context = binding.applicationContext
        val channel = MethodChannel(binding.binaryMessenger, "velderio_ad")
        channel.setMethodCallHandler(this)
        VelderioAdManager.channel = channel
        // Banner 和信息流广告由 Flutter 平台视图提供容器
        binding.platformViewRegistry.registerViewFactory("bannerAd", VelderioAdViewFactory("bannerAd"))
        binding.platformViewRegistry.registerViewFactory("nativeAd", VelderioAdViewFactory("nativeAd"))
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        VelderioAdManager.channel?.setMethodCallHandler(null)
        VelderioAdManager.channel = null
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        VelderioAdManager.activity = binding.activity
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) = onAttachedToActivity(binding)

    override fun onDetachedFromActivityForConfigChanges() = onDetachedFromActivity()

    override fun onDetachedFromActivity() {
        VelderioAdManager.activity = null
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            // initSdk 和 login 通过各自的 result 回复
            "initSdk" -> VelderioAdManager.initSdk(
                context,
                call.argument<String>("appId") ?: "",
                call.argument<String>("channelName") ?: "",
                call.argument<Boolean>("debug") ?: false,
                result
            )
            "login" -> VelderioAdManager.login(call.argument<String>("userId") ?: "", result)
            "loadInterstitialAd", "loadRewardAd", "loadSplashAd" -> {
                val activity = VelderioAdManager.activity
                    ?: return result.error("NO_ACTIVITY", "plugin is not attached to an activity", null)
                val adId = call.argument<String>("adId") ?: ""
                val viewId = call.argument<String>("viewId") ?: ""
                when (call.method) {
                    "loadInterstitialAd" -> VelderioAdManager.loadInterstitialAd(activity, adId, viewId)
                    "loadRewardAd" -> VelderioAdManager.loadRewardAd(activity, adId, viewId)
                    else -> VelderioAdManager.loadSplashAd(activity, adId, viewId)
                }
                // The ad's events follow on "onAdCallback".
                result.success(null)
            }
            else -> result.notImplemented()
        }
    }
}
