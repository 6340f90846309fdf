package com.selnenia.kace.common.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Calls whose form depends on the Android version, and the choice between the phone and the
 * tablet (master-detail) layouts.
 */
public final class VersionDependent {

    private VersionDependent() {
    }

    /**
     * A device counts as a tablet when its screen is of the large or xlarge size class; those get
     * the master-detail activities.
     */
    public static boolean deviceIsTablet(Context context) {
        // The size class sits in the masked bits. LARGE is 3 and XLARGE is 4, so this is true for
        // both; undefined (0), small (1) and normal (2) are false.
        int size = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Loads a drawable (or a colour as a drawable) with the call the running version offers. */
    @SuppressWarnings("deprecation")
    public static Drawable getDrawable(Context context, int id) {
        // Context.getDrawable() exists from API 21. Older versions use the Resources call, which
        // takes no theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return context.getDrawable(id);
        }
        return context.getResources().getDrawable(id);
    }

    /** Sets the drawable or colour resource resId as the background of the view. */
    @SuppressWarnings("deprecation")
    public static void setViewBackground(View view, Context context, int resId) {
        Drawable background = getDrawable(context, resId);
        // View.setBackground() exists from API 16.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(background);
        } else {
            view.setBackgroundDrawable(background);
        }
    }

    /**
     * Returns the class names of the top activities of the running tasks. From Lollipop on only
     * the app's own tasks can be seen, through getAppTasks().
     */
    @SuppressWarnings("deprecation")
    public static List<String> getRunningTasks(ActivityManager am) {
        List<String> names = new ArrayList<String>();
        // RecentTaskInfo.topActivity exists from API 23. On API 21 and 22 the else branch runs,
        // and getRunningTasks() there returns only the app's own tasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (ActivityManager.AppTask task : am.getAppTasks()) {
                ActivityManager.RecentTaskInfo info = task.getTaskInfo();
                // A task with no activity left has no top activity.
                if (info.topActivity != null) {
                    names.add(info.topActivity.getClassName());
                }
            }
        } else {
            // Integer.MAX_VALUE asks for every task, without a limit.
            for (ActivityManager.RunningTaskInfo info : am.getRunningTasks(Integer.MAX_VALUE)) {
                names.add(info.topActivity.getClassName());
            }
        }
        return names;
    }
}
