/*
 * Wraps the MessageEntity list of one message-list reply; data stays null unless the reply fills
 * it.
 */
package cn.calsavia.easyfm.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A page of private letters.
 */
public class MessageListBean implements Serializable {
    private List<MessageEntity> data;

    public List<MessageEntity> getData() {
        return data;
    }
}
