package com.miberen.weather.util;

import android.app.Activity;
import android.app.ProgressDialog;

import java.lang.ref.WeakReference;

/**
 * The loading dialog shown over the resumed screen while the device is located.
 */
public class LoadingDialog {
    private static WeakReference<Activity> activityRef = new WeakReference<>(null);
    private static ProgressDialog dialog;

    /**
     * The screen that the dialog shows on; each screen hands itself on when it resumes.
     */
    public static void attach(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /**
     * Shows the dialog when none is up, else dismisses it.
     */
    public static void toggle() {
        if (isShowing()) {
            dismiss();
            return;
        }
        Activity activity = activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            dialog = new ProgressDialog(activity);
            dialog.setMessage("加载中...");
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    public static void dismiss() {
        if (isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    private static boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }
}
