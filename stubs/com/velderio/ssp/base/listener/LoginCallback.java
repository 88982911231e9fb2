package com.velderio.ssp.base.listener;

/**
 * Stand-in for the ad SDK's login callback.
 */
public interface LoginCallback {
    void suc(String uid);

    void fail(String errorMsg);
}
