/*
 * Gives every screen a shared toolbar frame: onCreate sets the layout and then calls initView and
 * initData, while subclasses supply the layout id, the title and whether to show a back button.
 * setContentView wraps the subclass layout inside a toolbar layout. It also keeps handles to the
 * title, the loading bar and the network error view, which the helper methods toggle.
 */
package cn.calsavia.easyfm.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.utils.KeyboardUtils2;
import cn.calsavia.easyfm.utils.NetworkUtils;

public abstract class BaseActivity extends DefaultActivity {
    private TextView titleText;
    private ProgressBar loadingBar;
    private RelativeLayout errorLayout;
    protected TextView menuText;

    public abstract boolean isNavigationBack();

    public abstract String getTitleText();

    public abstract void initView();

    public abstract void initData();

    public abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first, because initView looks up views that exist only after the layout is
        // inflated.
        setContentView(getLayoutId());
        initView();
        initData();
    }

    @Override
    public void setContentView(int layoutResID) {
        // getTitleText and isNavigationBack are called in this method, before initView runs, so
        // they must not rely on fields that initView sets.
        View view = getLayoutInflater().inflate(R.layout.layout_toolbar, null);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        titleText = toolbar.findViewById(R.id.tv_title);
        loadingBar = view.findViewById(R.id.pb_loading);
        errorLayout = view.findViewById(R.id.rl_net_error);
        titleText.setText(getTitleText());
        menuText = toolbar.findViewById(R.id.tv_menu);
        if (isNavigationBack()) {
            toolbar.setNavigationIcon(R.mipmap.icon_back);
            toolbar.setNavigationOnClickListener(this::onBackClicked);
        }
        FrameLayout mainContent = view.findViewById(R.id.content_frame);

        // Inflates the subclass layout directly into the content frame, so findViewById in the
        // subclass finds its views inside the wrapper.
        getLayoutInflater().inflate(layoutResID, mainContent);

        super.setContentView(view);
    }

    private void onBackClicked(View view) {
        // Hides the keyboard before finishing so that it does not linger over the previous screen.
        KeyboardUtils2.hideKeyboard(this);
        finish();
    }

    public void setTitleText(String title) {
        titleText.setText(title);
    }

    protected void showLoading(boolean isShow) {
        if(isShow){
            loadingBar.setVisibility(View.VISIBLE);
        }else {
            loadingBar.setVisibility(View.GONE);
        }
    }

    /**
     * Only shows or hides the error view; unlike setNetErrorVisible, it does not attach the retry
     * listener.
     */
    protected void refreshNetworkState() {
       if(!NetworkUtils.isNetworkAvailable(this)){
            errorLayout.setVisibility(View.VISIBLE);
        }else {
           errorLayout.setVisibility(View.GONE);
       }
    }

    protected  void setNetErrorVisible(boolean isShow){
        if (isShow) {
            errorLayout.setVisibility(View.VISIBLE);
            // Taps on the error view go to onRetry, which does nothing unless a subclass overrides
            // it.
            errorLayout.setOnClickListener(this::onRetryClicked);
        } else {
            errorLayout.setVisibility(View.GONE);
        }
    }

    private void onRetryClicked(View view) {
        onRetry();
    }

    protected void onRetry() {

    }

    /**
     * Makes the menu text visible as a side effect, so fetching it also shows it.
     */
    public TextView getMenuText() {
        menuText.setVisibility(View.VISIBLE);
        return menuText;
    }

}
