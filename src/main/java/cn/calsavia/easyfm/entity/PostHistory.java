/*
 * Wraps the HistoryEntity list of a play-history reply under the field history rather than data,
 * unlike the other list beans.
 */
package cn.calsavia.easyfm.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The play history kept on the server.
 */
public class PostHistory implements Serializable {
    private List<HistoryEntity> history;

    public List<HistoryEntity> getHistory() {
        return history;
    }
}
