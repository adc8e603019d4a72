/*
 * Loads the vehicle list for the cached xlcdddh on a pool thread, then starts an MqttService,
 * wires the page-up and page-down buttons to it and fills four header TextViews from the server
 * reply. Init stops any earlier run, builds a form body holding xlcdddh and an MD5 check value,
 * and records the new Runnable in currentInit. stop clears currentInit and shuts the MQTT
 * connections. A run that gets a successful reply after being replaced or stopped drops it. The
 * header figures are computed on a second pool task and posted to each view's UI thread.
 */
package tech.talbenor.icoachmon.modules.pages.index.service;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import tech.talbenor.icoachmon.R;
import tech.talbenor.icoachmon.farmework.utils.HttpRequest;
import tech.talbenor.icoachmon.farmework.utils.MD5Util;
import tech.talbenor.icoachmon.farmework.utils.MyToastThread;
import tech.talbenor.icoachmon.farmework.utils.MyUtils;
import tech.talbenor.icoachmon.farmework.utils.SysCache;
import tech.talbenor.icoachmon.farmework.utils.ThreadPoolUtil;
import tech.talbenor.icoachmon.modules.pages.index.MainActivity;
import tech.talbenor.icoachmon.modules.pages.pojo.AggregateDataVO;
import tech.talbenor.icoachmon.modules.pages.pojo.IrcDrillVehicleSchema;

public class InitVehData {
    /**
     * Replaced by each accepted run; stop only tears down connections and listeners when
     * MyUtils.isNotBlank reports a service here.
     */
    public MqttService indexMqttService; //首页MQTT服务
    private MainActivity mainActivity;
    private TextView headTextHycl, headTextXllc, headTextXljs, headTextXljf;//顶部数据

    private String xlcdddh;
    /**
     * Volatile so a pool thread sees the write made by Init or stop; a run compares itself to this
     * to tell whether it is still the latest request.
     */
    private volatile Runnable currentInit;//最近一次初始化请求，停止后为空
    public ImageView main_page_up, main_page_down;//首页翻页按钮

    public InitVehData(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        // Views are looked up only here, so the activity's layout must already hold these ids when
        // this object is built.
        headTextHycl = (TextView) mainActivity.getWindow().findViewById(R.id.head_text_hycl);
        headTextXllc = (TextView) mainActivity.getWindow().findViewById(R.id.head_text_xllc);
        headTextXljs = (TextView) mainActivity.getWindow().findViewById(R.id.head_text_xljs);
        headTextXljf = (TextView) mainActivity.getWindow().findViewById(R.id.head_text_xljf);

        main_page_up = (ImageView) mainActivity.findViewById(R.id.main_page_up);
        main_page_down = (ImageView) mainActivity.findViewById(R.id.main_page_down);
    }


    public void Init() {
        // Kept in a field because the later run passes the same value to the new MqttService.
        xlcdddh = SysCache.getCurrentXlcdddh();
        //停止先前的MQTT连接
        stop();
        // The check value is the MD5 of xlcdddh with a fixed suffix appended, sent as jyw next to
        // it, e.g. "xlcdddh=<id>&jyw=<hash>".
        String jyw = MD5Util.MD5(xlcdddh + "SALT_PLACEHOLDER");
        String param = "xlcdddh=" + xlcdddh + "&jyw=" + jyw;
        // A fresh object per call; its identity is what run tests against currentInit.
        currentInit = new InitVehDataService(param);
        ThreadPoolUtil.execute(currentInit);
    }


    public void stop() {
        // Cleared first so any in-flight run that later succeeds returns without applying its
        // data.
        currentInit = null;
        if (MyUtils.isNotBlank(this.indexMqttService)) {
            this.indexMqttService.stopAllMqttConn();
            // Listeners are dropped so the buttons no longer reach the stopped service.
            main_page_up.setOnClickListener(null);
            main_page_down.setOnClickListener(null);
        }
    }

    class InitVehDataService implements Runnable {
        private String param;
        private int hyclTem = 0;// 匹配到hycls的车辆数

        public InitVehDataService(String param) {
            this.param = param;
        }

        /**
         * Starts empty, so if the reply has no "vehs" the header total still shows 0.
         */
        private List<IrcDrillVehicleSchema> vehs = new ArrayList<IrcDrillVehicleSchema>();// 车辆数据
        private JSONArray hycl;
        private AggregateDataVO aggregateDataVO;

        @Override
        public void run() {
            try {
                String url = "http://203.0.113.10:8190/icoachmon/init/getVehsByXlcdddh";
                // Blocking POST on the pool thread; any parse or network exception falls to the
                // catch below and is only printed.
                String result = HttpRequest.sendPost(url, param);

                MyUtils.print("初始化获取车辆数据返回结果：" + result);
                JSONObject jsonObject = JSONObject.parseObject(result);
                if (MyUtils.isNotBlank(jsonObject)) {
                    Boolean success = jsonObject.getBoolean("success");
                    // success is a boxed Boolean that may be absent; the blank check guards the
                    // unboxing.
                    if (MyUtils.isNotBlank(success) && success) {
                        // The staleness test runs only after the network call returns and only on
                        // the success path; a failure reply still shows its message.
                        if (currentInit != this) {//已停止或已重新初始化，不再应用本次结果
                            return;
                        }
                        String vehsJsonString = jsonObject.getString("vehs");
                        // Without "vehs" no MqttService is started and no page listeners are set,
                        // but the header is still filled.
                        if (MyUtils.isNotBlank(vehsJsonString)) {
                            vehs = JSONArray.parseArray(vehsJsonString, IrcDrillVehicleSchema.class);
                            SysCache.setVehs(vehs);//更新车辆到主界面
                            indexMqttService = new MqttService(mainActivity, xlcdddh);
                            indexMqttService.initMqttConn();
                            //添加翻页监听
                            main_page_up.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    MyUtils.print("向上翻页");
                                    // Reads the outer field at click time, so a click uses
                                    // whichever service the latest accepted run created.
                                    indexMqttService.pageUp();
                                }
                            });

                            main_page_down.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    MyUtils.print("向下翻页");
                                    indexMqttService.pageDown();
                                }
                            });

                        }
                        //获取hycls数组
                        hycl = jsonObject.getJSONArray("hycls");
                        // An empty array makes the match loop in initHeadInfo run zero times
                        // instead of failing on null.
                        if (hycl == null) {
                            hycl = new JSONArray();
                        }
                        //获取汇总数据
                        aggregateDataVO = jsonObject.getObject("hzsjs", AggregateDataVO.class);
                        initHeadInfo();
                    } else {
                        mainActivity.runOnUiThread(new MyToastThread(mainActivity, jsonObject.getString("msg")));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //初始化头部
        public void initHeadInfo() {
            ThreadPoolUtil.execute(new Runnable() {
                @Override
                public void run() {
                    // Counts vehicle/entry pairs whose jyw text is equal, so a vehicle matching
                    // two entries counts twice; e.g. jyw A, B, C against ["A","C"] gives 2 and the
                    // header reads "2/3".
                    hyclTem = 0;
                    for (IrcDrillVehicleSchema ircDrillVehicleSchema : vehs) {
                        for (Object o : hycl) {
                            if (MyUtils.isNotBlank(ircDrillVehicleSchema.getJyw())
                                    && ircDrillVehicleSchema.getJyw().equals(String.valueOf(o))) {
                                hyclTem++;
                            }
                        }
                    }

                    // post hands the setText to the view's UI thread, since this loop runs on a
                    // pool thread.
                    headTextHycl.post(new Runnable() {
                        @Override
                        public void run() {
                            headTextHycl.setText(hyclTem + "/" + String.valueOf(vehs.size()));
                        }
                    });
                    headTextXllc.post(new Runnable() {
                        @Override
                        public void run() {
                            if (MyUtils.isNotBlank(aggregateDataVO)) {
                                headTextXllc.setText(aggregateDataVO.getXlzcs() + "");
                            } else {
                                headTextXllc.setText("0");
                            }
                        }
                    });
                    headTextXljs.post(new Runnable() {
                        @Override
                        public void run() {
                            if (MyUtils.isNotBlank(aggregateDataVO)) {
                                // Divided by 1000 then 60 with truncation, e.g. 150000 gives 2.
                                headTextXljs.setText(aggregateDataVO.getXlzsc() / 1000L / 60L + "");
                            } else {
                                headTextXljs.setText("0");
                            }
                        }
                    });
                    headTextXljf.post(new Runnable() {
                        @Override
                        public void run() {
                            if (MyUtils.isNotBlank(aggregateDataVO)) {
                                headTextXljf.setText(aggregateDataVO.getXlzjf() + "");
                            } else {
                                headTextXljf.setText("0");
                            }
                        }
                    });
                }
            });
        }

    }
}
