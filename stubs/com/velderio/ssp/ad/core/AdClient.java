package com.velderio.ssp.ad.core;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velderio.ssp.ad.bean.SSPAd;
import com.velderio.ssp.ad.listener.AdLoadAdapter;
import com.velderio.ssp.core.SSPSdk;

/**
 * Stand-in for the ad SDK's AdClient (an ad service, not rebuilt here). Each request shows a plain
 * ad view, the adId and a close control, in the given container or, with none, in a Dialog on the
 * Activity. A click on the ad text is a click on the ad; the close control takes the ad down.
 */
public class AdClient {
    public static final int ERROR_NOT_INITIALIZED = 1001;
    public static final int ERROR_EMPTY_AD_ID = 1002;

    private final Activity activity;
    private Runnable takeDown;

    public AdClient(Activity activity) {
        this.activity = activity;
    }

    public void requestBannerAd(ViewGroup container, String adId, AdLoadAdapter listener) {
        show(container, adId, listener);
    }

    public void requestExpressAd(ViewGroup container, String adId, AdLoadAdapter listener) {
        show(container, adId, listener);
    }

    public void requestSplashAd(ViewGroup container, String adId, AdLoadAdapter listener) {
        show(container, adId, listener);
    }

    public void requestInteractionAd(String adId, AdLoadAdapter listener) {
        show(null, adId, listener);
    }

    public void requestRewardAd(String adId, AdLoadAdapter listener) {
        show(null, adId, listener);
    }

    /** Takes down a shown ad without a callback. */
    public void release() {
        if (takeDown != null) {
            takeDown.run();
            takeDown = null;
        }
    }

    private void show(ViewGroup container, String adId, AdLoadAdapter listener) {
        if (!SSPSdk.isReady()) {
            listener.onError(ERROR_NOT_INITIALIZED, "sdk not initialized");
            return;
        }
        if (adId == null || adId.isEmpty()) {
            listener.onError(ERROR_EMPTY_AD_ID, "adId is empty");
            return;
        }
        SSPAd ad = new SSPAd(adId);
        LinearLayout adView = new LinearLayout(activity);
        adView.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(activity);
        text.setText("Ad " + ad.adId);
        text.setOnClickListener(v -> listener.onAdClick(ad));
        Button close = new Button(activity);
        close.setText("Close");
        adView.addView(text);
        adView.addView(close);

        if (container != null) {
            container.addView(adView);
            takeDown = () -> container.removeView(adView);
            close.setOnClickListener(v -> {
                release();
                listener.onAdDismiss(ad);
            });
        } else {
            Dialog dialog = new Dialog(activity);
            dialog.setContentView(adView);
            dialog.setOnDismissListener(d -> {
                takeDown = null;
                listener.onAdDismiss(ad);
            });
            takeDown = () -> {
                dialog.setOnDismissListener(null);
                dialog.dismiss();
            };
            close.setOnClickListener(v -> dialog.dismiss());
            dialog.show();
        }
        listener.onAdLoad(ad);
        listener.onAdShow(ad);
    }
}
