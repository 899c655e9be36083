/*
 * Builds ApiService instances and sends the private-letter upload. The four factory methods differ
 * only in base host (main or backup) and converter (Gson for bean results, scalars for String
 * results). Each call builds a fresh OkHttpClient and Retrofit, so callers should keep the
 * returned service rather than call a factory per request. Every API client passes requests
 * through UserAgentInterceptor and then HostInterceptor, in that order, with the shared timeout.
 * uploadPrivateLetter bypasses ApiService and posts a multipart form with plain OkHttp.
 */
package cn.calsavia.easyfm.http;

import android.app.Activity;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.listener.ResultCallback;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RetrofitClient {

    /**
     * Shared by all four API factories, each of which passes it with TimeUnit.SECONDS as the
     * connect, read and write timeout.
     */
    private final long timeoutSeconds = 20;
    private static RetrofitClient instance;

    /**
     * Created on first call and kept for the process. It holds only the timeout constant; the
     * factories create all per-client state.
     */
    public static RetrofitClient getInstance() {
        if (instance == null) {
            instance = new RetrofitClient();
        }
        return instance;
    }

    private RetrofitClient() {

    }

    /**
     * Uses header(), which replaces any existing value under that name instead of adding a second
     * one. As an application interceptor it runs once per call, even when OkHttp retries the
     * connection.
     */
    private static class UserAgentInterceptor implements Interceptor {

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request originalRequest = chain.request();
            Request requestWithUserAgent = originalRequest.newBuilder()
                    .header("EasyFM-UA", "Android/10.3.0")
                    .build();
            return chain.proceed(requestWithUserAgent);
        }
    }

    /**
     * Gson-backed: use it for methods returning beans. Calling a String-returning method on this
     * instance makes Gson try to read the reply as a JSON string.
     */
    public ApiService newGsonApi() {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new UserAgentInterceptor())
                .addInterceptor(new HostInterceptor()).retryOnConnectionFailure(true).connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS).writeTimeout(timeoutSeconds, TimeUnit.SECONDS).build();

        return new Retrofit.Builder().baseUrl("https://main-api.example")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client)
                .build()
                .create(ApiService.class);
    }

    /**
     * Same as newGsonApi, but relative paths resolve against the backup host.
     */
    public ApiService newGsonBackupApi() {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new UserAgentInterceptor())
                .addInterceptor(new HostInterceptor()).retryOnConnectionFailure(true).connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS).writeTimeout(timeoutSeconds, TimeUnit.SECONDS).build();

        return new Retrofit.Builder().baseUrl("https://backup-api.example")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client)
                .build()
                .create(ApiService.class);
    }

    /**
     * Scalars-backed: it converts only String, primitives and their boxed types. A method
     * returning a bean fails on this instance because no converter matches that type.
     */
    public ApiService newStringApi() {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new UserAgentInterceptor())
                .addInterceptor(new HostInterceptor()).retryOnConnectionFailure(true).connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS).writeTimeout(timeoutSeconds, TimeUnit.SECONDS).build();

        return new Retrofit.Builder().baseUrl("https://main-api.example")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client)
                .build()
                .create(ApiService.class);
    }

    /**
     * Same as newStringApi, but relative paths resolve against the backup host.
     */
    public ApiService newStringBackupApi() {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new UserAgentInterceptor())
                .addInterceptor(new HostInterceptor()).retryOnConnectionFailure(true).connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS).writeTimeout(timeoutSeconds, TimeUnit.SECONDS).build();

        return new Retrofit.Builder().baseUrl("https://backup-api.example")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client)
                .build()
                .create(ApiService.class);
    }

    /**
     * Returns without calling resultCallback when no user is logged in, so the caller gets neither
     * a result nor an exception in that case. The callbacks run on an OkHttp worker thread, not on
     * the activity's UI thread.
     */
    public void uploadPrivateLetter(Activity activity, String letterId, String content, File file, ResultCallback<String> resultCallback) {
        if (!EZFMApplication.getInstance().getTempData().isLogin()) {
            return;
        }
        try {
            String URL = "https://main-api.example/privateLetter/send";

            MultipartBody requestBody = null;
            // The text-only form carries content, id and session. The image form below carries id,
            // session and the file under pic instead of content.
            if (file == null) {
                requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("content", content)
                        .addFormDataPart("id", letterId)
                        .addFormDataPart("session", EZFMApplication.getInstance().getTempData().getSession())
                        .build();
            } else {
                requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("id", letterId)
                        .addFormDataPart("session", EZFMApplication.getInstance().getTempData().getSession())
                        .addFormDataPart("pic", file.getName(), RequestBody.create(MediaType.parse("image/*"), file))
                        .build();
            }
            Request request = new Request.Builder().url(URL).post(requestBody).build();

            // Built for each upload without UserAgentInterceptor, and uses 40 rather than
            // timeoutSeconds for the connect, read and write timeouts.
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new HostInterceptor()).connectTimeout(40, TimeUnit.SECONDS)
                    .readTimeout(40, TimeUnit.SECONDS).writeTimeout(40, TimeUnit.SECONDS).build();
            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    resultCallback.onException(e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        // Any HTTP status reaches onResult with its body text, so the caller must
                        // check the reply itself. string() reads and closes the body; an exception
                        // from it or from onResult is routed to onException.
                        resultCallback.onResult(response.body().string());
                    } catch (Exception e) {
                        resultCallback.onException(e);
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            // Catches failures thrown while building or enqueueing the request, before any network
            // exchange starts.
            resultCallback.onException(e);
            e.printStackTrace();
        }
    }
}
