package cn.calsavia.easyfm.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.IHeaderView;

import cn.calsavia.easyfm.R;

/**
 * The pull-down header of the favourites list: tells whether letting go will refresh, and spins
 * while the refresh runs.
 */
public class RefreshHeaderView extends LinearLayout implements IHeaderView {
    private final ProgressBar progressBar;
    private final TextView textView;

    public RefreshHeaderView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progressBar.setVisibility(GONE);
        addView(progressBar);
        textView = new TextView(context);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, 0, padding, 0);
        addView(textView);
        reset();
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onPullingDown(float fraction, float maxHeadHeight, float headHeight) {
        textView.setText(fraction >= 1f ? R.string.refresh_release : R.string.refresh_pull_down);
    }

    @Override
    public void startAnim(float maxHeadHeight, float headHeight) {
        progressBar.setVisibility(VISIBLE);
        textView.setText(R.string.refresh_refreshing);
    }

    @Override
    public void onFinish() {
        progressBar.setVisibility(GONE);
    }

    @Override
    public void reset() {
        progressBar.setVisibility(GONE);
        textView.setText(R.string.refresh_pull_down);
    }
}
