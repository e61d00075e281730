/*
 * Sets up the process-wide application object: on creation it publishes itself as a static
 * singleton, starts analytics and crash reporting, then seeds the city database on a background
 * thread. Other classes reach resources and the shared AppExecutor through getInstance(), so they
 * rely on onCreate having run first.
 */
package com.miberen.weather;

import android.app.Application;

import com.tencent.bugly.Bugly;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.miberen.weather.db.CityRepository;
import com.miberen.weather.db.entry.City;
import com.miberen.weather.model.CityList;
import com.miberen.weather.util.AppExecutor;
import com.miberen.weather.util.ProcessUtils;

import java.util.List;

public class WeatherApplication extends Application {

    private static WeatherApplication mInstance;

    private AppExecutor appExecutor;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any other setup, so code run from the calls below can already use
        // getInstance().
        mInstance = this;
        initThirdService();
        initCityData();
    }

    private void initThirdService() {
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, "");
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        MobclickAgent.openActivityDurationTrack(false);

        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        // Crash reports are uploaded only from the main process, as decided by isMainProcess.
        strategy.setUploadProcess(isMainProcess());
        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false, strategy);
    }

    public boolean isMainProcess() {
        String packageName = getPackageName();
        String processName = ProcessUtils.getProcessName(android.os.Process.myPid());
        // A null process name counts as the main process, so a failed lookup never stops uploads.
        // Android names the default process after the package, so a match also means the main
        // process.
        return processName == null || processName.equals(packageName);
    }

    public static WeatherApplication getInstance() {
        return mInstance;
    }

    public AppExecutor getAppExecutor() {
        return appExecutor;
    }

    private void initCityData() {
        // Created here and not on demand, so getAppExecutor returns null until onCreate has
        // reached this point.
        appExecutor = new AppExecutor();
        appExecutor.getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                List<City> cities = CityRepository.getInstance().getAllCities();
                // Seeds the table only when the repository returns null or no rows: the bundled
                // city list is then loaded and saved. A table that already has rows is left as it
                // is.
                if (cities == null || cities.isEmpty()) {
                    List<City> data = CityList.loadCities();
                    CityRepository.getInstance().saveCities(data);
                }
            }
        });
    }
}
