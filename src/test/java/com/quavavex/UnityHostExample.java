/*
 * Runs the age-signal bridge, the notification helpers, StorageTools and the advertising-id
 * request in turn against one Robolectric Activity. It prints what each one returns or answers
 * instead of asserting it.
 */
package com.quavavex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.quavavex.agesignal.AgeSignalUnityBridge;
import com.quavavex.unity.plugin.commonlib.StorageTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * Does the Unity game's part, which no host here has: calls the plug-ins' static methods as JNI
 * would, implements their callbacks, and prints what each call returns or each callback receives.
 * Run it with: mvn -B test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    /**
     * One printer serves every bridge call and indents each answer under the name line that
     * ageSignal prints.
     */
    private static final AgeSignalUnityBridge.UnityCallback PRINTER = new AgeSignalUnityBridge.UnityCallback() {
        @Override
        public void onSuccess(String installId, boolean isAdult, Integer userStatus, Integer ageLower) {
            System.out.println("  onSuccess(" + installId + ", " + isAdult + ", " + userStatus + ", " + ageLower + ")");
        }

        @Override
        public void onError(String error, boolean isRetryable) {
            System.out.println("  onError(" + error + ", " + isRetryable + ")");
        }
    };

    /** Calls one bridge method; the Play libraries answer on the main looper. */
    private static void ageSignal(String name, Consumer<AgeSignalUnityBridge.UnityCallback> method) {
        System.out.println(name + ":");
        method.accept(PRINTER);
        // Idling here prints each answer under its own name, not after later calls.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Context context = activity.getApplicationContext();
        ShadowActivity shadowActivity = shadowOf(activity);

        // Called before init on purpose; with no wrapper the bridge calls nothing, so only the
        // name line appears.
        ageSignal("check before init", AgeSignalUnityBridge::check);
        AgeSignalUnityBridge.init(context);
        ageSignal("check", AgeSignalUnityBridge::check);
        ageSignal("testAdult", AgeSignalUnityBridge::testAdult);
        ageSignal("testMinor1", AgeSignalUnityBridge::testMinor1);
        ageSignal("testMinor2", AgeSignalUnityBridge::testMinor2);
        ageSignal("testMinor3", AgeSignalUnityBridge::testMinor3);
        ageSignal("testUnknown", AgeSignalUnityBridge::testUnknown);
        ageSignal("testError", AgeSignalUnityBridge::testError);
        // Four calls cover one full cycle, which the bridge test shows as three retryable errors
        // and then an adult answer.
        for (int i = 0; i < 4; i++) {
            ageSignal("testMultiError", AgeSignalUnityBridge::testMultiError);
        }

        System.out.println("AreNotificationsEnabled -> " + NativeNotifications.AreNotificationsEnabled(context));
        System.out.println("IsPostNotificationsPermissionGranted -> " + NativeNotifications.IsPostNotificationsPermissionGranted(context));
        System.out.println("IsPostNotificationsPermissionRequired -> " + NativeNotifications.IsPostNotificationsPermissionRequired());
        System.out.println("CanAskForNotificationsPermission -> " + NativeNotifications.CanAskForNotificationsPermission(context));
        System.out.println("CanAskForNotificationsPermissionRespectfully -> " + NativeNotifications.CanAskForNotificationsPermissionRespectfully(activity, context));
        // The count goes to 1 here, so the second CanAsk…Respectfully line prints false.
        NativeNotifications.AskForNotificationsPermissionRespectfully(activity, context);
        ShadowActivity.PermissionsRequest request = shadowActivity.getLastRequestedPermission();
        System.out.println("AskForNotificationsPermissionRespectfully: requested " + Arrays.toString(request.requestedPermissions)
                + " with code " + request.requestCode + ", asked count " + NativeNotifications.GetPostNotificationsPermissionAskedCount(context));
        System.out.println("CanAskForNotificationsPermissionRespectfully -> " + NativeNotifications.CanAskForNotificationsPermissionRespectfully(activity, context));
        // The count starts at 1 from the respectful ask. The first pass still requests and raises
        // it to 2, and the second pass opens the settings screen.
        for (int i = 0; i < 2; i++) {
            // Cleared before each ask so that the screen read next is the one this call opened.
            shadowActivity.clearNextStartedActivities();
            NativeNotifications.AskForNotificationsPermission(activity);
            Intent screen = shadowActivity.getNextStartedActivity();
            System.out.println("AskForNotificationsPermission: asked count " + NativeNotifications.GetPostNotificationsPermissionAskedCount(context)
                    + ", screen opened " + (screen == null ? null : screen.toUri(0)));
        }

        System.out.println("getFilesDirAbsolutePath -> " + StorageTools.getFilesDirAbsolutePath(context));
        StorageTools.debug();

        CountDownLatch answered = new CountDownLatch(1);
        GoogleAdvertisingId.Request(context, (advertisingId, isLimitAdTrackingEnabled, errorMessage) -> {
            System.out.println("GoogleAdvertisingId onResponse(\"" + advertisingId + "\", " + isLimitAdTrackingEnabled
                    + ", \"" + errorMessage + "\") on thread " + Thread.currentThread().getName());
            answered.countDown();
        });
        // The await result is ignored: after 10 seconds without an answer the test ends without
        // failing.
        answered.await(10, TimeUnit.SECONDS);
    }
}
