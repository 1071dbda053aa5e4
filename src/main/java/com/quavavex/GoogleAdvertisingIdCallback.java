/*
 * One call carries the id, the limit-ad-tracking flag and an error message together.
 */
package com.quavavex;

/**
 * Receives the result of GoogleAdvertisingId.Request. The Unity side implements it.
 */
public interface GoogleAdvertisingIdCallback {
    void onResponse(String advertisingId, boolean isLimitAdTrackingEnabled, String errorMessage);
}
