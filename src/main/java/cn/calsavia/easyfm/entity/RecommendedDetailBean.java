/*
 * Flat record used alike for programmes, episodes and adverts, so which fields are filled depends
 * on the entry. Every field except advertisement is a String.
 */
package cn.calsavia.easyfm.entity;

import java.io.Serializable;

/**
 * One recommended programme or episode, or an advert when advertisement is true.
 */
public class RecommendedDetailBean implements Serializable {
    private String id;
    private String programId;
    private String title;
    private String info;
    /**
     * Held as a String, so any arithmetic on it needs parsing first.
     */
    private String length;
    private String mediaUrl;
    private String programUrl;
    private String sign;
    private String date;
    private String programType;
    private String categoryId;
    /**
     * Defaults to false, so an entry whose reply leaves it out counts as content, not an advert.
     */
    private boolean advertisement;

    public String getId() {
        return id;
    }

    public String getProgramId() {
        return programId;
    }

    public String getTitle() {
        return title;
    }

    public String getInfo() {
        return info;
    }

    public String getLength() {
        return length;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public String getProgramUrl() {
        return programUrl;
    }

    public String getSign() {
        return sign;
    }

    public String getDate() {
        return date;
    }

    public String getProgramType() {
        return programType;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public boolean isAdvertisement() {
        return advertisement;
    }
}
