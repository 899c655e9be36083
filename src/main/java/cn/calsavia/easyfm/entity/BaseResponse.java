/*
 * Holds an int code and a msg from a reply, read only through getters.
 */
package cn.calsavia.easyfm.entity;

import java.io.Serializable;

/**
 * Reply envelope with an int code (100200 is success) and a msg.
 */
public class BaseResponse implements Serializable {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
