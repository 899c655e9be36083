/*
 * Wraps an int status and the host's whole page under data.
 */
package cn.calsavia.easyfm.entity;

import java.io.Serializable;

/**
 * Host page reply: int status (1 is success) and the host's details.
 */
public class HostBean implements Serializable {
    private int status;
    private HostDetailBeanHole data;

    public int getStatus() {
        return status;
    }

    public HostDetailBeanHole getData() {
        return data;
    }
}
