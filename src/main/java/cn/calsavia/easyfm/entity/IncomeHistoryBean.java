/*
 * Read-only score income entry.
 */
package cn.calsavia.easyfm.entity;

import java.io.Serializable;

/**
 * One score income: the task that earned it, the value and the time.
 */
public class IncomeHistoryBean implements Serializable {
    private String taskName;
    /**
     * The value is a String, so any sign or format comes from the reply as it is.
     */
    private String integralValue;
    private String time;

    public String getTaskName() {
        return taskName;
    }

    public String getIntegralValue() {
        return integralValue;
    }

    public String getTime() {
        return time;
    }
}
