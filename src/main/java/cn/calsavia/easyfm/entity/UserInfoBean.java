package cn.calsavia.easyfm.entity;

import java.io.Serializable;

/**
 * The user part of a statistics upload.
 */
public class UserInfoBean implements Serializable {
}
