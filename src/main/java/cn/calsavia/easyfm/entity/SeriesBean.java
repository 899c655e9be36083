package cn.calsavia.easyfm.entity;

import java.io.Serializable;

/**
 * Reply of ApiService.getSeries, which nothing calls.
 */
public class SeriesBean implements Serializable {
}
