/*
 * At process start, runs the base application setup, then initializes the channel SDK and crash
 * reporting with this application.
 */
package com.belvoro.cq;

import com.privevia.SHSdkApplication;
import com.shjuhe.sdk.ChannelSdk;
import com.tencent.bugly.crashreport.CrashReport;

public class GameApplication extends SHSdkApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        ChannelSdk.getInstance().init(this);
        CrashReport.initCrashReport(getApplicationContext());
    }
}
