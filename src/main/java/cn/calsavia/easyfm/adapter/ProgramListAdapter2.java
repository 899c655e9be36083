/*
 * Lists programs as title-and-image items and opens a MoreFragment of the program's history when
 * one is tapped. The list starts empty and can be replaced, appended to or cleared.
 */
package cn.calsavia.easyfm.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.activity.MainActivity;
import cn.calsavia.easyfm.adapter.holder.ProgramViewHolder2;
import cn.calsavia.easyfm.entity.ProgramListDetailBean;
import cn.calsavia.easyfm.fragment.MoreFragment;
import cn.calsavia.easyfm.utils.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

public class ProgramListAdapter2 extends RecyclerView.Adapter<ProgramViewHolder2> {

    private List<ProgramListDetailBean> programs = new ArrayList<>();

    /**
     * Records the old size before appending so the insert notice starts at the old end. For
     * example, 20 programs plus 10 new ones report 10 items inserted at 20.
     */
    public void addPrograms(List<ProgramListDetailBean> programs) {
        int count = this.programs.size();
        this.programs.addAll(programs);
        notifyItemRangeInserted(count, programs.size());
    }

    /**
     * Keeps the caller's list as the backing list, so a later addPrograms or clear modifies that
     * same list.
     */
    public void setPrograms(List<ProgramListDetailBean> programs) {
        this.programs = programs;
        notifyDataSetChanged();
    }

    public void clear() {
        programs.clear();
        notifyDataSetChanged();
    }

    @Override
    public ProgramViewHolder2 onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated with a null parent, so the width and height on the layout's root
        // element are not turned into RecyclerView layout params.
        return ProgramViewHolder2.create(View.inflate(parent.getContext(), R.layout.layout_host_info_item, null));
    }

    @Override
    public void onBindViewHolder(ProgramViewHolder2 holder, int position) {
        holder.titleText.setText(programs.get(position).getTitle());
        ImageLoaderUtils.loadImage(programs.get(position).getProgramUrl(), holder.programImage);
        // The numeric program id is turned into a string for MoreFragment. The cast requires the
        // item view's context to be a MainActivity when tapped.
        holder.itemView.setOnClickListener((view) -> {
            MoreFragment fragment = MoreFragment.newInstance("history", programs.get(position).getTitle(), String.valueOf(programs.get(position).getProgramId()));
            ((MainActivity) holder.itemView.getContext()).showFragment(fragment);
        });
    }

    @Override
    public int getItemCount() {
        return programs.size();
    }
}
