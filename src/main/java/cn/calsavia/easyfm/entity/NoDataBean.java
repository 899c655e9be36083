/*
 * Holds only an outcome. status is a boxed Integer, so it is null rather than 0 when absent, and a
 * caller comparing it to 1 should test for null first, since unboxing null throws.
 */
package cn.calsavia.easyfm.entity;

import java.io.Serializable;

/**
 * Reply with a numeric status (1 is success) and a message only.
 */
public class NoDataBean implements Serializable {
    private Integer status;
    private String message;

    public Integer getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
