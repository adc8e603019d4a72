/*
 * Runs the home screen's six vehicle boxes. The constructor picks broker settings from the system
 * cache and copies the cached vehicle list and the box views. initMqttConn draws the first page,
 * subscribes to ICOACHMON_VEHDATA and starts HeadInfoService, after which each message updates
 * brake state, loading views and the open popup. page decides which vehicles the boxes show, and
 * both paging and messages post their view work to the main thread, where getVeh reads page.
 * stopAllMqttConn may run while initMqttConn is still connecting; the stopped flag makes
 * initMqttConn repeat the teardown once it finishes.
 */
package tech.talbenor.icoachmon.modules.pages.index.service;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import tech.talbenor.icoachmon.R;
import tech.talbenor.icoachmon.farmework.mqtt.MqttUtils;
import tech.talbenor.icoachmon.farmework.utils.MyUtils;
import tech.talbenor.icoachmon.farmework.utils.SysCache;
import tech.talbenor.icoachmon.modules.pages.index.MainActivity;
import tech.talbenor.icoachmon.modules.pages.pojo.IrcDrillVehicleSchema;

/**
 * 首页车辆显示框：分页显示车辆，监听车辆实时数据，启动头部汇总数据服务
 */
public class MqttService {
    /**
     * Must equal the length of xskLayouts and loadingLayouts, which are indexed by slot.
     */
    private static final int PAGE_SIZE = 6;
    private MainActivity mainActivity;
    private String xlcdddh;
    /**
     * Broker defaults. The constructor replaces each one with a non-blank value from the system
     * cache when there is one.
     */
    private String dwsjHost = "tcp://203.0.113.20:1883";
    private MqttUtils dwsjMqtt;
    private String dwsjUsername = "TALBENOR";
    private String dwsjPwd = "MQTT_PASSWORD_PLACEHOLDER";
    private HeadInfoService headInfoService;
    /**
     * volatile, so a stop made on another thread is seen by initMqttConn when it checks after
     * connecting.
     */
    private volatile boolean stopped = false;//连接建立前已停止

    /**
     * The list SysCache held at construction. A later SysCache.setVehs does not change what this
     * service pages through.
     */
    private List<IrcDrillVehicleSchema> vehs;
    /**
     * Zero-based: slot i on page p shows vehs.get(p * 6 + i).
     */
    private int page = 0;//当前页
    /**
     * Holds the device codes that have sent a message since this service started. It is a
     * concurrent set because the MQTT thread adds to it while showPage reads it on the main
     * thread.
     */
    private Set<String> receivedSet = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());//已收到数据的车辆
    private RelativeLayout[] xskLayouts;
    private View[] loadingLayouts;
    private TextView[] ldTexts;

    public MqttService(MainActivity mainActivity, String xlcdddh) {
        this.mainActivity = mainActivity;
        this.xlcdddh = xlcdddh;
        JSONObject systemInitialCache = SysCache.getSystemInitialCache();
        if (MyUtils.isNotBlank(systemInitialCache)) {
            // getString gives null for a missing key, and isNotBlank treats that like a blank
            // value.
            String dwsjHostTmp = systemInitialCache.getString("dwsjHost");
            String dwsjUsernameTmp = systemInitialCache.getString("dwsjUsername");
            String dwsjPwdTmp = systemInitialCache.getString("dwsjPwd");

            if (MyUtils.isNotBlank(dwsjHostTmp)) {
                dwsjHost = dwsjHostTmp;
            }
            if (MyUtils.isNotBlank(dwsjUsernameTmp)) {
                dwsjUsername = dwsjUsernameTmp;
            }
            if (MyUtils.isNotBlank(dwsjPwdTmp)) {
                dwsjPwd = dwsjPwdTmp;
            }
        }
        vehs = SysCache.getVehs();
        // Array order sets the box numbers: index i is box i + 1, which updateVehData compares
        // with DialogService.winNum.
        xskLayouts = new RelativeLayout[]{mainActivity.xsk_1, mainActivity.xsk_2, mainActivity.xsk_3,
                mainActivity.xsk_4, mainActivity.xsk_5, mainActivity.xsk_6};
        loadingLayouts = new View[]{mainActivity.loading_layout_1, mainActivity.loading_layout_2, mainActivity.loading_layout_3,
                mainActivity.loading_layout_4, mainActivity.loading_layout_5, mainActivity.loading_layout_6};
        ldTexts = new TextView[]{mainActivity.text_ld_1, mainActivity.text_ld_2, mainActivity.text_ld_3, mainActivity.text_ld_4,
                mainActivity.text_ld_5, mainActivity.text_ld_6, mainActivity.text_ld_7, mainActivity.text_ld_8,
                mainActivity.text_ld_9, mainActivity.text_ld_10, mainActivity.text_ld_11, mainActivity.text_ld_12,
                mainActivity.text_ld_13, mainActivity.text_ld_14, mainActivity.text_ld_15, mainActivity.text_ld_16};
    }

    /**
     * 显示第一页车辆，连接车辆实时数据，启动头部汇总数据服务
     */
    public void initMqttConn() {
        // The page is drawn before connecting because connectMqtt blocks until it connects or
        // fails. This way the boxes appear with their loading views even when the broker is slow
        // or down.
        showPage();
        // A repeated client id makes the broker drop the older connection, so five random
        // characters follow the sjh value.
        String clientId = SysCache.getSjh() + MyUtils.getRandomString(5);
        dwsjMqtt = new MqttUtils(dwsjHost, clientId, dwsjUsername, dwsjPwd, "ICOACHMON_VEHDATA", new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
                // This is only logged. MqttUtils enables no automatic reconnect, so vehicle
                // updates stop after a drop.
                MyUtils.print("ICOACHMON_VEHDATA服务监听连接断开");
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) throws Exception {
                // Runs on the Paho thread. A payload that is not JSON makes updateVehData throw,
                // and Paho answers an exception from messageArrived by closing the connection.
                updateVehData(new String(message.getPayload(), StandardCharsets.UTF_8));
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        dwsjMqtt.connectMqtt();
        headInfoService = new HeadInfoService(mainActivity, xlcdddh);
        headInfoService.initHeadInfoService();
        // A stop that arrived while connecting found dwsjMqtt or headInfoService still null and so
        // closed nothing. The teardown is repeated now that both exist.
        if (stopped) {
            stopAllMqttConn();
        }
    }

    //上一页
    public void pageUp() {
        if (page > 0) {
            page--;
            showPage();
        }
    }

    //下一页
    public void pageDown() {
        // With 8 vehicles, page 0 moves to page 1 because 6 < 8. Page 1 stays where it is because
        // 12 is not below 8, which leaves two vehicles on the last page.
        if ((page + 1) * PAGE_SIZE < vehs.size()) {
            page++;
            showPage();
        }
    }

    /**
     * 断开车辆数据与汇总数据连接
     */
    public void stopAllMqttConn() {
        // Set first, so an initMqttConn that is still connecting sees it when it finishes.
        stopped = true;
        // isNotBlank acts as a plain null check here, since neither object is a string, collection
        // or map.
        if (MyUtils.isNotBlank(dwsjMqtt)) {
            dwsjMqtt.disconnectMqtt();
        }
        if (MyUtils.isNotBlank(headInfoService)) {
            headInfoService.stopMqttConn();
        }
    }

    //当前页第 slot 个显示框的车辆，没有则为 null
    private IrcDrillVehicleSchema getVeh(int slot) {
        // Page 1, slot 2 gives index 8. With 8 vehicles that is past the end, so the slot is
        // empty.
        int index = page * PAGE_SIZE + slot;
        return index < vehs.size() ? vehs.get(index) : null;
    }

    private void showPage() {
        // page is read when the runnable runs, not when it is posted, so two quick page changes
        // both draw the latest page.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mainActivity.loading_layout.setVisibility(View.GONE);
                for (int i = 0; i < PAGE_SIZE; i++) {
                    final IrcDrillVehicleSchema veh = getVeh(i);
                    final RelativeLayout xsk = xskLayouts[i];
                    // Hides the boxes past the end of a short last page, e.g. boxes 3 to 6 when
                    // page 1 holds two vehicles.
                    if (veh == null) {
                        xsk.setVisibility(View.GONE);
                        continue;
                    }
                    xsk.setVisibility(View.VISIBLE);
                    ((TextView) xsk.findViewById(R.id.xsk_hphm)).setText(veh.getHphm());
                    // Because the set survives paging, a vehicle that has already reported is
                    // shown without its loading view when its page comes back.
                    loadingLayouts[i].setVisibility(receivedSet.contains(veh.getCzzdsbsbm()) ? View.GONE : View.VISIBLE);
                    // setOnClickListener replaces the listener from the page drawn before, so
                    // after paging the image acts on the vehicle now in the box.
                    final ImageView zdsc = (ImageView) xsk.findViewById(R.id.xsk_zdsc);
                    //每次点击新建 BrakeService，使确认按钮绑定到本车辆
                    zdsc.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new BrakeService(mainActivity, zdsc, veh.getCzzdsbsbm(), veh, xsk).doBrake();
                        }
                    });
                }
            }
        });
    }

    /**
     * 车辆实时数据：{"czzdsbsbm":..., "sd":..., "ld":[16 个值], "sczt":"0"|"1"}
     */
    private void updateVehData(String content) {
        // Parsing and the writes to shared state happen on the MQTT thread; only the view changes
        // are posted.
        final JSONObject json = JSONObject.parseObject(content);
        final String czzdsbsbm = json.getString("czzdsbsbm");
        String sczt = json.getString("sczt");
        // A message without sczt keeps the stored brake state for that device.
        if (MyUtils.isNotBlank(sczt)) {
            BrakeService.scBtnTypeMap.put(czzdsbsbm, sczt);
        }
        // Recorded for every device, even one on another page, so that page later shows it without
        // a loading view.
        receivedSet.add(czzdsbsbm);
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Matches the device against the vehicles of the page that is current when this
                // runs. A device that is not on that page changes no view.
                for (int i = 0; i < PAGE_SIZE; i++) {
                    IrcDrillVehicleSchema veh = getVeh(i);
                    if (veh == null || !czzdsbsbm.equals(veh.getCzzdsbsbm())) {
                        continue;
                    }
                    loadingLayouts[i].setVisibility(View.GONE);
                    // Only the box whose popup is open fills the popup. winNum 2 matches i = 1, so
                    // while the popup of box 3 is open, a message for the vehicle in box 2 leaves
                    // the popup alone.
                    if (DialogService.winNum == i + 1) {
                        mainActivity.text_hphm.setText(veh.getHphm());
                        // sd is written only when present, so a message without it keeps the value
                        // already shown.
                        if (json.containsKey("sd")) {
                            mainActivity.text_sd.setText(json.getString("sd"));
                        }
                        JSONArray ld = json.getJSONArray("ld");
                        // Stops at the shorter of ld and the 16 views. A 20-item ld fills all 16,
                        // a 3-item ld changes only the first three, and a missing ld changes none.
                        for (int k = 0; ld != null && k < ld.size() && k < ldTexts.length; k++) {
                            ldTexts[k].setText(ld.getString(k));
                        }
                    }
                }
            }
        });
    }
}
