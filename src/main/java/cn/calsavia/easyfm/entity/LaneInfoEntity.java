/*
 * Server-parsed lane whose style, rows and data the app may overwrite through setters.
 */
package cn.calsavia.easyfm.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One lane of a page. adEntity and head are set by the app, not by the server.
 */
public class LaneInfoEntity implements Serializable {
    private String id;
    private String title;
    /**
     * Display style and row count, both replaceable by the app through setters.
     */
    private int style;
    private int rows;
    /**
     * An int flag from the reply with no setter.
     */
    private int hasDetail;
    /**
     * The item list, replaceable through setData. It may be null when the reply omits it.
     */
    private List<LaneDataEntity> data;
    /**
     * Never present in the reply, so it stays null until the app attaches an advert.
     */
    private AdEntity adEntity;
    /**
     * False by default, set only by the app.
     */
    private boolean head;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public int getRows() {
        return rows;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public int getHasDetail() {
        return hasDetail;
    }

    public List<LaneDataEntity> getData() {
        return data;
    }

    public void setData(List<LaneDataEntity> data) {
        this.data = data;
    }

    public AdEntity getAdEntity() {
        return adEntity;
    }

    public void setAdEntity(AdEntity adEntity) {
        this.adEntity = adEntity;
    }

    public boolean isHead() {
        return head;
    }

    public void setHead(boolean head) {
        this.head = head;
    }
}
