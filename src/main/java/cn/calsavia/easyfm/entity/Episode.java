/*
 * Read-only episode parsed from a reply. Its field names must match the reply keys exactly,
 * including the capital "ID" in episodeID and programID.
 */
package cn.calsavia.easyfm.entity;

import java.io.Serializable;

/**
 * One episode in a tag's episode list.
 */
public class Episode implements Serializable {
    /**
     * Kept as a String, like programID.
     */
    private String episodeID;
    private String programID;
    private String episodeType;
    private String picUrl;
    private String title;
    private String subTitle;
    /**
     * Date and time are separate strings and are not combined here.
     */
    private String showDate;
    private String showTime;
    private String mediaUrl;
    /**
     * Kept as an int as the reply sends it. This class doesn't say which values mean yes.
     */
    private int canDownload;
    /**
     * An int flag like canDownload, marking whether the episode has a document.
     */
    private int hasDocument;

    public String getEpisodeID() {
        return episodeID;
    }

    public String getProgramID() {
        return programID;
    }

    public String getEpisodeType() {
        return episodeType;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getShowDate() {
        return showDate;
    }

    public String getShowTime() {
        return showTime;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public int getCanDownload() {
        return canDownload;
    }

    public int getHasDocument() {
        return hasDocument;
    }
}
