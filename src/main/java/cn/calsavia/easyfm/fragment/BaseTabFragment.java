/*
 * Abstract tab fragment that builds a shared shell layout, holding a content frame, a
 * network-error panel and a reload button, and lets each subclass fill and load it. Subclasses
 * give their content layout id through getResId, receive the inflated content in addContent, and
 * load data in initData. initData is scheduled shortly after each view creation and runs again
 * from the reload button or a tap on the error panel. showNetError only works after onCreateView
 * has set up the panel.
 */
package cn.calsavia.easyfm.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.activity.MainActivity;

import com.trello.rxlifecycle3.components.support.RxFragment;

public abstract class BaseTabFragment extends RxFragment {

    /**
     * Set in onAttach only when the host is a MainActivity; otherwise it stays null, so subclasses
     * must check it before use.
     */
    protected MainActivity mainActivity;
    protected TextView errorTipView;
    private Handler handler;
    private View rootView;
    private RelativeLayout netErrorLayout;

    public abstract void initData();

    /**
     * Posted with a 100 ms delay, so initData runs after onCreateView has returned the view.
     */
    private Runnable initRunnable = this::initData;

    public abstract int getResId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept across view recreations, so the shell is inflated and addContent
        // is called only once per fragment instance.
        if (rootView == null) {
            //rootView为全局变量缓存
            rootView = inflater.inflate(R.layout.base_tab_fragment, container, false);
            FrameLayout baseFrameLayout = rootView.findViewById(R.id.content_frame);
            //错误提示图
            netErrorLayout = rootView.findViewById(R.id.rl_net_error);
            errorTipView = rootView.findViewById(R.id.text_view_error_tip);
            //重新加载
            ((Button) rootView.findViewById(R.id.button_reload)).setOnClickListener(this::onReloadClick);
            //需要获取的内容添加到baseFrameLayout中
            addContent(inflater.inflate(getResId(), baseFrameLayout, true));
        }
        //使用handler让再加载数据
        handler = new Handler();
        // Runs on every onCreateView call, even when the cached view is reused, so initData runs
        // again each time the view is recreated.
        handler.postDelayed(initRunnable, 100);
        return rootView;
    }

    private void onReloadClick(View view) {
        reload();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public abstract void addContent(View statusView);


    public void reload() {
        initData();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        //判断Activity类型，如果是mainActivity，就给mainActivity赋值
        if (context instanceof MainActivity) {
            // Stores getActivity() rather than the context argument; both refer to the same host
            // here.
            mainActivity = (MainActivity) getActivity();
        }
    }

    /**
     * @param show 是否展示网络错误
     */
    public void showNetError(boolean show) {
        if (show) {
            netErrorLayout.setVisibility(View.VISIBLE);
            netErrorLayout.setOnClickListener(this::onNetErrorClick);
        } else {
            netErrorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 点击错误布局时重新加载数据
     *
     * @param view 此层布局的View
     **/
    private void onNetErrorClick(View view) {
        initData();
    }
}
