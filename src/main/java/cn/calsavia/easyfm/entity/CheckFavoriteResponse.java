package cn.calsavia.easyfm.entity;

import java.io.Serializable;

/**
 * Reply of ApiService.checkFavorite, which nothing calls.
 */
public class CheckFavoriteResponse implements Serializable {
}
