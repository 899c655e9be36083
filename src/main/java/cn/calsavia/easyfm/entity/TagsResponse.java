package cn.calsavia.easyfm.entity;

import java.io.Serializable;

/**
 * Reply of ApiService.getTags, which nothing calls.
 */
public class TagsResponse implements Serializable {
}
