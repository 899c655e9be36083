/*
 * Fetches the latest app version through the Retrofit API on an I/O thread and handles the reply
 * on the main thread, telling the listener whether an update is available or the app is up to
 * date.
 */
package cn.calsavia.easyfm.utils;

import android.content.Context;

import cn.calsavia.easyfm.entity.VersionBean;
import cn.calsavia.easyfm.http.RetrofitClient;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class VersionChecker {

    public interface VersionCheckListener {
        void onUpdateAvailable(VersionBean versionBean);
        void onUpToDate();
    }

    public static void checkVersion(Context context, VersionCheckListener listener) {
        RetrofitClient.getInstance().newGsonApi().getAppVersion()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Object response) {
                        handleVersion((VersionBean) response);
                    }

                    // A failed request ends here without any listener call.
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }

                    private void handleVersion(VersionBean bean) {
                        // Only a non-null bean with status 1 reaches the listener; any other
                        // status is dropped silently.
                        if (null != bean && bean.getStatus() == 1) {
                            try {
                                // 服务端版本号高于本地版本号时提示更新
                                if (bean.getCurrentCode() > 1030) {
                                    // listener may be null, in which case the request runs with no
                                    // visible result.
                                    if (listener != null) {
                                        listener.onUpdateAvailable(bean);
                                    }
                                } else {
                                    if (listener != null) {
                                        listener.onUpToDate();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }
}
