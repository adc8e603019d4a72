/*
 * Stands in for the device that launches the app: Robolectric is its host here. It starts the
 * backend stand-in, points the JVM's HTTP proxy at it, signs in through the sign-in stand-in,
 * gives the device a Wi-Fi network and launches MainActivity with MyApp as the application.
 * Then it keeps the main looper running for app.seconds (default 60), printing the header, the
 * slots' plates and the slots still waiting for live data whenever they change (see README).
 */

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import tech.talbenor.icoachmon.R;
import tech.talbenor.icoachmon.modules.pages.index.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** Starts the backend stand-in, signs in, gives the device Wi-Fi and launches MainActivity. */
    static ActivityController<MainActivity> launch(BackendStub backend) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.port()));
        Application app = RuntimeEnvironment.getApplication();
        SignInStub.signIn(app);
        network(app, ConnectivityManager.TYPE_WIFI, 0);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Gives the device an active network of that type and subtype. */
    static void network(Context context, int type, int subType) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subType, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    /** The header texts and the plates of the visible slots. */
    static String screen(MainActivity activity) {
        StringBuilder sb = new StringBuilder("header ");
        for (int id : new int[]{R.id.head_text_hycl, R.id.head_text_xllc, R.id.head_text_xljs, R.id.head_text_xljf}) {
            sb.append(((TextView) activity.findViewById(id)).getText()).append(' ');
        }
        sb.append("| slots");
        for (View xsk : new View[]{activity.xsk_1, activity.xsk_2, activity.xsk_3, activity.xsk_4, activity.xsk_5, activity.xsk_6}) {
            if (xsk.isShown()) {
                sb.append(' ').append(((TextView) xsk.findViewById(R.id.xsk_hphm)).getText());
            }
        }
        return sb.toString();
    }

    @Test
    public void run() throws Exception {
        BackendStub backend = new BackendStub(Integer.getInteger("backend.port", 0));
        MainActivity activity = launch(backend).get();
        long end = System.currentTimeMillis() + Long.getLong("app.seconds", 60) * 1000;
        String last = "";
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            String now = screen(activity) + " | slots without data yet:";
            View[] loading = {activity.loading_layout_1, activity.loading_layout_2, activity.loading_layout_3,
                    activity.loading_layout_4, activity.loading_layout_5, activity.loading_layout_6};
            for (int i = 0; i < loading.length; i++) {
                now += loading[i].isShown() ? " " + (i + 1) : "";
            }
            if (!now.equals(last)) {
                System.out.println(last = now);
            }
            Thread.sleep(100);
        }
        backend.stop();
    }
}
