/*
 * Shows a fixed layout with back navigation, titled by the second entry of the setting string
 * array; it loads no data and sets up no views.
 */
package cn.calsavia.easyfm.activity;

import cn.calsavia.easyfm.R;

public class MyDownLoadActivity extends BaseActivity {
    @Override
    public int getLayoutId() {
        return R.layout.activity_my_down_load;
    }

    @Override
    public String getTitleText() {
        return getResources().getStringArray(R.array.setting)[1];
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    @Override
    public boolean isNavigationBack() {
        return true;
    }
}
