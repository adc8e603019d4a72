/*
 * Process-wide static holder for values set at login and on the home screen. Every field starts
 * null and stays null until a caller sets it. Getters hand back the stored objects themselves, so
 * changing a returned list changes the cached one. MqttService reads the system cache, sjh and the
 * vehicle list when it is built or connects, so these must be set before then.
 */
package tech.talbenor.icoachmon.farmework.utils;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import tech.talbenor.icoachmon.modules.pages.pojo.IrcAuthSchoolinfoSchema;
import tech.talbenor.icoachmon.modules.pages.pojo.IrcDrillVehicleSchema;

/**
 * 登录时及首页写入的全局缓存
 */
public class SysCache {
    /**
     * MqttService reads the keys dwsjHost, dwsjUsername and dwsjPwd from this object. A missing or
     * blank key leaves MqttService's default in place.
     */
    private static JSONObject systemInitialCache;//系统初始化缓存
    /**
     * Begins the MQTT client id in MqttService. If this is left null, the id begins with the text
     * null.
     */
    private static String sjh;//登录手机号
    private static String currentXlcdddh;//当前训练场
    private static IrcAuthSchoolinfoSchema selectedSchema;//目前选中的训练场
    /**
     * MqttService calls size() on this list, so it must be non-null before a MqttService is used.
     */
    private static List<IrcDrillVehicleSchema> vehs;//当前训练场车辆
    /**
     * MainActivity makes one spinner label per entry, in list order. A null or empty list leaves
     * its label array null.
     */
    private static List<IrcAuthSchoolinfoSchema> xlcSchemas;//训练场列表

    public static JSONObject getSystemInitialCache() {
        return systemInitialCache;
    }

    public static void setSystemInitialCache(JSONObject systemInitialCache) {
        SysCache.systemInitialCache = systemInitialCache;
    }

    public static String getSjh() {
        return sjh;
    }

    public static void setSjh(String sjh) {
        SysCache.sjh = sjh;
    }

    public static String getCurrentXlcdddh() {
        return currentXlcdddh;
    }

    public static void setCurrentXlcdddh(String currentXlcdddh) {
        SysCache.currentXlcdddh = currentXlcdddh;
    }

    public static IrcAuthSchoolinfoSchema getSelectedSchema() {
        return selectedSchema;
    }

    public static void setSelectedSchema(IrcAuthSchoolinfoSchema selectedSchema) {
        SysCache.selectedSchema = selectedSchema;
    }

    public static List<IrcDrillVehicleSchema> getVehs() {
        return vehs;
    }

    public static void setVehs(List<IrcDrillVehicleSchema> vehs) {
        SysCache.vehs = vehs;
    }

    public static List<IrcAuthSchoolinfoSchema> getXlcSchemas() {
        return xlcSchemas;
    }

    public static void setXlcSchemas(List<IrcAuthSchoolinfoSchema> xlcSchemas) {
        SysCache.xlcSchemas = xlcSchemas;
    }
}
