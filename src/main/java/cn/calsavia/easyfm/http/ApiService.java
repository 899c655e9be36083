/*
 * Declares every HTTP endpoint the app calls as a Retrofit service interface. RetrofitClient turns
 * it into working instances bound to a main or a backup host and to either a Gson or a scalars
 * converter, so a method's response type decides which instance it must be called on. Methods
 * returning Call must be executed or enqueued by the caller. Observable methods send the request
 * only when subscribed, on the subscribing thread, because the RxJava2 adapter is created without
 * a scheduler. Several endpoints are declared twice, differing only in Call versus Observable or
 * in typed versus raw String results.
 */
package cn.calsavia.easyfm.http;

import cn.calsavia.easyfm.entity.AllProgramBean;
import cn.calsavia.easyfm.entity.CategoryEntity;
import cn.calsavia.easyfm.entity.DefaultResponse;
import cn.calsavia.easyfm.entity.DownloadedBean;
import cn.calsavia.easyfm.entity.ExchangeResponse;
import cn.calsavia.easyfm.entity.ExchangeResponseSigle;
import cn.calsavia.easyfm.entity.FavoriteBean;
import cn.calsavia.easyfm.entity.HostBean;
import cn.calsavia.easyfm.entity.LaneEntity;
import cn.calsavia.easyfm.entity.MoreBean;
import cn.calsavia.easyfm.entity.MsgBean;
import cn.calsavia.easyfm.entity.NoDataBean;
import cn.calsavia.easyfm.entity.NotificationBean;
import cn.calsavia.easyfm.entity.NotificationInfoBean;
import cn.calsavia.easyfm.entity.OldDetailCheckBean;
import cn.calsavia.easyfm.entity.OnAirBean;
import cn.calsavia.easyfm.entity.OnAirDetailBean;
import cn.calsavia.easyfm.entity.OnAirLiveEntity;
import cn.calsavia.easyfm.entity.OnAirResponse;
import cn.calsavia.easyfm.entity.ProgramListBean;
import cn.calsavia.easyfm.entity.ProgramListDetailBean;
import cn.calsavia.easyfm.entity.RecommendedBean;
import cn.calsavia.easyfm.entity.RecommendedBeanNew;
import cn.calsavia.easyfm.entity.ScoreIncomeBean;
import cn.calsavia.easyfm.entity.ScoreOutGoingBean;
import cn.calsavia.easyfm.entity.VersionBean;
import cn.calsavia.easyfm.entity.GetSongFavoriteResponse;
import cn.calsavia.easyfm.entity.CalendarResponse;
import cn.calsavia.easyfm.entity.LaneDetailResponse;
import cn.calsavia.easyfm.entity.FavoriteListResponse;
import cn.calsavia.easyfm.entity.PostHistory;
import cn.calsavia.easyfm.entity.RecommendEpisodeBean;
import cn.calsavia.easyfm.entity.RecommendTagsBean;
import cn.calsavia.easyfm.entity.ReferBean;
import cn.calsavia.easyfm.entity.ContentBean;
import cn.calsavia.easyfm.entity.SplashResponse;
import cn.calsavia.easyfm.entity.EpisodeBean;
import cn.calsavia.easyfm.entity.SongListResponse;
import cn.calsavia.easyfm.entity.HomePageResponse;
import cn.calsavia.easyfm.entity.TagsResponse;
import cn.calsavia.easyfm.entity.ApiResponse;
import cn.calsavia.easyfm.entity.MessageListResponse;
import cn.calsavia.easyfm.entity.MonitoringFirstBean;
import cn.calsavia.easyfm.entity.CheckFavoriteResponse;
import cn.calsavia.easyfm.entity.BaseResponse;
import cn.calsavia.easyfm.entity.DataResponse;
import cn.calsavia.easyfm.entity.MonitoringHistoryBean;
import cn.calsavia.easyfm.entity.IntegralAddressBean;
import cn.calsavia.easyfm.entity.SeriesBean;
import cn.calsavia.easyfm.entity.MessageListBean;
import cn.calsavia.easyfm.entity.CreditResponse;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ApiService {
    //新的检测升级
    @POST("/appupdate/info")
    Observable<VersionBean> getAppVersion();

    //启动页信息
    @POST("/splash/info")
    Call<SplashResponse> getSplashInfo(@Query("width") int width, @Query("height") int height);

    //所有分类信息
    @GET("/api/classification")
    Call<HomePageResponse> getClassifications();


    //节目列表
    @GET("/api/episode")
    Call<EpisodeBean> getEpisodes(@Query("tagID") int tagID, @Query("pageSize") int pageSize, @Query("page") int page);

    //收听记录
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("/history/save")
    Call<String> saveHistory(@Body RequestBody body);

    //感兴趣和回退字段所有lables
    @GET("/api/tags")
    Call<TagsResponse> getTags();

    @GET("/api/getRecommendTags")
    Call<RecommendTagsBean> getRecommendTags();

    /**
     * The id is percent-encoded into a single path segment, so a slash inside it does not add
     * another segment. The session, app and type values go in the query string, and the raw JSON
     * comes back as a String, so this needs the scalars-converter instance.
     */
    @GET("/v2/task/{id}")
    Observable<String> getTaskById(@Path("id") String id, @Query("sessionId") String sessionId, @Query("app") String app, @Query("type") String type);

    //阅读任务
    @POST("/v2/task/do/readDocument_v2")
    Call<CreditResponse> doReadDocumentTask(@Query("sessionId") String sessionId, @Query("app") String app, @Query("category") String category, @Query("programId") String programId, @Query("date") String date, @Query("sign") String sign);

    //用户手册接口
    @GET("v1/usermanual/instructions")
    Call<DefaultResponse<ContentBean>> getUserManualInstructions();

    //直播
    //直播列表
    @POST("/v3/live")
    Call<OnAirResponse<List<OnAirLiveEntity>>> getOnAirLiveList(@Query("session") String session);

    //直播详情
    @POST("/v3/live/detail")
    Call<DefaultResponse<OnAirDetailBean>> getLiveDetail(@Query("id") String id, @Query("session") String session);

    //分类列表
    @POST("/v3/classification")
    Call<DefaultResponse<List<CategoryEntity>>> getClassificationList(@Query("session") String session);

    //分类详情
    @POST("/v3/classification/detail")
    Call<DefaultResponse<LaneEntity>> getClassificationDetail(@Query("id") String id, @Query("session") String session);

    //直播节目单
    @POST("/v3/live/programList")
    Call<DefaultResponse<List<ProgramListDetailBean>>> getLiveProgramList(@Query("id") String id, @Query("session") String session);

    //某一日期直播详情
    @POST("/v3/lane/detail")
    Call<DefaultResponse<LaneDetailResponse>> getLaneDetail(@Query("id") String id, @Query("session") String session);


    /**
     * Typed twin of getProgramListRaw: it sends the same POST with the same query parameters, but
     * Gson parses the reply into ProgramListBean and it is consumed as a Call instead of an
     * Observable.
     */
    @POST("/program/programList")
    Call<ProgramListBean> getProgramList(@Query("startTime") String startTime, @Query("endTime") String endTime);

    /**
     * Declared without a leading slash, so the path resolves relative to the base URL's path. With
     * the host-only base URLs built in RetrofitClient, it ends at the same place as a
     * leading-slash path would. The caller computes the date and sign values, and this method only
     * passes them through.
     */
    @GET("v1/usermanual/integral")
    Call<DataResponse<ContentBean>> getIntegralUsermanual(
            @Query("app") String app,
            @Query("date") String date,
            @Query("sign") String sign
    );

    /**
     * Paged like getEpisodes, but with page before pageSize in the parameter list. Two positional
     * int arguments given in the other order would compile and still be sent, with the values
     * swapped: getRecommendEpisodes(id, 20, 1) asks for page 20 of size 1.
     */
    @GET("/api/recommendEpisode")
    Call<RecommendEpisodeBean> getRecommendEpisodes(@Query("id") String id, @Query("page") int page, @Query("pageSize") int pageSize);


    /**
     * Every registration and device field is sent as a URL query parameter on this POST, which
     * carries an empty body. The reply is raw text, so it must be invoked on an instance built
     * with the scalars converter.
     */
    @POST("/v2/user")
    Observable<String> registerUser(
            @Query("uuid") String uuid,
            @Query("phone") String phone,
            @Query("verifyCode") String verifyCode,
            @Query("password") String password,
            @Query("identification") String identification,
            @Query("model") String model,
            @Query("networkType") String networkType,
            @Query("platform") String platform,
            @Query("resolution") String resolution,
            @Query("version") String version
    );

    //寄送地址
    @GET("/v2/integral/getAddress")
    Call<IntegralAddressBean> getIntegralAddress(
            @Query("sessionId") String sessionId,
            @Query("app") String app
    );

    /**
     * The declared form content type is applied to the empty body that Retrofit creates for a PUT
     * with no body parameters. The three values themselves travel in the query string.
     */
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @PUT("/v2/integral")
    Observable<String> updateIntegral(
            @Query("username") String username,
            @Query("password") String password,
            @Query("sessionId") String sessionId
    );


    /*----------------------积分商城分割线 start------------------------------------*/
    //积分收入
    @GET("/v2/integral/income/{sessionId}")
    Observable<ScoreIncomeBean> getScoreIncome(@Path("sessionId") String sessionId, @Query("page") int page, @Query("pageSize") int pageSize);

    //积分支出
    @GET("/v2/integral/expenditure/{sessionId}")
    Observable<ScoreOutGoingBean> getScoreExpenditure(@Path("sessionId") String sessionId);

    //积分兑换
    @GET("/v1/commodity/getList")
    Call<ExchangeResponse> getExchangeList(@Query("sessionId") String sessionId, @Query("app") String app, @Query("date") String date, @Query("sign") String sign);

    //兑换记录
    @GET("/v1/exchange/myList")
    Call<String> getExchangeMyList(@Query("sessionId") String sessionId, @Query("app") String app, @Query("date") String date, @Query("sign") String sign);

    //积分商品
    @GET("/v1/commodity/commodity/{id}")
    Observable<ExchangeResponseSigle> getExchangeCommodity(@Path("id") String id);

    /*----------------------积分商城分割线 end------------------------------------*/

    @POST("/v2/uuid")
    Observable<OldDetailCheckBean> loginUuid(
            @Query("username") String username,
            @Query("password") String password
    );

    /**
     * The full URL in the annotation overrides the base URL, so this call reaches the backup host
     * whichever RetrofitClient instance it is invoked on. Apart from returning raw text, it sends
     * the same parameters as loginUuid.
     */
    @POST("https://backup-api.example/v2/uuid")
    Observable<String> loginUuidBackup(
            @Query("username") String username,
            @Query("password") String password
    );

    //发字符串留言
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("/v2/message")
    Observable<String> postMessageJson(@Body RequestBody body);


    //更新某条留言
    @PUT("/v2/message")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    Observable<String> updateMessage(
            @Query("id") String id,
            @Query("sessionId") String sessionId
    );

    //更新用户信息
    @POST("/userInfo")
    Call<String> updateUserInfo(
            @Query("session") String session,
            @Query("email") String email,
            @Query("sex") int sex,
            @Query("phone") String phone
    );

    /**
     * The whole suggestion, including its content, is sent as query parameters, so long content
     * lengthens the URL instead of going into a body.
     */
    @POST("/suggest")
    Call<String> postSuggestion(@Query("categrayId") String categrayId, @Query("content") String content, @Query("contact") String contact, @Query("session") String session);

    //得到微信access_token
    @POST("https://api.weixin.qq.com/sns/oauth2/access_token")
    Observable<String> getWeixinAccessToken(
            @Query("appid") String appid,
            @Query("secret") String secret,
            @Query("code") String code,
            @Query("grant_type") String grantType
    );

    //留言
    @GET("/v2/message")
    Observable<MsgBean> getMessages(
            @Query("origin") String origin,
            @Query("episodeId") String episodeId,
            @Query("sessionId") String sessionId,
            @Query("page") int page,
            @Query("pageSize") int pageSize
    );

    /**
     * Sends the same GET as getMessages, exposed as a Call for callers that enqueue or execute it
     * themselves. A Call object runs only once; it needs clone() to be retried.
     */
    @GET("/v2/message")
    Call<MsgBean> getMessagesCall(
            @Query("origin") String origin,
            @Query("episodeId") String episodeId,
            @Query("sessionId") String sessionId,
            @Query("page") int page,
            @Query("pageSize") int pageSize
    );

    //统计
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("/v1/statistics/journaling")
    Observable<String> saveStatistics(@Body RequestBody body);

    /**
     * Creates a server session from a user id, nickname and avatar URL, plus device details, all
     * sent as query parameters. The raw String reply needs the scalars-converter instance.
     */
    @POST("/v2/session")
    Observable<String> createSession(
            @Query("userID") String userID,
            @Query("nickname") String nickname,
            @Query("headiconUrl") String headiconUrl,
            @Query("from") String from,
            @Query("identification") String identification,
            @Query("model") String model,
            @Query("networkType") String networkType,
            @Query("platform") String platform,
            @Query("resolution") String resolution,
            @Query("version") String version
    );

    @GET
    Call<String> getSignedStatus(@Url String url, @Query("sessionId") String sessionId, @Query("app") String app, @Query("date") String date, @Query("sign") String sign);

    /**
     * Declared identically to getSignedStatus; only the method name tells the two apart.
     */
    @GET
    Call<String> getSignedContent(@Url String url, @Query("sessionId") String sessionId, @Query("app") String app, @Query("date") String date, @Query("sign") String sign);

    /**
     * Takes its endpoint from the caller like the methods above, but Gson parses the result into
     * CalendarResponse, so it must be called on a Gson-converter instance.
     */
    @GET
    Call<CalendarResponse> fetchEpisodeHistory(@Url String url, @Query("date") String date, @Query("sessionId") String sessionId, @Query("app") String app);


    @GET
    Observable<ResponseBody> fetchRaw(@Url String url);

    @GET
    Observable<ResponseBody> fetchRawStream(@Url String url);

    /**
     * Raw-text twin of getRecommendedList, sent without the session parameter.
     */
    @POST("/recommend/list")
    Observable<String> getRecommendListRaw(
            @Query("category") int category,
            @Query("pageSize") int pageSize,
            @Query("page") int page
    );

    //主持人详情
    @POST("/programhost/detail")
    Observable<HostBean> getHostDetail(@Query("hostId") String hostId);

    /**
     * Raw-text twin of getHostDetail, for callers that parse the reply themselves.
     */
    @POST("/programhost/detail")
    Observable<String> getHostDetailRaw(@Query("hostId") String hostId);

    /**
     * Observable, raw-text form of getProgramList, with the same path and query parameters.
     */
    @POST("/program/programList")
    Observable<String> getProgramListRaw(@Query("startTime") String startTime, @Query("endTime") String endTime);

    /**
     * The absolute URL makes Retrofit ignore the base URL entirely, so this request goes to that
     * external host. The access token and openid travel as query parameters.
     */
    @POST("https://api.weixin.qq.com/sns/userinfo")
    Observable<String> getWeixinUserInfo(
            @Query("access_token") String accessToken,
            @Query("openid") String openid
    );

    @FormUrlEncoded
    @POST("/pay/payorder")
    Observable<String> payOrder(
            @Field("programType") String programType,
            @Field("programId") String programId,
            @Field("totalFee") String totalFee,
            @Field("sessionId") String sessionId,
            @Field("wechatName") String wechatName,
            @Field("wechatUrl") String wechatUrl
    );

    //推荐列表
    @POST("/recommend/list")
    Observable<RecommendedBean> getRecommendedList(
            @Query("category") int category,
            @Query("pageSize") int pageSize,
            @Query("page") int page,
            @Query("session") String session
    );

    //推荐
    @GET("/v2/recommendation")
    Observable<RecommendedBeanNew> getRecommendation(@Query("pageSize") int pageSize, @Query("page") int page);


    //历史播放
    @GET("/monitoring/historyList")
    Call<MonitoringHistoryBean> getMonitoringHistory(@Query("id") String id, @Query("type") String type, @Query("session") String session);

    /**
     * Both path pieces are percent-encoded, so a slash inside section or listName becomes %2F
     * rather than a new segment. Example: section "recommend" and listName "list" request the same
     * path as getRecommendedList, with category, programId, page, session and sort in the query.
     */
    @POST("/{section}/{listName}")
    Observable<MoreBean> fetchMoreByPath(
            @Path("section") String section,
            @Path("listName") String listName,
            @Query("category") int category,
            @Query("programId") String programId,
            @Query("page") int page,
            @Query("session") String session,
            @Query("sort") int sort
    );

    //地址缓存
    @POST("/v2/integral/cacheAddress")
    Call<String> cacheAddress(@Body RequestBody body);


    /**
     * A GET whose program type and id go in the query string; the reply is returned as raw text.
     */
    @GET("/pay/patron")
    Call<String> getPatronInfo(@Query("programType") String programType, @Query("programId") String programId);


    //点歌节目列表
    @POST("/programSong/getProgramList")
    Call<SongListResponse> getSongProgramList(@Query("session") String session, @Query("time") String time);

    //我的点歌
    @POST("/favorite/mylist")
    Call<FavoriteListResponse> getFavoriteMyList(@Query("session") String session, @Query("page") int page, @Query("pageSize") int pageSize, @Query("type") int type);

    //我的监听
    @GET("/history/list")
    Call<PostHistory> getHistoryList(@Query("session") String session);

    //我的订阅
    @GET("/v2/series")
    Call<SeriesBean> getSeries(@Query("category") String category, @Query("programId") String programId, @Query("session") String session);

    //点赞
    @POST("/v2/message/ding")
    Call<ApiResponse> dingMessage(@Query("id") String id, @Query("sessionId") String sessionId);

    //得到用户信息
    @GET("/userInfo")
    Call<String> getUserInfo(@Query("session") String session);


    //点歌列表
    @POST("/favorite/list")
    Observable<MoreBean> getFavoriteListPage(@Query("pageSize") int pageSize, @Query("page") int page, @Query("session") String session);

    //点歌
    @POST("/programSong/save")
    Call<ApiResponse> saveSongRequest(
            @Query("session") String session,
            @Query("nickname") String nickname,
            @Query("anonymity") int anonymity,
            @Query("phone") String phone,
            @Query("song") String song,
            @Query("arrangeOther") int arrangeOther,
            @Query("smsNotice") int smsNotice,
            @Query("time") String time,
            @Query("targetName") String targetName,
            @Query("targetPhone") String targetPhone,
            @Query("word") String word,
            @Query("programName") String programName,
            @Query("programId") String programId
    );


    //收藏歌曲
    @POST("/userSong/saveFavorite")
    Call<FavoriteBean> saveFavoriteSong(
            @Query("session") String session,
            @Query("id") String id
    );

    //收听订阅
    @POST("/favorite/save")
    Observable<FavoriteBean> saveFavorite(
            @Query("session") String session,
            @Query("programId") String programId,
            @Query("type") String type
    );

    /**
     * Call form of saveFavorite. Both send the same POST, so the choice between them depends on
     * how the caller consumes the result, not on the request.
     */
    @POST("/favorite/save")
    Call<FavoriteBean> saveFavoriteCall(
            @Query("session") String session,
            @Query("programId") String programId,
            @Query("type") String type
    );

    //是否已收藏
    @GET("/api/favorite")
    Call<CheckFavoriteResponse> checkFavorite(@Query("episodeType") String episodeType, @Query("episodeID") String episodeID, @Query("sessionId") String sessionId);


    //插播
    @POST("/program/onAir")
    Observable<String> updateOnAirStatus(@Query("programId") String programId, @Query("type") int type);

    /**
     * Overloads updateOnAirStatus above on the same path. A String type plus a session selects
     * this typed variant, while an int type selects the raw-text one, so passing a numeric literal
     * picks the other overload.
     */
    @POST("/program/onAir")
    Observable<OnAirBean> updateOnAirStatus(@Query("programId") String programId, @Query("type") String type, @Query("session") String session);

    //分类
    //分类后的节目列表
    @GET("/v2/programs/")
    Observable<AllProgramBean> getPrograms(@Query("pageSize") int pageSize, @Query("page") int page, @Query("sort") int sort);

    //搜索的节目
    @POST("/program/search")
    Observable<RecommendedBean> searchProgram(@Query("programName") String programName);

    //下载数据得到的接口

    @GET("/v2/program")
    Observable<DownloadedBean> getDownloadedProgramObservable(@Query("id") String id, @Query("origin") String origin, @Query("level") String level);

    /**
     * Call form of getDownloadedProgramObservable, with identical query parameters.
     */
    @GET("/v2/program")
    Call<DownloadedBean> getDownloadedProgram(@Query("id") String id, @Query("origin") String origin, @Query("level") String level);


    /**
     * Paged with pageSize before page. Both are sent as query parameters on a POST with an empty
     * body.
     */
    @POST("/sendmessage/list")
    Observable<NotificationBean> getNotificationList(@Query("pageSize") int pageSize, @Query("page") int page);

    @POST("/sendmessage/info")
    Observable<NotificationInfoBean> getNotificationInfo(@Query("id") String id);


    /**
     * Takes no session, so the request is identical for every caller with the same platform and
     * app values.
     */
    @GET("/api/refer")
    Call<ReferBean> getRefer(
            @Query("platform") String platform,
            @Query("app") String app
    );

    @GET("/monitoring/getFrist")
    Call<MonitoringFirstBean> getMonitoringFirst(@Query("id") String id);

    //删除我的点歌记录
    @POST("/userSong/deleteFavorite")
    Call<ApiResponse> deleteFavoriteSong(@Query("session") String session, @Query("id") String id);

    /**
     * Sends only the session, with no paging parameters.
     */
    @POST("/userSong/getFavoriteList")
    Call<GetSongFavoriteResponse> getFavoriteSongList(@Query("session") String session);

    /**
     * The two merge endpoints take identical arguments and differ only in path. userId is an int
     * here, while most other ids in this interface are Strings.
     */
    @POST("/mergeUser")
    Call<ApiResponse> mergeUser(@Query("session") String session, @Query("userId") int userId);

    /**
     * The /v2 path counterpart of mergeUser, with the same parameters.
     */
    @POST("/v2/mergeUser")
    Call<ApiResponse> mergeUserV2(@Query("session") String session, @Query("userId") int userId);


    //私信
    @GET("/sendmessage/message")
    Call<MessageListBean> getPrivateLetterMessages(@Query("page") int page, @Query("pageSize") int pageSize, @Query("session") String session);

    //私信列表
    @GET("/privateLetter/getList")
    Call<MessageListBean> getPrivateLetterList(@Query("page") int page, @Query("pageSize") int pageSize, @Query("session") String session);

    //私信详情列表
    @GET("/privateLetter/getDatail")
    Call<MessageListResponse> getPrivateLetterDetail(@Query("id") String id, @Query("session") String session);

    //私信删除
    @POST("/privateLetter/delete")
    Call<ApiResponse> deletePrivateLetter(@Query("id") String id, @Query("session") String session);

    /**
     * Call and Observable forms of the same delete POST; Gson parses both into NoDataBean.
     */
    @POST("/favorite/delete")
    Call<NoDataBean> deleteFavoriteCall(@Query("session") String session, @Query("programId") String programId);

    @POST("/favorite/delete")
    Observable<NoDataBean> deleteFavoriteObservable(@Query("session") String session, @Query("programId") String programId);

    @POST("/history/delete")
    Call<String> deleteHistory(@Query("session") String session, @Query("mediaType") int mediaType);

    /**
     * Endpoint from the caller. The token and sign are passed through unchanged, so the caller
     * owns computing them together with the matching date.
     */
    @POST
    Call<String> postSignedUrl(
            @Url String url,
            @Query("sessionId") String sessionId,
            @Query("otherId") String otherId,
            @Query("app") String app,
            @Query("date") String date,
            @Query("token") String token,
            @Query("sign") String sign
    );

    /**
     * Twelve query parameters on a POST with an empty body. A null argument simply drops that
     * parameter from the query string.
     */
    @POST
    Call<String> submitPurchase(
            @Url String url,
            @Query("sessionId") String sessionId,
            @Query("purchaseId") String purchaseId,
            @Query("name") String name,
            @Query("address") String address,
            @Query("phone") String phone,
            @Query("app") String app,
            @Query("date") String date,
            @Query("token") String token,
            @Query("sign") String sign,
            @Query("categoryId") String categoryId,
            @Query("remark") String remark,
            @Query("isOneSelf") String isOneSelf);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST
    Call<String> postJsonUrl(@Url String url, @Body RequestBody body);

    @POST
    Call<BaseResponse> postUrlResult(
            @Url String url,
            @Query("date") String date,
            @Query("sessionId") String sessionId,
            @Query("app") String app
    );

    /**
     * The int operation and system values are sent as decimal query strings next to the token,
     * uuid, locale and session, and the reply is raw text.
     */
    @POST("/token/operate")
    Call<String> operateToken(@Query("token") String token, @Query("uuid") String uuid, @Query("operation") int operation, @Query("locale") String locale, @Query("system") int system, @Query("session") String session);
}
