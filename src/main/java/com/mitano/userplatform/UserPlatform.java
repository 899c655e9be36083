/*
 * A facade that builds one UserHttpManager for the app id and passes every account call to it.
 * Each public method forwards its arguments unchanged. It also wraps the caller's callback with
 * forward, which turns a callback typed for a supertype into one typed exactly for the result.
 * Results and errors reach the caller only through that wrapper, on whatever thread and in
 * whatever order the manager delivers them.
 */
package com.mitano.userplatform;

import android.app.Activity;
import android.content.Context;

import com.mitano.userplatform.callback.ResultCallback;
import com.mitano.userplatform.constant.PasswordEmailLanguage;
import com.mitano.userplatform.constant.PinType;
import com.mitano.userplatform.constant.SocialNetworkType;
import com.mitano.userplatform.http.UserHttpManager;
import com.mitano.userplatform.model.BasicResultEntity;
import com.mitano.userplatform.model.BindThirdAccountResultEntity;
import com.mitano.userplatform.model.CheckThirdBindResultEntity;
import com.mitano.userplatform.model.EmptyResultEntity;
import com.mitano.userplatform.model.ErrorResultEntity;
import com.mitano.userplatform.model.LoginResponseCode;
import com.mitano.userplatform.model.PlainResponseCode;
import com.mitano.userplatform.model.PlainResultEntity;
import com.mitano.userplatform.model.SessionResponseCode;
import com.mitano.userplatform.model.SessionResultEntity;
import com.mitano.userplatform.model.SignUpResultEntity;
import com.mitano.userplatform.model.SimpleResultEntity;
import com.mitano.userplatform.model.StatusResultEntity;
import com.mitano.userplatform.model.UserInfo2;
import com.mitano.userplatform.model.UserInfoResponseCode;

import java.io.File;

/**
 * The account operations of the user platform for one app id. Each one checks its input, sends
 * it encrypted, and hands the platform's reply (or null when it could not be read) to the
 * callback; input errors and network failures go to onError.
 */
public class UserPlatform {
    /**
     * The one manager used by every call on this instance; it is created in the constructor and
     * never replaced.
     */
    private final UserHttpManager manager;

    public UserPlatform(Context context, String appId) {
        // The context and the app id go to the manager as given; this class keeps neither of them.
        manager = new UserHttpManager(context, appId);
    }

    /** userName is a phone number or an e-mail. */
    public void login(Activity activity, String userName, String password,
                      ResultCallback<? super LoginResponseCode> callback) {
        // The callback's bound is ? super LoginResponseCode, so a ResultCallback<Object> can also
        // receive the login reply.
        manager.login(activity, userName, password, forward(callback));
    }

    public void loginWithPin(Activity activity, String phoneNumber, String pin,
                             ResultCallback<? super SessionResultEntity> callback) {
        manager.loginWithPin(activity, phoneNumber, pin, forward(callback));
    }

    public void sendPinCode(Activity activity, String phoneNumber, PinType pinType,
                            ResultCallback<? super BasicResultEntity> callback) {
        // The public name differs from the manager's sendPin; the arguments go through in the same
        // order.
        manager.sendPin(activity, phoneNumber, pinType, forward(callback));
    }

    /** userName is a phone number (authCode is its SMS code) or an e-mail (authCode unused). */
    public void register(Activity activity, String userName, String password, String authCode,
                         ResultCallback<? super SignUpResultEntity> callback) {
        // authCode is passed on whether userName is a phone number or an e-mail; this class does
        // not look at it.
        manager.register(activity, userName, password, authCode, forward(callback));
    }

    public void getUserInfo(Activity activity, String session,
                            ResultCallback<? super UserInfoResponseCode> callback) {
        manager.getUserInfo(activity, session, forward(callback));
    }

    public void uploadAvatar(Activity activity, String session, UserInfo2 userInfo, File image,
                             ResultCallback<? super StatusResultEntity> callback) {
        // Both the current userInfo and the image file go to the manager; this class reads
        // neither.
        manager.uploadAvatar(activity, session, userInfo, image, forward(callback));
    }

    public void updateNickname(Activity activity, String session, String nickname,
                               ResultCallback<? super SimpleResultEntity> callback) {
        // The nickname is passed on as given, with no length or blank check here.
        manager.updateNickname(activity, session, nickname, forward(callback));
    }

    public void logout(Activity activity, String session,
                       ResultCallback<? super EmptyResultEntity> callback) {
        manager.logout(activity, session, forward(callback));
    }

    public void changePassword(Activity activity, String session, String oldPassword, String newPassword,
                               ResultCallback<? super SessionResponseCode> callback) {
        // Both passwords go through in the order old, then new.
        manager.changePassword(activity, session, oldPassword, newPassword, forward(callback));
    }

    public void resetPasswordByPhone(Activity activity, String phoneNumber, String newPassword, String pin,
                                     ResultCallback<? super PlainResponseCode> callback) {
        // resetPasswordByPhone maps to the manager's resetPassword, with newPassword before pin in
        // both.
        manager.resetPassword(activity, phoneNumber, newPassword, pin, forward(callback));
    }

    public void sendPasswordResetEmail(Activity activity, PasswordEmailLanguage language, String email,
                                       ResultCallback<? super ErrorResultEntity> callback) {
        // sendPasswordResetEmail maps to sendPasswordEmail, with the language before the e-mail in
        // both.
        manager.sendPasswordEmail(activity, language, email, forward(callback));
    }

    /**
     * Binds a third-party account (type and uid) or, when type is null, a phone number with its
     * SMS code, to the session's account.
     */
    public void bind(Activity activity, String session, String phoneNumber, String pin,
                     SocialNetworkType type, String uid,
                     ResultCallback<? super BindThirdAccountResultEntity> callback) {
        // phoneNumber, pin, type and uid are all passed on, whichever kind of binding is meant.
        manager.bindSocialAccount(activity, session, phoneNumber, pin, type, uid, forward(callback));
    }

    /** Unbinds the third-party account of the given type or, when type is null, the phone number. */
    public void unbind(Activity activity, String session, String phoneNumber, SocialNetworkType type,
                       ResultCallback<? super PlainResultEntity> callback) {
        // phoneNumber and type are both passed on, whichever binding is removed.
        manager.unbindSocialAccount(activity, session, phoneNumber, type, forward(callback));
    }

    public void requestBindList(Activity activity, String session,
                                ResultCallback<? super CheckThirdBindResultEntity> callback) {
        // requestBindList maps to the manager's getSocialBindings.
        manager.getSocialBindings(activity, session, forward(callback));
    }

    /**
     * Wraps a callback typed for T or a supertype of T in one typed exactly for T. Each call
     * builds a new wrapper that holds the caller's callback.
     */
    private static <T> ResultCallback<T> forward(final ResultCallback<? super T> callback) {
        return new ResultCallback<T>() {
            @Override
            public void onSuccess(T t) {
                // Results pass straight through with no thread switch or null check, so a null
                // result reaches the caller as null.
                callback.onSuccess(t);
            }

            @Override
            public void onError(Throwable e) {
                // Errors go to the caller unchanged, with no wrapping or logging.
                callback.onError(e);
            }
        };
    }
}
