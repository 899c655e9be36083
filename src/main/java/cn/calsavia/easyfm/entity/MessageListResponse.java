/*
 * Carries a chat's ChatMessage lines together with a state code; state is 0 when it is never set.
 */
package cn.calsavia.easyfm.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The lines of one private-letter chat. state 1 is expired, 2 is ended.
 */
public class MessageListResponse implements Serializable {
    private List<ChatMessage> data;
    private int state;

    public List<ChatMessage> getData() {
        return data;
    }

    public int getState() {
        return state;
    }
}
