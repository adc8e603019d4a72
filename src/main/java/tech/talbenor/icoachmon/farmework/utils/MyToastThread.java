/*
 * Runnable that shows msg as a short toast. Pass it to runOnUiThread, since a Toast needs a looper
 * thread.
 */
package tech.talbenor.icoachmon.farmework.utils;

import android.app.Activity;
import android.widget.Toast;

/**
 * 在 UI 线程显示提示信息
 */
public class MyToastThread implements Runnable {
    private Activity activity;
    private String msg;

    public MyToastThread(Activity activity, String msg) {
        this.activity = activity;
        this.msg = msg;
    }

    @Override
    public void run() {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }
}
