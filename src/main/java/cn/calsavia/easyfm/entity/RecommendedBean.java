/*
 * Read-only list of RecommendedDetailBean with an int status, the same items that
 * RecommendedBeanNew holds under a String status.
 */
package cn.calsavia.easyfm.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Recommended or searched programmes, with an int status (1 is success).
 */
public class RecommendedBean implements Serializable {
    private int status;
    private List<RecommendedDetailBean> data;

    public int getStatus() {
        return status;
    }

    public List<RecommendedDetailBean> getData() {
        return data;
    }
}
