/*
 * Wraps the user-account service behind callback methods. Each request method checks its
 * arguments, fills a request entity plus a PhoneInfoEntity built from the activity, turns it into
 * JSON with toJson, encrypts that with AesUtils and sends it through the Retrofit UserApi with
 * appId and, in most cases, companyId. Replies are decrypted and parsed by GsonConverterFactory2
 * before reaching the caller's ResultCallback. A failed argument check calls onError at once and
 * sends nothing. A reply that fails to parse or has a non-2xx status reaches onSuccess as null.
 * uploadAvatar alone builds a multipart OkHttp request and decodes its reply itself.
 */
package com.mitano.userplatform.http;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mitano.userplatform.R;
import com.mitano.userplatform.callback.ResultCallback;
import com.mitano.userplatform.common.AesUtils;
import com.mitano.userplatform.common.DateTypeAdapter;
import com.mitano.userplatform.common.StringUtils;
import com.mitano.userplatform.common.ValidationUtils;
import com.mitano.userplatform.constant.PasswordEmailLanguage;
import com.mitano.userplatform.constant.PinType;
import com.mitano.userplatform.constant.SocialNetworkType;
import com.mitano.userplatform.model.BasicResultEntity;
import com.mitano.userplatform.model.BindRequestEntity;
import com.mitano.userplatform.model.BindThirdAccountResultEntity;
import com.mitano.userplatform.model.ChangePasswordEntity;
import com.mitano.userplatform.model.CheckThirdBindEntity;
import com.mitano.userplatform.model.CheckThirdBindResultEntity;
import com.mitano.userplatform.model.EmailLanguageEntity;
import com.mitano.userplatform.model.EmptyResultEntity;
import com.mitano.userplatform.model.ErrorResultEntity;
import com.mitano.userplatform.model.LoginBean;
import com.mitano.userplatform.model.LoginResponseCode;
import com.mitano.userplatform.model.ModifyNicknameEntity;
import com.mitano.userplatform.model.PhoneInfoEntity;
import com.mitano.userplatform.model.PlainResponseCode;
import com.mitano.userplatform.model.PlainResultEntity;
import com.mitano.userplatform.model.RegisterRequest;
import com.mitano.userplatform.model.ResetPasswordEntity;
import com.mitano.userplatform.model.SendPinSmsEntity;
import com.mitano.userplatform.model.SessionInfoEntity;
import com.mitano.userplatform.model.SessionPhoneEntity;
import com.mitano.userplatform.model.SessionResponseCode;
import com.mitano.userplatform.model.SessionResultEntity;
import com.mitano.userplatform.model.SignUpResultEntity;
import com.mitano.userplatform.model.SimpleResultEntity;
import com.mitano.userplatform.model.SmsSignInEntity;
import com.mitano.userplatform.model.StatusResultEntity;
import com.mitano.userplatform.model.ThirdAccountEntity;
import com.mitano.userplatform.model.ThirdLoginInfoEntity;
import com.mitano.userplatform.model.ThirdToLoginResponseCode;
import com.mitano.userplatform.model.UserInfo2;
import com.mitano.userplatform.model.UserInfoResponseCode;
import com.mitano.userplatform.model.UserInfoSessionEntity;
import com.mitano.userplatform.model.ValidateSessionEntity;
import com.mitano.userplatform.model.ValidatorSessionResponseCode;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import cn.calsavia.easyfm.http.HostInterceptor;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Every request method follows the same order: argument checks, entity building, toJson,
 * AesUtils.encrypt, then an asynchronous call. Anything thrown inside the try goes to onError and
 * is also printed.
 */
public class UserHttpManager {
    /**
     * Used both as the Retrofit base URL and as the prefix of the hand-built upload URL, so
     * changing it moves both kinds of request.
     */
    private String baseUrl = "https://passport.service.example";
    /**
     * Built once in the constructor; each UserApi method is called as (appId, encrypted JSON,
     * companyId) and returns a Call that is enqueued.
     */
    private UserApi apiService;
    /**
     * Overwritten by every toJson call, so the plain instance assigned in the constructor is
     * replaced before it serializes anything.
     */
    private Gson gson;
    /**
     * Sent as the first argument of every UserApi call and as the appID form part of the avatar
     * upload.
     */
    private final String appId;
    private boolean enabled;
    /**
     * Set once in the constructor and sent with every request except smsLogin, which takes only
     * appId and the encrypted payload.
     */
    private String companyId;

    public UserHttpManager(Context context, String appId) {
        // The five-second connect and read limits cover every Retrofit call. The avatar upload
        // builds a separate client and does not get them.
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .addInterceptor(new PassThroughInterceptor())
                .addInterceptor(new HostInterceptor());
        // The converter factory keeps the context so each response can be decrypted. Its default
        // Gson has no DateTypeAdapter, unlike the Gson that toJson uses for requests.
        apiService = new Retrofit
                .Builder()
                .client(clientBuilder.build())
                .addConverterFactory(GsonConverterFactory2.createDefault(context))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(baseUrl)
                .build()
                .create(UserApi.class);

        gson = new Gson();
        this.appId = appId;
        this.enabled = true;
        // An empty appId is only logged; construction goes on, and requests are still sent with
        // that empty value.
        if (TextUtils.isEmpty(appId)) {
            Log.e("UserHttpManager", "Empty AppId");
        }
        companyId = "YOUR_COMPANY_ID";
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Builds a new Gson with DateTypeAdapter registered for Date and a LONG date style on every
     * call, then stores it in the gson field before serializing.
     */
    private String toJson(Object src) {
        gson = new GsonBuilder()
                .registerTypeAdapter(Date.class, new DateTypeAdapter())
                .setDateFormat(DateFormat.LONG)
                .create();
        return gson.toJson(src);
    }

    /**
     * Hands each request to the next link of the chain unchanged and returns whatever response
     * comes back.
     */
    private class PassThroughInterceptor implements Interceptor {
        @Override
        public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
            return chain.proceed(chain.request());
        }
    }

    /**
     * Both fields are checked for emptiness before the format check. An empty userName reports the
     * email-or-phone prompt even when the password is empty too. A userName such as "bob" that
     * passes neither the phone test nor the email test gets the invalid-phone prompt.
     */
    public void login(final Activity activity, String userName, String password,
                      final ResultCallback<LoginResponseCode> callback) {
        if (TextUtils.isEmpty(userName)) {
            callback.onError(new Throwable(activity.getString(R.string.prompt_empty_email_or_phone)));
            return;
        }

        if (TextUtils.isEmpty(password)) {
            callback.onError(new Throwable(activity.getString(R.string.prompt_empty_password)));
            return;
        }

        LoginBean bean = new LoginBean();

        // The phone test comes first, so input accepted by both validators is sent as phoneNumber
        // and the email field stays unset.
        if (ValidationUtils.isPhoneNumber(userName)) {
            bean.setPhoneNumber(userName);
        } else if (ValidationUtils.isEmail(userName)) {
            bean.setEmail(userName);
        } else {
            callback.onError(new Throwable(activity.getString(R.string.prompt_invalid_phone_number)));
            return;
        }

        bean.setPassword(password);
        bean.setPhoneInfo(new PhoneInfoEntity(activity));

        // Serialization and encryption run inside the try, so if either one throws, onError fires
        // and no request is sent.
        try {
            String src = toJson(bean);
            String encrypt = AesUtils.encrypt(src, activity);
            // Retrofit runs these callbacks on the Android main thread, so the caller may update
            // views from them.
            apiService.logon(appId, encrypt, companyId).enqueue(new Callback<LoginResponseCode>() {
                @Override
                public void onResponse(Call<LoginResponseCode> call,
                                       Response<LoginResponseCode> response) {
                    // response.body() is null for a non-2xx status, or when the converter could
                    // not decrypt or parse the reply, and that null is still passed to onSuccess.
                    callback.onSuccess(response.body());
                }

                @Override
                public void onFailure(Call<LoginResponseCode> call, Throwable t) {
                    callback.onError(t);
                }
            });


        } catch (Exception e) {
            // This runs on the caller's thread, before login returns, unlike the network callbacks
            // above.
            callback.onError(e);
            e.printStackTrace();
        }
    }

    /**
     * The checks run in this order: empty userName, empty password, weak password, then the
     * userName format. An empty password therefore gives the empty prompt and a short non-empty
     * one gives the too-weak prompt, both before the format of userName is examined.
     */
    public void register(final Activity activity, String userName, String password, String authCode,
                         final ResultCallback<SignUpResultEntity> callback) {
        if (TextUtils.isEmpty(userName)) {
            callback.onError(new Throwable(activity.getString(R.string.prompt_empty_username)));
            return;
        }

        if (TextUtils.isEmpty(password)) {
            callback.onError(new Throwable(activity.getString(R.string.prompt_empty_password)));
            return;
        }

        if (!ValidationUtils.isPasswordStrong(password)) {
            callback.onError(new Throwable(activity.getString(R.string.prompt_password_too_weak)));
            return;
        }

        RegisterRequest request = new RegisterRequest();

        // A phone registration needs a non-empty authCode and sends type as an empty string.
        // Without the code it stops with the auth-code prompt.
        if (ValidationUtils.isPhoneNumber(userName)) {
            request.setPhoneNumber(userName);
            if (!TextUtils.isEmpty(authCode)) {
                request.setVerifyCode(authCode);
                request.setType("");
            } else {
                callback.onError(new Throwable(activity.getString(R.string.please_input_authcode)));
                return;
            }
        } else if (ValidationUtils.isEmail(userName)) {
            request.setEmail(userName);
            if (userName.contains("mail.vendor.example")) {
                request.setType("1");
            } else {
                request.setType("2");
            }
        } else {
            // Input that is neither a phone number nor an email ends here, with the same
            // invalid-phone prompt that login uses.
            callback.onError(new Throwable(activity.getString(R.string.prompt_invalid_phone_number)));
            return;
        }

        request.setPassword(password);
        request.setPhoneInfo(new PhoneInfoEntity(activity));
        try {
            String src = toJson(request);
            String encrypt = AesUtils.encrypt(src, activity);
            apiService.register(appId, encrypt, companyId).enqueue(new Callback<SignUpResultEntity>() {
                @Override
                public void onResponse(Call<SignUpResultEntity> call, Response<SignUpResultEntity> response) {
                    // As in login, a non-2xx or undecodable reply arrives here as a null body.
                    callback.onSuccess(response.body());
                }

                @Override
                public void onFailure(Call<SignUpResultEntity> call, Throwable t) {
                    callback.onError(t);
                }
            });
        } catch (Exception e) {
            callback.onError(e);
            e.printStackTrace();
        }
    }

    /**
     * Only emptiness is checked; phoneNumber is not format-checked before it is sent.
     */
    public void sendPin(final Activity activity, String phoneNumber,
                        PinType pinType, final ResultCallback<BasicResultEntity> callback) {
        if (TextUtils.isEmpty(phoneNumber)) {
            callback.onError(new Throwable(activity.getString(R.string.prompt_empty_email_or_phone)));
            return;
        }

        SendPinSmsEntity bean = new SendPinSmsEntity();
        bean.setPhoneInfo(new PhoneInfoEntity(activity));
        // This line is outside the try, so a null pinType throws to the caller instead of reaching
        // onError.
        bean.setType(pinType.raw);
        bean.setPhoneNumber(phoneNumber);
        try {
            String src = toJson(bean);
            String encrypt = AesUtils.encrypt(src, activity);
            // Same callback contract as login: onSuccess may receive null, and a transport failure
            // goes to onError.
            apiService.sendCheckCode(appId, encrypt, companyId)
                    .enqueue(new Callback<BasicResultEntity>() {
                        @Override
                        public void onResponse(
                                Call<BasicResultEntity> call,
                                Response<BasicResultEntity> response) {
                            callback.onSuccess(response.body());
                        }

                        @Override
                        public void onFailure(Call<BasicResultEntity> call, Throwable t) {
                            callback.onError(t);
                        }
                    });
        } catch (Exception e) {
            callback.onError(e);
            e.printStackTrace();
        }

    }


    /**
     * uid, nickname and avatar must each be non-empty and are checked in that order, so only the
     * first one that is missing is reported.
     */
    public void loginWithSocialNetwork(
            final Activity activity,
            SocialNetworkType socialNetworkType, String uid, String nickname, String avatar,
            final ResultCallback<ThirdToLoginResponseCode> callback
    ) {
        if (TextUtils.isEmpty(uid)) {
            callback.onError(new Throwable(activity.getString(R.string.prompt_empty_uid)));
            return;
        }

        if (TextUtils.isEmpty(nickname)) {
            callback.onError(new Throwable(activity.getString(R.string.prompt_empty_nickname)));
            return;
        }

        if (TextUtils.isEmpty(avatar)) {
            callback.onError(new Throwable(activity.getString(R.string.prompt_empty_avatar)));
            return;
        }

        ThirdLoginInfoEntity bean = new ThirdLoginInfoEntity();

        // socialNetworkType is read before the try, so null throws to the caller rather than going
        // to onError.
        bean.setFrom(socialNetworkType.rawValue);
        bean.setUserId(uid);
        bean.setNickname(nickname);
        bean.setHeadiconUrl(avatar);
        bean.setPhoneInfo(new PhoneInfoEntity(activity));

        try {
            String src = toJson(bean);
            String encrypt = AesUtils.encrypt(src, activity);

            apiService.thirdPartyLogon(appId, encrypt, companyId)
                    .enqueue(new Callback<ThirdToLoginResponseCode>() {
                        @Override
                        public void onResponse(Call<ThirdToLoginResponseCode> call,
                                               Response<ThirdToLoginResponseCode> response) {
                            // A null body means a non-2xx status or an undecodable reply.
                            callback.onSuccess(response.body());
                        }

                        @Override
                        public void onFailure(Call<ThirdToLoginResponseCode> call, Throwable t) {
                            callback.onError(t);
                        }
                    });


        } catch (Exception e) {
            callback.onError(e);
            e.printStackTrace();
        }
    }

    /**
     * session and newPassword are required. oldPassword is optional and is sent only when it is
     * non-empty.
     */
    public void changePassword(
            final Activity activity, String session, String oldPassword, String newPassword,
            final ResultCallback<SessionResponseCode> callback
    ) {
        if (TextUtils.isEmpty(session)) {
            callback.onError(new Throwable(activity.getString(R.string.prompt_empty_session)));
            return;
        }
        if (TextUtils.isEmpty(newPassword)) {
            callback.onError(new Throwable(activity.getString(R.string.prompt_empty_new_password)));
            return;
        }

        ChangePasswordEntity bean = new ChangePasswordEntity();
        bean.setPhoneInfo(new PhoneInfoEntity(activity));
        // An empty or null oldPassword leaves the field unset on the entity instead of sending an
        // empty string.
        if (!TextUtils.isEmpty(oldPassword)) {
            bean.setOldPassword(oldPassword);
        }
        bean.setNewPassword(newPassword);
        bean.setSession(session);
        try {
            String src = toJson(bean);
            String encrypt = AesUtils.encrypt(src, activity);
            apiService.modifyPassword(appId, encrypt, companyId)
                    .enqueue(new Callback<SessionResponseCode>() {
                        @Override
                        public void onResponse(
                                Call<SessionResponseCode> call,
                                Response<SessionResponseCode> response) {
                            callback.onSuccess(response.body());
                        }

                        @Override
                        public void onFailure(Call<SessionResponseCode> call, Throwable t) {
                            callback.onError(t);
                        }
                    });
        } catch (Exception e) {
            callback.onError(e);
            e.printStackTrace();
        }

    }

    /**
     * Only the session is required; the call sends it with the device info and returns the reply
     * type unchanged.
     */
    public void getUserInfo(
            final Activity activity, String session,
            final ResultCallback<UserInfoResponseCode> callback
    ) {

        if (TextUtils.isEmpty(session)) {
            callback.onError(new Throwable(activity.getString(R.string.prompt_empty_session)));
            return;
        }
        SessionInfoEntity bean = new SessionInfoEntity();
        bean.setSession(session);
        bean.setPhoneInfo(new PhoneInfoEntity(activity));

        try {
            String src = toJson(bean);
            String encrypt = AesUtils.encrypt(src, activity);

            apiService.getUserInfo(appId, encrypt, companyId).enqueue(new Callback<UserInfoResponseCode>() {
                @Override
                public void onResponse(
                        Call<UserInfoResponseCode> call,
                        Response<UserInfoResponseCode> response) {
                    // A null body means a non-2xx status or an undecodable reply.
                    callback.onSuccess(response.body());
                }

                @Override
                public void onFailure(Call<UserInfoResponseCode> call, Throwable t) {
                    callback.onError(t);
                }
            });
        } catch (Exception e) {
            callback.onError(e);
            e.printStackTrace();
        }

    }

    /**
     * All three values must be non-empty, checked in parameter order. phoneNumber is not
     * format-checked, and an empty verifyCode uses the generic empty-value prompt.
     */
    public void resetPassword(
            final Activity activity, String phoneNumber, String newPassword, String verifyCode,
            final ResultCallback<PlainResponseCode> callback
    ) {

        if (TextUtils.isEmpty(phoneNumber)) {
            callback.onError(new Throwable(activity.getString(R.string.prompt_empty_email_or_phone)));
            return;
        }
        if (TextUtils.isEmpty(newPassword)) {
            callback.onError(new Throwable(activity.getString(R.string.prompt_empty_new_password)));
            return;
        }
        if (TextUtils.isEmpty(verifyCode)) {
            callback.onError(new Throwable(activity.getString(R.string.prompt_empty_value)));
            return;
        }

        ResetPasswordEntity bean = new ResetPasswordEntity();
        bean.setNewPassword(newPassword);
        bean.setVerifyCode(verifyCode);
        bean.setPhoneNumber(phoneNumber);
        bean.setPhoneInfo(new PhoneInfoEntity(activity));

        try {
            String src = toJson(bean);
            String encrypt = AesUtils.encrypt(src, activity);
            apiService.findPassword(appId, encrypt, companyId)
                    .enqueue(new Callback<PlainResponseCode>() {
                        @Override
                        public void onResponse(
                                Call<PlainResponseCode> call,
                                Response<PlainResponseCode> response) {
                            // A null body means a non-2xx status or an undecodable reply.
                            callback.onSuccess(response.body());
                        }

                        @Override
                        public void onFailure(Call<PlainResponseCode> call, Throwable t) {
                            callback.onError(t);
                        }
                    });
        } catch (Exception e) {
            callback.onError(e);
            e.printStackTrace();
        }

    }

    /**
     * A non-empty session is the only precondition; nothing local is cleared here, only the
     * request is sent.
     */
    public void logout(
            final Activity activity, String session,
            final ResultCallback<EmptyResultEntity> callback
    ) {
        if (TextUtils.isEmpty(session)) {
            callback.onError(new Throwable(activity.getString(R.string.prompt_empty_session)));
            return;
        }

        SessionPhoneEntity bean = new SessionPhoneEntity();
        bean.setSession(session);
        bean.setPhoneInfo(new PhoneInfoEntity(activity));

        try {
            String src = toJson(bean);
            String encrypt = AesUtils.encrypt(src, activity);

            apiService.logout(appId, encrypt,companyId)
                    .enqueue(new Callback<EmptyResultEntity>() {
                        @Override
                        public void onResponse(
                                Call<EmptyResultEntity> call,
                                Response<EmptyResultEntity> response) {
                            // A null body means a non-2xx status or an undecodable reply.
                            callback.onSuccess(response.body());

                        }
                        @Override
                        public void onFailure(Call<EmptyResultEntity> call,
                                              Throwable t) {
                            callback.onError(t);
                        }
                    });
        } catch (Exception e) {
            callback.onError(e);
            e.printStackTrace();
        }

    }

    /**
     * Only emptiness of email is checked, not its format.
     */
    public void sendPasswordEmail(
            final Activity activity, PasswordEmailLanguage language,
            String email, final ResultCallback<ErrorResultEntity> callback
    ) {
        if (TextUtils.isEmpty(email)) {
            callback.onError(new Throwable(activity.getString(R.string.prompt_empty_email_or_phone)));
            return;
        }

        EmailLanguageEntity bean = new EmailLanguageEntity();
        bean.setEmail(email);
        // language is read outside the try, so a null language throws to the caller instead of
        // reaching onError.
        bean.setLanguage(language.rawValue);
        bean.setPhoneInfo(new PhoneInfoEntity(activity));

        try {
            String src = toJson(bean);
            String encrypt = AesUtils.encrypt(src, activity);

            apiService.resetEmailPassword(appId, encrypt, companyId)
                    .enqueue(new Callback<ErrorResultEntity>() {
                        @Override
                        public void onResponse(
                                Call<ErrorResultEntity> call,
                                Response<ErrorResultEntity> response) {
                            callback.onSuccess(response.body());
                        }

                        @Override
                        public void onFailure(Call<ErrorResultEntity> call, Throwable t) {
                            callback.onError(t);
                        }
                    });
        } catch (Exception e) {
            callback.onError(e);
            e.printStackTrace();
        }

    }

    /**
     * Sends the session with device info and passes the service's verdict straight to onSuccess.
     */
    public void validateSession(
            final Activity activity, String session,
            final ResultCallback<ValidatorSessionResponseCode> callback
    ) {
        if (TextUtils.isEmpty(session)) {
            callback.onError(new Throwable(activity.getString(R.string.prompt_empty_session)));
            return;
        }
        ValidateSessionEntity bean = new ValidateSessionEntity();
        bean.setSession(session);
        bean.setPhoneInfo(new PhoneInfoEntity(activity));

        try {
            String src = toJson(bean);
            String encrypt = AesUtils.encrypt(src, activity);

            apiService.validateSid(appId, encrypt, companyId)
                    .enqueue(new Callback<ValidatorSessionResponseCode>() {
                        @Override
                        public void onResponse(
                                Call<ValidatorSessionResponseCode> call,
                                Response<ValidatorSessionResponseCode> response) {
                            // A null body means a non-2xx status or an undecodable reply.
                            callback.onSuccess(response.body());
                        }

                        @Override
                        public void onFailure(Call<ValidatorSessionResponseCode> call,
                                              Throwable t) {
                            callback.onError(t);
                        }
                    });

        } catch (Exception e) {
            callback.onError(e);
            e.printStackTrace();
        }

    }

    /**
     * session and nickname must both be non-empty.
     */
    public void updateNickname(
            final Activity activity, String session, String nickname,
            final ResultCallback<SimpleResultEntity> callback
    ) {
        if (TextUtils.isEmpty(session)) {
            callback.onError(new Throwable(activity.getString(R.string.prompt_empty_session)));
            return;
        }
        if (TextUtils.isEmpty(nickname)) {
            callback.onError(new Throwable(activity.getString(R.string.prompt_empty_nickname)));
            return;
        }

        ModifyNicknameEntity bean = new ModifyNicknameEntity();
        bean.setSession(session);
        // The nickname goes through StringUtils.encodeUnicode before serialization, and
        // setParamEncode marks the field as "unicode" so the two travel together.
        bean.setNickname(StringUtils.encodeUnicode(nickname));
        bean.setParamEncode("unicode");
        bean.setPhoneInfo(new PhoneInfoEntity(activity));

        try {
            String src = toJson(bean);
            String encrypt = AesUtils.encrypt(src, activity);

            apiService.modifyUserName(appId, encrypt, companyId)
                    .enqueue(new Callback<SimpleResultEntity>() {
                        @Override
                        public void onResponse(
                                Call<SimpleResultEntity> call,
                                Response<SimpleResultEntity> response) {
                            callback.onSuccess(response.body());
                        }

                        @Override
                        public void onFailure(Call<SimpleResultEntity> call,
                                              Throwable t) {
                            callback.onError(t);
                        }
                    });
        } catch (Exception e) {
            callback.onError(e);
            e.printStackTrace();
        }

    }

    /**
     * Requires a non-empty session and a non-null imageFile. A null info is replaced with an empty
     * UserInfo2, so the JSON always carries a userInfo object.
     */
    public void uploadAvatar(
            final Activity activity, String session,
            UserInfo2 info, File imageFile,
            final ResultCallback<StatusResultEntity> callback
    ) {
        if (TextUtils.isEmpty(session)) {
            callback.onError(new Throwable(activity.getString(R.string.prompt_empty_session)));
            return;
        }
        if (null == imageFile) {
            callback.onError(new Throwable("No Image"));
            return;
        }
        UserInfoSessionEntity bean = new UserInfoSessionEntity();
        bean.setSession(session);
        if (null == info) {
            info = new UserInfo2();
        }
        bean.setUserInfo(info);
        bean.setPhoneInfo(new PhoneInfoEntity(activity));

        try {
            String src = toJson(bean);
            // The encrypted JSON is sent as the form part "param" next to the image, appID and
            // companyid parts, not as a Retrofit argument.
            String encrypt = AesUtils.encrypt(src, activity);

            //Construct request body and call
            MultipartBody multipartBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("headiconURL", imageFile.getName(),
                            RequestBody.create(MediaType.parse("image/*"), imageFile))
                    .addFormDataPart("param", encrypt)
                    .addFormDataPart("appID", appId)
                    .addFormDataPart("companyid", companyId)
                    .build();

            // Posts to a fixed path under baseUrl, bypassing UserApi and GsonConverterFactory2, so
            // the reply is decoded by hand below.
            Request request = new Request.Builder()
                    .url(baseUrl + "/chinaapi/appModefyUserInfoServlet")
                    .post(multipartBody)
                    .build();
            // A new client is built for each upload with only HostInterceptor. It has neither the
            // five-second timeouts nor PassThroughInterceptor, so OkHttp's default timeouts apply.
            new OkHttpClient.Builder().addInterceptor(new HostInterceptor()).build()
                    .newCall(request)
                    .enqueue(new okhttp3.Callback() {
                        // OkHttp runs these callbacks on a background thread, unlike the Retrofit
                        // methods, so callers must switch threads before touching views.
                        @Override
                        public void onFailure(okhttp3.Call call, IOException e) {
                            callback.onError(e);
                        }

                        @Override
                        public void onResponse(okhttp3.Call call, okhttp3.Response response) {
                            try {
                                Type type = new TypeToken<StatusResultEntity>() {
                                }.getType();
                                // The HTTP status is not checked here; any body is decrypted and
                                // parsed as if it were a success.
                                String s = response.body().string();
                                // These are the same steps in the same order as
                                // GsonResponseConverter: decrypt first, then decode Unicode
                                // escapes, then parse.
                                s = AesUtils.decrypt(s, activity);
                                s = StringUtils.decodeUnicode(s);
                                StatusResultEntity result = new Gson().fromJson(s, type);
                                // Unlike the Retrofit methods, a null parse result becomes an
                                // onError "Parse Error", so onSuccess here always gets a non-null
                                // result.
                                if (result != null) {
                                    callback.onSuccess(result);
                                } else {
                                    callback.onError(new Throwable("Parse Error"));
                                }
                            } catch (Exception e) {
                                // A failure to read, decrypt or parse the body is reported here
                                // rather than thrown onto the OkHttp thread.
                                callback.onError(e);
                                e.printStackTrace();
                            }
                        }
                    });

        } catch (Exception e) {
            // This catches failures in toJson, encryption or building the multipart body; no
            // request is sent in that case.
            callback.onError(e);
            e.printStackTrace();
        }

    }

    /**
     * phoneNumber and verifyCode must be non-empty; neither is format-checked.
     */
    public void loginWithPin(final Activity activity, String phoneNumber, String verifyCode,
                             final ResultCallback<SessionResultEntity> callback) {
        if (TextUtils.isEmpty(phoneNumber)) {
            callback.onError(new Throwable(activity.getString(R.string.prompt_empty_email_or_phone)));
            return;
        }
        if (TextUtils.isEmpty(verifyCode)) {
            callback.onError(new Throwable(activity.getString(R.string.prompt_empty_value)));
            return;
        }

        SmsSignInEntity bean = new SmsSignInEntity();
        bean.setPhoneNumber(phoneNumber);
        bean.setVerifyCode(verifyCode);
        bean.setPhoneInfo(new PhoneInfoEntity(activity));
        try {
            String src = toJson(bean);
            String encrypt = AesUtils.encrypt(src, activity);
            // smsLogin takes no companyId, unlike every other UserApi call made here.
            apiService.smsLogin(appId, encrypt).enqueue(new Callback<SessionResultEntity>() {
                @Override
                public void onResponse(Call<SessionResultEntity> call, Response<SessionResultEntity> response) {
                    // A null body means a non-2xx status or an undecodable reply.
                    callback.onSuccess(response.body());
                }

                @Override
                public void onFailure(Call<SessionResultEntity> call, Throwable t) {
                    callback.onError(t);
                }
            });
        } catch (Exception e) {
            callback.onError(e);
            e.printStackTrace();
        }

    }

    /**
     * Only session is validated. What is bound depends on socialNetworkType, and the other
     * arguments are sent as given, even when empty.
     */
    public void bindSocialAccount(
            final Activity activity, String session, String phoneNumber, final String verifyCode,
            SocialNetworkType socialNetworkType, String uid,
            final ResultCallback<BindThirdAccountResultEntity> callback
    ) {
        if (TextUtils.isEmpty(session)) {
            callback.onError(new Throwable(activity.getString(R.string.prompt_empty_session)));
            return;
        }

        BindRequestEntity bean = new BindRequestEntity();
        bean.setPhoneInfo(new PhoneInfoEntity(activity));
        bean.setSession(session);
        // With a network type, from and userId are sent and phoneNumber and verifyCode are
        // ignored. With null, a phone binding is sent and uid is ignored.
        if (socialNetworkType != null) {
            bean.setFrom(socialNetworkType.rawValue);
            bean.setUserId(uid);
        } else {
            bean.setPhoneNumber(phoneNumber);
            bean.setVerifyCode(verifyCode);
        }
        try {
            String src = toJson(bean);
            String encrypt = AesUtils.encrypt(src, activity);

            apiService.userBind(appId, encrypt, companyId)
                    .enqueue(new Callback<BindThirdAccountResultEntity>() {
                        @Override
                        public void onResponse(
                                Call<BindThirdAccountResultEntity> call,
                                Response<BindThirdAccountResultEntity> response) {
                            // A null body means a non-2xx status or an undecodable reply.
                            callback.onSuccess(response.body());
                        }

                        @Override
                        public void onFailure(Call<BindThirdAccountResultEntity> call,
                                              Throwable t) {
                            callback.onError(t);
                        }
                    });
        } catch (Exception e) {
            callback.onError(e);
            e.printStackTrace();
        }

    }

    /**
     * session is required; socialNetworkType chooses whether a social or a phone binding is
     * removed.
     */
    public void unbindSocialAccount(
            final Activity activity, String session, String phoneNumber, SocialNetworkType socialNetworkType,
            final ResultCallback<PlainResultEntity> callback
    ) {
        if (TextUtils.isEmpty(session)) {
            callback.onError(new Throwable(activity.getString(R.string.prompt_empty_session)));
            return;
        }

        ThirdAccountEntity bean = new ThirdAccountEntity();
        bean.setSession(session);
        bean.setPhoneInfo(new PhoneInfoEntity(activity));

        // A non-null type sends only from; null sends phoneNumber instead, which is not checked
        // for emptiness.
        if (socialNetworkType != null) {
            bean.setFrom(socialNetworkType.rawValue);
        } else {
            bean.setPhoneNumber(phoneNumber);
        }
        try {
            String src = toJson(bean);
            String encrypt = AesUtils.encrypt(src, activity);

            apiService.deleteUserBind(appId, encrypt, companyId)
                    .enqueue(new Callback<PlainResultEntity>() {
                        @Override
                        public void onResponse(
                                Call<PlainResultEntity> call,
                                Response<PlainResultEntity> response) {
                            // A null body means a non-2xx status or an undecodable reply.
                            callback.onSuccess(response.body());
                        }

                        @Override
                        public void onFailure(Call<PlainResultEntity> call,
                                              Throwable t) {
                            callback.onError(t);
                        }
                    });

        } catch (Exception e) {
            callback.onError(e);
            e.printStackTrace();
        }
    }

    /**
     * Asks about all three supported networks in one request, keyed by the session.
     */
    public void getSocialBindings(
            final Activity activity, String session,
            final ResultCallback<CheckThirdBindResultEntity> callback
    ) {
        if (TextUtils.isEmpty(session)) {
            callback.onError(new Throwable(activity.getString(R.string.prompt_empty_session)));
            return;
        }
        CheckThirdBindEntity param = new CheckThirdBindEntity();
        param.setPhoneInfo(new PhoneInfoEntity(activity));
        param.setSession(session);
        // The raw values of QQ, Wechat and Weibo are joined in that fixed order with commas and no
        // spaces, giving one string with three comma-separated values.
        param.setFrom(
                SocialNetworkType.QQ.rawValue + "," +
                        SocialNetworkType.Wechat.rawValue + "," +
                        SocialNetworkType.Weibo.rawValue
        );
        try {
            String src = toJson(param);
            String encrypt = AesUtils.encrypt(src, activity);

            apiService.checkUserBind(appId, encrypt, companyId)
                    .enqueue(new Callback<CheckThirdBindResultEntity>() {
                        @Override
                        public void onResponse(
                                Call<CheckThirdBindResultEntity> call,
                                Response<CheckThirdBindResultEntity> response) {
                            // A null body means a non-2xx status or an undecodable reply.
                            callback.onSuccess(response.body());
                        }

                        @Override
                        public void onFailure(Call<CheckThirdBindResultEntity> call, Throwable t) {
                            callback.onError(t);
                        }
                    });

        } catch (Exception e) {
            callback.onError(e);
            e.printStackTrace();
        }

    }

}
