package cn.calsavia.easyfm.listener;

/**
 * Delivers either a result of type T or the exception raised instead.
 */
public interface ResultCallback<T> {
    /**
     * 返回结果
     *
     * @param t 对象
     */
    void onResult(T t);

    /**
     * 回调失败，发生异常
     *
     * @param t 异常
     */
    void onException(Throwable t);
}
