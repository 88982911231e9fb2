package com.velderio.ssp.ad.bean;

/**
 * Stand-in for the ad SDK's ad: the ad that an AdClient request made.
 */
public class SSPAd {
    public final String adId;

    public SSPAd(String adId) {
        this.adId = adId;
    }
}
