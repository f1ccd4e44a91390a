/*
 * Keeps app settings and counters in one private SharedPreferences file named after the package,
 * using static methods that each take a Context. Saved cleaning and notification times drive
 * 24-hour checks, three assistant flags can be flipped together, and a start counter decides when
 * to ask for a rating. Every write uses commit, so it finishes before the method returns.
 */
package com.zalnorex.cpucoolerbyluci.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.TimeUnit;

public class PrefsManager {

    /**
     * Using the application context's package name means every caller reads and writes the same
     * file, whatever Context it passes.
     */
    private static SharedPreferences getPrefs(Context context) {
        String name = context.getApplicationContext().getPackageName();
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static String getLang(Context context) {
        // Returns null until a language has been saved.
        return getPrefs(context).getString("lang", null);
    }

    public static void setLang(Context context, String lang) {
        getPrefs(context).edit().putString("lang", lang).commit();
    }

    public static boolean notificationsActive(Context context) {
        return getPrefs(context).getBoolean("notificationsActive", true);
    }

    public static void setNotificationsStatus(Context context, boolean status) {
        getPrefs(context).edit().putBoolean("notificationsActive", status).commit();
    }

    public static long lastCleanTime(Context context) {
        return getPrefs(context).getLong("lastClean", 0);
    }

    public static void setLastCleanTime(Context context) {
        // A clean also resets the notification clock, so the next notification waits a full day
        // after the clean.
        setLastNotificationTime(context);
        getPrefs(context).edit().putLong("lastClean", System.currentTimeMillis()).commit();
    }

    public static boolean timeForNewClean(Context context) {
        long actualTime = System.currentTimeMillis();
        // Compares whole hours since the epoch, and the gap must exceed 24; for example, a clean
        // at hour 100 qualifies at hour 125 but not at hour 124. With no saved clean the default
        // of 0 makes this true at once.
        return TimeUnit.MILLISECONDS.toHours(actualTime) - TimeUnit.MILLISECONDS.toHours(lastCleanTime(context)) > 24;
    }

    public static long lastNotificationTime(Context context) {
        return getPrefs(context).getLong("lastNotification", 0);
    }

    public static void setLastNotificationTime(Context context) {
        getPrefs(context).edit().putLong("lastNotification", System.currentTimeMillis()).commit();
    }

    public static boolean timeForNotification(Context context) {
        long actualTime = System.currentTimeMillis();
        // Same hour rule as timeForNewClean, measured from the last notification.
        return TimeUnit.MILLISECONDS.toHours(actualTime) - TimeUnit.MILLISECONDS.toHours(lastNotificationTime(context)) > 24;
    }

    /**
     * Assistant
     */

    public static boolean showCleanerAssistant(Context context) {
        return getPrefs(context).getBoolean("showCleanerAssistant", true);
    }

    public static void setCleanerAssistanStatus(Context context, boolean status) {
        // Stores the inverse of status, so passing true hides the cleaner assistant.
        getPrefs(context).edit().putBoolean("showCleanerAssistant", !status).commit();
    }

    public static boolean showMemoryAssistant(Context context) {
        return getPrefs(context).getBoolean("showMemoryAssistant", true);
    }

    public static void setMemoryAssistanStatus(Context context, boolean status) {
        getPrefs(context).edit().putBoolean("showMemoryAssistant", !status).commit();
    }

    public static boolean showSystemAssistant(Context context) {
        return getPrefs(context).getBoolean("showSystemAssistant", true);
    }

    public static void setSystemAssistanStatus(Context context, boolean status) {
        getPrefs(context).edit().putBoolean("showSystemAssistant", !status).commit();
    }

    public static boolean togleAssistant(Context context) {
        // If any assistant is shown, status is true and the setters hide all three; if none is
        // shown, all three are shown. The return value is the new shown state.
        boolean status = (showCleanerAssistant(context) || showMemoryAssistant(context) || showSystemAssistant(context));
        setCleanerAssistanStatus(context, status);
        setMemoryAssistanStatus(context, status);
        setSystemAssistanStatus(context, status);
        return !status;
    }

    /**
     *         Rated
     */

    public static boolean mustAskForRating(Context context) {
        boolean r = false;
        if (!getPrefs(context).getBoolean("rated", false)) {
            // The counter starts at 1 when nothing is saved.
            int starts = getPrefs(context).getInt("starts", 1);
            // Calls read 1, 2 and 3, store 2, 3 and 4, and return false; the fourth call reads 4,
            // resets the counter to 1 and returns true, so the prompt comes on every fourth call.
            if (starts >= 4) {
                setStartsNumber(context, 1);
                r = true;
            } else {
                setStartsNumber(context, starts + 1);
            }
        }
        return r;
    }

    public static void setStartsNumber(Context context, int starts) {
        getPrefs(context).edit().putInt("starts", starts).commit();
    }

    public static void setRated(Context context) {
        // Once this is set, mustAskForRating always returns false and stops touching the counter.
        getPrefs(context).edit().putBoolean("rated", true).commit();
    }

}
