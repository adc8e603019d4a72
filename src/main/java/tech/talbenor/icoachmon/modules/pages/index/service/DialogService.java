/*
 * Builds the main screen's popup windows and wires its header controls, storing every inflated
 * view and PopupWindow in public fields of the MainActivity passed to the constructor, so the
 * activity and these listeners share one set of view references. The init methods depend on each
 * other's fields: initPopup must run before initGif, which reads the status popup's view, and
 * initGif must run before a tile is double-clicked, because the status popup is anchored at the
 * title image it finds. Showing the status, or logout, popup dims the activity window to alpha
 * 0.3, and every popup's dismiss listener here puts alpha back to 1.0. Double-clicking one of six
 * tiles records its number 1 to 6 in winNum and shows the status popup; dismissing it resets
 * winNum to 0 and blanks its text fields. The header spinner maps a selected position to an entry
 * of xlcSchemas, stores it in SysCache and calls MainActivity.initVehData.Init(); the refresh
 * button re-applies the stored selection and calls the same Init.
 */
package tech.talbenor.icoachmon.modules.pages.index.service;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import tech.talbenor.icoachmon.R;
import tech.talbenor.icoachmon.farmework.utils.MyClickListener;
import tech.talbenor.icoachmon.farmework.utils.MyUtils;
import tech.talbenor.icoachmon.farmework.utils.SpinnerArrayAdapter;
import tech.talbenor.icoachmon.farmework.utils.SysCache;
import tech.talbenor.icoachmon.farmework.utils.ThreadPoolUtil;
import tech.talbenor.icoachmon.modules.pages.index.MainActivity;
import tech.talbenor.icoachmon.modules.pages.pojo.IrcAuthSchoolinfoSchema;

public class DialogService {

    /**
     * Owner of every view and popup this class creates; the class keeps no view references of its
     * own, so anything built here is reached afterwards through this activity's fields.
     */
    private MainActivity mainActivity;

    /**
     * Only stores the activity; the init methods look up views on the activity itself, so they
     * must be called after its content view is set, or findViewById returns null.
     */
    public DialogService(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    /**
     * Creates two popups, main_popup_cz and the status popup shache_zt_popup, and caches the
     * status popup's sixteen text_ld fields plus text_hphm and text_sd on the activity so they can
     * be written to without another lookup.
     */
    public void initPopup(){
        // 获取app的屏幕的宽度和高度（设备屏幕的宽和高）
        int screenWidth = mainActivity.getResources().getDisplayMetrics().widthPixels;
        // Sizes here come from the live display metrics rather than the activity's screenWidth
        // field; on a 1080 x 1920 screen main_popup_cz is 1080/1.44 = 750 wide and 1920/1.8 =
        // 1066.67, truncated by the cast to 1066, high.
        int screenHeight = mainActivity.getResources().getDisplayMetrics().heightPixels;

        // 创建查看车辆弹窗实例
        mainActivity.main_cz_view = LayoutInflater.from(mainActivity).inflate(R.layout.privacy_dialog_cz_common, null, false);
        // 创建弹窗实例
        mainActivity.main_popup_cz = new PopupWindow(mainActivity.main_cz_view);
        // 设置popupWindow的宽度
        mainActivity.main_popup_cz.setWidth((int) (screenWidth/1.44));
        // 设置popupWindow的高度
        mainActivity.main_popup_cz.setHeight((int) (screenHeight/1.8));
        // 设置popupWindow是否获取焦点
        mainActivity.main_popup_cz.setFocusable(false);
        // 设置popupWindow是否可单击
        mainActivity.main_popup_cz.setTouchable(true);
        // 设置popupWindow点击外部时是否cancel
        mainActivity.main_popup_cz.setOutsideTouchable(false);
        // 设置popupWindow加载/消失动画样式
        mainActivity.main_popup_cz.setAnimationStyle(R.style.pop_animation);


        // 创建车辆状态弹窗实例
        mainActivity.shache_zt_view = LayoutInflater.from(mainActivity).inflate(R.layout.shache_zt_dialog_common, null, false);
        // 创建弹窗实例
        mainActivity.shache_zt_popup = new PopupWindow(mainActivity.shache_zt_view);
        // 设置popupWindow的宽度
        mainActivity.shache_zt_popup.setWidth((int) mainActivity.getResources().getDimension(R.dimen.dp_280));
        // 设置popupWindow的高度
        mainActivity.shache_zt_popup.setHeight((int) mainActivity.getResources().getDimension(R.dimen.dp_460));
        // 设置popupWindow是否获取焦点，获取焦点后无法操作后面的内容 注意：设置为false时输入框无法唤起软键盘
        mainActivity.shache_zt_popup.setFocusable(true);
        // 设置popupWindow是否可单击
        mainActivity.shache_zt_popup.setTouchable(true);
        // 设置popupWindow点击外部时是否cancel
        mainActivity.shache_zt_popup.setOutsideTouchable(true);
        // 设置popupWindow加载/消失动画样式
        mainActivity.shache_zt_popup.setAnimationStyle(R.style.pop_animation);
        // The width and height above are dimension resources that getDimension returns in pixels
        // as floats, truncated by the cast. The shared dismissListener clears the status fields
        // and resets winNum; with focus and outside touch both on, tapping outside the popup also
        // dismisses it and takes this path.
        mainActivity.shache_zt_popup.setOnDismissListener(dismissListener);
        // close_dialog_btn is looked up inside this popup's own view; the confirm_shache,
        // jiechushache and logout dialogs reuse the same id, which works because each lookup is
        // scoped to its own inflated layout, so each close button dismisses only its own popup.
        Button shache_zt_close_btn = mainActivity.shache_zt_view.findViewById(R.id.close_dialog_btn);
        shache_zt_close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.shache_zt_popup.dismiss();
            }
        });

        // These lookups run against shache_zt_view, not the activity, so they find views inside
        // the status popup even though it has not been shown yet.
        mainActivity.text_ld_1 = (TextView) mainActivity.shache_zt_view.findViewById(R.id.text_ld_1);
        mainActivity.text_ld_2 = (TextView) mainActivity.shache_zt_view.findViewById(R.id.text_ld_2);
        mainActivity.text_ld_3 = (TextView) mainActivity.shache_zt_view.findViewById(R.id.text_ld_3);
        mainActivity.text_ld_4 = (TextView) mainActivity.shache_zt_view.findViewById(R.id.text_ld_4);
        mainActivity.text_ld_5 = (TextView) mainActivity.shache_zt_view.findViewById(R.id.text_ld_5);
        mainActivity.text_ld_6 = (TextView) mainActivity.shache_zt_view.findViewById(R.id.text_ld_6);

        mainActivity.text_ld_7 = (TextView) mainActivity.shache_zt_view.findViewById(R.id.text_ld_7);
        mainActivity.text_ld_8 = (TextView) mainActivity.shache_zt_view.findViewById(R.id.text_ld_8);
        mainActivity.text_ld_9 = (TextView) mainActivity.shache_zt_view.findViewById(R.id.text_ld_9);
        mainActivity.text_ld_10 = (TextView) mainActivity.shache_zt_view.findViewById(R.id.text_ld_10);
        mainActivity.text_ld_11 = (TextView) mainActivity.shache_zt_view.findViewById(R.id.text_ld_11);
        mainActivity.text_ld_12 = (TextView) mainActivity.shache_zt_view.findViewById(R.id.text_ld_12);

        mainActivity.text_ld_13 = (TextView) mainActivity.shache_zt_view.findViewById(R.id.text_ld_13);
        mainActivity.text_ld_14 = (TextView) mainActivity.shache_zt_view.findViewById(R.id.text_ld_14);
        mainActivity.text_ld_15 = (TextView) mainActivity.shache_zt_view.findViewById(R.id.text_ld_15);
        mainActivity.text_ld_16 = (TextView) mainActivity.shache_zt_view.findViewById(R.id.text_ld_16);

        mainActivity.text_hphm = (TextView) mainActivity.shache_zt_view.findViewById(R.id.text_hphm);

        mainActivity.text_sd = (TextView) mainActivity.shache_zt_view.findViewById(R.id.text_sd);
    }

    /**
     * Finds the header and tile views on the activity, loads drawables into the image views
     * through Glide, and attaches the tile touch listener and refresh handler. It reads
     * shache_zt_view, so initPopup must already have run or the lookup below throws a
     * NullPointerException.
     */
    public void initGif(){
        mainActivity.refresh_img = (ImageView) mainActivity.findViewById(R.id.refresh_img);
        mainActivity.refresh_btn = (Button) mainActivity.findViewById(R.id.head_btn_refresh);

        // shache_zt_car lives in the status popup's layout, which is why it is found through
        // shache_zt_view rather than the activity; its drawable is loaded once here, not each time
        // the popup opens.
        mainActivity.shache_zt_car = (ImageView) mainActivity.shache_zt_view.findViewById(R.id.shache_zt_car);

        //设置车辆监听事件
        mainActivity.xsk_1 = mainActivity.findViewById(R.id.xsk1);
        mainActivity.xsk_2 = mainActivity.findViewById(R.id.xsk2);
        mainActivity.xsk_3 = mainActivity.findViewById(R.id.xsk3);
        mainActivity.xsk_4 = mainActivity.findViewById(R.id.xsk4);
        mainActivity.xsk_5 = mainActivity.findViewById(R.id.xsk5);
        mainActivity.xsk_6 = mainActivity.findViewById(R.id.xsk6);
        // All six tiles share one listener instance built from callBack, and the callback tells
        // them apart only by view id, so a new tile needs both a lookup here and a case in
        // doubleClick.
        mainActivity.xsk_1.setOnTouchListener(listener);
        mainActivity.xsk_2.setOnTouchListener(listener);
        mainActivity.xsk_3.setOnTouchListener(listener);
        mainActivity.xsk_4.setOnTouchListener(listener);
        mainActivity.xsk_5.setOnTouchListener(listener);
        mainActivity.xsk_6.setOnTouchListener(listener);

        //车辆加载的动画
        mainActivity.loading_layout = mainActivity.findViewById(R.id.loading_layout);
        // Each tile has its own loading layout and image, plus one overall loading_img; the same
        // loading drawable goes into all seven images below.
        mainActivity.loading_layout_1 = mainActivity.findViewById(R.id.zhuti_xsk_loading_layout_1);
        mainActivity.loading_layout_2 = mainActivity.findViewById(R.id.zhuti_xsk_loading_layout_2);
        mainActivity.loading_layout_3 = mainActivity.findViewById(R.id.zhuti_xsk_loading_layout_3);
        mainActivity.loading_layout_4 = mainActivity.findViewById(R.id.zhuti_xsk_loading_layout_4);
        mainActivity.loading_layout_5 = mainActivity.findViewById(R.id.zhuti_xsk_loading_layout_5);
        mainActivity.loading_layout_6 = mainActivity.findViewById(R.id.zhuti_xsk_loading_layout_6);
        mainActivity.loading_img = (ImageView) mainActivity.findViewById(R.id.loading_img);
        mainActivity.loading_img_1 = (ImageView) mainActivity.findViewById(R.id.zhuti_xsk_loading_img_1);
        mainActivity.loading_img_2 = (ImageView) mainActivity.findViewById(R.id.zhuti_xsk_loading_img_2);
        mainActivity.loading_img_3 = (ImageView) mainActivity.findViewById(R.id.zhuti_xsk_loading_img_3);
        mainActivity.loading_img_4 = (ImageView) mainActivity.findViewById(R.id.zhuti_xsk_loading_img_4);
        mainActivity.loading_img_5 = (ImageView) mainActivity.findViewById(R.id.zhuti_xsk_loading_img_5);
        mainActivity.loading_img_6 = (ImageView) mainActivity.findViewById(R.id.zhuti_xsk_loading_img_6);

        Glide.with(mainActivity).load(R.drawable.loading).into(mainActivity.loading_img);
        Glide.with(mainActivity).load(R.drawable.loading).into(mainActivity.loading_img_1);
        Glide.with(mainActivity).load(R.drawable.loading).into(mainActivity.loading_img_2);
        Glide.with(mainActivity).load(R.drawable.loading).into(mainActivity.loading_img_3);
        Glide.with(mainActivity).load(R.drawable.loading).into(mainActivity.loading_img_4);
        Glide.with(mainActivity).load(R.drawable.loading).into(mainActivity.loading_img_5);
        Glide.with(mainActivity).load(R.drawable.loading).into(mainActivity.loading_img_6);

        Glide.with(mainActivity).load(R.drawable.shache_zt_car_gif).into(mainActivity.shache_zt_car);
        //设置标题动画
        mainActivity.title_gif = (ImageView) mainActivity.findViewById(R.id.title_gif);
        // title_gif is also the anchor view for showShacheZtPopup, so the status popup cannot be
        // shown until this lookup has run.
        Glide.with(mainActivity).load(R.drawable.main_title).into(mainActivity.title_gif);


        //设置刷新按钮事件和动画
        mainActivity.refresh_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pool task does nothing but post back to the refresh button, so all the work
                // inside runs on the UI thread through the view's message queue, where view and
                // Glide calls belong.
                ThreadPoolUtil.execute(new Runnable() {
                    @Override
                    public void run() {
                        mainActivity.refresh_btn.post(new Runnable() {
                            @Override
                            public void run() {

                                mainActivity.refresh_img.setBackgroundResource(R.color.transparent);
                                Glide.with(mainActivity).load(R.drawable.refresh_gif).into(mainActivity.refresh_img);
                                // 设置目前选中的校车点
                                IrcAuthSchoolinfoSchema selectedSchema = SysCache.getSelectedSchema();
                                // When a selection is stored in SysCache the spinner is moved back
                                // to it: indexOf finds the entry in xlcSchemas through equals, and
                                // the adapter is notified before setSelection is applied with
                                // animation on.
                                if(MyUtils.isNotBlank(selectedSchema)){
                                    int index= mainActivity.xlcSchemas.indexOf(selectedSchema);
                                    mainActivity.mAdapter.notifyDataSetChanged();
                                    mainActivity.mSpinner.setSelection(index,true);
                                }

                                // Called whether or not a selection is stored, so pressing refresh
                                // with nothing selected still calls Init.
                                MainActivity.initVehData.Init();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Builds the confirm_shache and jiechushache popups with identical size and touch settings.
     * Both take width and height from mainActivity.screenWidth, so that field must be set before
     * this runs; at 1080 each popup is 1080/1.5 = 720 by 1080/2.4 = 450 pixels, and a screenWidth
     * of 0 gives a zero-sized window.
     */
    public void initShache(){
        mainActivity.confirm_shache_view = LayoutInflater.from(mainActivity).inflate(R.layout.confirm_shache_dialog_common, null, false);
        // 创建弹窗实例
        mainActivity.confirm_shache_popup = new PopupWindow(mainActivity.confirm_shache_view);
        // 设置popupWindow的宽度
        mainActivity.confirm_shache_popup.setWidth((int) (mainActivity.screenWidth/1.5));
        // 设置popupWindow的高度
        mainActivity.confirm_shache_popup.setHeight((int) (mainActivity.screenWidth/2.4));
        // 设置popupWindow是否获取焦点，获取焦点后无法操作后面的内容 注意：设置为false时输入框无法唤起软键盘
        mainActivity.confirm_shache_popup.setFocusable(true);
        // 设置popupWindow是否可单击
        mainActivity.confirm_shache_popup.setTouchable(true);
        // 设置popupWindow点击外部时是否cancel
        mainActivity.confirm_shache_popup.setOutsideTouchable(true);
        // 设置popupWindow加载/消失动画样式
        mainActivity.confirm_shache_popup.setAnimationStyle(R.style.pop_animation);
        // Restores full window alpha and then, through a post on login_out_btn, resets all six
        // tiles to the main_zhuti_xsk_bg background. login_out_btn is only assigned in
        // initLoginOut, so that method must have run before this popup is dismissed.
        mainActivity.confirm_shache_popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = mainActivity.getWindow().getAttributes();
                lp.alpha = 1.0f;
                mainActivity.getWindow().setAttributes(lp);
                mainActivity.login_out_btn.post(new Runnable() {
                    @Override
                    public void run() {
                        mainActivity.xsk_1.setBackgroundResource(R.drawable.main_zhuti_xsk_bg);
                        mainActivity.xsk_2.setBackgroundResource(R.drawable.main_zhuti_xsk_bg);
                        mainActivity.xsk_3.setBackgroundResource(R.drawable.main_zhuti_xsk_bg);
                        mainActivity.xsk_4.setBackgroundResource(R.drawable.main_zhuti_xsk_bg);
                        mainActivity.xsk_5.setBackgroundResource(R.drawable.main_zhuti_xsk_bg);
                        mainActivity.xsk_6.setBackgroundResource(R.drawable.main_zhuti_xsk_bg);
                    }
                });
            }
        });
        mainActivity.confirm_shache_dialog_close_btn = mainActivity.confirm_shache_view.findViewById(R.id.close_dialog_btn);
        mainActivity.confirm_shache_dialog_close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.confirm_shache_popup.dismiss();
            }
        });

        //初始化解除刹车弹窗
        mainActivity.jiechushache_view = LayoutInflater.from(mainActivity).inflate(R.layout.jiechushache_dialog_common, null, false);
        // 创建弹窗实例
        mainActivity.jiechushache_popup = new PopupWindow(mainActivity.jiechushache_view);
        // 设置popupWindow的宽度
        mainActivity.jiechushache_popup.setWidth((int) (mainActivity.screenWidth/1.5));
        // 设置popupWindow的高度
        mainActivity.jiechushache_popup.setHeight((int) (mainActivity.screenWidth/2.4));
        // 设置popupWindow是否获取焦点，获取焦点后无法操作后面的内容 注意：设置为false时输入框无法唤起软键盘
        mainActivity.jiechushache_popup.setFocusable(true);
        // 设置popupWindow是否可单击
        mainActivity.jiechushache_popup.setTouchable(true);
        // 设置popupWindow点击外部时是否cancel
        mainActivity.jiechushache_popup.setOutsideTouchable(true);
        // 设置popupWindow加载/消失动画样式
        mainActivity.jiechushache_popup.setAnimationStyle(R.style.pop_animation);
        // Only restores alpha; unlike the confirm_shache popup it leaves the tile backgrounds as
        // they are.
        mainActivity.jiechushache_popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = mainActivity.getWindow().getAttributes();
                lp.alpha = 1.0f;
                mainActivity.getWindow().setAttributes(lp);
            }
        });
        mainActivity.jiechushache_dialog_close_btn = mainActivity.jiechushache_view.findViewById(R.id.close_dialog_btn);
        mainActivity.jiechushache_dialog_close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.jiechushache_popup.dismiss();
            }
        });
    }

    /**
     * Builds the logout popup, where close and cancel both just dismiss it, and wires the header
     * button that opens it. Its size follows the same screenWidth/1.5 by screenWidth/2.4 rule as
     * the popups in initShache.
     */
    public void initLoginOut(){
        mainActivity.login_out_view = LayoutInflater.from(mainActivity).inflate(R.layout.login_out_dialog_common, null, false);
        // 创建弹窗实例
        mainActivity.login_out_popup = new PopupWindow(mainActivity.login_out_view);
        // 设置popupWindow的宽度
        mainActivity.login_out_popup.setWidth((int) (mainActivity.screenWidth/1.5));
        // 设置popupWindow的高度
        mainActivity.login_out_popup.setHeight((int) (mainActivity.screenWidth/2.4));
        // 设置popupWindow是否获取焦点，获取焦点后无法操作后面的内容 注意：设置为false时输入框无法唤起软键盘
        mainActivity.login_out_popup.setFocusable(true);
        // 设置popupWindow是否可单击
        mainActivity.login_out_popup.setTouchable(true);
        // 设置popupWindow点击外部时是否cancel
        mainActivity.login_out_popup.setOutsideTouchable(true);
        // 设置popupWindow加载/消失动画样式
        mainActivity.login_out_popup.setAnimationStyle(R.style.pop_animation);
        // Close, cancel, confirm and an outside touch all end in dismiss, so this one listener is
        // where the dimming applied by the header button is undone.
        mainActivity.login_out_popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = mainActivity.getWindow().getAttributes();
                lp.alpha = 1.0f;
                mainActivity.getWindow().setAttributes(lp);

            }
        });
        mainActivity.login_out_dialog_close_btn = mainActivity.login_out_view.findViewById(R.id.close_dialog_btn);
        mainActivity.login_out_dialog_close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.login_out_popup.dismiss();
            }
        });

        mainActivity.login_out_dialog_cancel_btn = mainActivity.login_out_view.findViewById(R.id.login_out_cancel_btn);
        mainActivity.login_out_dialog_cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.login_out_popup.dismiss();
            }
        });

        mainActivity.login_out_dialog_confirm_btn = mainActivity.login_out_view.findViewById(R.id.login_out_confirm_btn);
        mainActivity.login_out_dialog_confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before calling logout, so the dismiss listener restores alpha before
                // the activity's logout runs; posting also defers both steps until this click
                // handler has returned.
                mainActivity.login_out_btn.post(new Runnable() {
                    @Override
                    public void run() {
                        mainActivity.login_out_popup.dismiss();
                        mainActivity.logout();
                    }
                });

            }
        });


        //主页登出按钮
        mainActivity.login_out_btn = (Button) mainActivity.findViewById(R.id.login_out);
        // Assigned after the popup above; the confirm handler and the initShache dismiss handler
        // only read login_out_btn when they run, so it has to be set before those clicks or
        // dismissals happen, not before they are wired.
        mainActivity.login_out_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with refresh, the pool task only posts back to the UI thread, where the popup
                // is shown centred over the window and the window is dimmed to alpha 0.3 until
                // dismissal sets it back.
                ThreadPoolUtil.execute(new Runnable() {
                    @Override
                    public void run() {
                        mainActivity.login_out_btn.post(new Runnable() {
                            @Override
                            public void run() {
                                // 显示popupWindow弹窗
                                mainActivity.login_out_popup.showAtLocation(mainActivity.login_out_btn, Gravity.CENTER,0,0);
                                mainActivity.login_out_popup.setFocusable(true);
                                WindowManager.LayoutParams lp = mainActivity.getWindow().getAttributes();
                                lp.alpha = 0.3f;
                                mainActivity.getWindow().setAttributes(lp);
                            }
                        });
                    }
                });
            }
        });
    }

    //数据初始化
    public void initSpinner(){

        // Entries come from mStringArray; when xlcSchemas is blank the resource array R.array.Data
        // is used, otherwise mStringArray must already hold one label per entry of xlcSchemas in
        // the same order, since a selected position is used directly as an index into xlcSchemas.
        mainActivity.mSpinner = (Spinner) mainActivity.findViewById(R.id.head_spinner);
        if (MyUtils.isBlank(mainActivity.xlcSchemas)) {
            mainActivity.mStringArray = mainActivity.getResources().getStringArray(R.array.Data);
        }
        mainActivity.mAdapter = new SpinnerArrayAdapter(mainActivity, mainActivity.mStringArray);
        mainActivity.mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // At 1080 wide the horizontal offset is 1080*73/360 = 219, and the vertical offset below
        // is 1080/18 = 60.
        mainActivity.mSpinner.setDropDownHorizontalOffset((int)(mainActivity.screenWidth/(360/73.0)));
        mainActivity.mSpinner.setDropDownVerticalOffset((int)(mainActivity.screenWidth/18.0));
        mainActivity.mSpinner.setAdapter(mainActivity.mAdapter);
        mainActivity.mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // With a blank xlcSchemas, choosing any fallback label does nothing, so the
                // resource labels never change SysCache or trigger Init.
                if (!MyUtils.isBlank(mainActivity.xlcSchemas)) {
                    IrcAuthSchoolinfoSchema schema = mainActivity.xlcSchemas.get(position);
                    // Both the entry's getXlcdddh value and the entry itself are stored before
                    // Init is called; picking position 2, for example, stores xlcSchemas.get(2)
                    // and then calls Init.
                    SysCache.setCurrentXlcdddh(schema.getXlcdddh());
                    // 设置目前选中的校车点
                    SysCache.setSelectedSchema(schema);
                    //重新初始化车辆状态
                    MainActivity.initVehData.Init();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
    }

    /**
     * Number of the tile whose status popup is open, 1 to 6, or 0 once it is dismissed;
     * openShacheZtPopup sets it and dismissListener resets it. Being static, one value is shared
     * by every instance of this class.
     */
    public static int winNum = 0;

    /**
     * Must stay declared above listener: field initializers run in textual order, so moving it
     * below would hand MyClickListener a null callback. oneClick is empty, so that callback does
     * nothing for any tile.
     */
    private MyClickListener.MyClickCallBack callBack = new MyClickListener.MyClickCallBack() {
        @Override
        public void oneClick(View v) {

        }

        @Override
        public void doubleClick(View v) {
            // Maps each tile id to its number, so a double click on xsk3 opens the popup with
            // winNum 3; any other id falls to default and opens nothing.
            switch (v.getId()){
                case R.id.xsk1:
                    openShacheZtPopup(1);
                    break;
                case R.id.xsk2:
                    openShacheZtPopup(2);
                    break;
                case R.id.xsk3:
                    openShacheZtPopup(3);
                    break;
                case R.id.xsk4:
                    openShacheZtPopup(4);
                    break;
                case R.id.xsk5:
                    openShacheZtPopup(5);
                    break;
                case R.id.xsk6:
                    openShacheZtPopup(6);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * One touch listener shared by all six tiles, built while this object is constructed, so it
     * already exists when initGif attaches it.
     */
    private View.OnTouchListener listener = new MyClickListener(callBack);

    /**
     * Can open the status popup for a given tile number without a touch; winNum is stored before
     * the popup is shown, so it already holds the number while the popup is on screen.
     */
    public void openShacheZtPopup(int num) {
        winNum = num;
        showShacheZtPopup();
    }

    private void showShacheZtPopup(){
        // 显示popupWindow弹窗
        mainActivity.shache_zt_popup.showAtLocation(mainActivity.title_gif, Gravity.CENTER,0,0);
        // Dims the whole activity window; only the shared dismissListener undoes this, so the
        // popup must close through dismiss for the window to brighten again.
        WindowManager.LayoutParams lp = mainActivity.getWindow().getAttributes();
        lp.alpha = 0.3f;
        mainActivity.getWindow().setAttributes(lp);
    }

    /**
     * Resets the status popup: winNum returns to 0 and text_ld_1 to text_ld_16 plus text_hphm are
     * cleared, so the next opening starts from blank fields, then window alpha is restored.
     */
    private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            // 弹窗消失，恢复界面
            winNum = 0;
            mainActivity.text_ld_1.setText("");
            mainActivity.text_ld_2.setText("");
            mainActivity.text_ld_3.setText("");
            mainActivity.text_ld_4.setText("");
            mainActivity.text_ld_5.setText("");
            mainActivity.text_ld_6.setText("");
            mainActivity.text_ld_7.setText("");
            mainActivity.text_ld_8.setText("");
            mainActivity.text_ld_9.setText("");
            mainActivity.text_ld_10.setText("");
            mainActivity.text_ld_11.setText("");
            mainActivity.text_ld_12.setText("");
            mainActivity.text_ld_13.setText("");
            mainActivity.text_ld_14.setText("");
            mainActivity.text_ld_15.setText("");
            mainActivity.text_ld_16.setText("");
            mainActivity.text_hphm.setText("");
            WindowManager.LayoutParams lp = mainActivity.getWindow().getAttributes();
            lp.alpha = 1.0f;
            mainActivity.getWindow().setAttributes(lp);
        }
    };
}
