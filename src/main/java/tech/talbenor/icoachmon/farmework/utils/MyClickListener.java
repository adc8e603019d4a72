/*
 * Tells single taps from double taps on a view by press times alone. Each ACTION_DOWN either
 * completes a double tap, when it comes within 300 ms of the recorded press, or records its own
 * time and schedules oneClick 300 ms later, which the next press cancels.
 */
package tech.talbenor.icoachmon.farmework.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

/**
 * 区分单击与双击：两次按下间隔小于 DOUBLE_TIME 为双击，否则为单击
 */
public class MyClickListener implements View.OnTouchListener {
    private static final long DOUBLE_TIME = 300;
    private long lastDownTime = 0;
    private Handler handler = new Handler(Looper.getMainLooper());
    private MyClickCallBack myClickCallBack;

    public interface MyClickCallBack {
        void oneClick(View v);

        void doubleClick(View v);
    }

    public MyClickListener(MyClickCallBack myClickCallBack) {
        this.myClickCallBack = myClickCallBack;
    }

    @Override
    public boolean onTouch(final View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Clears a pending oneClick, so a double tap reports only doubleClick.
            handler.removeCallbacksAndMessages(null);
            // A lastDownTime of 0 means no first press is waiting. Presses at 1000 and 1200 ms are
            // 200 ms apart, below 300, so they give doubleClick. Presses at 1000 and 1400 ms give
            // oneClick at 1300, and then a new wait starts from 1400.
            if (lastDownTime > 0 && event.getEventTime() - lastDownTime < DOUBLE_TIME) {
                lastDownTime = 0;
                myClickCallBack.doubleClick(v);
            } else {
                lastDownTime = event.getEventTime();
                //等待第二次按下，超时则为单击
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lastDownTime = 0;
                        myClickCallBack.oneClick(v);
                    }
                }, DOUBLE_TIME);
            }
        }
        // Returning true consumes every event, so the view's own click and long-click handling
        // never run.
        return true;
    }
}
