/*
 * Drives the navigation drawer list of MainActivity: one row per entry in titles, with the icon at
 * the same index in iconIds, and a layout and click action chosen by row position. Callers push
 * two pieces of state through setters, a score string and a new-notice flag. Each setter rebinds
 * every row. Row 3 shows the score, and row 5 shows a red dot while the flag is set. A click reads
 * the row's current adapter position and does one of three things: swaps a fragment into the
 * activity, starts another activity, or sends a logged-out user to sign-in for the entries that
 * need a login. Positions 0 to 7 have actions.
 */
package cn.calsavia.easyfm.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.activity.CommonWebView;
import cn.calsavia.easyfm.activity.ExchangeActivity;
import cn.calsavia.easyfm.activity.MainActivity;
import cn.calsavia.easyfm.activity.SettingActivity;
import cn.calsavia.easyfm.activity.SignInActivity;
import cn.calsavia.easyfm.activity.VodActivity;
import cn.calsavia.easyfm.adapter.holder.SettingViewHolder;
import cn.calsavia.easyfm.fragment.DownloadFragment;
import cn.calsavia.easyfm.fragment.MyFavoriteFragment;
import cn.calsavia.easyfm.fragment.NotificationFragment;
import cn.calsavia.easyfm.fragment.PlayHistoryFragment;
import cn.calsavia.easyfm.utils.DisplayUtils;
import cn.calsavia.easyfm.utils.PreferenceUtils;

import org.greenrobot.eventbus.EventBus;

public class DrawerMenuAdapter extends RecyclerView.Adapter {
    /**
     * Row labels. Their length sets the row count, so iconIds needs at least as many entries, or
     * bindItem throws ArrayIndexOutOfBoundsException on the missing index.
     */
    private String[] titles;
    private int[] iconIds;
    /**
     * Host used by the click handlers to show fragments and start activities. Typing it as
     * MainActivity is what makes showFragment available.
     */
    private MainActivity activity;

    /**
     * Starts empty so row 3 hides its info text until setScoreText gives a value. The same string
     * is sent as the "score" extra when row 3 is clicked.
     */
    private String scoreText = "";
    /**
     * Read only when binding position 5, where it decides whether the red dot shows.
     */
    private boolean hasNewNotice;


    /**
     * The arrays are kept as given, not copied, so later changes to them show on the next rebind.
     */
    public DrawerMenuAdapter(String[] titles, int[] iconIds, MainActivity activity) {
        this.titles = titles;
        this.iconIds = iconIds;
        this.activity = activity;

        this.hasNewNotice = false;
    }

    /**
     * Rebinds all rows, not just row 3. Passing an empty string or null hides the info text again,
     * since TextUtils.isEmpty is true for both.
     */
    public void setScoreText(String scoreText) {
        this.scoreText = scoreText;
        notifyDataSetChanged();
    }

    /**
     * The row 5 click also calls this with false, so the dot disappears as soon as notifications
     * are opened.
     */
    public void setHasNewNotice(boolean hasNewNotice) {
        this.hasNewNotice = hasNewNotice;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The view type is ignored, because every row uses the same drawer item layout.
        return inflateItem(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because inflateItem is the only place holders are created.
        bindItem((SettingViewHolder) viewHolder, i);
    }

    @Override
    public int getItemCount() {
        // The row count comes from titles alone. iconIds is indexed by the same position without
        // its own length check.
        return titles.length;
    }

    public SettingViewHolder inflateItem(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.layout_drawer_item, null);
        return new SettingViewHolder(view);
    }

    /**
     * Label and icon are set for every position before the per-position layout. Position 2 gets a
     * 20dp icon with a 5dp gap before the text. Every other row gets an 18dp icon with a 7dp gap.
     * Only position 3 can show infoText, and only position 5 can show the red dot.
     */
    public void bindItem(SettingViewHolder holder, final int position) {
        holder.nameText.setText(titles[position]);
        holder.iconImage.setImageResource(iconIds[position]);
        // Row 3 is the score row: its info text appears only when scoreText is non-empty, e.g.
        // "120" shows, while "" hides it.
        if (position == 3) {
            if (TextUtils.isEmpty(scoreText)) {
                holder.infoText.setVisibility(View.GONE);
            } else {
                holder.infoText.setVisibility(View.VISIBLE);
                holder.infoText.setText(scoreText);
            }
            // Every branch sets icon size, text margin and red dot visibility explicitly,
            // because recycled holders keep whatever a previous row set.
            LinearLayout.LayoutParams iconLayoutParams = (LinearLayout.LayoutParams) holder.iconImage.getLayoutParams();
            iconLayoutParams.width = DisplayUtils.dp2px(holder.iconImage.getContext(), 18.0F);
            iconLayoutParams.height = DisplayUtils.dp2px(holder.iconImage.getContext(), 18.0F);
            holder.iconImage.setLayoutParams(iconLayoutParams);
            LinearLayout.LayoutParams textLayoutParams = (LinearLayout.LayoutParams) holder.nameText.getLayoutParams();
            textLayoutParams.leftMargin = DisplayUtils.dp2px(holder.iconImage.getContext(), 7.0F);
            holder.nameText.setLayoutParams(textLayoutParams);

            holder.redPoint.setVisibility(View.GONE);
        } else if (position == 2) {
            holder.infoText.setVisibility(View.GONE);
            LinearLayout.LayoutParams iconLayoutParams = (LinearLayout.LayoutParams) holder.iconImage.getLayoutParams();
            iconLayoutParams.width = DisplayUtils.dp2px(holder.iconImage.getContext(), 20.0F);
            iconLayoutParams.height = DisplayUtils.dp2px(holder.iconImage.getContext(), 20.0F);
            holder.iconImage.setLayoutParams(iconLayoutParams);
            LinearLayout.LayoutParams textLayoutParams = (LinearLayout.LayoutParams) holder.nameText.getLayoutParams();
            textLayoutParams.leftMargin = DisplayUtils.dp2px(holder.iconImage.getContext(), 5.0F);
            holder.nameText.setLayoutParams(textLayoutParams);

            holder.redPoint.setVisibility(View.GONE);
        } else if (position == 5) {
            holder.infoText.setVisibility(View.GONE);
            LinearLayout.LayoutParams iconLayoutParams = (LinearLayout.LayoutParams) holder.iconImage.getLayoutParams();
            iconLayoutParams.width = DisplayUtils.dp2px(holder.iconImage.getContext(), 18.0F);
            iconLayoutParams.height = DisplayUtils.dp2px(holder.iconImage.getContext(), 18.0F);
            holder.iconImage.setLayoutParams(iconLayoutParams);
            LinearLayout.LayoutParams textLayoutParams = (LinearLayout.LayoutParams) holder.nameText.getLayoutParams();
            textLayoutParams.leftMargin = DisplayUtils.dp2px(holder.iconImage.getContext(), 7.0F);
            holder.nameText.setLayoutParams(textLayoutParams);
            holder.redPoint.setVisibility(hasNewNotice ? View.VISIBLE : View.GONE);
        } else {
            holder.infoText.setVisibility(View.GONE);
            LinearLayout.LayoutParams iconLayoutParams = (LinearLayout.LayoutParams) holder.iconImage.getLayoutParams();
            iconLayoutParams.width = DisplayUtils.dp2px(holder.iconImage.getContext(), 18.0F);
            iconLayoutParams.height = DisplayUtils.dp2px(holder.iconImage.getContext(), 18.0F);
            holder.iconImage.setLayoutParams(iconLayoutParams);
            LinearLayout.LayoutParams textLayoutParams = (LinearLayout.LayoutParams) holder.nameText.getLayoutParams();
            textLayoutParams.leftMargin = DisplayUtils.dp2px(holder.iconImage.getContext(), 7.0F);
            holder.nameText.setLayoutParams(textLayoutParams);

            holder.redPoint.setVisibility(View.GONE);
        }

        // The position is read when the click happens, not when the row is bound, so a row that
        // has moved still runs the action for where it is now. Any position outside 0 to 7 matches
        // no case and the click does nothing. That includes NO_POSITION (-1) for a holder that has
        // left the adapter.
        holder.clickView.setOnClickListener(v -> {
            switch (holder.getAdapterPosition()) {
                // 点击喜爱按钮
                case 0:
                    // Login state comes from the application's shared temp data. When logged out,
                    // rows 0 and 2 open SignInActivity without a message, while rows 3 and 4 also
                    // show a login prompt toast.
                    if (EZFMApplication.getInstance().getTempData().isLogin()) {
                        activity.showFragment(MyFavoriteFragment.newInstance());
                    } else {
                        holder.itemView.getContext().startActivity(new Intent(activity, SignInActivity.class));
                    }
                    break;
                // 点击下载按钮
                case 1:
                    // Downloads are the only fragment entry that opens with no login check.
                    activity.showFragment(DownloadFragment.newInstance());
                    break;
                // 收听历史按钮
                case 2:
                    if (EZFMApplication.getInstance().getTempData().isLogin()) {
                        activity.showFragment(PlayHistoryFragment.newInstance());
                    } else {
                        holder.itemView.getContext().startActivity(new Intent(activity, SignInActivity.class));
                    }
                    break;
                // 点击兑换按钮
                case 3:
                    if (EZFMApplication.getInstance().getTempData().isLogin()) {
                        Intent intent = new Intent(activity, ExchangeActivity.class);
                        // The score string is passed as it is, so an empty string goes through
                        // when setScoreText has not been called.
                        intent.putExtra("score", scoreText);
                        activity.startActivity(intent);
                    } else {
                        activity.startActivity(new Intent(activity, SignInActivity.class));
                        Toast.makeText(activity, R.string.prompt_login_first, Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Row 4 opens VodActivity, but only for a logged-in user.
                case 4:
                    if (EZFMApplication.getInstance().getTempData().isLogin()) {
                        activity.startActivity(new Intent(activity, VodActivity.class));
                    } else {
                        activity.startActivity(new Intent(activity, SignInActivity.class));
                        Toast.makeText(activity, R.string.prompt_login_first, Toast.LENGTH_SHORT).show();
                    }
                    break;
                // 点击通知按钮
                case 5:
                    // Clears the stored flag first. setHasNewNotice(false) then rebinds the list
                    // so the dot goes away at once. After the fragment is shown, a plain string
                    // event goes out on the default EventBus for any subscriber to that key.
                    PreferenceUtils.putBoolean2(activity, "KEY_NEW_NOTIFICATION", false);
                    setHasNewNotice(false);

                    activity.showFragment(NotificationFragment.newInstance(0));
                    EventBus.getDefault().post("KEY_HIDE_NOTIFICATION");
                    break;
                // 点击用户指南按钮
                case 6:
                    // Row 6 opens the shared web view activity, with the page address passed in
                    // the "url" extra.
                    Intent webIntent = new Intent(activity, CommonWebView.class);
                    webIntent.putExtra("url", "http://radio.example/userManual.html");
                    activity.startActivity(webIntent);
                    break;
                // 点击设置按钮
                case 7:
                    // Settings open with no login check.
                    activity.startActivity(new Intent(activity, SettingActivity.class));
                    break;
            }
        });
    }

}
