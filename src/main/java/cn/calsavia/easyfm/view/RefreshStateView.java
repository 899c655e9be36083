/*
 * A centred horizontal row of a small spinner and a text, shared by the refresh header and footer.
 * Each subclass passes its three string resource ids. onPulling picks the pull or the release
 * text, and showRunning shows the spinner with the running text. onFinish hides only the spinner,
 * and reset returns to the pull text with no spinner. The constructor calls reset, so a new view
 * starts in the pull state.
 */
package cn.calsavia.easyfm.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * What the favourites list's pull-down header and pull-up footer share: a line that tells whether
 * letting go will act, and a spinner while it runs.
 */
abstract class RefreshStateView extends LinearLayout {
    private final ProgressBar progressBar;
    private final TextView textView;
    /**
     * These are string resource ids, which setText looks up as resources.
     */
    private final int pullText;
    private final int releaseText;
    private final int runningText;

    RefreshStateView(Context context, int pullText, int releaseText, int runningText) {
        super(context);
        this.pullText = pullText;
        this.releaseText = releaseText;
        this.runningText = runningText;
        setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progressBar.setVisibility(GONE);
        addView(progressBar);
        textView = new TextView(context);
        // 8dp of horizontal padding keeps the text apart from the spinner; at density 3 that is
        // 24px.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, 0, padding, 0);
        addView(textView);
        reset();
    }

    public View getView() {
        // The view itself is handed to the refresh layout as the header or footer content.
        return this;
    }

    /** fraction is the pulled distance over the view's height: 1 or more means letting go acts. */
    void onPulling(float fraction) {
        textView.setText(fraction >= 1f ? releaseText : pullText);
    }

    void showRunning() {
        progressBar.setVisibility(VISIBLE);
        textView.setText(runningText);
    }

    public void onFinish() {
        // Only the spinner is hidden; the running text stays until reset or onPulling changes it.
        progressBar.setVisibility(GONE);
    }

    public void reset() {
        progressBar.setVisibility(GONE);
        textView.setText(pullText);
    }
}
