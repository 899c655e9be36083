/*
 * Shows one web page inside an activity. The address comes from the "url" intent extra, load
 * progress shows in a progress bar, and the page title goes into the toolbar when loading ends. No
 * link navigation is loaded inside the current view: http(s) links open a new copy of this
 * activity, "ezfm" links go to the deep-link router, and mail links go to a mail app. The toolbar
 * menu can close the screen, open a share dialog whose chosen index picks a share target, or hand
 * the current address to an external browser. Long-pressing an image fetches it with Glide and
 * saves it under DCIM/EZFM, asking for storage permission first when it is missing.
 */
package cn.calsavia.easyfm.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.dialog.ShareDialog;
import cn.calsavia.easyfm.utils.ClipboardHelper;
import cn.calsavia.easyfm.utils.DeepLinkRouter;
import cn.calsavia.easyfm.utils.ToastUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mitano.social.SocialManager;
import com.mitano.social.model.ShareContent;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CommonWebView extends AppCompatActivity {
    private Toolbar toolbar;
    private ProgressBar progressBar;
    private WebView webView;
    private LinearLayout snackbarContainer;
    /**
     * Built once in initView. Each share target is initialised inside shareTo just before it is
     * used, not here.
     */
    private SocialManager shareHelper;
    /**
     * Reports the tapped item as an integer index, which shareTo turns into a share target.
     */
    private ShareDialog shareDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commen_web_view);
        initView();
        initData();
    }

    private void initView() {
        snackbarContainer = findViewById(R.id.container);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        progressBar = findViewById(R.id.pb);
        webView = findViewById(R.id.web);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setHomeButtonEnabled(true);
            supportActionBar.setDisplayShowHomeEnabled(true);
        }
        // The toolbar's up arrow steps back through the page history before it closes the screen,
        // the same as the back button does.
        toolbar.setNavigationOnClickListener(view -> goBackOrFinish(view));

        shareHelper = new SocialManager(this, getString(R.string.app_name));
        shareDialog = new ShareDialog(this);
        shareDialog.setListener(index -> shareTo(index));
    }

    /**
     * Goes back one page when the WebView has history and closes the activity otherwise. The view
     * argument is ignored; it is only there to fit the click-listener lambda.
     */
    private void goBackOrFinish(View view) {
        if (webView.canGoBack()) {
            webView.goBack();
        } else
            finish();
    }

    /**
     * Builds one ShareContent from the page currently shown (its title and URL), plus the launcher
     * icon as thumbnail and a fixed logo image URL. Then the dialog index picks what happens.
     * Indices 1 and 2 call the same share method and differ only in its boolean flag (true for 1,
     * false for 2). Indices 3 and 4 share the same initialisation but call different share
     * methods. Index 0 registers its own key first. Index 5 copies the URL to the clipboard and
     * shows a toast. Any other index does nothing.
     */
    private void shareTo(int index) {
        ShareContent shareContent = new ShareContent();
        shareContent.setTitle(webView.getTitle());
        // The cast requires the launcher icon resource to resolve to a BitmapDrawable.
        shareContent.setThumbnail(((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap());
        shareContent.setImageUrl("http://share-assets.example/template/share/logo.png");
        shareContent.setUrl(webView.getUrl());
        switch (index) {
            case 2:
                shareHelper.initWeChat("YOUR_WECHAT_APP_ID");
                shareHelper.shareToWeChat(shareContent, false);
                break;
            case 3:
                shareHelper.initTencent("YOUR_QQ_APP_ID");
                shareHelper.shareToQQ(shareContent);
                break;
            case 4:
                shareHelper.initTencent("YOUR_QQ_APP_ID");
                shareHelper.shareToQzone(shareContent);
                break;
            case 0:
                shareHelper.registerWeiboShare("YOUR_WEIBO_APP_KEY");
                shareHelper.shareToWeibo(shareContent);
                break;
            case 1:
                shareHelper.initWeChat("YOUR_WECHAT_APP_ID");
                shareHelper.shareToWeChat(shareContent, true);
                break;
            case 5:
                ClipboardHelper.copyToClipboard(this, shareContent.getUrl());
                ToastUtils.showToastRes(this, R.string.label_address_copied);
                break;
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.web, menu);
        return true;
    }

    /**
     * Close and share consume the event. If shareDialog is null, the share item falls through to
     * the superclass. The browser item always falls through to the superclass after starting its
     * intent.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_close) {
            finish();
            return true;
        } else if (id == R.id.action_share) {
            if (shareDialog != null) {
                shareDialog.show();
                return true;
            }
        } else if (id == R.id.action_browser) {
            // Skips the intent when no page has loaded yet, because getUrl is then null or empty.
            if (webView != null && !TextUtils.isEmpty(webView.getUrl())) {
                Uri uri = Uri.parse(webView.getUrl());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets up the WebView before anything is loaded: JavaScript on, then the chrome client for
     * progress, then the navigation client, then the first load. If the "url" extra is absent,
     * nothing is loaded and the view stays blank.
     */
    @SuppressWarnings("deprecation")
    private void initData() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // WebView reports progress from 0 to 100 while a page loads.
                progressBar.setProgress(newProgress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            // Returns true for every URL, so the current view never follows a link itself. The
            // "http" prefix also matches "https". The mail branch uses contains, so "mailto" can
            // appear anywhere in the string. Any other scheme matches no branch and is dropped
            // without feedback.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http")) {
                    Intent intent = new Intent(CommonWebView.this, CommonWebView.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                } else if (url.startsWith("ezfm")) {
                    Uri uri = Uri.parse(url);
                    // Routes the deep link with the application's main activity as context, not
                    // with this web screen.
                    DeepLinkRouter.handleUri(EZFMApplication.getInstance().getMainActivity(), uri);
                } else if (url.contains("mailto")) {
                    Uri uri = Uri.parse(url);
                    Intent intent1 = new Intent(Intent.ACTION_SENDTO, uri);
                    startActivity(intent1);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The title is read from the WebView only once the page has finished, so the
                // toolbar shows the loaded page's title.
                toolbar.setTitle(webView.getTitle());
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(CommonWebView.this);
                String message = "SSL Certificate error.";
                // Errors not listed here keep the generic message. The closing question is added
                // in every case, and the user's button choice settles the handler.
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
                builder.setPositiveButton("continue", (dialog, which) -> {
                    handler.proceed();
                });
                builder.setNegativeButton("cancel", (dialog, which) -> {
                    handler.cancel();
                });
                final AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
        // When the extra is null, the view is left empty. The long-click listener is still
        // installed.
        String requestUrl = getIntent().getStringExtra("url");
        if (requestUrl != null) {
            webView.loadUrl(requestUrl);
        }
        webView.setOnLongClickListener(view -> onWebViewLongClick(view));

    }

    /**
     * Acts only when the pressed element is an image, on its own or inside a link; getExtra then
     * gives the image URL. Returning false leaves the long press to the WebView's default
     * handling, and true consumes it. When permission is missing, a dialog appears and nothing is
     * saved this time, so the image is saved only on a long press made while permission is held.
     * Choosing cancel in that dialog closes the whole screen.
     */
    private boolean onWebViewLongClick(View view) {
        WebView.HitTestResult result = webView.getHitTestResult();
        if (result.getType() == WebView.HitTestResult.IMAGE_TYPE || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            String url = result.getExtra();
            if (!hasStoragePermission()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.label_need_permissions);
                builder.setPositiveButton(R.string.label_yes, (dialog, which) -> requestStoragePermission(dialog, which));
                builder.setNegativeButton(R.string.label_cancel, (dialog, which) -> finishOnCancel(dialog, which));
                builder.show();
                return false;
            }
            // Glide fetches the bitmap asynchronously and hands it to onResourceReady. Write
            // errors from saveImage are only printed, so the user gets no message for them.
            Glide.with(CommonWebView.this)
                    .asBitmap()
                    .load(url)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            try {
                                saveImage(resource);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    });
            return true;
        }
        return false;
    }

    private void requestStoragePermission(DialogInterface dialog, int which) {
        // The request code identifies this request in the permission-result callback.
        ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_STORAGE_PERMISSION);
    }

    /**
     * Closes the whole activity, not only the dialog.
     */
    private void finishOnCancel(DialogInterface dialog, int which) {
        finish();
    }

    private static final int REQUEST_STORAGE_PERMISSION = 2341;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the WebView's resources once the activity is torn down.
        webView.destroy();
    }

    @Override
    public void onBackPressed() {
        // Like the toolbar arrow, system back moves through page history before leaving the
        // screen.
        if (webView.canGoBack()) webView.goBack();
        else super.onBackPressed();
    }

    /**
     * Returns true only when every entry in PERMISSIONS is granted. With the current one-element
     * array, that means write access to external storage.
     */
    private boolean hasStoragePermission() {
        for (String permission : PERMISSIONS) {
            int status = ActivityCompat.checkSelfPermission(this, permission);
            if (status != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * The file name is "EZFM_" followed by the current time in milliseconds and ".jpg". On Android
     * Q and later, it inserts a MediaStore image row whose relative path is DCIM/EZFM and writes
     * through the resolver. If that insert returns null, the method returns without any message.
     * On earlier versions, it writes directly to the public DCIM/EZFM folder. mkdir creates only
     * that last folder, so DCIM must already exist.
     */
    private void saveImage(Bitmap finalBitmap) throws IOException {
        String fileName = "EZFM_" + System.currentTimeMillis() + ".jpg";
        OutputStream outputStream;
        boolean result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/EZFM");
            Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            if (imageUri == null) {
                return;
            }
            outputStream = resolver.openOutputStream(imageUri);
        } else {
            String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + File.separator + "EZFM";
            File myDirectory = new File(root);
            if (!myDirectory.exists()) {
                myDirectory.mkdir();
            }
            File file = new File(root, fileName);
            outputStream = new FileOutputStream(file);
        }
        // The return value of compress decides which snackbar message is shown below.
        result = finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        if (outputStream != null) {
            outputStream.flush();
            outputStream.close();
            Snackbar.make(snackbarContainer,
                    result ? getString(R.string.tip_image_saved) : getString(R.string.tip_image_save_fail),
                    Snackbar.LENGTH_SHORT)
                    .show();

        }
    }
}
