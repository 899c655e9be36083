package cn.calsavia.easyfm.entity;

import java.io.Serializable;

/**
 * Reply of ApiService.getRefer, which nothing calls.
 */
public class ReferBean implements Serializable {
}
