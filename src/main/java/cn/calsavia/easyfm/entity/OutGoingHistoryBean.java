/*
 * Holds one record of three strings, integralValue, commodityName and time, with plain getters and
 * setters; nothing is parsed or checked, so each value stays in the form it was set.
 */
package cn.calsavia.easyfm.entity;

import java.io.Serializable;

public class OutGoingHistoryBean implements Serializable {
    private String integralValue;
    private String commodityName;
    private String time;

    public String getIntegralValue() {
        return integralValue;
    }

    public void setIntegralValue(String integralValue) {
        this.integralValue = integralValue;
    }

    public String getCommodityName() {
        return commodityName;
    }

    public void setCommodityName(String commodityName) {
        this.commodityName = commodityName;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
