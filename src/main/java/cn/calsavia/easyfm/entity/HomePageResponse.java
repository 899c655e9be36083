package cn.calsavia.easyfm.entity;

import java.io.Serializable;

/**
 * Reply of ApiService.getClassifications, which nothing calls.
 */
public class HomePageResponse implements Serializable {
}
