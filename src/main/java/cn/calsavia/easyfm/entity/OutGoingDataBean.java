/*
 * Holds only a history list of OutGoingHistoryBean records, with no annotations or logic.
 */
package cn.calsavia.easyfm.entity;

import java.io.Serializable;
import java.util.List;

public class OutGoingDataBean implements Serializable {
    private List<OutGoingHistoryBean> history;

    public List<OutGoingHistoryBean> getHistory() {
        return history;
    }

    public void setHistory(List<OutGoingHistoryBean> history) {
        this.history = history;
    }
}
