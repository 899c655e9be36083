/*
 * Carries one string of server text.
 */
package cn.calsavia.easyfm.entity;

import java.io.Serializable;

/**
 * A block of text content, such as the score instructions.
 */
public class ContentBean implements Serializable {
    private String content;

    public String getContent() {
        return content;
    }
}
