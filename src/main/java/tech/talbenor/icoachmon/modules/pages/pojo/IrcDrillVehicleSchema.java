/*
 * Bean for one vehicle. MqttService shows its hphm in a box and uses czzdsbsbm as the key for live
 * messages, loading state and brake state.
 */
package tech.talbenor.icoachmon.modules.pages.pojo;

/**
 * 训练车辆
 */
public class IrcDrillVehicleSchema {
    private String hphm;//号牌号码
    private String jyw;//校验位
    private String czzdsbsbm;//车载终端设备识别码

    public String getHphm() {
        return hphm;
    }

    public void setHphm(String hphm) {
        this.hphm = hphm;
    }

    public String getJyw() {
        return jyw;
    }

    public void setJyw(String jyw) {
        this.jyw = jyw;
    }

    public String getCzzdsbsbm() {
        return czzdsbsbm;
    }

    public void setCzzdsbsbm(String czzdsbsbm) {
        this.czzdsbsbm = czzdsbsbm;
    }
}
