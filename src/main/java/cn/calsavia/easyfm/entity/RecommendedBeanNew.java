/*
 * Holds two lists of the same RecommendedDetailBean type, data and recommend, either of which
 * stays null when absent. status is a String, so it is compared with equals.
 */
package cn.calsavia.easyfm.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Recommended programmes, with a String status ("100200" is success) and a recommend list.
 */
public class RecommendedBeanNew implements Serializable {
    private String status;
    private List<RecommendedDetailBean> data;
    private List<RecommendedDetailBean> recommend;

    public String getStatus() {
        return status;
    }

    public List<RecommendedDetailBean> getData() {
        return data;
    }

    public List<RecommendedDetailBean> getRecommend() {
        return recommend;
    }
}
