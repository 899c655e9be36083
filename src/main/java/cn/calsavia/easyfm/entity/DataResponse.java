package cn.calsavia.easyfm.entity;

/**
 * The backup API's name for the same data envelope as DefaultResponse.
 */
public class DataResponse<T> extends DefaultResponse<T> {
}
