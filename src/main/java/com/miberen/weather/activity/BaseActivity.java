/*
 * Base for the app's screens: it calls the analytics agent on every resume and pause, and adds
 * helpers for a translucent status bar and short toasts.
 */
package com.miberen.weather.activity;

import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.miberen.weather.log.Log;
import com.miberen.weather.util.LoadingDialog;

/**
 * Activity基类
 */
public class BaseActivity extends AppCompatActivity {

    @Override protected void onResume() {
        super.onResume();
        Log.info(" MobclickAgent.onResume");
        MobclickAgent.onResume(this);
        LoadingDialog.attach(this);
    }

    public void setTranslucentStatus() {
        // The translucent status flag exists only from KitKat on, so older releases keep the
        // default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override protected void onPause() {
        super.onPause();
        Log.info(" MobclickAgent.onPause");
        MobclickAgent.onPause(this);
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
