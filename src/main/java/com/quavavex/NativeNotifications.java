package com.quavavex;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;

/**
 * Keeps, in a private preferences file, how many times the POST_NOTIFICATIONS prompt was shown.
 * The respectful checks and the redirect to settings both read this count, so it survives
 * restarts.
 */
public class NativeNotifications {

    private static String PreferenceName = "post_notifications_asked_count";
    private static String PreferencesFileName = "pf_native_notifications";

    public static void SetPostNotificationsPermissionAskedCount(Context context, int askedCount)
    {
        SharedPreferences prefs = context.getSharedPreferences(PreferencesFileName, Context.MODE_PRIVATE);
        prefs.edit().putInt(PreferenceName, askedCount).apply();
    }

    public static int GetPostNotificationsPermissionAskedCount(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(PreferencesFileName, Context.MODE_PRIVATE);
        // Defaults to 0 when nothing was stored, which every check treats as never asked.
        return prefs.getInt(PreferenceName, 0);
    }

    /**
     * Check if notifications are enabled - System level
     */
    public static boolean AreNotificationsEnabled(Context context)
    {
        // On API 24 and below this reports enabled without querying the system.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N)
            return true;

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        return notificationManagerCompat.areNotificationsEnabled();
    }

    /**
     * Check if we can ask for POST_NOTIFICATIONS permission.
     * Only allowed if we have never asked before.
     * @param context - Your AppContext
     * @return bool - Can ask for permission
     */
    public static boolean CanAskForNotificationsPermissionRespectfully(Activity activity, Context context)
    {
        if (!IsPostNotificationsPermissionRequired())
            return false;

        if (IsPostNotificationsPermissionGranted(context))
            return false;

        int askedCount = GetPostNotificationsPermissionAskedCount(context);
        if (askedCount > 0)
            return false;

        // A set rationale flag means the user already denied once, so only a first-time request
        // counts as respectful.
        return !activity.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS);
    }

    /**
     * Ask for POST_NOTIFICATIONS permission.
     * Only asks if we have never asked before.
     * @param context - Your AppContext
     */
    public static void AskForNotificationsPermissionRespectfully(Activity activity, Context context)
    {
        if (!IsPostNotificationsPermissionRequired())
            return;

        if (IsPostNotificationsPermissionGranted(context))
            return;

        int askedCount = GetPostNotificationsPermissionAskedCount(context);
        if (askedCount > 0)
            return;

        // Must stay in step with CanAskForNotificationsPermissionRespectfully, so that the check
        // and the ask agree.
        if (activity.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS))
            return;

        // The count is stored before the request, so a repeated call returns early even before the
        // dialog result arrives.
        SetPostNotificationsPermissionAskedCount(context, askedCount+1);
        // Request code 1 is shared with AskForNotificationsPermission, so a result handler cannot
        // tell the two apart.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
    }

    /**
     * Can we ask for POST_NOTIFICATIONS permission
     * @param context - Your AppContext
     * @return bool - Can ask for permissions
     */
    public static boolean CanAskForNotificationsPermission(Context context)
    {
        // True when the runtime permission is missing, or when it is granted but notifications are
        // off at system level.
        if (IsPostNotificationsPermissionRequired() && !IsPostNotificationsPermissionGranted(context))
            return true;

        // If notifications are not enabled, we should ask
        if (!AreNotificationsEnabled(context))
            return true;

        // Notifications are both Android and System enabled so no need for permission request
        return false;
    }

    public static void AskForNotificationsPermission(Activity activity)
    {
        Context context = activity.getApplicationContext();
        if (IsPostNotificationsPermissionRequired() && !IsPostNotificationsPermissionGranted(context))
        {
            int askedCount = GetPostNotificationsPermissionAskedCount(context);
            // Counts 0 and 1 show the system dialog and the count then becomes 1 or 2. From count
            // 2 on, the user is sent to settings instead.
            if (askedCount > 1)
            {
                // Already asked more than once, so redirect to settings
                OpenNotificationsSettings(activity, context);
            }
            else
            {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);

                // This uses the same stored count as the respectful path, so asking here also
                // blocks any later respectful ask.
                SetPostNotificationsPermissionAskedCount(context, askedCount+1);
            }
        }
        else
        {
            // If notifications are disabled on app level, there is nothing we can do about it
            // So we will try to redirect to System app settings for notifications
            if (!AreNotificationsEnabled(context))
            {
                // Disabled notification trough settings - open settings
                OpenNotificationsSettings(activity, context);
            }
        }
    }

    /**
     * Check if user has POST_NOTIFICATIONS permission granted
     * @param context - Your AppContext
     * @return bool - Has Permission
     */
    public static boolean IsPostNotificationsPermissionGranted(Context context)
    {
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Check if POST_NOTIFICATIONS permission is needed
     * @return bool - Permission is needed
     */
    public static boolean IsPostNotificationsPermissionRequired()
    {
        return true;
    }

    /**
     * The newer settings constant is referenced only behind the version check below.
     */
    @SuppressLint("InlinedApi")
    private static void OpenNotificationsSettings(Activity activity, Context context)
    {
        Intent intent;
        // Before API 26 there is no per-app notification settings screen, so the app details page
        // is opened instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            intent.setData(uri);
        }
        else
        {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
