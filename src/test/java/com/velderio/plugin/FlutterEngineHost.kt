package com.velderio.plugin

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * Plays the Flutter engine's part under Robolectric: it attaches VelderioAdPlugin to an Activity,
 * makes the calls a Dart app makes and keeps each "onAdCallback" event that reaches its messenger.
 */
class FlutterEngineHost(private val log: (String) -> Unit = {}) {
    val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val content: ViewGroup = activity.findViewById(android.R.id.content)
    val events = mutableListOf<Map<*, *>>()
    private val factories = mutableMapOf<String, PlatformViewFactory>()
    private val platformViews = mutableMapOf<ViewGroup, PlatformView>()
    private val plugin = VelderioAdPlugin()

    init {
        val messenger = BinaryMessenger { channel, message ->
            val (method, arguments) = StandardMessageCodec.INSTANCE.decodeMessage(message) as List<*>
            log("$channel $method $arguments")
            if (method == "onAdCallback") events.add(arguments as Map<*, *>)
        }
        plugin.onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(activity.applicationContext, messenger) { type, factory ->
            factories.put(type, factory) == null
        })
        plugin.onAttachedToActivity { activity }
    }

    /** Calls the plugin as Dart's invokeMethod does, and returns its reply once the main looper is idle. */
    fun call(method: String, arguments: Map<String, Any>): Any? {
        var reply: Any? = "no reply"
        fun answer(value: Any?) {
            reply = value
            log("$method $arguments -> $value")
        }
        plugin.onMethodCall(MethodCall(method, arguments), object : MethodChannel.Result {
            override fun success(result: Any?) = answer(result)
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) = answer("error $errorCode")
            override fun notImplemented() = answer("notImplemented")
        })
        idle()
        return reply
    }

    /** Makes a platform view as Dart's AndroidView does and puts it in the content view. */
    fun platformView(type: String, adId: String, viewId: String): ViewGroup {
        val params = mapOf("adId" to adId, "viewId" to viewId, "width" to 320, "height" to 0)
        val platformView = factories.getValue(type).create(activity, factories.size, params)
        val container = platformView.view as ViewGroup
        platformViews[container] = platformView
        content.addView(container, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        idle()
        return container
    }

    /** Disposes the platform view as Dart does when its AndroidView leaves the tree. */
    fun dispose(container: ViewGroup) {
        platformViews.remove(container)!!.dispose()
        content.removeView(container)
    }

    /** The Dialog's content view, which the SDK put the ad in. */
    fun dialog(): ViewGroup = ShadowDialog.getLatestDialog().findViewById(android.R.id.content)

    /** Clicks the text of the ad in the container, then its close control. */
    fun clickAndClose(container: ViewGroup) {
        val adView = container.getChildAt(0) as ViewGroup
        adView.getChildAt(0).performClick()
        idle()
        adView.getChildAt(1).performClick()
        idle()
    }

    fun actions(type: String, viewId: String): List<Any?> =
        events.filter { it["type"] == type && it["viewId"] == viewId }.map { it["action"] }

    fun idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
    }
}
