/*
 * Shows confirmation popups for applying or releasing a vehicle brake and, once the user confirms,
 * posts the command to a remote endpoint. The constructor wires the two popup buttons, and doBrake
 * picks which popup to show from the shared static scBtnTypeMap, keyed by czzdsbsbm. A confirmed
 * click checks the network state and the required values, builds a form-style parameter string
 * with an MD5 check value, and hands it to SendingBrakeInstructions on the thread pool. Results
 * and errors go through myToast, which speaks each message and also shows it on the UI thread.
 */
package tech.talbenor.icoachmon.modules.pages.index.service;

import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;

import java.util.concurrent.ConcurrentHashMap;

import tech.talbenor.icoachmon.R;
import tech.talbenor.icoachmon.farmework.ttsutil.BaiDuTTsPlayer;
import tech.talbenor.icoachmon.farmework.utils.HttpRequest;
import tech.talbenor.icoachmon.farmework.utils.IntenetUtil;
import tech.talbenor.icoachmon.farmework.utils.MD5Util;
import tech.talbenor.icoachmon.farmework.utils.MyToastThread;
import tech.talbenor.icoachmon.farmework.utils.MyUtils;
import tech.talbenor.icoachmon.farmework.utils.SPUtil;
import tech.talbenor.icoachmon.farmework.utils.ThreadPoolUtil;
import tech.talbenor.icoachmon.modules.pages.index.MainActivity;
import tech.talbenor.icoachmon.modules.pages.pojo.IrcDrillVehicleSchema;

public class BrakeService {
    private MainActivity mainActivity;
    private ImageView zdscView;
    RelativeLayout xskLayout;
    private String czzdsbsbm;
    private BaiDuTTsPlayer baiDuTTsPlayer;

    /**
     * Static, so all instances share it, keyed by device code; doBrake treats the value "0" as the
     * cue for the release popup, and any other value, or no entry, as the cue for the apply popup.
     */
    public static  ConcurrentHashMap<String, String> scBtnTypeMap = new ConcurrentHashMap<String, String>();

    private  IrcDrillVehicleSchema ircDrillVehicleSchema;


    /**
     * The listeners set here capture this instance's czzdsbsbm and schema, while the buttons
     * belong to the activity's popup views, so the service built last decides which device a
     * confirmed click targets.
     */
    public BrakeService(final MainActivity mainActivity, ImageView zdscView, String czzdsbsbm, IrcDrillVehicleSchema ircDrillVehicleSchema, RelativeLayout xskLayout) {
        this.mainActivity  = mainActivity;
        this.zdscView = zdscView;
        this.baiDuTTsPlayer = mainActivity.getBaiDuTTsPlayer();
        this.xskLayout = xskLayout;//教练按钮
        this.ircDrillVehicleSchema = ircDrillVehicleSchema;
        this.czzdsbsbm=czzdsbsbm;
        //确认刹车按钮绑定响应事件
        Button confirm_shache_btn = (Button) mainActivity.confirm_shache_view.findViewById(R.id.confirm_shache_btn);
        confirm_shache_btn.setOnClickListener(null);
        // The apply handler sends zllx=0 and tells the task to report with "0".
        confirm_shache_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String token = SPUtil.getString(mainActivity, "appToken", "");
                // The network state is queried up to three times, and only states 1, 3 and 4
                // continue; any other state gives the -1 error toast and no request.
                if (IntenetUtil.getNetworkState(mainActivity) == 1
                        || IntenetUtil.getNetworkState(mainActivity) == 4
                        || IntenetUtil.getNetworkState(mainActivity) == 3) {
                    // Errors -2 and -3 carry the same text but tell apart a blank device code from
                    // a blank stored token.
                    if (MyUtils.isBlank(czzdsbsbm)) {
                        myToast(mainActivity, "[SLT-ZDSC-2]刹车指令发送失败,参数为空");
                    } else {
                        if (MyUtils.isBlank(token)) {
                            myToast(mainActivity, "[SLT-ZDSC-3]刹车指令发送失败,参数为空");
                        } else {
                            MyUtils.print("已发送刹车指令");
                            // The check value is the MD5 of the token, a fixed middle string and
                            // the device code, and it is sent as jyw next to that same token and
                            // code.
                            String jyw = MD5Util.MD5(token + "SALT_PLACEHOLDER" + czzdsbsbm);
                            String param = "appToken=" + token + "&czzdsbsbm=" + czzdsbsbm + "&zllx=0&jyw=" + jyw;
                            // The POST runs on the pool so the network call stays off the UI
                            // thread; the "0" only chooses the success message.
                            ThreadPoolUtil.execute(new BrakeService.SendingBrakeInstructions(param,"0",ircDrillVehicleSchema));
                        }
                    }
                } else {
                    myToast(mainActivity, "[SLT-ZDSC-1]刹车指令发送失败,当前网络异常");
                }
                // The popup is dismissed on every path, whether or not a request was queued.
                mainActivity.confirm_shache_popup.dismiss();
            }
        });
        //解除刹车按钮绑定响应事件
        Button jiechushache_btn = (Button) mainActivity.jiechushache_view.findViewById(R.id.jiechushache_btn);
        jiechushache_btn.setOnClickListener(null);
        // The release handler differs from the apply handler only in sending zllx=1 and reporting
        // with "1".
        jiechushache_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String token = SPUtil.getString(mainActivity, "appToken", "");
                if (IntenetUtil.getNetworkState(mainActivity) == 1
                        || IntenetUtil.getNetworkState(mainActivity) == 4
                        || IntenetUtil.getNetworkState(mainActivity) == 3) {

                    if (MyUtils.isBlank(czzdsbsbm)) {
                        myToast(mainActivity, "[SLT-ZDSC-2]刹车指令发送失败,参数为空");
                    } else {
                        if (MyUtils.isBlank(token)) {
                            myToast(mainActivity, "[SLT-ZDSC-3]刹车指令发送失败,参数为空");
                        } else {
                            MyUtils.print("已发送解除刹车指令");
                            String jyw = MD5Util.MD5(token + "SALT_PLACEHOLDER" + czzdsbsbm);
                            String param = "appToken=" + token + "&czzdsbsbm=" + czzdsbsbm + "&zllx=1&jyw=" + jyw;

                            ThreadPoolUtil.execute(new BrakeService.SendingBrakeInstructions(param,"1",ircDrillVehicleSchema));
                        }
                    }
                } else {
                    myToast(mainActivity, "[SLT-ZDSC-1]刹车指令发送失败,当前网络异常");
                }
                // Dismissed on every path, as with the apply popup.
                mainActivity.jiechushache_popup.dismiss();
            }
        });

    }

    /**
     * 点击图片触发刹车指令
     */
    public void doBrake(){
        //判断当前所属刹车按钮点击事件类型 0:发送刹车指令 1:解除刹车指令
        String  scBtnType = scBtnTypeMap.get(czzdsbsbm);
        // Example: if the map holds "0" for this device, the release popup appears; null or "1"
        // shows the apply popup.
        if ("0".equals(scBtnType)) {//解除刹车指令
            MyUtils.print("显示解除刹车指令确认弹框");

            // The pool task only posts back to zdscView, so the popup is always shown and the
            // window dimmed on the UI thread.
            ThreadPoolUtil.execute(new Runnable() {
                @Override
                public void run() {
                    zdscView.post(new Runnable() {
                        @Override
                        public void run() {
                            mainActivity.jiechushache_popup.showAtLocation(zdscView, Gravity.CENTER, 0, 0);

                            WindowManager.LayoutParams params = mainActivity.getWindow().getAttributes();
                            // Dims the whole activity window to 30% opacity while the popup is up.
                            params.alpha = 0.3f;
                            mainActivity.getWindow().setAttributes(params);
                        }
                    });
                }
            });
        } else {//发送刹车指令
            MyUtils.print("显示执行刹车指令确认弹框");
            ThreadPoolUtil.execute(new Runnable() {
                @Override
                public void run() {
                    zdscView.post(new Runnable() {
                        @Override
                        public void run() {
                            mainActivity.confirm_shache_popup.showAtLocation(zdscView, Gravity.CENTER, 0, 0);

                            WindowManager.LayoutParams params = mainActivity.getWindow().getAttributes();
                            params.alpha = 0.3f;
                            mainActivity.getWindow().setAttributes(params);
                        }
                    });
                }
            });
        }
    }



    /**
     * 發送刹车指令放入线程池
     */
    class SendingBrakeInstructions implements Runnable{
        /**
         * Form-encoded body already built by the click handler, including the token and check
         * value.
         */
        private String param;
        /**
         * "0" for apply, anything else for release; this only picks the success message.
         */
        private String zllx ;

        private  IrcDrillVehicleSchema ircDrillVehicleSchema;

        public SendingBrakeInstructions(String param,String zllx ,IrcDrillVehicleSchema ircDrillVehicleSchema) {
            this.param = param;
            this.zllx = zllx;
            this.ircDrillVehicleSchema = ircDrillVehicleSchema;
        }

        @Override
        public void run() {
            // Blocking call on the pool thread; the reply may be empty or not JSON.
            String json = HttpRequest.sendPost("http://203.0.113.10:8190/icoachmon/brake/dobrake", param);
            JSONObject res = null;
            try {
                // A parse failure leaves res null, which falls through to the no-response message.
                res = JSONObject.parseObject(json);
            } catch (Exception e) {//返回内容不是JSON，按无响应处理
                e.printStackTrace();
            }
            if (MyUtils.isNotBlank(res)) {
                Boolean success =  res.getBoolean("success");
                // The command counts as done only when success is present and true; a missing
                // success field goes to the failure branch and shows the server's msg.
                if (MyUtils.isNotBlank(success)&&success) {
                    // The plate number comes from the schema given at construction and is appended
                    // so the coach hears which vehicle was affected.
                    String hphm = ircDrillVehicleSchema.getHphm();
                    if ("0".equals(zllx)) {
                        myToast(mainActivity, "已紧急刹车，"+hphm);
                    }else{
                        myToast(mainActivity, "刹车已解除，"+hphm);
                    }
                }else{
                    String msg = res.getString("msg");
                    MyUtils.print("自动刹车返回结果："+msg);
                    // The server's msg is spoken and shown as it stands.
                    myToast(mainActivity, msg);
                }
            } else {
                myToast(mainActivity, "远程服务器无响应");
            }
        }
    }

    /**
     * 得到教练提示框
     * @param activity
     * @param msg
     */
    public void myToast(MainActivity activity, String msg) {
        // The speak call runs on the caller's thread, which may be a pool thread, while the toast
        // is always moved to the UI thread.
        baiDuTTsPlayer.speak(msg);
        activity.runOnUiThread(new MyToastThread(activity, msg));
    }
}
