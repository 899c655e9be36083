/*
 * Mutable time choice for a list. time is free text with no format enforced, and select starts
 * false until the app marks the chosen entry.
 */
package cn.calsavia.easyfm.entity;

import java.io.Serializable;

/**
 * A time choice in a list and whether it is selected.
 */
public class TimerBean implements Serializable {
    private String time;
    private boolean select;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
