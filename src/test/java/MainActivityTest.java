/*
 * Robolectric tests of the home screen. Each test starts the app through AppStart against one
 * backend shared by the whole class, then drives views, MQTT messages and HTTP answers. Checks
 * compare AppStart.screen, a summary string of the header and the visible boxes, with the
 * constants below. MQTT and HTTP run on real threads while the main looper is paused, so each
 * helper sleeps and then idles the looper, polling until the expected state appears or about 15 s
 * pass.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import tech.talbenor.icoachmon.R;
import tech.talbenor.icoachmon.farmework.utils.SPUtil;
import tech.talbenor.icoachmon.farmework.utils.SysCache;
import tech.talbenor.icoachmon.modules.pages.index.MainActivity;
import tech.talbenor.icoachmon.modules.pages.index.service.BrakeService;
import tech.talbenor.icoachmon.modules.pages.index.service.DialogService;
import tech.talbenor.icoachmon.modules.pages.index.utils.MyApp;

/** The jobs of the main screen, through MainActivity and MyApp, the stand-ins and the broker. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The first page of the first point's 8 vehicles. The vehicle in box n has device code DEV10n,
     * e.g. 粤B1002学 is DEV102.
     */
    private static final String FIRST_SIX = " | slots 粤B1001学 粤B1002学 粤B1003学 粤B1004学 粤B1005学 粤B1006学";
    /**
     * The header reads as hycl count/vehicle count, then xlzcs, xlzsc in minutes, and xlzjf. A
     * message with 7200000 ms and two hycl entries shows as "header 2/8 20 120 99".
     */
    private static final String FIRST_POINT = "header 3/8 12 95 87" + FIRST_SIX;
    private static final String SECOND_POINT = "header 1/2 3 30 20 | slots 粤B2001学 粤B2002学";
    /**
     * The header once the connections stop, with the boxes left as they were.
     */
    private static final String RESET = "header 0/0 0 0 0";
    private static BackendStub backend;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new BackendStub(0);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void resetState() {
        // winNum and scBtnTypeMap are static and outlive each activity, so a value left by one
        // test would change which popup another test opens or fills.
        DialogService.winNum = 0;
        BrakeService.scBtnTypeMap.clear();
    }

    @After
    public void stopConnections() throws Exception {
        // initVehData is static and refers to the latest activity's service, including one that a
        // test built itself.
        MainActivity.initVehData.stop();
        // work still in flight posts to this test's views now, not into the next test's start
        settle();
    }

    /**
     * Starts the app the README's way and waits for the first point's screen and its live data: Init runs on
     * start and again on the spinner's first selection, and only the last load's connections stay.
     */
    private void launch() throws Exception {
        controller = AppStart.launch(backend);
        activity = controller.get();
        waitFor(FIRST_POINT);
        // Box 6 loses its loading view only once the VEHDATA subscription delivers, so this proves
        // live data is flowing before the test body runs.
        publishUntil("ICOACHMON_VEHDATA", "{\"czzdsbsbm\":\"DEV106\"}", () -> activity.loading_layout_6.getVisibility() == View.GONE);
        // Lets the copies published during the wait arrive and be handled now, rather than in the
        // middle of the test.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitFor(BooleanSupplier condition) throws Exception {
        // Up to 300 polls of 50 ms, about 15 s in all. Each idle runs whatever the background
        // threads posted with runOnUiThread.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private void waitFor(String screen) throws Exception {
        // Polls the screen string the same way, and the final assert reports both strings when
        // they differ.
        for (int i = 0; i < 300 && !screen.equals(AppStart.screen(activity)); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(screen, AppStart.screen(activity));
    }

    /** Publishes until the app shows it: a new connection subscribes a moment after the screen fills. */
    private void publishUntil(String topic, String payload, BooleanSupplier shown) throws Exception {
        // Up to 50 publishes 300 ms apart. A message sent before the subscription exists is lost,
        // so it is sent again until it shows.
        for (int i = 0; i < 50 && !shown.getAsBoolean(); i++) {
            BackendStub.publish(topic, payload);
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(shown.getAsBoolean());
    }

    private void settle() throws Exception {
        // Used to show that nothing changes: it waits one second for anything in flight, then runs
        // whatever arrived.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sends one ACTION_DOWN, or two of them gap ms apart. MyClickListener compares their event
     * times, so a gap of 100 is a double tap and 0 is a single one. idleFor moves the paused clock
     * 1 s, past the 300 ms wait, so a pending oneClick runs before this returns.
     */
    private void tap(View view, long gap) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        if (gap > 0) {
            view.dispatchTouchEvent(MotionEvent.obtain(t + gap, t + gap, MotionEvent.ACTION_DOWN, 0, 0, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Points the app at a server that answers every request with this body. */
    private HttpServer answering(final String body) throws Exception {
        // Port 0 picks a free port. Every path gets status 200 with this body.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // Only http.proxyPort changes. HttpURLConnection reads it for each new connection, so
        // later requests go to this server until the property is set again.
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server;
    }

    private String lastRequest() {
        // Throws when no request has been recorded yet.
        return backend.requests.get(backend.requests.size() - 1);
    }

    /** Taps the slot's brake image, then the popup's button. */
    private void brake(View xsk, final PopupWindow popup, View button) throws Exception {
        // MqttService.showPage set this image's click listener for the vehicle in this box.
        xsk.findViewById(R.id.xsk_zdsc).performClick();
        waitFor(popup::isShowing);
        button.performClick();
    }

    private void waitForMessage(final String message) throws Exception {
        waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
        // Each outcome is both toasted and spoken, so both checks must match.
        assertEquals(message, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }

    @Test
    public void startOpensMainScreenWithEveryPopup() throws Exception {
        launch();
        assertTrue(activity.getApplication() instanceof MyApp);
        // Two points in the cached list give two spinner labels, in list order.
        assertEquals(2, activity.mSpinner.getCount());
        assertEquals("一号训练场", activity.mSpinner.getItemAtPosition(0));
        assertNotNull(activity.findViewById(R.id.main_page_up));
        assertNotNull(activity.findViewById(R.id.main_page_down));
        assertNotNull(activity.refresh_btn);
        assertNotNull(activity.login_out_btn);
        for (PopupWindow popup : new PopupWindow[]{activity.main_popup_cz, activity.shache_zt_popup,
                activity.confirm_shache_popup, activity.jiechushache_popup, activity.login_out_popup}) {
            assertNotNull(popup.getContentView());
        }
        assertNotNull(activity.text_ld_16);
        // Polled, since the drawables may be set after the screen has settled.
        waitFor(() -> activity.title_gif.getDrawable() != null && activity.loading_img_6.getDrawable() != null);
    }

    @Test
    public void loadsVehiclesOfCurrentPointIgnoresRefusalAndTakesMissingLists() throws Exception {
        launch();
        // The first point has eight cached vehicles, paged six and then two.
        assertEquals(8, SysCache.getVehs().size());
        SysCache.setCurrentXlcdddh("XLC999");
        MainActivity.initVehData.Init();
        waitFor(() -> lastRequest().contains("xlcdddh=XLC999"));
        settle();
        // Init's stop resets the header before the request; the refusal itself changes nothing
        assertEquals(RESET + FIRST_SIX, AppStart.screen(activity));
        assertEquals(8, SysCache.getVehs().size());

        // a success without hycls, then one without vehs
        HttpServer server = answering("{\"success\":true,\"vehs\":[{\"hphm\":\"粤B3001学\",\"czzdsbsbm\":\"DEV301\"}],\"hzsjs\":{\"xlzcs\":5,\"xlzsc\":60000,\"xlzjf\":7}}");
        MainActivity.initVehData.Init();
        // One vehicle and no hycls give 0/1, and 60000 ms shows as 1.
        waitFor("header 0/1 5 1 7 | slots 粤B3001学");
        server.stop(0);
        server = answering("{\"success\":true,\"hzsjs\":{\"xlzcs\":6,\"xlzsc\":120000,\"xlzjf\":8}}");
        MainActivity.initVehData.Init();
        // Without vehs the count drops to 0/0 while the box still shows 粤B3001学, and 120000 ms
        // shows as 2.
        waitFor("header 0/0 6 2 8 | slots 粤B3001学");
        server.stop(0);
    }

    @Test
    public void pagesThroughVehicles() throws Exception {
        launch();
        // pageUp at page 0 leaves the first page in place.
        activity.findViewById(R.id.main_page_up).performClick();
        waitFor(FIRST_POINT);
        activity.findViewById(R.id.main_page_down).performClick();
        waitFor("header 3/8 12 95 87 | slots 粤B1007学 粤B1008学");
        // From page 1, (1 + 1) * 6 = 12 is not below 8, so pageDown leaves the page unchanged.
        activity.findViewById(R.id.main_page_down).performClick();
        waitFor("header 3/8 12 95 87 | slots 粤B1007学 粤B1008学");
        activity.findViewById(R.id.main_page_up).performClick();
        waitFor(FIRST_POINT);
    }

    @Test
    public void vehicleMessageHidesLoadingAndFillsOpenPopupOnly() throws Exception {
        launch();
        // Opens the popup of box 3, which sets winNum to 3.
        tap(activity.xsk_3, 100);
        String message = "{\"czzdsbsbm\":\"DEV102\",\"sd\":\"35\",\"ld\":[1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16],\"sczt\":\"1\"}";
        // DEV102 sits in box 2. Its loading view goes and its sczt is stored, but box 3's loading
        // view and the popup fields stay as they were.
        publishUntil("ICOACHMON_VEHDATA", message, () -> activity.loading_layout_2.getVisibility() == View.GONE);
        assertEquals("1", BrakeService.scBtnTypeMap.get("DEV102"));
        assertEquals(View.VISIBLE, activity.loading_layout_3.getVisibility());
        assertEquals("", activity.text_hphm.getText().toString());
        assertEquals("", activity.text_sd.getText().toString());

        activity.shache_zt_popup.dismiss();
        // Reopening the popup on box 2 sets winNum to 2, so the same message now fills hphm, sd
        // and all 16 ld fields.
        tap(activity.xsk_2, 100);
        publishUntil("ICOACHMON_VEHDATA", message, () -> "粤B1002学".equals(activity.text_hphm.getText().toString()));
        assertEquals("35", activity.text_sd.getText().toString());
        assertEquals("1", activity.text_ld_1.getText().toString());
        assertEquals("16", activity.text_ld_16.getText().toString());
    }

    @Test
    public void headerMessageUpdatesHeaderUntilStopped() throws Exception {
        launch();
        String message = "{\"hzsj\":{\"XLC001\":{\"xlzcs\":20,\"xlzsc\":7200000,\"xlzjf\":99}},\"hycl\":[\"a101\",\"a102\"]}";
        // The hzsj entry is keyed by the current point, XLC001. 7200000 ms shows as 120, and two
        // hycl entries show as 2/8.
        publishUntil("ICOACHMON_HEADDATA", message, () -> ("header 2/8 20 120 99" + FIRST_SIX).equals(AppStart.screen(activity)));
        MainActivity.initVehData.indexMqttService.stopAllMqttConn();
        waitFor(RESET + FIRST_SIX);
        // After the stop, the header topic no longer reaches the screen.
        BackendStub.publish("ICOACHMON_HEADDATA", message);
        settle();
        assertEquals(RESET + FIRST_SIX, AppStart.screen(activity));
    }

    @Test
    public void doubleTapOpensStatePopupAndCloseResetsIt() throws Exception {
        launch();
        // A single press waits out the 300 ms window and runs oneClick, which leaves the popup
        // closed.
        tap(activity.xsk_3, 0);
        assertFalse(activity.shache_zt_popup.isShowing());
        tap(activity.xsk_3, 100);
        assertTrue(activity.shache_zt_popup.isShowing());
        assertEquals(3, DialogService.winNum);
        // Alpha 0.3 dims the activity window while the popup shows; closing the popup restores
        // 1.0.
        assertEquals(0.3f, activity.getWindow().getAttributes().alpha, 0.001);

        // The fields are filled by hand so that the close button's clearing can be seen.
        activity.text_hphm.setText("粤B1003学");
        activity.text_ld_16.setText("9");
        activity.shache_zt_view.findViewById(R.id.close_dialog_btn).performClick();
        assertFalse(activity.shache_zt_popup.isShowing());
        assertEquals(0, DialogService.winNum);
        assertEquals("", activity.text_hphm.getText().toString());
        assertEquals("", activity.text_ld_16.getText().toString());
        assertEquals(1.0f, activity.getWindow().getAttributes().alpha, 0.001);
    }

    @Test
    public void emergencyBrakeOnSlotTwo() throws Exception {
        launch();
        // With scBtnTypeMap empty, the brake image opens the confirm popup.
        brake(activity.xsk_2, activity.confirm_shache_popup, activity.confirm_shache_view.findViewById(R.id.confirm_shache_btn));
        waitForMessage("已紧急刹车，粤B1002学");
        // The request names DEV102 with zllx=0; the release test expects zllx=1 instead.
        assertTrue(lastRequest().contains("czzdsbsbm=DEV102&zllx=0"));
        // the stand-in publishes the new state; the next tap asks to release
        waitFor(() -> "0".equals(BrakeService.scBtnTypeMap.get("DEV102")));
        activity.xsk_2.findViewById(R.id.xsk_zdsc).performClick();
        waitFor(activity.jiechushache_popup::isShowing);
        // With sczt 0 stored, the image now opens the release popup instead of the confirm one.
        assertFalse(activity.confirm_shache_popup.isShowing());
    }

    @Test
    public void releaseBrakeOnSlotTwo() throws Exception {
        launch();
        // Stores sczt 0 for DEV102 so that the brake image opens the release popup.
        publishUntil("ICOACHMON_VEHDATA", "{\"czzdsbsbm\":\"DEV102\",\"sczt\":\"0\"}", () -> "0".equals(BrakeService.scBtnTypeMap.get("DEV102")));
        brake(activity.xsk_2, activity.jiechushache_popup, activity.jiechushache_view.findViewById(R.id.jiechushache_btn));
        waitForMessage("刹车已解除，粤B1002学");
        assertTrue(lastRequest().contains("czzdsbsbm=DEV102&zllx=1"));
    }

    @Test
    public void brakeMistakesAreReported() throws Exception {
        launch();
        View confirm = activity.confirm_shache_view.findViewById(R.id.confirm_shache_btn);
        int requests = backend.requests.size();
        // Without an active network the command is refused before any request is sent, so the
        // request count stays the same.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        brake(activity.xsk_1, activity.confirm_shache_popup, confirm);
        waitForMessage("[SLT-ZDSC-1]刹车指令发送失败,当前网络异常");
        assertEquals(requests, backend.requests.size());

        AppStart.network(activity, ConnectivityManager.TYPE_WIFI, 0);
        // An empty token gives the empty-parameter message.
        SPUtil.putString(activity, "appToken", "");
        brake(activity.xsk_1, activity.confirm_shache_popup, confirm);
        waitForMessage("[SLT-ZDSC-3]刹车指令发送失败,参数为空");

        SPUtil.putString(activity, "appToken", "expired-token");
        // Nothing listens on port 1, so the request fails and the no-response message is shown.
        System.setProperty("http.proxyPort", "1");
        brake(activity.xsk_1, activity.confirm_shache_popup, confirm);
        waitForMessage("远程服务器无响应");

        // Back on the backend, this token draws the expired-login message.
        System.setProperty("http.proxyPort", String.valueOf(backend.port()));
        brake(activity.xsk_1, activity.confirm_shache_popup, confirm);
        waitForMessage("登录已失效，请重新登录");

        // an answer that is not JSON, such as an error page
        HttpServer page = answering("<html>服务维护中</html>");
        brake(activity.xsk_1, activity.confirm_shache_popup, confirm);
        waitForMessage("远程服务器无响应");
        page.stop(0);
    }

    @Test
    public void refreshSelectsCachedPointAgainAndReloads() throws Exception {
        launch();
        activity.mSpinner.setSelection(1);
        waitFor(SECOND_POINT);
        // the spinner shows another point than the cached one
        AdapterView.OnItemSelectedListener listener = activity.mSpinner.getOnItemSelectedListener();
        // With the listener removed, moving the spinner to 0 loads nothing, so the spinner and the
        // cached point disagree.
        activity.mSpinner.setOnItemSelectedListener(null);
        activity.mSpinner.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        activity.mSpinner.setOnItemSelectedListener(listener);
        int requests = backend.requests.size();

        activity.refresh_btn.performClick();
        waitFor(() -> backend.requests.size() > requests && activity.refresh_img.getDrawable() != null);
        // Refresh moves the spinner back to the cached point's position 1 and requests XLC002
        // again.
        assertEquals(1, activity.mSpinner.getSelectedItemPosition());
        assertTrue(lastRequest().contains("xlcdddh=XLC002"));
        waitFor(SECOND_POINT);
    }

    @Test
    public void choosingPointLoadsItAndNoPointsShowBundledList() throws Exception {
        launch();
        activity.mSpinner.setSelection(1);
        waitFor(SECOND_POINT);
        assertEquals("XLC002", SysCache.getCurrentXlcdddh());
        // The selected schema is the list's own object, not a copy.
        assertSame(activity.xlcSchemas.get(1), SysCache.getSelectedSchema());

        MainActivity.initVehData.stop();
        SysCache.setXlcSchemas(null);
        // The new activity replaces MainActivity.initVehData, so the @After stop reaches this
        // activity's service.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With xlcSchemas null no labels are built, and the spinner is expected to list the
        // R.array.Data strings instead.
        List<String> bundled = Arrays.asList(activity.getResources().getStringArray(R.array.Data));
        assertEquals(bundled.size(), activity.mSpinner.getCount());
        assertEquals(bundled.get(0), activity.mSpinner.getItemAtPosition(0));
        activity.mSpinner.setSelection(0);
        settle();
        // Selecting a bundled entry leaves XLC002 as the cached point.
        assertEquals("XLC002", SysCache.getCurrentXlcdddh());
    }

    @Test
    public void logoutAsksThenStopsClearsTokenAndFinishes() throws Exception {
        launch();
        // Close and cancel each hide the popup without finishing the activity.
        for (View dismiss : new View[]{activity.login_out_dialog_close_btn, activity.login_out_dialog_cancel_btn}) {
            activity.login_out_btn.performClick();
            waitFor(activity.login_out_popup::isShowing);
            dismiss.performClick();
            assertFalse(activity.login_out_popup.isShowing());
        }
        assertFalse(activity.isFinishing());
        activity.login_out_btn.performClick();
        waitFor(activity.login_out_popup::isShowing);
        activity.login_out_dialog_confirm_btn.performClick();
        waitFor(activity::isFinishing);
        assertEquals("", SPUtil.getString(activity, "appToken", null));
        // logout stops the connections before finishing, which resets the header.
        waitFor(RESET + FIRST_SIX);
    }

    @Test
    public void backStopsConnectionsAndFrontLoadsAgain() throws Exception {
        launch();
        // With no activity started the app is in the back. The connections are expected to end, so
        // DEV101's message leaves box 1 loading.
        controller.pause().stop();
        waitFor(RESET + FIRST_SIX);
        BackendStub.publish("ICOACHMON_VEHDATA", "{\"czzdsbsbm\":\"DEV101\"}");
        settle();
        assertEquals(View.VISIBLE, activity.loading_layout_1.getVisibility());
        // Coming back to the front loads the first point again.
        controller.start().resume();
        waitFor(FIRST_POINT);
    }
}
