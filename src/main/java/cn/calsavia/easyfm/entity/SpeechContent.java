/*
 * Read-only transcript paragraph. endTime minus beginTime gives its length, so a paragraph from
 * 1500 to 4000 lasts 2500 ms.
 */
package cn.calsavia.easyfm.entity;

import java.io.Serializable;

/**
 * One timed paragraph of a speech transcript. Times are in milliseconds.
 */
public class SpeechContent implements Serializable {
    private String transcript;
    private long beginTime;
    private long endTime;

    public String getTranscript() {
        return transcript;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
