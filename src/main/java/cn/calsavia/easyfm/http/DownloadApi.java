/*
 * Builds a Retrofit client whose OkHttp client wraps each response body so that reading it reports
 * progress, and streams a URL through RxJava. The request runs on the IO scheduler and the
 * ResponseBody is delivered on the Android main thread. Progress callbacks fire on whichever
 * thread later reads the body.
 */
package cn.calsavia.easyfm.http;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import cn.calsavia.easyfm.listener.ChunkProgressCallback;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class DownloadApi {

    public Retrofit retrofit;
    private final static String TAG = "DownloadAPI";
    private final static int TIMEOUT_SECONDS = 15;
    /**
     * 带进度的下载
     * @param baseUrl 基地址
     * @param progressListener  进度回调的接口
     */
    public DownloadApi(String baseUrl, ChunkProgressCallback progressListener) {
        ProgressInterceptor progressInterceptor = new ProgressInterceptor(progressListener);
        // Added as a network interceptor, so it wraps the body as it comes off the connection.
        // Only the connect timeout is set to 15 seconds; read and write timeouts keep the OkHttp
        // defaults.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addNetworkInterceptor(progressInterceptor)
                .retryOnConnectionFailure(true)
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                //为okHttpClient设置拦截器
                .build();

        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

    }

    /**
     *  开始下载
     * @param url   下载链接
     * @param subscriber    观察者
     */
    public void download(String url, Observer<ResponseBody> subscriber) {
        // A new service proxy is created on every download call.
        ApiService service = retrofit.create(ApiService.class);
        Observable<ResponseBody> observable = service.fetchRawStream(url);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }
}
