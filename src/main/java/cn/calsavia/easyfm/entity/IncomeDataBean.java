/*
 * Gson model of income data, carrying only a history list of IncomeHistoryBean read from the
 * history key.
 */
package cn.calsavia.easyfm.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 收益数据
 */
public class IncomeDataBean implements Serializable {
    @SerializedName("history")
    private List<IncomeHistoryBean> history;

    public List<IncomeHistoryBean> getHistory() {
        return history;
    }

    public void setHistory(List<IncomeHistoryBean> history) {
        this.history = history;
    }
}
