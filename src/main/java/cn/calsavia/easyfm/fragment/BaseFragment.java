/*
 * Abstract base for the app's fragments. It wraps each subclass's layout (from getResId) in a
 * shared frame that holds a toolbar, a loading bar, a network-error panel with a reload button and
 * a left button, then passes the inflated content to initContent. About half a second after each
 * view creation it calls initData on the main thread, and reload and the reload button run
 * initData again. Subclasses control the toolbar through hasToolbar, useTitle, getTitle and
 * hasMenuButton. The helpers that show or hide these panels work only after onCreateView has
 * filled the view fields.
 */
package cn.calsavia.easyfm.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.activity.MainActivity;
import cn.calsavia.easyfm.utils.NetworkUtils;

import com.trello.rxlifecycle3.components.support.RxFragment;

/**
 * @describe Fragment基类
 */
public abstract class BaseFragment extends RxFragment {
    /**
     * Host activity, set in onAttach only when the context is a MainActivity and null otherwise;
     * the back handlers and updateNetworkState use it.
     */
    protected MainActivity activity;
    protected ImageView leftButton;
    /**
     * Toolbar menu label, assigned only when hasToolbar() is true, so showMenuText needs a
     * toolbar.
     */
    protected TextView menuText;
    protected TextView errorTipText;
    /**
     * Built once and then reused. When a fragment's view is torn down and recreated, for example
     * on return from the back stack, it gets the same view tree and initContent does not run
     * again.
     */
    private View rootView;
    /**
     * Replaced on each onCreateView, so cancelDelayedInit can only reach the initData posted
     * through the latest one.
     */
    private Handler handler;
    private RelativeLayout netErrorLayout;
    private ProgressBar loadingBar;
    /**
     * Kept in a field so the same Runnable can be both posted and removed; a new lambda each time
     * would not match in removeCallbacks.
     */
    private Runnable delayedInit = this::initData;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the first call inflates and wires views; later calls go straight to scheduling
        // initData.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.layout_toolbar, container, false);
            FrameLayout frameLayout = rootView.findViewById(R.id.content_frame);
            loadingBar = rootView.findViewById(R.id.pb_loading);
            netErrorLayout = rootView.findViewById(R.id.rl_net_error);
            errorTipText = rootView.findViewById(R.id.text_view_error_tip);
            Button button = rootView.findViewById(R.id.button_reload);
            button.setOnClickListener(this::onReloadClick);
            // With attachToRoot true, inflate returns the root it attached to, so initContent
            // receives content_frame, which now holds the subclass layout.
            View contentView = inflater.inflate(getResId(), frameLayout, true);
            Toolbar toolbar = rootView.findViewById(R.id.toolbar);
            if (hasToolbar()) {
                toolbar.setVisibility(View.VISIBLE);
                TextView title = toolbar.findViewById(R.id.tv_title);
                ImageView ivEzfm = toolbar.findViewById(R.id.iv_ezfm);
                // With a title, the logo image is hidden and the text comes from getTitle.
                // Otherwise the logo shows and the title text stays as the layout sets it.
                if (useTitle()) {
                    ivEzfm.setVisibility(View.GONE);
                    title.setText(getTitle());
                } else {
                    ivEzfm.setVisibility(View.VISIBLE);
                }
                menuText = toolbar.findViewById(R.id.tv_menu);
                LinearLayout menuLayout = toolbar.findViewById(R.id.ll_menu);
                // Exactly one back control is installed, either the menu area or a navigation back
                // icon, and both end in activity.onBackPressed().
                if (hasMenuButton()) {
                    menuLayout.setVisibility(View.VISIBLE);
                    menuLayout.setOnClickListener(this::onMenuClick);
                } else {
                    toolbar.setNavigationIcon(R.mipmap.icon_back);
                    toolbar.setNavigationOnClickListener(this::onNavigationClick);
                }
            } else {
                toolbar.setVisibility(View.GONE);
            }
            leftButton = rootView.findViewById(R.id.button_left);
            // Runs after every shared view is found, so subclasses may call showLoading or
            // setLeftButtonVisible from here.
            initContent(contentView);
        }
        // A Handler built without a Looper binds to the calling thread's looper, the main thread
        // here. So initData runs on the UI thread 500 ms after every onCreateView, even when the
        // view was reused.
        handler = new Handler();
        handler.postDelayed(delayedInit, 500);
        return rootView;
    }

    public abstract boolean hasToolbar();

    /**
     * 功能描述：点击重试按钮，重新加载
     *
     * @param view 点击界面
     */
    private void onReloadClick(View view) {
        reload();
    }

    /**
     * Default false keeps the logo in the toolbar and ignores getTitle.
     */
    protected boolean useTitle() {
        return false;
    }

    protected String getTitle() {
        return "";
    }

    /**
     * Default false gives the toolbar a back navigation icon instead of the menu area.
     */
    public boolean hasMenuButton() {
        return false;
    }

    private void onMenuClick(View view) {
        activity.onBackPressed();
    }

    private void onNavigationClick(View view) {
        activity.onBackPressed();
    }

    public abstract void initContent(View view);

    public abstract int getResId();

    /**
     * Removes the pending delayed initData, for use when the view goes away first or data is
     * loaded another way.
     */
    public void cancelDelayedInit() {
        if (handler != null) {
            handler.removeCallbacks(delayedInit);
        }
    }

    /**
     * 功能描述：设置ProgressBar状态
     *
     * @param visibility 是否显示
     */
    protected void showLoading(boolean visibility) {
        // loadingBar is found in onCreateView, so this needs the view to exist.
        if (visibility) {
            loadingBar.setVisibility(View.VISIBLE);
        } else {
            loadingBar.setVisibility(View.GONE);
        }
    }

    public abstract void initData();

    /**
     * Unlike setNetErrorVisible, this only toggles the panel and attaches no retry click.
     */
    protected void updateNetworkState() {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            netErrorLayout.setVisibility(View.VISIBLE);
        } else {
            netErrorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 功能描述：对错误提示的自定义设置
     *
     * @param visibility 是否显示
     */
    protected void setNetErrorVisible(boolean visibility) {
        if (visibility) {
            netErrorLayout.setVisibility(View.VISIBLE);
            // Tapping anywhere on the panel calls onNetRetry, which does nothing unless a subclass
            // overrides it; the reload button inside calls reload instead.
            netErrorLayout.setOnClickListener(this::onNetErrorClick);
        } else {
            netErrorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 功能描述：点击进行重试操作
     *
     * @param view 重试界面
     */
    private void onNetErrorClick(View view) {
        onNetRetry();
    }

    /**
     * 功能描述：网路错误后，进行的重试
     */
    protected void onNetRetry() {//点击重试按钮后的逻辑，由子类去实现
    }

    /**
     * 设置错误提示
     *
     * @param text 错误提示文字
     */
    public void setErrorTip(String text) {
        errorTipText.setText(text);
    }

    /**
     * 网络错误后，页面刷新
     */
    public void reload() {
        // The default refresh is one more initData pass, the same work the delayed startup runs.
        initData();
    }

    /**
     * 页面上方菜单，显示文字
     *
     * @return 菜单文字控件
     */
    public TextView showMenuText() {
        // Returned so the caller can set its text and click handling.
        menuText.setVisibility(View.VISIBLE);
        return menuText;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Guarded cast; under any other host activity the field stays null.
        if (context instanceof MainActivity) {
            activity = (MainActivity) getActivity();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        //fragment 打开、关闭时的切换动画
        TranslateAnimation tran = null;
        // Offsets are fractions of the view's own size. On open, the entering view rises from one
        // full height below to its place, and the leaving view slides up one height off the top.
        if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN) {
            if (enter) {
                tran = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
            } else {
                tran = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1);
            }
        } else if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE) {
            // On close, the entering view slides in from one width to the left, and the leaving
            // view slides out one width to the right.
            if (enter) {
                tran = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
            } else {
                tran = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0);
            }
        }
        //默认效果
        if (tran == null) {
            // Any other transit uses the four-argument constructor, whose values are absolute
            // pixels. Entering goes from (-1,-1) to (0,0) and leaving from (0,0) to (-1,-1), so
            // the view moves one pixel on each axis.
            if (enter) {
                tran = new TranslateAnimation(-1, 0f, -1, 0f);
            } else {
                tran = new TranslateAnimation(0f, -1, 0f, -1);
            }
        }
        return tran;
    }

    /**
     * 功能描述：左侧按钮设置是否显示及可点击
     *
     * @param visibility 是否显示
     */
    public void setLeftButtonVisible(boolean visibility) {
        // The click listener is attached only when showing; hiding leaves any earlier listener on
        // the gone view.
        if (visibility) {
            leftButton.setVisibility(View.VISIBLE);
            leftButton.setOnClickListener(this::onLeftButtonClick);
        } else {
            leftButton.setVisibility(View.GONE);
        }
    }

    private void onLeftButtonClick(View view) {
        onLeftAction();
    }

    /**
     * Hook for the left button, empty by default; it fires only after setLeftButtonVisible(true).
     */
    public void onLeftAction() {

    }
}
