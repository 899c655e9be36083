/*
 * Wraps a String code and a single reward.
 */
package cn.calsavia.easyfm.entity;

import java.io.Serializable;

/**
 * Reply for a single exchange reward, with a String code ("100200" is success).
 */
public class ExchangeResponseSigle implements Serializable {
    private String code;
    private ExchangeEntity data;

    public String getCode() {
        return code;
    }

    public ExchangeEntity getData() {
        return data;
    }
}
