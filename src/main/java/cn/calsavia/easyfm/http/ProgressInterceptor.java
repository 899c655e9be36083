/*
 * OkHttp interceptor that lets the request proceed unchanged and returns the response with its
 * body wrapped in a ProgressResponseBody, so reading the body reports progress to the given
 * ChunkProgressCallback while status and headers stay as received.
 */
package cn.calsavia.easyfm.http;

import java.io.IOException;

import cn.calsavia.easyfm.listener.ChunkProgressCallback;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 *  自定义拦截器，拦截下载请求，将我们的自定义响应体ProgressResponseBody返回
 */
public class ProgressInterceptor implements Interceptor {

    /**
     * 用于回调progressListener的接口实现类
     */
    private ChunkProgressCallback listener;

    public ProgressInterceptor(ChunkProgressCallback listener) {
        this.listener = listener;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Response originalResponse = chain.proceed(chain.request());
        return originalResponse.newBuilder()
                .body(new ProgressResponseBody(originalResponse.body(), listener))
                .build();
    }
}
