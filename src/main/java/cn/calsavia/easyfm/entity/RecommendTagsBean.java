package cn.calsavia.easyfm.entity;

import java.io.Serializable;

/**
 * Reply of ApiService.getRecommendTags, which nothing calls.
 */
public class RecommendTagsBean implements Serializable {
}
