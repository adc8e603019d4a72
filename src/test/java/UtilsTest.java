/*
 * Checks four helper utilities under Robolectric: the MD5 hex digest, the blank test on strings,
 * collections, maps and other objects, the integer network-state code, and how a touch listener
 * tells one tap from two. The network case sets the active network through AppStart.network and
 * the connectivity shadow. The tap case feeds ACTION_DOWN events by hand and then advances the
 * main looper, so delayed callbacks can run before the recorded calls are checked.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tech.talbenor.icoachmon.farmework.utils.IntenetUtil;
import tech.talbenor.icoachmon.farmework.utils.MD5Util;
import tech.talbenor.icoachmon.farmework.utils.MyClickListener;
import tech.talbenor.icoachmon.farmework.utils.MyUtils;

/** The rules the jobs rest on: the jyw digest, blank values, network codes, one tap or two. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void md5IsHexDigestOfUtf8() {
        // Lower-case 32-character hex is expected. The second input has non-ASCII characters,
        // which pins the charset used to turn the string into bytes.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Util.MD5("abc"));
        assertEquals("a7bac2239fcdcb3a067903d8077c4a07", MD5Util.MD5("中文"));
    }

    @Test
    public void isBlankOnEachKindOfValue() {
        // Null, whitespace-only strings, empty collections and empty maps all count as blank.
        assertTrue(MyUtils.isBlank(null));
        assertTrue(MyUtils.isBlank(" \t"));
        assertTrue(MyUtils.isBlank(Collections.emptyList()));
        assertTrue(MyUtils.isBlank(Collections.emptyMap()));
        assertFalse(MyUtils.isBlank("x"));
        assertFalse(MyUtils.isBlank(Collections.singletonList(1)));
        assertFalse(MyUtils.isBlank(Collections.singletonMap("k", "v")));
        // A non-null value of another type is not blank, even Boolean.FALSE.
        assertFalse(MyUtils.isBlank(Boolean.FALSE));
    }

    @Test
    public void networkStateCodes() {
        Application app = RuntimeEnvironment.getApplication();
        // With no active network at all, the code must be 0.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals(0, IntenetUtil.getNetworkState(app));
        AppStart.network(app, ConnectivityManager.TYPE_WIFI, 0);
        assertEquals(1, IntenetUtil.getNetworkState(app));
        // Both mobile cases share the type and differ only in subtype (LTE gives 4 and EDGE gives
        // 2), so the mobile code depends on the subtype.
        AppStart.network(app, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        assertEquals(4, IntenetUtil.getNetworkState(app));
        AppStart.network(app, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
        assertEquals(2, IntenetUtil.getNetworkState(app));
    }

    @Test
    public void clickListenerTellsOneTapFromTwo() {
        final List<String> calls = new ArrayList<>();
        MyClickListener listener = new MyClickListener(new MyClickListener.MyClickCallBack() {
            @Override
            public void oneClick(View v) {
                calls.add("one");
            }

            @Override
            public void doubleClick(View v) {
                calls.add("double");
            }
        });
        View view = new View(RuntimeEnvironment.getApplication());
        long t = SystemClock.uptimeMillis();
        // The second down is stamped 150 ms after the first. After a second of idling only the
        // double callback has fired, so a single tap must not also be reported for the first down.
        listener.onTouch(view, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        listener.onTouch(view, MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // This runs main-looper messages due within that second, so a delayed single-tap callback
        // would fire before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Collections.singletonList("double"), calls);

        calls.clear();
        // The idle above moved Robolectric's clock forward, so t is read again to keep the new
        // events later than the old ones.
        t = SystemClock.uptimeMillis();
        listener.onTouch(view, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // With the looper idled in between and the downs 1000 ms apart, each down is reported on
        // its own as a single tap.
        listener.onTouch(view, MotionEvent.obtain(t + 1000, t + 1000, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(java.util.Arrays.asList("one", "one"), calls);
    }
}
