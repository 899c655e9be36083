/*
 * Wraps the Song list of one recognition-history reply; each Song's playing flag is left for the
 * app to set.
 */
package cn.calsavia.easyfm.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The songs recognised on a stream or episode.
 */
public class MonitoringHistoryBean implements Serializable {
    private List<Song> data;

    public List<Song> getData() {
        return data;
    }
}
