/*
 * A single callback carrying the signed-in account's id, its token, its nickname and its avatar
 * link.
 */
package com.mitano.social.listener;

/**
 * Told when a third-party sign-in has gone through. loginWay is 1 for QQ, 2 for Weibo and 3 for
 * WeChat.
 */
public interface LoginListener {
    void onLoginComplete(int loginWay, String openID, String accessToken, String nickname, String avatarURL);
}
