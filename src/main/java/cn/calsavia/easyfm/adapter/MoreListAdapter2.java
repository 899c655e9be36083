/*
 * Binds MoreDetailBean program rows. Each row shows titles, info, an optional date and a cover
 * image. For downloadable items it also shows a download icon or progress bar, worked out from the
 * host MainActivity's download service and the MoreDetailDao record. Rows can enter a selection
 * and delete mode. The delete button asks for confirmation, calls the favourite-delete API and, on
 * success, removes the row and passes the remaining list to a DeleteListener. Tapping a row opens
 * a fragment in MainActivity chosen by the item's program type.
 */
package cn.calsavia.easyfm.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.activity.MainActivity;
import cn.calsavia.easyfm.adapter.holder.ProgramViewHolder;
import cn.calsavia.easyfm.dao.MoreDetailDao;
import cn.calsavia.easyfm.entity.MoreDetailBean;
import cn.calsavia.easyfm.entity.NoDataBean;
import cn.calsavia.easyfm.fragment.LaneDetailFragment;
import cn.calsavia.easyfm.fragment.MoreFragment;
import cn.calsavia.easyfm.fragment.OnAirFragment2;
import cn.calsavia.easyfm.http.RetrofitClient;
import cn.calsavia.easyfm.service.DownloadStateCallback;
import cn.calsavia.easyfm.utils.ImageLoaderUtils;
import cn.calsavia.easyfm.utils.ToastUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class MoreListAdapter2 extends RecyclerView.Adapter {
    /**
     * Gets the adapter's own live list after a successful delete, so it sees exactly the items
     * that remain.
     */
    public interface DeleteListener {
        void delete(List<MoreDetailBean> list);
    }

    private List<MoreDetailBean> items = new ArrayList<MoreDetailBean>();
    private MoreDetailDao downloadDao;

    /**
     * selectionMode and showDelete are both passed to ProgramViewHolder.setOpen on every bind.
     * Only setSelectionMode triggers a rebind, so a setShowDelete change appears on the next
     * refresh.
     */
    private boolean selectionMode;
    private boolean showDelete;
    /**
     * Defaults to true. setShowDate does not rebind, so the change shows only on rows bound
     * afterwards.
     */
    private boolean showDate;

    private DeleteListener deleteCallback;

    /**
     * Download state is only computed when downloadEnable is true. Otherwise downloadDao stays null
     * and that part of the row binding is skipped.
     */
    public MoreListAdapter2(Context context, boolean downloadEnable) {
        super();
        if(downloadEnable) {
            this.downloadDao = new MoreDetailDao(context);
        }

        selectionMode = false;
        showDelete = false;

        showDate = true;
    }

    /**
     * Copies the given items into the adapter's list, so the caller's list is not held.
     */
    public void setItems(List<MoreDetailBean> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Appends, then rebinds the whole list rather than announcing an inserted range.
     */
    public void appendItems(List<MoreDetailBean> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Returns the backing list itself. Changes made through it bypass the adapter's notifications.
     */
    public List<MoreDetailBean> getItems() {
        return items;
    }

    public void setShowDate(boolean showDate) {
        this.showDate = showDate;
    }

    public void setSelectionMode(boolean enable) {
        this.selectionMode = enable;
        notifyDataSetChanged();
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
    }

    public void setDeleteCallback(DeleteListener callback) {
        this.deleteCallback = callback;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateItem(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindItem((ProgramViewHolder) viewHolder, i);
    }


    public ProgramViewHolder inflateItem(ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_more_item, parent, false);
        ProgramViewHolder holder = ProgramViewHolder.create(rowView);
        return holder;
    }

    /**
     * Backgrounds and the holder's open state are set again on each bind, so a recycled row starts
     * from the current flags.
     */
    public void bindItem(ProgramViewHolder holder, int position) {
        holder.itemView.setBackgroundColor(holder.itemView.getResources().getColor(R.color.colorPrimary));
        holder.moreItemLayout.setBackgroundColor(holder.moreItemLayout.getResources().getColor(R.color.colorPrimaryDark));

        holder.setOpen(selectionMode, showDelete);
        // Download views are handled only for items whose program type is neither "7" nor "8" and
        // whose canDownload is "1". All other rows hide the download tip layout.
        if (!"7".equals(items.get(position).getProgramType()) && !"8".equals(items.get(position).getProgramType()) && items.get(position).getCanDownload().equals("1")) {
            // With no DAO (downloadEnable false), this path leaves the download views' visibility
            // and icon alone. The click listener below is still attached.
            if (downloadDao != null) {
                // The live state is looked up in the download service by media URL and written
                // back into the item, with 0 when the service has no entry. The context is cast to
                // MainActivity without a check, so this path needs that host.
                MoreDetailBean downloadBean = ((MainActivity) holder.itemView.getContext()).getDownloadService().getMoreDetailBean(items.get(position).getMediaUrl());
                if (null != downloadBean) {
                    items.get(position).setDownloadState(downloadBean.getDownloadState());
                } else {
                    items.get(position).setDownloadState(0);
                }
                // A finished download in the DAO, matched by media URL, program id and type,
                // overrides whatever the service reported. Otherwise the icon is reset first, and
                // the state check below sets the final look.
                if (downloadDao.isDownloaded(items.get(position).getMediaUrl(), items.get(position).getProgramId(), items.get(position).getProgramType())) {
                    items.get(position).setDownloadState(DownloadStateCallback.STATE_COMPLETED);
                } else {
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                    holder.downloadProgressBar.setVisibility(View.GONE);
                    holder.downloadIcon.setImageResource(R.mipmap.icon_really_download);
                }
                holder.downloadTipLayout.setVisibility(View.VISIBLE);
                // 2: finished, 1 / 3: in progress
                if (items.get(position).getDownloadState() == DownloadStateCallback.STATE_COMPLETED) {
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                    holder.downloadProgressBar.setVisibility(View.GONE);
                    holder.downloadIcon.setImageResource(R.mipmap.icon_finished_download);
                } else if (items.get(position).getDownloadState() == DownloadStateCallback.STATE_DOWNLOADING || items.get(position).getDownloadState() == DownloadStateCallback.STATE_WAITING) {
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.downloadProgressBar.setVisibility(View.VISIBLE);
                } else {
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                    holder.downloadProgressBar.setVisibility(View.GONE);
                    holder.downloadIcon.setImageResource(R.mipmap.icon_really_download);
                }
            }
            // The click handler casts the context to MainActivity, so it is attached only when the
            // host is one.
            if (holder.downloadTipLayout.getContext() instanceof MainActivity) {
                // The lambda keeps the position from bind time, so a click acts on whichever item
                // is at that index in the list when it fires.
                holder.downloadTipLayout.setOnClickListener(v -> onDownloadClick(holder, position, v));
            }
        } else {
            holder.downloadTipLayout.setVisibility(View.GONE);
        }

        // Always attached. Whether the delete control can be seen is left to setOpen.
        holder.deleteLayout.setOnClickListener(v -> onDeleteClick(holder, position, v));

        holder.subInfoText.setText(items.get(position).getInfo());
        holder.infoText.setText(items.get(position).getTitle());

        // A row with an empty or null program title hides the title line instead of showing blank
        // text.
        if (TextUtils.isEmpty(items.get(position).getProgramTitle())) {
            holder.titleText.setVisibility(View.GONE);
        } else {
            holder.titleText.setVisibility(View.VISIBLE);
            holder.titleText.setText(items.get(position).getProgramTitle());
        }

        // The date and its icon are shown or hidden together.
        if (showDate) {
            holder.timeText.setText(items.get(position).getDay());
            holder.timeText.setVisibility(View.VISIBLE);
            holder.timeIcon.setVisibility(View.VISIBLE);
        } else {
            holder.timeText.setVisibility(View.GONE);
            holder.timeIcon.setVisibility(View.GONE);
        }

        ImageLoaderUtils.loadImage(items.get(position).getProgramUrl(), holder.programImage);

        holder.clickView.setOnClickListener(v -> handleItemClick(holder, position, v));
    }

    /**
     * Passes the item with true to startDownload, then rebinds every row so the next bind reads
     * the service's new state for it.
     */
    private void onDownloadClick(ProgramViewHolder holder, int position, View v) {
        ((MainActivity) holder.downloadTipLayout.getContext()).getDownloadService().startDownload(items.get(position), true);
        notifyDataSetChanged();
    }

    /**
     * The message is the item title followed by a full-width question mark. Only the positive
     * button calls requestDelete; the negative one just dismisses.
     */
    private void onDeleteClick(ProgramViewHolder holder, int position, View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(holder.itemView.getContext());
        builder.setTitle(R.string.del);
        builder.setMessage(items.get(position).getTitle() + "？");
        builder.setPositiveButton(R.string.del, (dialog, which) -> requestDelete(position, holder, dialog, which));
        builder.setNegativeButton(R.string.label_cancel, (dialog, which) -> dismissDialog(dialog, which));
        builder.show();
    }

    /**
     * The item is captured before the call, so its row can be found again by identity when the
     * reply arrives, even if other rows have moved. The request subscribes on the io scheduler,
     * and results arrive on the main thread, where the list is edited. The dialog and which
     * arguments go unused.
     */
    private void requestDelete(int position, ProgramViewHolder holder, DialogInterface dialog, int which) {
        final MoreDetailBean item = items.get(position);
        RetrofitClient.getInstance().newGsonApi()
                .deleteFavoriteObservable(EZFMApplication.getInstance().getTempData().getSession(), item.getId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<NoDataBean>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(NoDataBean noDataBean) {
                        handleResult(noDataBean);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any error from the stream shows the network-error string. The list is
                        // left unchanged.
                        ToastUtils.showToast(holder.itemView.getContext(), holder.itemView.getContext().getString(R.string.net_error));
                    }

                    @Override
                    public void onComplete() {
                    }

                    public void handleResult(NoDataBean response) {
                        if (response != null) {
                            // Status 1 means the server deleted the record. Any other status shows
                            // the server's message, and a null response shows the network error.
                            // The row is found again by identity (equals compares media URLs,
                            // which shows lack), as an earlier delete may have moved it.
                            int index = -1;
                            // Scans the whole list and keeps the last match. Without a match,
                            // index stays -1 and nothing is removed.
                            for (int i = 0; i < items.size(); i++) {
                                if (items.get(i) == item) index = i;
                            }
                            if (response.getStatus() == 1) {
                                if (index >= 0) {
                                    items.remove(index);
                                    notifyItemRemoved(index);
                                    // Counts the rows after the removed one: with 10 items and
                                    // index 3, 9 remain and 6 rows from index 3 onward are
                                    // affected.
                                    notifyItemRangeChanged(index, items.size() - index);
                                }

                                // Runs on every status 1 reply, even when the item was no longer
                                // in the list.
                                if (deleteCallback != null) {
                                    deleteCallback.delete(items);
                                }
                            } else {
                                ToastUtils.showToast(holder.itemView.getContext(), response.getMessage());
                            }
                        } else {
                            ToastUtils.showToast(holder.itemView.getContext(), holder.itemView.getContext().getString(R.string.net_error));
                        }
                    }
                });
    }

    /**
     * Static because it needs nothing from the adapter: it only closes the dialog.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    // Opens the page that matches the item's program type
    private void handleItemClick(ProgramViewHolder holder, int position, View v) {
        // Acts only inside MainActivity. Any exception while building or showing the fragment is
        // caught and printed, so it does not leave the click handler.
        if (holder.itemView.getContext() instanceof MainActivity) {
            try {
                // An empty or null type becomes "", which matches no case and falls to the
                // default.
                String programType = "";
                if (!TextUtils.isEmpty(items.get(position).getProgramType())) {
                    programType = items.get(position).getProgramType();
                }
                // Type "4" is handled before the switch. It, types "2", "3", "5" and "6", and the
                // default all open OnAirFragment2 with the program type, program id, "1" and a
                // source string, tagged "onAir" plus the program id. For example, type "3" with
                // program id 42 opens with source from_recommended under tag onAir42.
                if(programType.equals("4")) {
                    ((MainActivity) holder.itemView.getContext()).showFragment(OnAirFragment2.newInstance(programType, items.get(position).getProgramId(), "1", "from_more"), "onAir" + items.get(position).getProgramId());
                }else {
                    switch (programType) {
                        case "3":
                            ((MainActivity) holder.itemView.getContext()).showFragment(OnAirFragment2.newInstance(programType, items.get(position).getProgramId(), "1", "from_recommended"), "onAir" + items.get(position).getProgramId());
                            break;
                        case "5":
                            ((MainActivity) holder.itemView.getContext()).showFragment(OnAirFragment2.newInstance(programType, items.get(position).getProgramId(), "1", "from_rec_his"), "onAir" + items.get(position).getProgramId());
                            break;
                        case "6":
                            ((MainActivity) holder.itemView.getContext()).showFragment(OnAirFragment2.newInstance(programType, items.get(position).getProgramId(), "1", "from_rec_sel"), "onAir" + items.get(position).getProgramId());
                            break;
                        case "2":
                            ((MainActivity) holder.itemView.getContext()).showFragment(OnAirFragment2.newInstance(programType, items.get(position).getProgramId(), "1", "from_selection"), "onAir" + items.get(position).getProgramId());
                            break;
                        // Types "7" and "8" open MoreFragment lists from the program title and id.
                        // They differ only in the list key, and neither passes a tag.
                        case "7":
                            ((MainActivity) holder.itemView.getContext()).showFragment(MoreFragment.newInstance("history", items.get(position).getProgramTitle(), items.get(position).getProgramId()));
                            break;
                        case "8":
                            ((MainActivity) holder.itemView.getContext()).showFragment(MoreFragment.newInstance("ezfm_rec_history", items.get(position).getProgramTitle(), items.get(position).getProgramId()));
                            break;
                        // 栏目详情
                        case "9":
                            ((MainActivity) holder.itemView.getContext()).showFragment(LaneDetailFragment.newInstance(items.get(position).getTitle(),items.get(position).getProgramId()));
                            break;
                        default:
                            ((MainActivity) holder.itemView.getContext()).showFragment(OnAirFragment2.newInstance(programType, items.get(position).getProgramId(), "1", "from_his"), "onAir" + items.get(position).getProgramId());
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
