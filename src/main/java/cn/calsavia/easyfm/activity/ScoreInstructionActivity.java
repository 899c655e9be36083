/*
 * Shows either a points guide or a user manual as HTML inside a WebView that is built only after
 * the content arrives. initData reads the "showUserManual" extra to choose one of two Retrofit
 * calls. Either response, when its body and data are present, goes to showContent. showContent
 * prepends a style block, handles every link tap outside the WebView, and attaches the view to the
 * container.
 */
package cn.calsavia.easyfm.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.entity.ContentBean;
import cn.calsavia.easyfm.entity.DataResponse;
import cn.calsavia.easyfm.entity.DefaultResponse;
import cn.calsavia.easyfm.http.RetrofitClient;
import cn.calsavia.easyfm.utils.DeepLinkRouter;

import com.mitano.security.SecurityUtil;
import com.google.android.material.snackbar.Snackbar;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ScoreInstructionActivity extends BaseActivity {

    private WebView webView;

    private FrameLayout contentContainer;

    @Override
    public String getTitleText() {
        return getString(R.string.score_explain);
    }

    /**
     * init view from layout
     */
    @Override
    public void initView() {
        // Only the container is looked up here; the WebView is created in showContent once content
        // has been fetched.
        contentContainer = findViewById(R.id.container);
    }

    /**
     * Init content view
     */
    @Override
    public void initData() {
        // When the extra is absent it defaults to false, which loads the points guide.
        boolean showUserManual = getIntent().getBooleanExtra("showUserManual", false);
        if(showUserManual) {
            setTitleText(getString(R.string.userManual));
            // Failures on this branch are ignored and leave the screen empty.
            RetrofitClient.getInstance().newGsonApi().getUserManualInstructions().enqueue(new Callback<DefaultResponse<ContentBean>>() {
                @Override
                public void onResponse(Call<DefaultResponse<ContentBean>> call, Response<DefaultResponse<ContentBean>> response) {
                    if (response.body() != null && response.body().getData() != null) {
                        showContent(response.body().getData().getContent());
                    }
                }
                @Override
                public void onFailure(Call<DefaultResponse<ContentBean>> call, Throwable t) {
                }
            });
        } else {
            // The map exists to compute the signature: app and date go in, and the sign is derived
            // from them. The request then sends the same app and date plus that sign. The date is
            // today's date as eight digits in year, month, day order.
            Map<String, String> params = new HashMap<>();
            params.put("app", "ezfm");
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
            String date = formatter.format(System.currentTimeMillis());
            params.put("date", date);
            String SIGN = SecurityUtil.getSignForCredit(this, params);
            params.put("sign", SIGN);
            RetrofitClient.getInstance().newGsonBackupApi().getIntegralUsermanual("ezfm", date, params.get("sign")).enqueue(new Callback<DataResponse<ContentBean>>() {
                @Override
                public void onResponse(Call<DataResponse<ContentBean>> call, Response<DataResponse<ContentBean>> response) {
                    if (response.body() != null && response.body().getData() != null) {
                        showContent(response.body().getData().getContent());
                    }
                }

                @Override
                public void onFailure(Call<DataResponse<ContentBean>> call, Throwable t) {
                    // A network failure shows a short snackbar anchored on the container.
                    Snackbar.make(contentContainer, R.string.net_error, Snackbar.LENGTH_SHORT).show();
                }

            });
        }
    }

    private void showContent(String content) {
        // A new WebView is built on every call, using the application context.
        webView = new WebView(EZFMApplication.getInstance());
        webView.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        // CSS prepended to the content scales images down to the view width and sets the page's
        // font, line height and colors.
        String text = "<style type=\"text/css\">img{max-width: 100%; width:auto; height: auto;}" +
                "body{font-size:100%;line-height:120%;background-color:#484848;color:#cccccc;}" +
                "</style>";
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http")) {
                    Intent i = new Intent(ScoreInstructionActivity.this, CommonWebView.class);
                    i.putExtra("url", url);
                    startActivity(i);
                } else if (url.startsWith("ezfm")) {
                    Uri uri = Uri.parse(url);
                    DeepLinkRouter.handleUri(EZFMApplication.getInstance().getMainActivity(), uri);
                } else if (url.contains("mailto")) {
                    Uri uri = Uri.parse(url);
                    Intent i = new Intent(Intent.ACTION_SENDTO, uri);
                    startActivity(i);
                }
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ScoreInstructionActivity.this);
                String message = "SSL Certificate error.";
                switch (error.getPrimaryError()) {
                    case SslError.SSL_UNTRUSTED:
                        message = "The certificate authority is not trusted.";
                        break;
                    case SslError.SSL_EXPIRED:
                        message = "The certificate has expired.";
                        break;
                    case SslError.SSL_IDMISMATCH:
                        message = "The certificate Hostname mismatch.";
                        break;
                    case SslError.SSL_NOTYETVALID:
                        message = "The certificate is not yet valid.";
                        break;
                }
                message += " Do you want to continue anyway?";

                builder.setTitle("SSL Certificate Error");
                builder.setMessage(message);
                builder.setPositiveButton("continue", (di, i) -> {
                    // Ignore SSL certificate errors
                    handler.proceed();
                });
                builder.setNegativeButton("cancel", (di, i) -> handler.cancel());
                final AlertDialog dialog = builder.create();
                dialog.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        // The style block and content are loaded as one HTML string, with about:blank as both the
        // base URL and the history URL.
        webView.loadDataWithBaseURL("about:blank", text + content, "text/html; charset=UTF-8", null, "about:blank");
        // Only the first WebView is attached. A later call still replaces the webView field, but
        // the new view is not added to the container.
        if(contentContainer.getChildCount() == 0) {
            contentContainer.addView(webView);
        }
    }

    @Override
    public boolean isNavigationBack() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_score_instruction;
    }
}
