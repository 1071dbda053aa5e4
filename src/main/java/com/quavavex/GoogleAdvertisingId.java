package com.quavavex;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

/**
 * Fetches the advertising ID off the main thread, since the Play services lookup blocks and may
 * not be called from the UI thread.
 */
public class GoogleAdvertisingId {

    /**
     * Retrieves the Google Advertising ID and the limit ad tracking status asynchronously.
     * The result is returned via the provided callback interface.
     *
     * @param context  The context used to access the Google Play Services.
     * @param callback The callback that receives the advertising ID, the limit ad tracking flag
     *                 and an error message (empty on success).
     */

    public static void Request(final Context context, final GoogleAdvertisingIdCallback callback) {
        // The callback is invoked from doInBackground, so it runs on the background thread, not
        // the UI thread.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                AdvertisingIdClient.Info adInfo;
                // On failure the callback still fires, with an empty ID, a false flag and a
                // message tagged with the exception type. On success the message stays empty.
                String errorMessage = "";
                String advertisingId = "";
                boolean isLimitAdTrackingEnabled = false;
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    advertisingId = adInfo.getId();
                    isLimitAdTrackingEnabled = adInfo.isLimitAdTrackingEnabled();
                } catch (GooglePlayServicesNotAvailableException e) {
                    errorMessage = "[GooglePlayServicesNotAvailableException]: " + e.getMessage();
                } catch (GooglePlayServicesRepairableException e) {
                    errorMessage = "[GooglePlayServicesRepairableException]: " + e.getMessage();
                } catch (Exception e) {
                    // Any other exception is reported too, so every request ends in exactly one
                    // callback. A null exception message still yields a non-empty string.
                    errorMessage = "[Exception]: " + e.getMessage();
                }

                callback.onResponse(advertisingId, isLimitAdTrackingEnabled, errorMessage);
                return null;
            }
        };
        task.execute();
    }

}
