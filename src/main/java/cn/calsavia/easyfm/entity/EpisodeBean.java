package cn.calsavia.easyfm.entity;

import java.io.Serializable;

/**
 * Reply of ApiService.getEpisodes, which nothing calls.
 */
public class EpisodeBean implements Serializable {
}
