/*
 * Holds the phone details, filled field by field through setters.
 */
package cn.calsavia.easyfm.entity;

import java.io.Serializable;

/**
 * The phone's identification, model, network type, platform, screen resolution and app version.
 */
public class DevicesInfoBean implements Serializable {
    /**
     * Device identifier string as the caller supplies it.
     */
    private String identification;
    private String model;
    /**
     * Network type label, such as the one DeviceInfoUtils.getNetworkType gives.
     */
    private String networkType;
    private String platform;
    /**
     * Screen resolution as text.
     */
    private String resolution;
    private String version;

    public String getIdentification() {
        return identification;
    }

    public void setIdentification(String identification) {
        this.identification = identification;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getNetworkType() {
        return networkType;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
