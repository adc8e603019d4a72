/*
 * Home screen activity. onCreate loads the layout, starts the speech player, turns the cached
 * point list into spinner labels, lets DialogService bind the views, and only then creates
 * InitVehData. The public view fields are the shared surface through which DialogService and
 * MqttService reach this screen, so their names must stay in step with those services. logout
 * stops the data connections, empties the stored token and finishes the activity.
 */
package tech.talbenor.icoachmon.modules.pages.index;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import tech.talbenor.icoachmon.R;
import tech.talbenor.icoachmon.farmework.ttsutil.BaiDuTTsPlayer;
import tech.talbenor.icoachmon.farmework.utils.MyUtils;
import tech.talbenor.icoachmon.farmework.utils.SPUtil;
import tech.talbenor.icoachmon.farmework.utils.SpinnerArrayAdapter;
import tech.talbenor.icoachmon.farmework.utils.SysCache;
import tech.talbenor.icoachmon.modules.pages.index.service.DialogService;
import tech.talbenor.icoachmon.modules.pages.index.service.InitVehData;
import tech.talbenor.icoachmon.modules.pages.pojo.IrcAuthSchoolinfoSchema;

/**
 * 首页：头部信息、训练场选择、六个车辆显示框；视图由 DialogService 查找并写入以下字段
 */
public class MainActivity extends Activity {
    /**
     * Static, so services can reach it without a reference to this activity. Each onCreate
     * replaces it, so it refers to the newest activity's service, which is also the one logout
     * stops.
     */
    public static InitVehData initVehData;//车辆数据初始化服务

    public int screenWidth;
    private BaiDuTTsPlayer baiDuTTsPlayer;

    //训练场下拉框
    public List<IrcAuthSchoolinfoSchema> xlcSchemas;
    /**
     * Label i is the name of xlcSchemas.get(i), so one spinner position indexes both. It stays
     * null when no points are cached.
     */
    public String[] mStringArray;
    public Spinner mSpinner;
    public SpinnerArrayAdapter mAdapter;

    //弹窗
    public View main_cz_view, shache_zt_view, confirm_shache_view, jiechushache_view, login_out_view;
    public PopupWindow main_popup_cz, shache_zt_popup, confirm_shache_popup, jiechushache_popup, login_out_popup;
    public Button confirm_shache_dialog_close_btn, jiechushache_dialog_close_btn;
    public Button login_out_dialog_close_btn, login_out_dialog_cancel_btn, login_out_dialog_confirm_btn;

    //车辆状态弹窗内容
    public TextView text_hphm, text_sd;
    /**
     * MqttService fills these sixteen fields in order from a message's ld array.
     */
    public TextView text_ld_1, text_ld_2, text_ld_3, text_ld_4, text_ld_5, text_ld_6, text_ld_7, text_ld_8;
    public TextView text_ld_9, text_ld_10, text_ld_11, text_ld_12, text_ld_13, text_ld_14, text_ld_15, text_ld_16;
    public ImageView shache_zt_car;

    //头部与车辆显示框
    public ImageView title_gif, refresh_img;
    public Button refresh_btn, login_out_btn;
    /**
     * Boxes 1 to 6. MqttService shows one page of up to six vehicles in them, with slot index 0
     * being xsk_1.
     */
    public RelativeLayout xsk_1, xsk_2, xsk_3, xsk_4, xsk_5, xsk_6;

    //加载动画
    public View loading_layout, loading_layout_1, loading_layout_2, loading_layout_3, loading_layout_4, loading_layout_5, loading_layout_6;
    public ImageView loading_img, loading_img_1, loading_img_2, loading_img_3, loading_img_4, loading_img_5, loading_img_6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        baiDuTTsPlayer = new BaiDuTTsPlayer(this);

        xlcSchemas = SysCache.getXlcSchemas();
        // isNotBlank is false both for null and for an empty list.
        if (MyUtils.isNotBlank(xlcSchemas)) {
            mStringArray = new String[xlcSchemas.size()];
            for (int i = 0; i < xlcSchemas.size(); i++) {
                mStringArray[i] = xlcSchemas.get(i).getXlcmc();
            }
        }

        DialogService dialogService = new DialogService(this);
        dialogService.initPopup();//initGif 读取 shache_zt_view，须先执行
        dialogService.initGif();
        dialogService.initShache();
        dialogService.initLoginOut();
        dialogService.initSpinner();

        // Created after the views are bound, because services built from this activity read its
        // view fields. MqttService, for one, copies the box views in its constructor.
        initVehData = new InitVehData(this);
    }

    public BaiDuTTsPlayer getBaiDuTTsPlayer() {
        return baiDuTTsPlayer;
    }

    public static InitVehData getInitVehData() {
        return initVehData;
    }

    //退出登录：停止连接、清除令牌、关闭首页
    public void logout() {
        initVehData.stop();
        // The token is stored as an empty string rather than removed, so a later getString returns
        // "" instead of the caller's default.
        SPUtil.putString(this, "appToken", "");
        finish();
    }
}
