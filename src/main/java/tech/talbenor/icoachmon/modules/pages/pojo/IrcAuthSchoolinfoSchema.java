/*
 * Bean for one training point. MainActivity uses xlcmc as the point's spinner label, and xlcdddh
 * is the code SysCache holds for the current point.
 */
package tech.talbenor.icoachmon.modules.pages.pojo;

/**
 * 训练场
 */
public class IrcAuthSchoolinfoSchema {
    private String xlcdddh;//训练场地点代号
    private String xlcmc;//训练场名称

    public String getXlcdddh() {
        return xlcdddh;
    }

    public void setXlcdddh(String xlcdddh) {
        this.xlcdddh = xlcdddh;
    }

    public String getXlcmc() {
        return xlcmc;
    }

    public void setXlcmc(String xlcmc) {
        this.xlcmc = xlcmc;
    }
}
