/*
 * The favourite programme list sits directly under data.
 */
package cn.calsavia.easyfm.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A page of favourite programmes.
 */
public class FavoriteListResponse implements Serializable {
    private List<MoreDetailBean> data;

    public List<MoreDetailBean> getData() {
        return data;
    }
}
