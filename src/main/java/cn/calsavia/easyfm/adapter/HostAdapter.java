/*
 * Lists hosts as image tiles with a name. Each image is sized from the screen width held in the
 * application's temp data. Tapping a tile opens a HostDetailFragment on MainActivity. The host
 * list can be replaced with setHosts or extended with addHosts.
 */
package cn.calsavia.easyfm.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.activity.MainActivity;
import cn.calsavia.easyfm.adapter.holder.HostViewHolder;
import cn.calsavia.easyfm.entity.HostDetailBean;
import cn.calsavia.easyfm.fragment.HostDetailFragment;
import cn.calsavia.easyfm.utils.DisplayUtils;
import cn.calsavia.easyfm.utils.ImageLoaderUtils;

import java.util.List;

public class HostAdapter extends RecyclerView.Adapter<HostViewHolder> {

    private List<HostDetailBean> hosts;

    private int columns;

    public HostAdapter(List<HostDetailBean> hosts, int columns) {
        this.hosts = hosts;
        this.columns = columns;
    }

    /**
     * Records the old size first so the insert notice starts right after the previous last item.
     * For example, 10 hosts plus 5 new ones report 5 items inserted at 10. The backing list must
     * support addAll.
     */
    public void addHosts(List<HostDetailBean> hosts) {
        int count = this.hosts.size();
        this.hosts.addAll(hosts);
        notifyItemRangeInserted(count, hosts.size());
    }

    /**
     * Keeps the caller's list itself as the backing list, so a later addHosts appends into that
     * same list.
     */
    public void setHosts(List<HostDetailBean> hosts) {
        this.hosts = hosts;
        notifyDataSetChanged();
    }

    @Override
    public HostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_host, parent, false);
        HostViewHolder holder = new HostViewHolder(root);
        return holder;
    }

    @Override
    public void onBindViewHolder(HostViewHolder holder, int position) {
        holder.hostNameText.setText(hosts.get(position).getHostName());
        ViewGroup.LayoutParams layoutParams = holder.hostImage.getLayoutParams();
        // three images per row, with 20dp of horizontal spacing in total
        int width = (EZFMApplication.getInstance().getTempData().getWidth() - DisplayUtils.dp2px(holder.rootView.getContext(), 20)) / 3;
        // Integer math throughout. With a 1080 px width and 20dp equal to 60 px, the width is
        // (1080 - 60) / 3 = 340. The height divides first, then doubles: 340 / 3 = 113, and 113 *
        // 2 = 226.
        int height = width / 3 * 2;
        layoutParams.width = width;
        layoutParams.height = height;
        holder.hostImage.setLayoutParams(layoutParams);
        ImageLoaderUtils.loadImage(hosts.get(position).getHostUrl(), holder.hostImage);

        // The listener is set again on every bind and uses the position captured at bind time. It
        // does nothing when the view's context is not a MainActivity.
        holder.clickView.setOnClickListener((view) -> {
            if (holder.rootView.getContext() instanceof MainActivity) {
                ((MainActivity) holder.rootView.getContext()).showFragment(HostDetailFragment.newInstance(hosts.get(position).getHostName(), hosts.get(position).getHostId()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return hosts.size();
    }
}
