/*
 * Base JSON message for the chat-room socket. The constructor fills session, mac and token from
 * the application's temp data and DeviceInfo, replacing missing values with empty strings, and
 * derives the nonce from the current time and mac. toJson2 then serializes every field under its
 * @SerializedName key, the nonce going out as sn. A new message defaults to type PING on channel
 * 0.
 */
package cn.calsavia.easyfm.entity;

import android.text.TextUtils;

import cn.calsavia.easyfm.EZFMApplication;

import com.mitano.security.MD5Util;
import com.mitano.userplatform.common.DeviceInfo;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.Locale;

/**
 * 聊天室JSON消息基类
 */
public class BaseSocketMessage {
    @SerializedName("type")
    private String type = SocketMessageType.PING.getRaw();
    @SerializedName("channel")
    private long channel = 0;
    @SerializedName("session")
    private String session;
    @SerializedName("mac")
    private String mac;
    @SerializedName("token")
    private String token;
    @SerializedName("sn")
    private String nonce;//当前请求的唯一标识符。计算方法：md5(当前timestamp+mac)

    public BaseSocketMessage() {
        if (EZFMApplication.getInstance().getTempData().isLogin()) {
            session = EZFMApplication.getInstance().getTempData().getSession();
        } else {
            session = "";
        }
        // Empty strings stand in for a missing mac and token, so Gson, which drops null fields by
        // default, still writes the mac and token keys.
        if (TextUtils.isEmpty(DeviceInfo.getMacAddress())) {
            mac = "";
        } else {
            mac = DeviceInfo.getMacAddress();
        }
        if (TextUtils.isEmpty(EZFMApplication.getInstance().getTempData().getToken())) {
            token = "";
        } else {
            token = EZFMApplication.getInstance().getTempData().getToken();
        }
        // The nonce is the MD5 of the millisecond time followed by mac; at time 1000 with mac aa
        // the input is 1000aa. The %s conversions are not affected by Locale.CHINA.
        nonce = MD5Util.md5(String.format(Locale.CHINA, "%s%s", String.valueOf(System.currentTimeMillis()), mac));
    }

    /**
     * Recomputes the nonce with the mac captured at construction rather than reading DeviceInfo
     * again. Two calls in the same millisecond give the same value.
     */
    public void refreshNonce() {
        nonce = MD5Util.md5(String.format(Locale.CHINA, "%s%s", String.valueOf(System.currentTimeMillis()), mac));
    }

    /***
     * 获取消息类型
     *
     * @return 消息的类型。{@link SocketMessageType}
     */
    public String getType() {
        return type;
    }

    /**
     * 设置消息类型
     *
     * @param type 新的消息类型
     */
    public void setType(SocketMessageType type) {
        // Stores the enum's raw string, which is what goes into the JSON type key.
        this.type = type.getRaw();
    }

    /**
     * 聊天的正在房间的id
     *
     * @return 聊天室id
     */
    public long getChannel() {
        return channel;
    }

    /**
     * 设置聊天室id
     *
     * @param channel 聊天室id
     */
    public void setChannel(long channel) {
        this.channel = channel;
    }

    /**
     * 获取当前登陆的session。如果未登录，则是""
     *
     * @return 当前登陆的session或者""
     */
    public String getSession() {
        return session;
    }

    public String getNonce() {
        return nonce;
    }

    public String getMac() {
        return mac;
    }

    public String getToken() {
        return token;
    }

    /**
     * 将本类的对象转换为json格式的String
     *
     * @return 转换结果
     */
    public String toJson2() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * 消息的类型
     */
    public enum SocketMessageType {
        SYN("SYN"),//登录指令
        FIN("FIN"),//登出指令
        CHN("CHN"),//聊天内容
        PING("PING"),//心跳包指令
        PONG("PONG");//心跳包回复指令

        /**
         * Each raw value matches its constant's name, so getRaw() returns the same text as name().
         */
        private SocketMessageType(String raw) {
            this.raw = raw;
        }

        private String raw = "";

        public String getRaw() {
            return raw;
        }
    }
}
