package cn.calsavia.easyfm.listener;

/**
 * @describe 视频播放控制界面接口类
 */
public interface PlayerListener {
    /**
     * 播放器已准备他
     */
    void onPrepared();

    /**
     * 设置缓冲
     *
     * @param isBuffering 是否开始缓冲
     */
    void onBuffering(boolean isBuffering);

    /**
     * 设置跳转
     *
     * @param isStart 是否开始跳转
     */
    void onSeek(boolean isStart);

    /**
     * 设置静音
     *
     * @param isMute 静音状态
     */
    void onMuteChanged(boolean isMute);

    /**
     * 设置当前进度
     *
     * @param currentPosition 当前播放进度
     * @param totalPosition   当前总时长
     */
    void onTimeUpdate(long currentPosition, long totalPosition);

    /**
     * 播放器关闭
     */
    void onClose();

    /**
     * 错误信息
     *
     * @param info 错误信息
     */
    void onError(String info);

    /**
     * 播放结束
     */
    void onFinish();
}
