/*
 * Hooks the app's front and back switches at startup: returning to the front reruns
 * InitVehData.Init for fresh data and new connections, and going to the back calls stop.
 */
package tech.talbenor.icoachmon.modules.pages.index.utils;

import android.app.Application;

import tech.talbenor.icoachmon.farmework.utils.MyUtils;
import tech.talbenor.icoachmon.modules.pages.index.MainActivity;
import tech.talbenor.icoachmon.modules.pages.index.service.InitVehData;

public class MyApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppFrontBackHelper helper = new AppFrontBackHelper();
        helper.register(this, new AppFrontBackHelper.OnAppStatusListener() {
            @Override
            public void onFront() {// 应用切到前台处理
                MyUtils.print("info前台");
                // Nothing may be returned before MainActivity has set it up; the switch is then
                // ignored.
                InitVehData initVehData = MainActivity.getInitVehData();
                if (MyUtils.isNotBlank(initVehData)) {
                    initVehData.Init();
                }
            }

            @Override
            public void onBack() {// 应用切到后台处理
                MyUtils.print("info后台");
                InitVehData initVehData = MainActivity.getInitVehData();
                if (MyUtils.isNotBlank(initVehData)) {
                    initVehData.stop();
                }
            }
        });
    }
}
