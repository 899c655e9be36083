/*
 * Declares the HTTP endpoints of the account service for Retrofit, which generates the
 * implementation. Each method POSTs to a fixed absolute path and returns an unexecuted Call whose
 * response body is converted into the named result type. Every endpoint sends appID and param, and
 * all but smsLogin also send companyid. Except in modifyUserInfo these travel as URL query
 * parameters, so the POST body stays empty. ResultNotifier.showResult turns most of these result
 * types into prompts, but not those of smsLogin, validateSid, getUserInfo or the three userbind
 * endpoints.
 */
package com.mitano.userplatform.http;

import com.mitano.userplatform.model.BindThirdAccountResultEntity;
import com.mitano.userplatform.model.CheckThirdBindResultEntity;
import com.mitano.userplatform.model.EmptyResultEntity;
import com.mitano.userplatform.model.ErrorResultEntity;
import com.mitano.userplatform.model.BasicResultEntity;
import com.mitano.userplatform.model.LoginResponseCode;
import com.mitano.userplatform.model.PlainResponseCode;
import com.mitano.userplatform.model.PlainResultEntity;
import com.mitano.userplatform.model.SessionResponseCode;
import com.mitano.userplatform.model.SessionResultEntity;
import com.mitano.userplatform.model.SignUpResultEntity;
import com.mitano.userplatform.model.SimpleResultEntity;
import com.mitano.userplatform.model.StatusResultEntity;
import com.mitano.userplatform.model.ThirdToLoginResponseCode;
import com.mitano.userplatform.model.UserInfoResponseCode;
import com.mitano.userplatform.model.ValidatorSessionResponseCode;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * Package-private, so only code in the http package can create it through Retrofit or call it.
 */
interface UserApi {

    /**
     * A null argument leaves that query parameter out of the URL. Non-null values are URL-encoded
     * by Retrofit, so text containing characters such as + or = arrives intact.
     */
    @POST("/chinaapi/appSendCheckCodeServlet")
    Call<BasicResultEntity> sendCheckCode(@Query("appID") String appID,
                                          @Query("param") String parameter,
                                          @Query("companyid") String companyId);

    @POST("/chinaapi/appUserRegisterServlet")
    Call<SignUpResultEntity> register(@Query("appID") String appID,
                                      @Query("param") String parameter,
                                      @Query("companyid") String companyId);

    @POST("/chinaapi/appUserLogonServlet")
    Call<LoginResponseCode> logon(@Query("appID") String appID,
                                    @Query("param") String parameter,
                                    @Query("companyid") String companyId);

    /**
     * The path is sent exactly as written, so the Modefy spelling here and in the two other Modefy
     * paths must stay as it is to reach the same URLs.
     */
    @POST("/chinaapi/appModefyPasswordServlet")
    Call<SessionResponseCode> modifyPassword(@Query("appID") String appID,
                                             @Query("param") String parameter,
                                             @Query("companyid") String companyId);

    @POST("/chinaapi/appFindPasswordServlet")
    Call<PlainResponseCode> findPassword(@Query("appID") String appID,
                                         @Query("param") String parameter,
                                         @Query("companyid") String companyId);

    @POST("/chinaapi/appResetEmailPasswordServlet")
    Call<ErrorResultEntity> resetEmailPassword(@Query("appID") String appID,
                                               @Query("param") String parameter,
                                               @Query("companyid") String companyId);

    /**
     * The only multipart endpoint: appID, param and headiconURL become form-data parts named by
     * their annotations, while companyid still goes in the URL. The two RequestBody parts are sent
     * with their own content types, and the String part is converted by the converters configured
     * on the Retrofit instance.
     */
    @Multipart
    @POST("/chinaapi/appModefyUserInfoServlet")
    Call<StatusResultEntity> modifyUserInfo(@Part("appID") String appID,
                                            @Part("param") RequestBody  parameter,
                                            @Part("headiconURL") RequestBody headiconUrl,
                                            @Query("companyid") String companyId);

    @POST("/chinaapi/appThe3UserLogonServlet")
    Call<ThirdToLoginResponseCode> thirdPartyLogon(@Query("appID") String appID,
                                             @Query("param") String parameter,
                                             @Query("companyid") String companyId);

    @POST("/chinaapi/appModefyUserNameServlet")
    Call<SimpleResultEntity> modifyUserName(@Query("appID") String appID,
                                         @Query("param") String parameter,
                                         @Query("companyid") String companyId);

    @POST("/chinaapi/appUserLogoutServlet")
    Call<EmptyResultEntity> logout(@Query("appID") String appID,
                                   @Query("param") String parameter,
                                   @Query("companyid") String companyId);

    /**
     * The only endpoint without a companyid parameter.
     */
    @POST("/chinaapi/appUserSmsLoginServlet")
    Call<SessionResultEntity> smsLogin(@Query("appID") String appID,
                                       @Query("param") String parameter) ;

    @POST("/chinaapi/appValidateSidServlet")
    Call<ValidatorSessionResponseCode> validateSid(@Query("appID") String appID,
                                                   @Query("param") String parameter,
                                                   @Query("companyid") String companyId);

    @POST("/chinaapi/appGetUserInfoServlet")
    Call<UserInfoResponseCode> getUserInfo(@Query("appID") String appID,
                                                   @Query("param") String parameter,
                                                   @Query("companyid") String companyId);

    /**
     * The three bind endpoints share the /chinaapi/app/userbind prefix; del and check are
     * sub-paths of it, not query flags.
     */
    @POST("/chinaapi/app/userbind")
    Call<BindThirdAccountResultEntity> userBind(@Query("appID") String appID,
                                                 @Query("param") String parameter,
                                                 @Query("companyid") String companyId);

    @POST("/chinaapi/app/userbind/del")
    Call<PlainResultEntity> deleteUserBind(@Query("appID") String appID,
                                                @Query("param") String parameter,
                                                @Query("companyid") String companyId);

    @POST("/chinaapi/app/userbind/check")
    Call<CheckThirdBindResultEntity> checkUserBind(@Query("appID") String appID,
                                                   @Query("param") String parameter,
                                                   @Query("companyid") String companyId);
}
