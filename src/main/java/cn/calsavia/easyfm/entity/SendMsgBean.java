/*
 * Outgoing comment assembled through setters: the comment text and episode, the sender's session
 * and profile, and details of the device and app build. Only origin has a getter, so the other
 * fields can be written but not read back through this class.
 */
package cn.calsavia.easyfm.entity;

import java.io.Serializable;

/**
 * A listener comment to post, with the sender and the phone's details.
 */
public class SendMsgBean implements Serializable {
    private String content;
    private String episodeId;
    private String origin;
    private String sessionId;
    private String userName;
    private String userPic;
    private String identification;
    private String model;
    /**
     * model, networkType, platform, resolution and version describe the sending device and build
     * as plain Strings, with no format enforced here.
     */
    private String networkType;
    private String platform;
    private String resolution;
    private String version;

    public void setContent(String content) {
        this.content = content;
    }

    public void setEpisodeId(String episodeId) {
        this.episodeId = episodeId;
    }

    public String getOrigin() {
        return origin;
    }

    /**
     * Setters store values as given; none checks for null or empty input.
     */
    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserPic(String userPic) {
        this.userPic = userPic;
    }

    public void setIdentification(String identification) {
        this.identification = identification;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
