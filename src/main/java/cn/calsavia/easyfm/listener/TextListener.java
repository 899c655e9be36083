package cn.calsavia.easyfm.listener;

/**
 * Receives a piece of text once it has been obtained.
 */
public interface TextListener {
    /**
     * 功能描述：返回获取的文本
     *
     * @param content 文本内容
     */
    void onText(String content);
}
