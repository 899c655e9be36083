package cn.calsavia.easyfm.entity;

import java.io.Serializable;

/**
 * 基类
 */
public class BaseEntity implements Serializable {
}
