/*
 * Wraps a ResponseBody so that every read from its source counts bytes and reports the running
 * total, the declared length and an end flag to a ChunkProgressCallback. Content type and length
 * come straight from the wrapped body.
 */
package cn.calsavia.easyfm.http;

import java.io.IOException;

import cn.calsavia.easyfm.listener.ChunkProgressCallback;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 *  自定义响应体ResponseBody，用于监听下载进度
 */
public class ProgressResponseBody extends ResponseBody {

    /**
     * 被包装的响应体对象
     */
    private ResponseBody responseBody;

    /**
     * 下载进度回调接口
     */
    private ChunkProgressCallback listener;

    /**
     * 包装完成的BufferedSource
     */
    private BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody responseBody, ChunkProgressCallback listener) {
        this.responseBody = responseBody;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // Built once and cached, so repeated source() calls share one counter; a second wrapper
        // would restart totalRead at zero.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(wrapSource(responseBody.source()));
        }
        return bufferedSource;
    }

    /**
     *  包装原始Source，在读取时统计字节数并回调进度
     */
    private Source wrapSource(Source source) {
        return new ForwardingSource(source) {
            long totalRead = 0;


            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);  // 当前读取字节数
                // End of stream returns -1, which adds nothing, so the final callback repeats the
                // last total with done set to true. For example, reads of 8192 and 3000 bytes
                // followed by -1 report 8192, 11192 and 11192. The length passed is -1 when the
                // server sent none.
                totalRead += bytesRead != -1 ? bytesRead : 0;  // 总共读取字节数
                if (listener != null) {
                    listener.onTransfer(totalRead, responseBody.contentLength(), bytesRead == -1);    //回调
                }
                return bytesRead;
            }
        };
    }
}
