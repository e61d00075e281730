/*
 * Stand-in for the analytics SDK's page and session agent, under the names the app calls: it keeps
 * the app's calls working and records and sends nothing.
 */
package com.umeng.a;

import android.content.Context;

public class c_2 {

    public enum a_2 {
        E_UM_NORMAL
    }

    public static void a(Context context, a_2 scenario) {
    }

    public static void a(boolean enabled) {
    }

    public static void a(Context context) {
    }

    public static void b(Context context) {
    }

    public static void a(String page) {
    }

    public static void b(String page) {
    }
}
