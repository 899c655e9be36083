/*
 * Holds a message response parsed by Gson: a status string plus two separate lists of
 * MsgDetailBean, one read from userMessage and one read from episodeMessage.
 */
package cn.calsavia.easyfm.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 消息列表
 */

public class MsgBean implements Serializable {

    @SerializedName("status")
    private String status;

    /**
     * Gson leaves either list null, not empty, when its key is absent from the JSON.
     */
    @SerializedName("userMessage")
    private List<MsgDetailBean> userMessage;

    @SerializedName("episodeMessage")
    private List<MsgDetailBean> episodeMessage;


    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }


    public List<MsgDetailBean> getUserMessage() {
        return userMessage;
    }

    public void setUserMessage(List<MsgDetailBean> userMessage) {
        this.userMessage = userMessage;
    }

    public List<MsgDetailBean> getEpisodeMessage() {
        return episodeMessage;
    }

    public void setEpisodeMessage(List<MsgDetailBean> episodeMessage) {
        this.episodeMessage = episodeMessage;
    }
}
