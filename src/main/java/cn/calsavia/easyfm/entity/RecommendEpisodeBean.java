package cn.calsavia.easyfm.entity;

import java.io.Serializable;

/**
 * Reply of ApiService.getRecommendEpisodes, which nothing calls.
 */
public class RecommendEpisodeBean implements Serializable {
}
