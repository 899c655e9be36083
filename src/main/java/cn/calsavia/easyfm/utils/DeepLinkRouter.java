/*
 * Turns a deep-link Uri into an in-app screen for the given MainActivity. Schemes containing
 * "http" open the link in CommonWebView. For some HTTPS hosts the link first gets the current
 * session id appended. Schemes containing "ezfm" are routed by their host name: some hosts show a
 * fragment through MainActivity.showFragment and others start an Activity. Several ezfm targets
 * need a login, read from the application's temp data, and send a logged-out user to
 * SignInActivity instead. Anything else is ignored.
 */
package cn.calsavia.easyfm.utils;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.activity.CheckInActivity;
import cn.calsavia.easyfm.activity.CommonWebView;
import cn.calsavia.easyfm.activity.ExchangeActivity;
import cn.calsavia.easyfm.activity.FeedbackActivity;
import cn.calsavia.easyfm.activity.GoodsActivity;
import cn.calsavia.easyfm.activity.MainActivity;
import cn.calsavia.easyfm.activity.ScoreInstructionActivity;
import cn.calsavia.easyfm.activity.SignInActivity;
import cn.calsavia.easyfm.activity.UserInfoActivity;
import cn.calsavia.easyfm.activity.VodActivity;
import cn.calsavia.easyfm.fragment.DownloadFragment;
import cn.calsavia.easyfm.fragment.HostDetailFragment;
import cn.calsavia.easyfm.fragment.LaneDetailFragment;
import cn.calsavia.easyfm.fragment.MoreFragment;
import cn.calsavia.easyfm.fragment.MyFavoriteFragment;
import cn.calsavia.easyfm.fragment.NotificationFragment;
import cn.calsavia.easyfm.fragment.OnAirFragment2;
import cn.calsavia.easyfm.fragment.PlayHistoryFragment;
import cn.calsavia.easyfm.fragment.SearchFragment;

public class DeepLinkRouter {
    /**
     * Has no return value and never throws for an unknown link. Each path either opens one screen,
     * opens the sign-in screen plus a toast, or does nothing.
     */
    public static void handleUri(MainActivity activity, Uri uri) {
        Intent intent;
        String scheme = uri.getScheme();
        // A Uri with no scheme, such as a bare relative path, is dropped before any branch runs.
        if (TextUtils.isEmpty(scheme)) return;
        //外链打开
        if (scheme.contains("http")) {
            // The check is a substring test, so both "http" and "https" land here. Every such link
            // opens in the app's web view, whether or not a session is added.
            String finalUrl = uri.toString();
            String linkHost = uri.getHost();
            // Only an HTTPS link to one of the two exact hosts, or to a subdomain of
            // station.example, gets the session. The leading dot in the suffix check means a host
            // like otherstation.example does not match. Plain http links never get it.
            if ("https".equalsIgnoreCase(scheme) && linkHost != null
                    && (linkHost.equals("webapp.example") || linkHost.equals("station.example")
                    || linkHost.endsWith(".station.example"))) {
                //拼接session
                if (uri.getQuery() == null) {
                    finalUrl += "?sessionid=" + EZFMApplication.getInstance().getTempData().getSession();
                } else {
                    finalUrl += "&sessionid=" + EZFMApplication.getInstance().getTempData().getSession();
                }
            }
            intent = new Intent(activity, CommonWebView.class);
            intent.putExtra("url", finalUrl);
            // The return keeps an http link from also being tested against the ezfm branch.
            activity.startActivity(intent);
            return;
        }
        // This is also a substring test, so any scheme containing "ezfm" is routed here.
        if (scheme.contains("ezfm")) {
            String host = uri.getHost();
            if (!TextUtils.isEmpty(host)) {
                try {
                    switch (host) {
                        //进入某节目
                        case "program":
                            String type = uri.getQueryParameter("type");
                            String openProgramId = uri.getQueryParameter("programid");
                            // Missing query parameters reach the fragment as null. Only the last
                            // two arguments are fixed.
                            activity.showFragment(OnAirFragment2.newInstance(type, openProgramId, "1", "from_other"));
                            break;
                        //进入某栏目
                        case "column":
                            String category = uri.getQueryParameter("category");
                            String programTitle = uri.getQueryParameter("programtitle");
                            String openProgramId2 = uri.getQueryParameter("programid");
                            // All three parameters are required, and a column link missing any of
                            // them opens nothing.
                            if (TextUtils.isEmpty(category) || TextUtils.isEmpty(openProgramId2) || TextUtils.isEmpty(programTitle))
                                return;
                            String typeArgs = "history";
                            switch (category) {
                                case "2":
                                    typeArgs = "selection";
                                    break;
                                case "5":
                                    typeArgs = "ezfm_rec_history";
                                    break;
                                case "6":
                                    typeArgs = "ezfm_rec_selection";
                                    break;
                                default:
                                    break;
                            }
                            activity.showFragment(MoreFragment.newInstance(typeArgs, programTitle, openProgramId2));
                            break;
                        //进入商品页面
                        case "goods":
                            // A link without id still opens the goods page, with a null goodsId
                            // extra.
                            String goodsId = uri.getQueryParameter("id");
                            intent = new Intent(activity, GoodsActivity.class);
                            intent.putExtra("goodsId", goodsId);
                            activity.startActivity(intent);
                            break;
                        //积分说明页面
                        case "instructionscore":
                            activity.startActivity(new Intent(activity, ScoreInstructionActivity.class));
                            break;
                        //奖励商品页面(需要登录)
                        case "rewardgoods":
                            // This login gate repeats for vod, feedback, playhistory, myfavorite,
                            // userinfo and checkin. A logged-out user gets the sign-in screen and
                            // a toast, and the requested page is not opened afterwards by this
                            // method.
                            if (EZFMApplication.getInstance().getTempData().isLogin()) {
                                intent = new Intent(activity, ExchangeActivity.class);
                                // The score extra is always an empty string on this path.
                                intent.putExtra("score", "");
                                activity.startActivity(intent);
                            } else {
                                activity.startActivity(new Intent(activity, SignInActivity.class));
                                Toast.makeText(activity, R.string.need_login, Toast.LENGTH_SHORT).show();
                            }
                            break;
                        //点播列表(需要登录)
                        case "vod":
                            if (EZFMApplication.getInstance().getTempData().isLogin()) {
                                activity.startActivity(new Intent(activity, VodActivity.class));
                            } else {
                                activity.startActivity(new Intent(activity, SignInActivity.class));
                                Toast.makeText(activity, R.string.need_login, Toast.LENGTH_SHORT).show();
                            }
                            break;
                        //主播详情
                        case "host":
                            // The parameter name is matched case-sensitively as "hostId". If it is
                            // absent, a null id is passed on.
                            String hostId = uri.getQueryParameter("hostId");
                            activity.showFragment(HostDetailFragment.newInstance("EZFM", hostId));
                            break;
                        //通知页面
                        case "notification":
                            activity.showFragment(NotificationFragment.newInstance(0));
                            break;
                        //反馈页面(需要登录)
                        case "feedback":
                            if (EZFMApplication.getInstance().getTempData().isLogin()) {
                                activity.startActivity(new Intent(activity, FeedbackActivity.class));
                            } else {
                                activity.startActivity(new Intent(activity, SignInActivity.class));
                                Toast.makeText(activity, R.string.need_login, Toast.LENGTH_SHORT).show();
                            }
                            break;
                        //播放历史页面(需要登录)
                        case "playhistory":
                            if (EZFMApplication.getInstance().getTempData().isLogin()) {
                                activity.showFragment(PlayHistoryFragment.newInstance());
                            } else {
                                activity.startActivity(new Intent(activity, SignInActivity.class));
                                Toast.makeText(activity, R.string.need_login, Toast.LENGTH_SHORT).show();
                            }
                            break;
                        //下载列表页面
                        case "mydownload":
                            activity.showFragment(DownloadFragment.newInstance());
                            break;
                        //我的收藏页面(需要登录)
                        case "myfavorite":
                            if (EZFMApplication.getInstance().getTempData().isLogin()) {
                                activity.showFragment(MyFavoriteFragment.newInstance());
                            } else {
                                activity.startActivity(new Intent(activity, SignInActivity.class));
                                Toast.makeText(activity, R.string.need_login, Toast.LENGTH_SHORT).show();
                            }
                            break;
                        //搜索页面
                        case "search":
                            // Starting from "" means the search page gets an empty keyword, never
                            // null, when the parameter is missing or empty.
                            String keyword = "";
                            if (!TextUtils.isEmpty(uri.getQueryParameter("keyword"))) {
                                keyword = keyword + uri.getQueryParameter("keyword");
                            }
                            activity.showFragment(SearchFragment.newInstance(keyword));
                            break;
                        //个人信息编辑页面(需要登录)
                        case "userinfo":
                            if (EZFMApplication.getInstance().getTempData().isLogin()) {
                                activity.startActivity(new Intent(activity, UserInfoActivity.class));
                            } else {
                                activity.startActivity(new Intent(activity, SignInActivity.class));
                                Toast.makeText(activity, R.string.need_login, Toast.LENGTH_SHORT).show();
                            }
                            break;
                        //签到页面(需要登录)
                        case "checkin":
                            if (EZFMApplication.getInstance().getTempData().isLogin()) {
                                activity.startActivity(new Intent(activity, CheckInActivity.class));
                            } else {
                                activity.startActivity(new Intent(activity, SignInActivity.class));
                                Toast.makeText(activity, R.string.need_login, Toast.LENGTH_SHORT).show();
                            }
                            break;
                        //榜单详情
                        case "lane":
                            String id = uri.getQueryParameter("id");
                            String laneName = uri.getQueryParameter("title");
                            // A lane link needs an id. The title falls back to "EZFM" when absent
                            // or empty.
                            if (!TextUtils.isEmpty(id)) {
                                activity.showFragment(LaneDetailFragment.newInstance(!TextUtils.isEmpty(laneName) ? laneName : "EZFM", id));
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
