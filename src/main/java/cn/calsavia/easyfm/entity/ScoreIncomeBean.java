/*
 * Wraps an IncomeDataBean under a String code; data stays null unless the reply sets it.
 */
package cn.calsavia.easyfm.entity;

import java.io.Serializable;

/**
 * Score income reply, with a String code ("100200" is success).
 */
public class ScoreIncomeBean implements Serializable {
    private String code;
    private IncomeDataBean data;

    public String getCode() {
        return code;
    }

    public IncomeDataBean getData() {
        return data;
    }
}
