/*
 * Read-only record of one recognition result. Unlike Song, its performer field is named artists,
 * and it carries no id or favourite fields.
 */
package cn.calsavia.easyfm.entity;

import java.io.Serializable;

/**
 * The song the monitoring service recognised last.
 */
public class MonitoringFirstBean implements Serializable {
    private String title;
    private String artists;
    private String album;
    private String time;

    public String getTitle() {
        return title;
    }

    public String getArtists() {
        return artists;
    }

    public String getAlbum() {
        return album;
    }

    public String getTime() {
        return time;
    }
}
