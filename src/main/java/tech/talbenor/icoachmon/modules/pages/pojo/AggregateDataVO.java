/*
 * Bean for training totals; the fields start at 0. xlzsc is a long because an int count of
 * milliseconds overflows after about 24.8 days.
 */
package tech.talbenor.icoachmon.modules.pages.pojo;

/**
 * 训练汇总数据
 */
public class AggregateDataVO {
    private int xlzcs;//训练总次数
    private long xlzsc;//训练总时长（毫秒）
    private int xlzjf;//训练总积分

    public int getXlzcs() {
        return xlzcs;
    }

    public void setXlzcs(int xlzcs) {
        this.xlzcs = xlzcs;
    }

    public long getXlzsc() {
        return xlzsc;
    }

    public void setXlzsc(long xlzsc) {
        this.xlzsc = xlzsc;
    }

    public int getXlzjf() {
        return xlzjf;
    }

    public void setXlzjf(int xlzjf) {
        this.xlzjf = xlzjf;
    }
}
