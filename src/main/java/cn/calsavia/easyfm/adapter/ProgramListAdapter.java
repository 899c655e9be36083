/*
 * Shows a program list in one of two styles and opens a playback screen on tap. The normal style
 * shows title, subtitle and time and takes its look from the item's category id. The compact style
 * puts the title in the name field beside the start time, takes its look from the program state
 * and accepts no clicks. In both styles, value 0 gives the accent background with the on-air
 * label, 1 a plain row and 2 a row with the overlay shown.
 */
package cn.calsavia.easyfm.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.activity.MainActivity;
import cn.calsavia.easyfm.adapter.holder.ProgramItemHolder;
import cn.calsavia.easyfm.entity.ProgramListDetailBean;
import cn.calsavia.easyfm.fragment.OnAirFragment2;
import cn.calsavia.easyfm.utils.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

public class ProgramListAdapter extends RecyclerView.Adapter {
    /**
     * Cover URL used for any item whose own program URL is empty.
     */
    private String defaultCover;
    private List<ProgramListDetailBean> items = new ArrayList<>();
    private MainActivity activity;
    /**
     * Read on every bind; the setter sends no notification, so only rows bound afterwards change
     * style.
     */
    private boolean compactMode;

    public ProgramListAdapter(MainActivity activity) {
        this.activity = activity;
        this.compactMode = false;
    }

    public void setDefaultCover(String cover) {
        this.defaultCover = cover;
    }

    public void setCompactMode(boolean compactMode) {
        this.compactMode = compactMode;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ProgramItemHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Only the appended range is announced, starting at the old size.
     */
    public void appendItems(List<ProgramListDetailBean> list) {
        int start = items.size();
        this.items.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    /**
     * The caller's list becomes the backing list, so clear() empties that list too.
     */
    public void setItems(List<ProgramListDetailBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public ProgramItemHolder createHolder(ViewGroup parent, @SuppressWarnings("unused") int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.layout_program_list_item, null);
        return new ProgramItemHolder(view);
    }

    public void bindHolder(final ProgramItemHolder holder, int position) {
        // Compact mode hides the title, shows the start time, and clears the click listener.
        if (compactMode) {
            holder.titleText.setVisibility(View.GONE);
            holder.nameText.setText(items.get(position).getTitle());
            holder.timeText.setText(items.get(position).getStartTime());
            // Compact rows are styled by program state; a value outside 0 to 2 leaves the overlay,
            // label, time colour and background as they were.
            if (items.get(position).getProgramState() == 0) {

                holder.overlayView.setVisibility(View.GONE);
                holder.onAirText.setVisibility(View.VISIBLE);
                holder.timeText.setTextColor(ContextCompat.getColor(activity, R.color.white));
                holder.rootLayout.setBackgroundColor(holder.rootLayout.getResources().getColor(R.color.colorAccent));

            } else if (1 == items.get(position).getProgramState()) {

                holder.overlayView.setVisibility(View.GONE);
                holder.onAirText.setVisibility(View.GONE);
                holder.timeText.setTextColor(ContextCompat.getColor(activity, R.color.textColorCCC));
                holder.rootLayout.setBackgroundColor(holder.rootLayout.getResources().getColor(R.color.colorPrimaryDark));

            } else if (2 == items.get(position).getProgramState()) {

                holder.overlayView.setVisibility(View.VISIBLE);
                holder.onAirText.setVisibility(View.GONE);
                holder.timeText.setTextColor(ContextCompat.getColor(activity, R.color.textColorCCC));
                holder.rootLayout.setBackgroundColor(holder.rootLayout.getResources().getColor(R.color.colorPrimaryDark));

            }
        } else {
            // Empty title or subtitle text collapses its view instead of leaving a blank line.
            if (TextUtils.isEmpty(items.get(position).getTitle())) {
                holder.titleText.setVisibility(View.GONE);
            } else {
                holder.titleText.setVisibility(View.VISIBLE);
                holder.titleText.setText(items.get(position).getTitle());
            }
            if (TextUtils.isEmpty(items.get(position).getSubTitle())) {
                holder.nameText.setVisibility(View.GONE);
            } else {
                holder.nameText.setVisibility(View.VISIBLE);
                holder.nameText.setText(items.get(position).getSubTitle());
            }
            holder.timeText.setText(items.get(position).getTime());
            // Posted so it runs after the subtitle has been laid out and its line count is known.
            holder.nameText.post(() -> limitSubtitleLines(holder));
            // Normal rows get the same three looks from the category id that compact rows get from
            // the program state.
            if (0L == items.get(position).getCategoryId()) {
                holder.overlayView.setVisibility(View.GONE);
                holder.onAirText.setVisibility(View.VISIBLE);
                holder.timeText.setTextColor(ContextCompat.getColor(activity, R.color.white));
                holder.rootLayout.setBackgroundColor(holder.rootLayout.getResources().getColor(R.color.colorAccent));

            } else if (1L == items.get(position).getCategoryId()) {

                holder.overlayView.setVisibility(View.GONE);
                holder.onAirText.setVisibility(View.GONE);
                holder.timeText.setTextColor(ContextCompat.getColor(activity, R.color.textColorCCC));
                holder.rootLayout.setBackgroundColor(holder.rootLayout.getResources().getColor(R.color.colorPrimaryDark));

            } else if (2L == items.get(position).getCategoryId()) {

                holder.overlayView.setVisibility(View.VISIBLE);
                holder.onAirText.setVisibility(View.GONE);
                holder.timeText.setTextColor(ContextCompat.getColor(activity, R.color.textColorCCC));
                holder.rootLayout.setBackgroundColor(holder.rootLayout.getResources().getColor(R.color.colorPrimaryDark));

            }
        }
        holder.infoText.setText(items.get(position).getInfo());
        // Items with no cover URL of their own show the default cover.
        if (TextUtils.isEmpty(items.get(position).getProgramUrl())) {
            ImageLoaderUtils.loadImage(defaultCover, holder.programImage);
        } else {
            ImageLoaderUtils.loadImage(items.get(position).getProgramUrl(), holder.programImage);
        }
        // Compact rows clear the listener because a recycled holder may still carry one from an
        // earlier normal-mode bind.
        if (!compactMode) {
            holder.clickView.setOnClickListener(view -> onProgramClick(position, view));
        } else {
            holder.clickView.setOnClickListener(null);
        }
    }

    /**
     * The info text gets whatever space the subtitle leaves: a subtitle on two or more lines
     * limits info to 2 lines, and a single line allows 3.
     */
    private static void limitSubtitleLines(ProgramItemHolder holder) {
        if (holder.nameText.getLineCount() > 1) {
            holder.infoText.setMaxLines(2);
        } else {
            holder.infoText.setMaxLines(3);
        }
    }

    /**
     * Category 0 opens the general on-air screen under the fragment tag "onAir0"; any other
     * category opens that program's screen tagged "onAir" plus its program id, for example
     * "onAir42" for program 42. The empty check stops a tap that arrives after clear() from
     * indexing an empty list.
     */
    private void onProgramClick(int position, View view) {
        if (items.size() == 0) {
            return;
        }
        if (0L == items.get(position).getCategoryId()){
            OnAirFragment2 onAirFragment = OnAirFragment2.newInstance("oth", "0", "0", "from_all_onAir");
            activity.showFragment(onAirFragment, "onAir0");

        }else {
            OnAirFragment2 onAirFragment = OnAirFragment2.newInstance("1", String.valueOf(items.get(position).getProgramId()), null, "from_plist");
            activity.showFragment(onAirFragment, "onAir" + items.get(position).getProgramId());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
