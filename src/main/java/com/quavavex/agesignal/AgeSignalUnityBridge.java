package com.quavavex.agesignal;

import android.content.Context;

import com.google.android.play.agesignals.model.AgeSignalsVerificationStatus;

/**
 * Static entry points for Unity. init must run first; otherwise every method returns without ever
 * invoking the callback.
 */
public class AgeSignalUnityBridge {

    /**
     * One shared wrapper. Calling init again replaces it.
     */
    private static AgeSignalWrapper wrapper;

    public static void init(Context context) {
        wrapper = new AgeSignalWrapper(context);
    }

    public static void check(UnityCallback callback) {
        // Without init neither onSuccess nor onError is called, so a caller waiting on the
        // callback gets nothing.
        if (wrapper == null) return;
        wrapper.checkAgeSignal(new AgeSignalWrapper.AgeSignalCallback() {
            @Override
            public void onResult(String installId, Integer userStatus, Integer ageLower) {

                // If userStatus is null means that the user is unknown
                int userStatusValue = userStatus != null ? userStatus : -1;

                // Adult check: user is adult if explicitly marked adult OR age >= 18
                boolean isAdultByStatus = userStatusValue == AgeSignalsVerificationStatus.VERIFIED;
                // A lower age bound of 18 or more counts as adult even when the status is not 0. A
                // null bound never does. For example, status 1 with ageLower 13 gives false, and
                // status -1 with ageLower 18 gives true.
                boolean isAdultByAge = ageLower != null && ageLower >= 18;
                boolean isAdult = isAdultByStatus || isAdultByAge;

                // Default to -1 if ageLower is missing
                int ageLowerValue = ageLower != null ? ageLower : -1;

                // userStatus and ageLower are unboxed first, so Unity gets -1 for a missing value,
                // never null.
                callback.onSuccess(
                        installId,
                        isAdult,
                        userStatusValue,
                        ageLowerValue
                );
            }

            @Override
            public void onError(String message, boolean isRetryable) {
                // The error message and retry flag pass through unchanged.
                callback.onError(message, isRetryable);
            }
        });
    }

    /**
     * Same mapping as check, but fed by a fake manager with a fixed result, so the Unity side can
     * be exercised without a real signal. Status 0 makes isAdult true whatever the age.
     */
    public static void testAdult(UnityCallback callback) {
        if (wrapper == null) return;
        wrapper.testAdult(new AgeSignalWrapper.AgeSignalCallback() {
            @Override
            public void onResult(String installId, Integer userStatus, Integer ageLower) {

                // If userStatus is null means that the user is unknown
                int userStatusValue = userStatus != null ? userStatus : -1;

                // Adult check: user is adult if explicitly marked adult OR age >= 18
                boolean isAdultByStatus = userStatusValue == AgeSignalsVerificationStatus.VERIFIED;
                boolean isAdultByAge = ageLower != null && ageLower >= 18;
                boolean isAdult = isAdultByStatus || isAdultByAge;

                // Default to -1 if ageLower is missing
                int ageLowerValue = ageLower != null ? ageLower : -1;

                callback.onSuccess(
                        installId,
                        isAdult,
                        userStatusValue,
                        ageLowerValue
                );
            }

            @Override
            public void onError(String message, boolean isRetryable) {
                callback.onError(message, isRetryable);
            }
        });
    }

    /**
     * Fake status 1 with ageLower 13 gives isAdult false and ageLower 13.
     */
    public static void testMinor1(UnityCallback callback) {
        if (wrapper == null) return;
        wrapper.testMinor1(new AgeSignalWrapper.AgeSignalCallback() {
            @Override
            public void onResult(String installId, Integer userStatus, Integer ageLower) {

                // If userStatus is null means that the user is unknown
                int userStatusValue = userStatus != null ? userStatus : -1;

                // Adult check: user is adult if explicitly marked adult OR age >= 18
                boolean isAdultByStatus = userStatusValue == AgeSignalsVerificationStatus.VERIFIED;
                boolean isAdultByAge = ageLower != null && ageLower >= 18;
                boolean isAdult = isAdultByStatus || isAdultByAge;

                // Default to -1 if ageLower is missing
                int ageLowerValue = ageLower != null ? ageLower : -1;

                callback.onSuccess(
                        installId,
                        isAdult,
                        userStatusValue,
                        ageLowerValue
                );
            }

            @Override
            public void onError(String message, boolean isRetryable) {
                callback.onError(message, isRetryable);
            }
        });
    }

    /**
     * Fake status 2 with ageLower 3 gives isAdult false and ageLower 3.
     */
    public static void testMinor2(UnityCallback callback) {
        if (wrapper == null) return;
        wrapper.testMinor2(new AgeSignalWrapper.AgeSignalCallback() {
            @Override
            public void onResult(String installId, Integer userStatus, Integer ageLower) {

                // If userStatus is null means that the user is unknown
                int userStatusValue = userStatus != null ? userStatus : -1;

                // Adult check: user is adult if explicitly marked adult OR age >= 18
                boolean isAdultByStatus = userStatusValue == AgeSignalsVerificationStatus.VERIFIED;
                boolean isAdultByAge = ageLower != null && ageLower >= 18;
                boolean isAdult = isAdultByStatus || isAdultByAge;

                // Default to -1 if ageLower is missing
                int ageLowerValue = ageLower != null ? ageLower : -1;

                callback.onSuccess(
                        installId,
                        isAdult,
                        userStatusValue,
                        ageLowerValue
                );
            }

            @Override
            public void onError(String message, boolean isRetryable) {
                callback.onError(message, isRetryable);
            }
        });
    }

    /**
     * Fake status 3 with ageLower 3 gives isAdult false and ageLower 3.
     */
    public static void testMinor3(UnityCallback callback) {
        if (wrapper == null) return;
        wrapper.testMinor3(new AgeSignalWrapper.AgeSignalCallback() {
            @Override
            public void onResult(String installId, Integer userStatus, Integer ageLower) {

                // If userStatus is null means that the user is unknown
                int userStatusValue = userStatus != null ? userStatus : -1;

                // Adult check: user is adult if explicitly marked adult OR age >= 18
                boolean isAdultByStatus = userStatusValue == AgeSignalsVerificationStatus.VERIFIED;
                boolean isAdultByAge = ageLower != null && ageLower >= 18;
                boolean isAdult = isAdultByStatus || isAdultByAge;

                // Default to -1 if ageLower is missing
                int ageLowerValue = ageLower != null ? ageLower : -1;

                callback.onSuccess(
                        installId,
                        isAdult,
                        userStatusValue,
                        ageLowerValue
                );
            }

            @Override
            public void onError(String message, boolean isRetryable) {
                callback.onError(message, isRetryable);
            }
        });
    }

    /**
     * Fake status 4 with no age range gives isAdult false.
     */
    public static void testUnknown(UnityCallback callback) {
        if (wrapper == null) return;
        wrapper.testUnknown(new AgeSignalWrapper.AgeSignalCallback() {
            @Override
            public void onResult(String installId, Integer userStatus, Integer ageLower) {

                // If userStatus is null means that the user is unknown
                int userStatusValue = userStatus != null ? userStatus : -1;

                // Adult check: user is adult if explicitly marked adult OR age >= 18
                boolean isAdultByStatus = userStatusValue == AgeSignalsVerificationStatus.VERIFIED;
                boolean isAdultByAge = ageLower != null && ageLower >= 18;
                boolean isAdult = isAdultByStatus || isAdultByAge;

                // Default to -1 if ageLower is missing
                int ageLowerValue = ageLower != null ? ageLower : -1;

                callback.onSuccess(
                        installId,
                        isAdult,
                        userStatusValue,
                        ageLowerValue
                );
            }

            @Override
            public void onError(String message, boolean isRetryable) {
                callback.onError(message, isRetryable);
            }
        });
    }

    /**
     * Always ends in onError. The retry flag comes from the wrapper's error code.
     */
    public static void testError(UnityCallback callback) {
        if (wrapper == null) return;
        wrapper.testError(new AgeSignalWrapper.AgeSignalCallback() {
            @Override
            public void onResult(String installId, Integer userStatus, Integer ageLower) {

                // If userStatus is null means that the user is unknown
                int userStatusValue = userStatus != null ? userStatus : -1;

                // Adult check: user is adult if explicitly marked adult OR age >= 18
                boolean isAdultByStatus = userStatusValue == AgeSignalsVerificationStatus.VERIFIED;
                boolean isAdultByAge = ageLower != null && ageLower >= 18;
                boolean isAdult = isAdultByStatus || isAdultByAge;

                // Default to -1 if ageLower is missing
                int ageLowerValue = ageLower != null ? ageLower : -1;

                callback.onSuccess(
                        installId,
                        isAdult,
                        userStatusValue,
                        ageLowerValue
                );
            }

            @Override
            public void onError(String message, boolean isRetryable) {
                callback.onError(message, isRetryable);
            }
        });
    }

    /**
     * The first three calls end in onError, the fourth succeeds as adult, and the cycle then
     * repeats.
     */
    public static void testMultiError(UnityCallback callback) {
        if (wrapper == null) return;
        wrapper.testMultiError(new AgeSignalWrapper.AgeSignalCallback() {
            @Override
            public void onResult(String installId, Integer userStatus, Integer ageLower) {

                // If userStatus is null means that the user is unknown
                int userStatusValue = userStatus != null ? userStatus : -1;

                // Adult check: user is adult if explicitly marked adult OR age >= 18
                boolean isAdultByStatus = userStatusValue == AgeSignalsVerificationStatus.VERIFIED;
                boolean isAdultByAge = ageLower != null && ageLower >= 18;
                boolean isAdult = isAdultByStatus || isAdultByAge;

                // Default to -1 if ageLower is missing
                int ageLowerValue = ageLower != null ? ageLower : -1;

                callback.onSuccess(
                        installId,
                        isAdult,
                        userStatusValue,
                        ageLowerValue
                );
            }

            @Override
            public void onError(String message, boolean isRetryable) {
                callback.onError(message, isRetryable);
            }
        });
    }

    /**
     * userStatus and ageLower are boxed here, but this class always passes non-null values, -1
     * when absent.
     */
    public interface UnityCallback {
        void onSuccess(String installId, boolean isAdult, Integer userStatus, Integer ageLower);
        void onError(String error, boolean isRetryable);
    }
}
