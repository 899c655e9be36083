/*
 * Holds an advert's image URL, click-through URL and sign. It has only getters, so its values come
 * from deserializing a reply.
 */
package cn.calsavia.easyfm.entity;

import java.io.Serializable;

/**
 * Advert shown in a lane or on a station page: image, link and sign ("isAD" marks a real advert).
 */
public class AdEntity implements Serializable {
    private String adImageUrl;
    private String adInfoUrl;
    private String sign;

    public String getAdImageUrl() {
        return adImageUrl;
    }

    public String getAdInfoUrl() {
        return adInfoUrl;
    }

    public String getSign() {
        return sign;
    }
}
