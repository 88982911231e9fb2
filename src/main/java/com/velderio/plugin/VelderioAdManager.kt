/*
 * Connects a Flutter MethodChannel to the SSP ad SDK: it initializes the SDK once, runs login, and
 * starts banner, interstitial, feed, reward and splash ad requests. Each ad request gets its own
 * AdClient, stored in adClients under the viewId that Dart supplied. SDK listener events come back
 * to Dart as "onAdCallback" maps carrying type, viewId and action, and they are always posted to
 * the main thread. A dismiss or error removes that viewId's client and releases it. The channel
 * field must be set before events arrive, or they are dropped.
 */
package com.velderio.plugin

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.ViewGroup
import android.widget.FrameLayout
import com.velderio.ssp.ad.bean.SSPAd
import com.velderio.ssp.ad.core.AdClient
import com.velderio.ssp.ad.listener.AdLoadAdapter
import com.velderio.ssp.base.listener.LoginCallback
import com.velderio.ssp.core.SSPSdk
import io.flutter.plugin.common.MethodChannel

object VelderioAdManager {
    private const val TAG = "VelderioAd"

    var activity: Activity? = null
    /**
     * sendCallback reads this when its posted runnable runs, not when the event fires, so setting
     * it to null in between drops pending events without error.
     */
    var channel: MethodChannel? = null
    /**
     * Becomes true only after both SSPSdk.init and setReqPermission return without throwing; if
     * either throws it stays false, so the next initSdk call runs init again.
     */
    private var isInitialized = false

    /**
     * A MethodChannel must be invoked on the platform main thread, and the SDK callbacks carry no
     * thread guarantee, so every reply to Dart goes through this handler.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    // === AdClient 生命周期管理 ===
    // viewId -> AdClient 映射，确保每个广告请求拥有独立的 AdClient
    private val adClients = linkedMapOf<String, AdClient>()

    /**
     * Removes the entry before releasing it, so a second call for the same viewId, or a call for
     * an unknown viewId, finds nothing and does nothing; an exception from release() is only
     * logged and the entry is already gone.
     */
    fun releaseClient(viewId: String) {
        adClients.remove(viewId)?.let { client ->
            try {
                client.release()
                Log.d(TAG, "释放AdClient: viewId=$viewId")
            } catch (e: Exception) {
                Log.e(TAG, "释放AdClient异常: ${e.message}")
            }
        }
    }

    // === 通用回调发送（保证在主线程） ===
    private fun sendCallback(data: Map<String, Any?>) {
        // The send is posted even when the caller is already on the main thread, so Dart always
        // receives callbacks asynchronously and in posting order.
        mainHandler.post {
            channel?.invokeMethod("onAdCallback", data)
        }
    }

    // === 1. 初始化 SDK ===
    fun initSdk(context: Context, appId: String, channelName: String, debug: Boolean, result: MethodChannel.Result) {
        // Later calls return status true with "already initialized" and ignore their own appId,
        // channelName and debug values.
        if (isInitialized) {
            result.success(mapOf("status" to true, "message" to "already initialized"))
            return
        }

        try {
            SSPSdk.init(context, appId, channelName, debug)
            SSPSdk.setReqPermission(false)
            isInitialized = true
            Log.d(TAG, "SDK初始化成功, appId=$appId")
            // The result is answered synchronously here, on the thread that called initSdk.
            result.success(mapOf("status" to true, "message" to "success"))
        } catch (e: Exception) {
            Log.e(TAG, "SDK初始化失败: ${e.message}")
            // Failure is still reported through success() with status false rather than through
            // error(), so Dart always gets a map; message may be null when the exception has none.
            result.success(mapOf("status" to false, "message" to e.message))
        }
    }

    // === 2. 加载Banner广告（加载到传入的容器） ===
    fun loadBannerAdIntoView(
        activity: Activity,
        adId: String,
        viewId: String,
        container: ViewGroup,
        width: Int = 0,
        height: Int = 0
    ) {
        // width and height are only logged; they are not passed to the SDK.
        Log.d(TAG, "[Banner] 请求广告, adId=$adId, viewId=$viewId, w=$width, h=$height")

        val adClient = AdClient(activity)
        // Storing the client under viewId is what lets releaseClient find it from the dismiss and
        // error callbacks below.
        adClients[viewId] = adClient

        adClient.requestBannerAd(container, adId, object : AdLoadAdapter() {
            override fun onAdLoad(ad: SSPAd) {
                super.onAdLoad(ad)
                Log.d(TAG, "[Banner] onAdLoad")
                sendCallback(mapOf(
                    "type" to "bannerAd",
                    "viewId" to viewId,
                    "action" to "onAdLoad"
                ))
            }

            override fun onAdShow(ad: SSPAd) {
                super.onAdShow(ad)
                Log.d(TAG, "[Banner] onAdShow")
                // 广告显示后，在下一帧重新布局广告视图和容器
                if (container.childCount > 0) {
                    // Assumes the SDK's ad view is the container's first child; nothing happens if
                    // the container is still empty when onAdShow fires.
                    val adChild = container.getChildAt(0)
                    // post defers the relayout until after the current layout pass, and the
                    // runnable looks up child 0 again at run time in case it has changed.
                    adChild?.post {
                        // 触发 Android 布局重新测量
                        container.getChildAt(0)?.requestLayout()
                        container.requestLayout()
                    }
                }
                sendCallback(mapOf(
                    "type" to "bannerAd",
                    "viewId" to viewId,
                    "action" to "onAdShow"
                ))
            }

            override fun onAdClick(ad: SSPAd) {
                super.onAdClick(ad)
                Log.d(TAG, "[Banner] onAdClick")
                sendCallback(mapOf(
                    "type" to "bannerAd",
                    "viewId" to viewId,
                    "action" to "onAdClick"
                ))
            }

            override fun onAdDismiss(ad: SSPAd) {
                super.onAdDismiss(ad)
                Log.d(TAG, "[Banner] onAdDismiss")
                // The client is released before Dart is told, and the SDK's dismiss is reported to
                // Dart under the action name "onAdClose".
                releaseClient(viewId)
                sendCallback(mapOf(
                    "type" to "bannerAd",
                    "viewId" to viewId,
                    "action" to "onAdClose"
                ))
            }

            override fun onError(code: Int, msg: String?) {
                super.onError(code, msg)
                Log.e(TAG, "[Banner] onError: code=$code, msg=$msg")
                // On error the client is dropped as well; a null msg becomes "unknown error", so
                // Dart always gets a string.
                releaseClient(viewId)
                sendCallback(mapOf(
                    "type" to "bannerAd",
                    "viewId" to viewId,
                    "action" to "onError",
                    "code" to code,
                    "message" to (msg ?: "unknown error")
                ))
            }
        })
    }

    // === 3. 加载插屏广告 ===
    fun loadInterstitialAd(activity: Activity, adId: String, viewId: String) {
        Log.d(TAG, "[插屏] 请求广告, adId=$adId, viewId=$viewId")

        val adClient = AdClient(activity)
        adClients[viewId] = adClient

        // No onAdLoad override here, so for interstitials Dart sees only show, click, close and
        // error actions.
        adClient.requestInteractionAd(adId, object : AdLoadAdapter() {
            override fun onAdShow(ad: SSPAd) {
                super.onAdShow(ad)
                Log.d(TAG, "[插屏] onAdShow")
                sendCallback(mapOf(
                    "type" to "interstitialAd",
                    "viewId" to viewId,
                    "action" to "onAdShow"
                ))
            }

            override fun onAdClick(ad: SSPAd) {
                super.onAdClick(ad)
                Log.d(TAG, "[插屏] onAdClick")
                sendCallback(mapOf(
                    "type" to "interstitialAd",
                    "viewId" to viewId,
                    "action" to "onAdClick"
                ))
            }

            override fun onAdDismiss(ad: SSPAd) {
                super.onAdDismiss(ad)
                Log.d(TAG, "[插屏] onAdDismiss")
                // Interstitial dismiss follows the same order as banner: release first, then
                // "onAdClose".
                releaseClient(viewId)
                sendCallback(mapOf(
                    "type" to "interstitialAd",
                    "viewId" to viewId,
                    "action" to "onAdClose"
                ))
            }

            override fun onError(code: Int, msg: String?) {
                super.onError(code, msg)
                Log.e(TAG, "[插屏] onError: code=$code, msg=$msg")
                releaseClient(viewId)
                sendCallback(mapOf(
                    "type" to "interstitialAd",
                    "viewId" to viewId,
                    "action" to "onError",
                    "code" to code,
                    "message" to (msg ?: "unknown error")
                ))
            }
        })
    }

    // === 4. 加载信息流广告（加载到传入的容器） ===
    fun loadNativeAdIntoView(
        activity: Activity,
        adId: String,
        viewId: String,
        container: ViewGroup,
        width: Int = 0,
        height: Int = 0
    ) {
        Log.d(TAG, "[信息流] 请求广告, adId=$adId, viewId=$viewId, w=$width, h=$height")

        val adClient = AdClient(activity)
        adClients[viewId] = adClient

        // The feed ad renders into the passed container like the banner, but it also reports its
        // measured height after showing.
        adClient.requestExpressAd(container, adId, object : AdLoadAdapter() {
            override fun onAdLoad(ad: SSPAd) {
                super.onAdLoad(ad)
                Log.d(TAG, "[信息流] onAdLoad")
                sendCallback(mapOf(
                    "type" to "nativeAd",
                    "viewId" to viewId,
                    "action" to "onAdLoad"
                ))
            }

            override fun onAdShow(ad: SSPAd) {
                super.onAdShow(ad)
                Log.d(TAG, "[信息流] onAdShow")

                // 广告显示后，延迟 200ms 通知 Flutter 层广告实际尺寸
                if (container.childCount > 0) {
                    val adChild = container.getChildAt(0)
                    // The first posted step asks for a layout pass; the measurement is then
                    // scheduled 200 ms later on the same view, so the size is read after that pass
                    // has had time to finish.
                    adChild?.post {
                        adChild.requestLayout()
                        container.requestLayout()

                        // 延迟 200ms 测量实际高度
                        adChild.postDelayed({
                            val density = container.context.resources.displayMetrics.density
                            val adHeightPx = adChild.height
                            val adWidthPx = adChild.width
                            // 转换为 dp
                            val adHeightDp = if (adHeightPx > 0) (adHeightPx / density) else 0f

                            Log.d(TAG, "[信息流] 广告实际尺寸: ${adWidthPx}x${adHeightPx}px, ${adHeightDp}dp")
                            // A view that still has zero height after the delay produces no
                            // onAdSizeChanged, so Dart keeps whatever height it had.
                            if (adHeightDp > 0) {
                                sendCallback(mapOf(
                                    "type" to "nativeAd",
                                    "viewId" to viewId,
                                    "action" to "onAdSizeChanged",
                                    "height" to adHeightDp
                                ))
                            }
                        }, 200)
                    }
                }

                // This send is posted immediately, while the size message is posted at least 200
                // ms later, so Dart gets onAdShow before onAdSizeChanged.
                sendCallback(mapOf(
                    "type" to "nativeAd",
                    "viewId" to viewId,
                    "action" to "onAdShow"
                ))
            }

            override fun onAdClick(ad: SSPAd) {
                super.onAdClick(ad)
                Log.d(TAG, "[信息流] onAdClick")
                sendCallback(mapOf(
                    "type" to "nativeAd",
                    "viewId" to viewId,
                    "action" to "onAdClick"
                ))
            }

            override fun onAdDismiss(ad: SSPAd) {
                super.onAdDismiss(ad)
                Log.d(TAG, "[信息流] onAdDismiss")
                releaseClient(viewId)
                sendCallback(mapOf(
                    "type" to "nativeAd",
                    "viewId" to viewId,
                    "action" to "onAdClose"
                ))
            }

            override fun onError(code: Int, msg: String?) {
                super.onError(code, msg)
                Log.e(TAG, "[信息流] onError: code=$code, msg=$msg")
                releaseClient(viewId)
                sendCallback(mapOf(
                    "type" to "nativeAd",
                    "viewId" to viewId,
                    "action" to "onError",
                    "code" to code,
                    "message" to (msg ?: "unknown error")
                ))
            }
        })
    }

    // === 5. 加载激励广告 ===
    fun loadRewardAd(activity: Activity, adId: String, viewId: String) {
        Log.d(TAG, "[激励] 请求广告, adId=$adId, viewId=$viewId")

        val adClient = AdClient(activity)
        adClients[viewId] = adClient

        // Like interstitials, the reward ad renders without a caller-supplied container and sends
        // no onAdLoad to Dart.
        adClient.requestRewardAd(adId, object : AdLoadAdapter() {
            override fun onAdShow(ad: SSPAd) {
                super.onAdShow(ad)
                Log.d(TAG, "[激励] onAdShow")
                sendCallback(mapOf(
                    "type" to "rewardAd",
                    "viewId" to viewId,
                    "action" to "onAdShow"
                ))
            }

            override fun onAdClick(ad: SSPAd) {
                super.onAdClick(ad)
                Log.d(TAG, "[激励] onAdClick")
                sendCallback(mapOf(
                    "type" to "rewardAd",
                    "viewId" to viewId,
                    "action" to "onAdClick"
                ))
            }

            override fun onAdDismiss(ad: SSPAd) {
                super.onAdDismiss(ad)
                Log.d(TAG, "[激励] onAdDismiss")
                // Reward dismiss also removes the client before sending "onAdClose".
                releaseClient(viewId)
                sendCallback(mapOf(
                    "type" to "rewardAd",
                    "viewId" to viewId,
                    "action" to "onAdClose"
                ))
            }

            override fun onError(code: Int, msg: String?) {
                super.onError(code, msg)
                Log.e(TAG, "[激励] onError: code=$code, msg=$msg")
                releaseClient(viewId)
                sendCallback(mapOf(
                    "type" to "rewardAd",
                    "viewId" to viewId,
                    "action" to "onError",
                    "code" to code,
                    "message" to (msg ?: "unknown error")
                ))
            }
        })
    }

    // === 6. 加载开屏广告（在Activity上加载FrameLayout然后调requestSplashAd） ===
    fun loadSplashAd(activity: Activity, adId: String, viewId: String) {
        Log.d(TAG, "[开屏] 请求广告, adId=$adId, viewId=$viewId")

        // 开屏广告需要一个FrameLayout容器直接添加到Activity的content视图上
        val contentView = activity.findViewById<ViewGroup>(android.R.id.content)
        // MATCH_PARENT on both axes lets the splash cover the whole content area while it is
        // attached.
        val splashContainer = FrameLayout(activity).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        contentView.addView(splashContainer)  // 先加到Activity，再传给AdClient

        val adClient = AdClient(activity)
        adClients[viewId] = adClient
        adClient.requestSplashAd(splashContainer, adId, object : AdLoadAdapter() {
            override fun onAdLoad(ad: SSPAd) {
                super.onAdLoad(ad)
                // The splash load is only logged; Dart first hears about a splash ad at onAdShow.
                Log.d(TAG, "[开屏] onAdLoad")
            }

            override fun onAdShow(ad: SSPAd) {
                super.onAdShow(ad)
                Log.d(TAG, "[开屏] onAdShow")
                sendCallback(mapOf(
                    "type" to "splashAd",
                    "viewId" to viewId,
                    "action" to "onAdShow"
                ))
            }

            override fun onAdClick(ad: SSPAd) {
                super.onAdClick(ad)
                Log.d(TAG, "[开屏] onAdClick")
                sendCallback(mapOf(
                    "type" to "splashAd",
                    "viewId" to viewId,
                    "action" to "onAdClick"
                ))
            }

            override fun onAdDismiss(ad: SSPAd) {
                super.onAdDismiss(ad)
                Log.d(TAG, "[开屏] onAdDismiss")
                // Both the dismiss path and the error path detach the overlay before releasing the
                // client; removeView on a view that is no longer a child does nothing.
                try {
                    // Without this removal the full-screen container would stay over the app
                    // content after the ad ends.
                    contentView.removeView(splashContainer)
                } catch (e: Exception) {
                    // 忽略移除容器时的异常
                }
                releaseClient(viewId)
                sendCallback(mapOf(
                    "type" to "splashAd",
                    "viewId" to viewId,
                    "action" to "onAdClose"
                ))
            }

            override fun onError(code: Int, msg: String?) {
                super.onError(code, msg)
                Log.e(TAG, "[开屏] onError: code=$code, msg=$msg")
                try {
                    contentView.removeView(splashContainer)
                } catch (e: Exception) {
                    // 忽略移除容器时的异常
                }
                // Releasing after removal means the SDK's client is dropped only once its view has
                // left the hierarchy.
                releaseClient(viewId)
                sendCallback(mapOf(
                    "type" to "splashAd",
                    "viewId" to viewId,
                    "action" to "onError",
                    "code" to code,
                    "message" to (msg ?: "unknown error")
                ))
            }
        })
    }

    // === 7. 登录（结果在主线程返回给 Flutter） ===
    fun login(userId: String, result: MethodChannel.Result) {
        // The SDK reports the outcome through suc or fail, and each one answers the pending
        // Flutter result exactly once.
        SSPSdk.login(userId, object : LoginCallback {
            override fun suc(uid: String?) {
                // Flutter's Result must be answered on the main thread, so the reply is posted
                // rather than sent from the SDK's callback thread.
                mainHandler.post {
                    Log.d(TAG, "登录成功, uid=$uid")
                    // uid comes straight from the SDK and may be null even when status is true.
                    result.success(mapOf("status" to true, "uid" to uid))
                }
            }

            override fun fail(errorMsg: String?) {
                mainHandler.post {
                    Log.e(TAG, "登录失败: $errorMsg")
                    // As with initSdk, login failure goes through success() with status false, and
                    // errorMsg may be null.
                    result.success(mapOf("status" to false, "message" to errorMsg))
                }
            }
        })
    }
}
