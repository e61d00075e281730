/*
 * Stand-in for the analytics SDK's set-up call: it keeps the app's call working and sends nothing.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static void init(Context context, int deviceType, String pushSecret) {
    }
}
