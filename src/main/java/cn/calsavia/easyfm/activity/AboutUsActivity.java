/*
 * Shows a fixed HTML "about" page in a WebView built at runtime, with a dark grey background,
 * light text, indented paragraphs and two links. Taps on those links are caught by a WebViewClient
 * and passed on to outside apps through intents. A hidden button runs a single ping on a
 * background thread and shows its output in a toast back on the UI thread. The overridden hooks
 * supply the title, layout and back-navigation flag to BaseActivity, and initData does nothing.
 */
package cn.calsavia.easyfm.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.utils.ToastUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class AboutUsActivity extends BaseActivity {

    @Override
    public String getTitleText() {
        return getString(R.string.label_about_us);
    }

    @Override
    public void initView() {
        FrameLayout container = findViewById(R.id.container);
        // The WebView is built with the application context, not the activity. It is added to the
        // container at full width, with its height wrapping the page content.
        WebView webView = new WebView(EZFMApplication.getInstance());
        container.addView(webView, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The HTML is passed inline with an empty base URL, so the page needs no network access to
        // render. Its style block travels in the same string.
        webView.loadDataWithBaseURL("", getAboutHtml(), "text/html", "utf-8", null);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    // A match opens a fixed site URL in whatever app handles ACTION_VIEW. That URL
                    // differs from the one that was tapped.
                    if (url.equals("http://www.dawn-radio.example/")) {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri uri = Uri.parse("http://dawn.media.example");
                        intent.setData(uri);
                        startActivity(intent);
                    } else if (url.equals("mailto:contact@mediagroup.example")) {
                        Uri uri = Uri.parse("mailto:contact@mediagroup.example");
                        // ACTION_SENDTO with a mailto URI limits the choice of apps to those that
                        // send messages to an address.
                        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                        startActivity(intent);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });

        findViewById(R.id.button_secret).setOnClickListener(v->onSecretButtonClick(v));
    }

    private void onSecretButtonClick(View v) {
        // ping blocks until the process exits, so it runs off the UI thread. Each click starts
        // another thread, and nothing limits how many run at once.
        new Thread(()->pingServer()).start();
    }

    private void pingServer() {
        try {
            // "-c 1" sends one packet. waitFor blocks until the process exits, and only then is
            // its standard output read.
            Process process = Runtime.getRuntime().exec("ping -c 1 probe.media.example");
            process.waitFor();
            BufferedReader bf = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
            StringBuilder reponseData = new StringBuilder();
            String line = null;
            // Lines are joined with no separator, so the toast shows all output as one unbroken
            // run of text.
            while ((line = bf.readLine()) != null) {
                reponseData.append(line);
            }
            // Toasts must be shown from the UI thread, so the result is posted back with
            // runOnUiThread.
            runOnUiThread(() -> ToastUtils.showToast(this,reponseData.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The CSS sets a grey background, light text, a first-line indent, no margins and a blue link
     * colour. The mailto and site anchors at the end are the links that shouldOverrideUrlLoading
     * checks for.
     */
    private String getAboutHtml() {
        return "<style type=\"text/css\">" +
                "body{" +
                "font-size:100%;" +
                "line-height:140%;" +
                "background-color:#5b5c5d;" +
                "color:#cccccc;" +
                "text-indent:33px;" +
                "margin:0 0 0 0;" +
                "}" +
                "a{" +
                "color:#00aeef;" +
                "}" +
                "a:link{" +
                "color:#00aeef;" +
                "}" +
                "</style>" +
                "<p>晨光之声DAWN是示例传媒集团（SMG）开办的中英双语广播频率，是中国唯一中央级双语电台，也是中国最早开办和最受欢迎的双语电台，每天24小时播出国内外新闻资讯、欧美及华语音乐精品、跨文化交流和学知栏目等。</p>" +
                "<p>它是一个耳边的英语世界，带你享受被异国语言和文化熏染、启发滋养的过程。</p>" +
                "<p>它是一个音乐宝库，语言、年代、风格、名望……都无关紧要，唯一在乎的是品质，满足你爱听又挑剔的耳朵。</p>" +
                "<p>它是观点汇聚的地方，让来自不同国家、不同背景、不同立场的主持人、嘉宾和听众相处、碰撞、分享，开阔彼此的眼界。</p>" +
                "<p>它是一个传播者，传播开放乐活的信仰、态度、生活方式。</p>" +
                "<p>听晨光之声DAWN，就是听它个性张扬的主张，幽默耍宝、自然温馨、乐活睿智、率性直言，各具风格、脱口成秀。</p>" +
                "<p>晨光之声DAWN主要面向白领精英、新锐人群和在华外籍受众播出。目前，晨光之声除通过北京FM91.5、网站、手机客户端APP每天24小时播出之外，还在以下城市全程或部分转播：合肥FM92.4、兰州FM98.5、厦门FM95.8、重庆FM89.8、广州FM98和拉萨FM100。</p>" +
                "<p>本客户端所有内容版权归晨光之声DAWN所有，未经许可不得转载。内容及商务合作，请邮件联系：<a href=\"mailto:contact@mediagroup.example\">contact@mediagroup.example</a>。</p>" +
                "<p>更多晨光之声信息，请登录晨光之声官方网站 <a href=\"http://www.dawn-radio.example\">www.dawn-radio.example</a>。</p>";
    }

    @Override
    public boolean isNavigationBack() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_about_us;
    }

    @Override
    public void initData() {

    }
}
