/*
 * Schedule reply whose data is nested: the outer list indexes days, so data.get(0).get(2) is the
 * third item of the first day.
 */
package cn.calsavia.easyfm.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Programme schedule reply: data holds one list of schedule items per day.
 */
public class ProgramListBean implements Serializable {
    private int status;
    private String message;
    private List<List<ProgramListDetailBean>> data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<List<ProgramListDetailBean>> getData() {
        return data;
    }
}
