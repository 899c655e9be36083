/*
 * Read-only host entry: id, name and URL.
 */
package cn.calsavia.easyfm.entity;

import java.io.Serializable;

/**
 * One host of a programme or episode.
 */
public class HostDetailBean implements Serializable {
    private String hostId;
    private String hostName;
    private String hostUrl;

    public String getHostId() {
        return hostId;
    }

    public String getHostName() {
        return hostName;
    }

    public String getHostUrl() {
        return hostUrl;
    }
}
