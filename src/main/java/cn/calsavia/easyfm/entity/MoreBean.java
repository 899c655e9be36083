/*
 * One page of a paged programme reply. status and message report the outcome, the header fields
 * describe the programme and its advert, and data holds the MoreDetailBean rows of this page.
 * Every field is read-only.
 */
package cn.calsavia.easyfm.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A page of a programme's episodes or favourites, with the programme's own details and advert.
 */
public class MoreBean implements Serializable {
    /**
     * An int status, unlike the String status of NotificationBean.
     */
    private int status;
    private String message;
    private String logoUrl;
    private String info;
    private String favoriteId;
    private String adImageUrl;
    private String adInfoUrl;
    private String sign;
    /**
     * An int flag rather than a boolean, and 0 when the reply leaves it out; favoriteId sits
     * beside it.
     */
    private int isFavorite;
    /**
     * The paging totals are plain ints that default to 0, so an absent total reads as zero.
     */
    private int totalSize;
    private int pageSize;
    private int totalPage;
    private List<MoreDetailBean> data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getInfo() {
        return info;
    }

    public String getFavoriteId() {
        return favoriteId;
    }

    public String getAdImageUrl() {
        return adImageUrl;
    }

    public String getAdInfoUrl() {
        return adInfoUrl;
    }

    public String getSign() {
        return sign;
    }

    public int getIsFavorite() {
        return isFavorite;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public List<MoreDetailBean> getData() {
        return data;
    }
}
