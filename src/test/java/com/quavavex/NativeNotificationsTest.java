/*
 * Drives the static methods of NativeNotifications against a fresh Robolectric Activity built in
 * setUp. Each test changes three things through shadows, not through the code under test: the
 * granted POST_NOTIFICATIONS permission, the system-wide enabled flag and the rationale flag. It
 * then checks what the yes/no methods return and whether a call makes a permission request with
 * code 1, opens the app's notification settings screen, or does nothing. It also checks how the
 * stored asked count moves from its starting value of 0.
 */
package com.quavavex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** NativeNotifications as Unity calls it, with an Activity and its application context. */
@RunWith(RobolectricTestRunner.class)
public class NativeNotificationsTest {

    /**
     * A one-element array, so it can be compared whole against the requested permissions and its
     * element 0 used for the rationale flag.
     */
    private static final String[] POST_NOTIFICATIONS = {Manifest.permission.POST_NOTIFICATIONS};

    private Activity activity;
    private Context context;
    private ShadowActivity shadowActivity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        context = activity.getApplicationContext();
        shadowActivity = shadowOf(activity);
    }

    /**
     * Granting on the application's shadow makes the permission visible to both the Activity and
     * its application context.
     */
    private void grant() {
        shadowOf(activity.getApplication()).grantPermissions(POST_NOTIFICATIONS);
    }

    /**
     * Turns notifications off in NotificationManager while leaving the permission as it is, so the
     * two states can be tested apart.
     */
    private void disableAtSystemLevel() {
        shadowOf(context.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
    }

    /**
     * A call that made no request leaves this null, and the field access then fails the test.
     */
    private void assertRequestedWithCode1() {
        ShadowActivity.PermissionsRequest request = shadowActivity.getLastRequestedPermission();
        assertArrayEquals(POST_NOTIFICATIONS, request.requestedPermissions);
        assertEquals(1, request.requestCode);
    }

    private void assertSettingsScreenOpened() {
        // Reads the oldest started activity that has not been read yet, so anything started
        // earlier must be cleared first.
        Intent intent = shadowActivity.getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, intent.getAction());
        assertEquals(context.getPackageName(), intent.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void askedCountIsStoredAndReadBack() {
        // A fresh install reads 0 before anything is stored.
        assertEquals(0, NativeNotifications.GetPostNotificationsPermissionAskedCount(context));
        NativeNotifications.SetPostNotificationsPermissionAskedCount(context, 2);
        assertEquals(2, NativeNotifications.GetPostNotificationsPermissionAskedCount(context));
    }

    @Test
    public void checksFollowThePermissionAndTheSystemSetting() {
        assertTrue(NativeNotifications.IsPostNotificationsPermissionRequired());
        assertFalse(NativeNotifications.IsPostNotificationsPermissionGranted(context));
        // Not granted yet, so asking is allowed.
        assertTrue(NativeNotifications.CanAskForNotificationsPermission(context));

        grant();
        assertTrue(NativeNotifications.IsPostNotificationsPermissionGranted(context));
        assertTrue(NativeNotifications.AreNotificationsEnabled(context));
        // Granted and enabled: nothing is left to ask for.
        assertFalse(NativeNotifications.CanAskForNotificationsPermission(context));

        disableAtSystemLevel();
        assertFalse(NativeNotifications.AreNotificationsEnabled(context));
        // Granted but disabled system-wide, so asking becomes possible again; the answer follows
        // the enabled state, not only the permission.
        assertTrue(NativeNotifications.CanAskForNotificationsPermission(context));
    }

    @Test
    public void respectfulAskRequestsOnceAndStoresTheCountFirst() {
        assertTrue(NativeNotifications.CanAskForNotificationsPermissionRespectfully(activity, context));
        NativeNotifications.AskForNotificationsPermissionRespectfully(activity, context);
        assertRequestedWithCode1();
        // The count is stored as 1 once the request is made.
        assertEquals(1, NativeNotifications.GetPostNotificationsPermissionAskedCount(context));

        ShadowActivity.PermissionsRequest first = shadowActivity.getLastRequestedPermission();
        assertFalse(NativeNotifications.CanAskForNotificationsPermissionRespectfully(activity, context));
        NativeNotifications.AskForNotificationsPermissionRespectfully(activity, context);
        // The same request object means the second ask made no new request.
        assertSame(first, shadowActivity.getLastRequestedPermission());
    }

    @Test
    public void respectfulAskHoldsBackWhenGrantedOrAfterADenial() {
        // A true rationale flag marks an earlier denial; the respectful path then neither requests
        // nor counts.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(POST_NOTIFICATIONS[0], true);
        assertFalse(NativeNotifications.CanAskForNotificationsPermissionRespectfully(activity, context));
        NativeNotifications.AskForNotificationsPermissionRespectfully(activity, context);
        assertNull(shadowActivity.getLastRequestedPermission());
        assertEquals(0, NativeNotifications.GetPostNotificationsPermissionAskedCount(context));

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(POST_NOTIFICATIONS[0], false);
        // With the rationale cleared, a granted permission alone still holds the respectful ask
        // back.
        grant();
        assertFalse(NativeNotifications.CanAskForNotificationsPermissionRespectfully(activity, context));
        NativeNotifications.AskForNotificationsPermissionRespectfully(activity, context);
        assertNull(shadowActivity.getLastRequestedPermission());
    }

    @Test
    public void askRequestsTwiceThenOpensTheSettingsScreen() {
        // Each plain ask with the count below 2 makes a request and raises the count, first to 1
        // and then to 2.
        for (int count = 1; count <= 2; count++) {
            NativeNotifications.AskForNotificationsPermission(activity);
            assertRequestedWithCode1();
            assertEquals(count, NativeNotifications.GetPostNotificationsPermissionAskedCount(context));
        }
        // The first request opened the system's permission screen; only the next screen matters.
        shadowActivity.clearNextStartedActivities();

        // The count is now 2, so the third ask opens the settings screen instead of requesting.
        NativeNotifications.AskForNotificationsPermission(activity);
        assertSettingsScreenOpened();
    }

    @Test
    public void askWhenGrantedOpensTheSettingsScreenOnlyIfDisabledAtSystemLevel() {
        grant();
        // Granted and enabled: no request is made and no screen opens.
        NativeNotifications.AskForNotificationsPermission(activity);
        assertNull(shadowActivity.getLastRequestedPermission());
        assertNull(shadowActivity.getNextStartedActivity());

        disableAtSystemLevel();
        // The same call opens the settings screen once notifications are disabled system-wide.
        NativeNotifications.AskForNotificationsPermission(activity);
        assertSettingsScreenOpened();
    }
}
