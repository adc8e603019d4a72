/*
 * Turns activity lifecycle callbacks into app-level front and back events by counting started
 * activities. onFront runs when the count rises from 0 to 1, and onBack runs when it falls back to
 * 0. Register it before any activity starts: a start it never saw lets the matching stop drive the
 * count to -1, and the next start then misses onFront.
 */
package tech.talbenor.icoachmon.modules.pages.index.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * 监听应用前后台切换：按已启动的 Activity 计数
 */
public class AppFrontBackHelper {
    private int activityStartCount = 0;

    public interface OnAppStatusListener {
        void onFront();

        void onBack();
    }

    public void register(Application application, final OnAppStatusListener listener) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                // If activity A starts (count 1, onFront), B starts over it (count 2) and then A
                // stops (count 1), moving between screens raises no event.
                activityStartCount++;
                if (activityStartCount == 1) {
                    listener.onFront();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                activityStartCount--;
                if (activityStartCount == 0) {
                    listener.onBack();
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

            @Override
            public void onActivityResumed(Activity activity) { }

            @Override
            public void onActivityPaused(Activity activity) { }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

            @Override
            public void onActivityDestroyed(Activity activity) { }
        });
    }
}
