/*
 * Subscribes to a broker topic carrying aggregate training data and keeps four header TextViews
 * current. The constructor looks up the views, replaces the default host and credentials with any
 * non-blank values from the system cache, and takes the vehicle list from SysCache.
 * initHeadInfoService queues UpdateHeadInfoServer, which waits five seconds, then builds and
 * connects a client whose messages recompute the active-vehicle count and the totals and post them
 * to the views. stopMqttConn sets the volatile stopped flag, disconnects and zeroes the displays,
 * and createMqtt checks that flag both before and after connecting, so a stop that comes during
 * setup still ends disconnected.
 */
package tech.talbenor.icoachmon.modules.pages.index.service;

import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;

import tech.talbenor.icoachmon.R;
import tech.talbenor.icoachmon.farmework.mqtt.MqttUtils;
import tech.talbenor.icoachmon.farmework.utils.MyUtils;
import tech.talbenor.icoachmon.farmework.utils.SysCache;
import tech.talbenor.icoachmon.farmework.utils.ThreadPoolUtil;
import tech.talbenor.icoachmon.modules.pages.index.MainActivity;
import tech.talbenor.icoachmon.modules.pages.pojo.AggregateDataVO;
import tech.talbenor.icoachmon.modules.pages.pojo.IrcDrillVehicleSchema;

public class HeadInfoService {
    private MainActivity mainActivity;
    /**
     * Defaults, kept only when the system cache has no non-blank value for them.
     */
    private String hzsjHost = "tcp://203.0.113.20:1883";
    private MqttUtils hzsjMqtt;
    private String hzsjUsername = "TALBENOR";
    private String hzsjPwd =  "MQTT_PASSWORD_PLACEHOLDER";

    private String xlcdddh;
    /**
     * Volatile because it is set by the caller of stopMqttConn and read on a pool thread inside
     * createMqtt.
     */
    private volatile boolean stopped = false;//已停止，不再建立连接

    private JSONObject systemInitialCache;
    private List<IrcDrillVehicleSchema> vehs = null;
    private TextView headTextHycl;
    private TextView headTextXllc;
    private TextView headTextXljs;
    private TextView headTextXljf;

    public HeadInfoService(MainActivity mainActivity, String xlcdddh) {
        this.mainActivity = mainActivity;
        headTextHycl = (TextView)mainActivity.getWindow().findViewById(R.id.head_text_hycl);
        headTextXllc = (TextView)mainActivity.getWindow().findViewById(R.id.head_text_xllc);
        headTextXljs = (TextView)mainActivity.getWindow().findViewById(R.id.head_text_xljs);
        headTextXljf = (TextView)mainActivity.getWindow().findViewById(R.id.head_text_xljf);


        systemInitialCache = SysCache.getSystemInitialCache();
        if (MyUtils.isNotBlank(systemInitialCache)) {
            String hzsjHostTmp = systemInitialCache.getString("hzsjHost");
            // The host is read from the hzsjHost key, but the username and password come from the
            // dwsjUsername and dwsjPwd keys.
            String hzsjUsernameTmp = systemInitialCache.getString("dwsjUsername");
            String hzsjPwdTmp = systemInitialCache.getString("dwsjPwd");

            if (MyUtils.isNotBlank(hzsjHostTmp)) {
                hzsjHost = hzsjHostTmp;
            }
            if (MyUtils.isNotBlank(hzsjUsernameTmp)) {
                hzsjUsername = hzsjUsernameTmp;
            }
            if (MyUtils.isNotBlank(hzsjPwdTmp)) {
                hzsjPwd = hzsjPwdTmp;
            }
        }
        this.xlcdddh = xlcdddh;
        // Each message iterates this list, and its size is the denominator of the active-vehicle
        // display.
        vehs = SysCache.getVehs();
    }

    public void initHeadInfoService() {
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                // Two hops onto the pool: the outer task returns at once, so the caller never
                // waits on the five-second sleep or on the connect.
                ThreadPoolUtil.execute(new HeadInfoService.UpdateHeadInfoServer(xlcdddh));
            }
        });
    }

    /**
     * 断开汇总数据连接并重置头部信息
     */
    public void stopMqttConn(){
        // Set before anything else, so a createMqtt still sleeping sees it and returns without
        // connecting.
        stopped = true;
        if (MyUtils.isNotBlank(hzsjMqtt)) {
            hzsjMqtt.disconnectMqtt();
        }
        // Each reset goes through post, so stopMqttConn may be called from any thread.
        headTextHycl.post(new Runnable() {
            @Override
            public void run() {
                headTextHycl.setText("0/0");
            }
        });
        headTextXllc.post(new Runnable() {
            @Override
            public void run() {
                headTextXllc.setText("0");
            }
        });
        headTextXljs.post(new Runnable() {
            @Override
            public void run() {
                headTextXljs.setText("0");
            }
        });
        headTextXljf.post(new Runnable() {
            @Override
            public void run() {
                headTextXljf.setText("0");
            }
        });
    }

    class UpdateHeadInfoServer implements  Runnable{
        int hyclTem = 0;

        AggregateDataVO aggregateDataVO = null;
        private String xlcdddh;
        public UpdateHeadInfoServer(String xlcdddh) {
            this.xlcdddh = xlcdddh;
        }
        @Override
        public void run() {
            createMqtt();
        }

        /**
         * 启动汇总数据服务监听
         */
        public void createMqtt() {
            //暂停5秒再重新建立连接
            try {
                // Every connection attempt starts with this delay; an interruption is only printed
                // and setup goes on.
                Thread.sleep(5000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (stopped) {
                return;
            }
            // Any earlier client is disconnected before the field is replaced, so only the newest
            // client stays connected.
            if (MyUtils.isNotBlank(hzsjMqtt)) {
                hzsjMqtt.disconnectMqtt();
            }

            // Client id is the cached phone number plus five random characters, so repeated
            // connections from one device get distinct ids.
            String hzsclientId = SysCache.getSjh() + MyUtils.getRandomString(5);
            hzsjMqtt = new MqttUtils(hzsjHost, hzsclientId, hzsjUsername, hzsjPwd, "ICOACHMON_HEADDATA", new MqttCallback() {

                @Override
                public void connectionLost(Throwable cause) {
                    MyUtils.print("ICOACHMON_HEADDATA服务监听连接断开");
                    try {
                        // After three seconds the same client is reconnected once; if that throws,
                        // the exception is only printed and no further retry starts here.
                        Thread.sleep(3000);
                        hzsjMqtt.connectMqtt();
                        MyUtils.print("ICOACHMON_HEADDATA服务监听重新连接中...............");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) throws Exception {
                    String content = new String(message.getPayload());

                    JSONObject contentJson = JSONObject.parseObject(content);

                    // hzsj maps an order number to its aggregate record, and only the entry for
                    // this service's xlcdddh is kept; if there is none, aggregateDataVO becomes
                    // null and the three total views show 0.
                    Map<String,AggregateDataVO> aggregateDataVOMap = JSONObject.parseObject(contentJson.getString("hzsj"),new TypeReference<Map<String,AggregateDataVO>>(){} );
                    aggregateDataVO = aggregateDataVOMap.get(xlcdddh);

                    JSONArray jsonArrayHycl = contentJson.getJSONArray("hycl");
                    int count = 0;//本条消息的活跃车辆数，算完再交给界面

                    // For each vehicle, every hycl entry equal to its jyw adds one, so repeats
                    // count again; e.g. vehicles with jyw "A" and "B" and hycl ["A","A","C"] give
                    // 2, shown as "2/2".
                    for (IrcDrillVehicleSchema ircDrillVehicleSchema: vehs){
                        Iterator<Object> it = jsonArrayHycl.iterator();
                        while(it.hasNext()){
                            Object jyw = it.next();
                            if(MyUtils.isNotBlank(ircDrillVehicleSchema.getJyw()) && ircDrillVehicleSchema.getJyw().equals(String.valueOf(jyw))) {
                                count ++;
                            }
                        }
                    }
                    // The count is finished in a local first and then copied to the field that the
                    // posted runnable reads.
                    hyclTem = count;
                    headTextHycl.post(new Runnable() {
                        @Override
                        public void run() {
                            headTextHycl.setText(hyclTem + "/" + String.valueOf(vehs.size()));
                        }
                    });
                    headTextXllc.post(new Runnable() {
                        @Override
                        public void run() {
                            // This check, and the matching ones below, make a missing record show
                            // "0" instead of failing.
                            if (MyUtils.isNotBlank(aggregateDataVO)){
                                headTextXllc.setText(aggregateDataVO.getXlzcs() + "");
                            } else {
                                headTextXllc.setText("0");
                            }
                        }
                    });
                    headTextXljs.post(new Runnable() {
                        @Override
                        public void run() {
                            if (MyUtils.isNotBlank(aggregateDataVO)){
                                headTextXljs.setText((aggregateDataVO.getXlzsc()/1000/60) + "");
                            } else {
                                headTextXljs.setText("0");
                            }
                        }
                    });
                    headTextXljf.post(new Runnable() {
                        @Override
                        public void run() {
                            if (MyUtils.isNotBlank(aggregateDataVO)){
                                headTextXljf.setText(aggregateDataVO.getXlzjf() + "");
                            } else {
                                headTextXljf.setText("0");
                            }
                        }
                    });

                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                    MyUtils.print("返回结果=deliveryComplete");
                }
            });
            MyUtils.print("ICOACHMON_HEADDATA服务监听启动成功");
            // connectMqtt is followed by a second check of stopped, because stopMqttConn may have
            // run while the client was being built or connected.
            hzsjMqtt.connectMqtt();
            if (stopped) {//连接建立期间已停止
                hzsjMqtt.disconnectMqtt();
            }
        }
    }

}
