/*
 * Loads one notification by the id passed in the intent extra "id" and shows its title, time and
 * HTML content. initView finds the views and builds a CSS block. initData shows a loading state,
 * fetches the notification off the main thread and, on status "1", fills the views; any other
 * status, a null reply or an error shows the network-error view. onRetry reruns initData, and
 * onDestroy releases the WebView.
 */
package cn.calsavia.easyfm.activity;

import android.webkit.WebView;
import android.widget.TextView;

import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.entity.NotificationInfoBean;
import cn.calsavia.easyfm.http.RetrofitClient;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class NotificationInfoActivity extends BaseActivity {

    private String htmlStyle;
    private WebView webView;
    private TextView timeView;
    private TextView titleView;

    @Override
    public String getTitleText() {
        return getResources().getStringArray(R.array.setting)[3];
    }

    @Override
    public void initView() {
        webView = findViewById(R.id.wv_info);
        timeView = findViewById(R.id.tv_info_time);
        titleView = findViewById(R.id.tv_info_title);
        // The WebView's own background is set to colorPrimary so it matches the screen before and
        // behind the page.
        webView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        // Prepended to every loaded body: images are capped at the view width with height keeping
        // their ratio, and the text gets a dark grey background with light grey color.
        htmlStyle = "<style type=\"text/css\">img{max-width: 100%; width:auto; height: auto;}" +
                "body{font-size:100%;line-height:120%;background-color:#5b5c5d;color:#cccccc;}" +
                "</style>";
    }

    @Override
    public void initData() {
        refreshNetworkState();
        // The loading indicator is hidden in onError or onComplete, whichever ends the stream.
        showLoading(true);
        // When the extra is absent this is null and is passed to the request as is.
        String id = getIntent().getStringExtra("id");
        RetrofitClient.getInstance().newGsonApi().getNotificationInfo(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<NotificationInfoBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(NotificationInfoBean notificationInfoBean) {
                        if(notificationInfoBean!=null){
                            if("1".equals(notificationInfoBean.getStatus())){
                                setNetErrorVisible(false);
                                // A status "1" reply with null data hides the error view but
                                // leaves the title, time and page empty.
                                if(notificationInfoBean.getData()!=null){
                                    // The content is loaded with a null base URL and UTF-8
                                    // encoding, so it is shown as is.
                                    webView.loadDataWithBaseURL(null, htmlStyle+notificationInfoBean.getData().getContent(),"text/html", "UTF-8", null);
                                    titleView.setText(notificationInfoBean.getData().getTitle());
                                    timeView.setText(notificationInfoBean.getData().getTime());
                                }
                            }else {
                                setNetErrorVisible(true);
                            }
                        }else {
                            setNetErrorVisible(true);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        showLoading(false);
                        setNetErrorVisible(true);
                    }

                    @Override
                    public void onComplete() {
                        showLoading(false);
                    }
                });
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        // Retry repeats the whole load, including the loading indicator and error handling.
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Child views are removed and the WebView destroyed so its resources go with the activity.
        webView.removeAllViews();
        webView.destroy();
    }

    @Override
    public boolean isNavigationBack() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_notificaiton_info;
    }
}
