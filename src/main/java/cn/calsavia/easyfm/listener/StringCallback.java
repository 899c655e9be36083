package cn.calsavia.easyfm.listener;

/**
 * Callback for a request whose result arrives as a single string.
 */
public interface StringCallback {
    /**
     * 请求成功
     * @param string  返回信息
     */
    void onSuccess(String string);

    /**
     * 请求失败
     * @param error  error信息
     */
    void onFail(String error);
}
