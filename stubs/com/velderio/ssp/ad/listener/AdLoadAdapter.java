package com.velderio.ssp.ad.listener;

import com.velderio.ssp.ad.bean.SSPAd;

/**
 * Stand-in for the ad SDK's listener adapter: every event does nothing until overridden.
 */
public abstract class AdLoadAdapter {
    public void onAdLoad(SSPAd ad) {
    }

    public void onAdShow(SSPAd ad) {
    }

    public void onAdClick(SSPAd ad) {
    }

    public void onAdDismiss(SSPAd ad) {
    }

    public void onError(int code, String msg) {
    }
}
