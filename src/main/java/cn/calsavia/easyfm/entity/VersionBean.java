/*
 * Latest-version reply. currentCode is an int build code that a caller can compare with the
 * installed one, where a larger value means a newer build.
 */
package cn.calsavia.easyfm.entity;

import java.io.Serializable;

/**
 * Latest app version: int status (1 is success), its code, download link and message.
 */
public class VersionBean implements Serializable {
    private int status;
    private int currentCode;
    private String downloadUrl;
    private String message;

    public int getStatus() {
        return status;
    }

    public int getCurrentCode() {
        return currentCode;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getMessage() {
        return message;
    }
}
