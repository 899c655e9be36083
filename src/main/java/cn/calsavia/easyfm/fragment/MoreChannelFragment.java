/*
 * Shows a pull-to-refresh list of recommended channels, loaded twenty per page from the
 * recommended-list API. initData resets to page 1 and replaces the list. The scroll listener calls
 * loadMore to append the next page once the last item is laid out. Both paths share the page
 * counter and the loading flag: loading blocks a second request while one is in flight, and page
 * is rolled back when a load-more fails. Playback events repaint the rows, while like and unlike
 * events reload from page 1.
 */
package cn.calsavia.easyfm.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.adapter.RecommendedListAdapter;
import cn.calsavia.easyfm.entity.RecommendedBean;
import cn.calsavia.easyfm.http.RetrofitClient;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/** 频道列表更多 */
public class MoreChannelFragment extends BaseFragment {

    private RecommendedListAdapter adapter;
    /**
     * Page size sent to the API. PAGE_SIZE / 5, which is 4 in integer division, is also the item
     * count the list must exceed before load-more may fire.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * One-based number of the last page requested.
     */
    private int page = 1;
    /**
     * True while a request is in flight, so scrolling cannot start a second one.
     */
    private boolean loading = false;
    private SwipeRefreshLayout refreshLayout;

    public static MoreChannelFragment newInstance() {
        return new MoreChannelFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void initContent(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.xrv_more_channel);
        refreshLayout = view.findViewById(R.id.refresh);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_purple, android.R.color.holo_orange_light, android.R.color.holo_green_light,
                android.R.color.holo_red_light);
        adapter = new RecommendedListAdapter(activity);
        adapter.setChannelType("morechannal");
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                // Nothing to check until at least one row has been laid out.
                if (layoutManager == null || layoutManager.getChildCount() <= 0) return;
                int totalCount = layoutManager.getItemCount();
                // The last attached child is the lowest row on screen. When its layout position
                // equals the last item, the list is at its end. Example: with 20 items, the last
                // child sits at position 19 and loading is false; since 20 > 4, loadMore requests
                // page 2.
                View lastChild = layoutManager.getChildAt(layoutManager.getChildCount() - 1);
                int lastPosition = ((RecyclerView.LayoutParams) lastChild.getLayoutParams()).getViewLayoutPosition();
                if (lastPosition == totalCount - 1 && !loading) {
                    if (adapter.getItemCount() > PAGE_SIZE / 5) {
                        loadMore();
                    }
                }
            }
        });
        // Pull-to-refresh goes through initData, so it resets paging to page 1.
        refreshLayout.setOnRefreshListener(this::initData);
    }

    private void loadMore() {
        loading = true;
        // Raised before the request so it names the page being fetched. Both failure paths below
        // lower it again, so the next scroll retries the same page.
        page++;
        RetrofitClient.getInstance().newGsonApi().getRecommendedList(4, PAGE_SIZE, page, EZFMApplication
                .getInstance().getTempData().getSession())
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object recommendedBean) {
                        handleResponse((RecommendedBean) recommendedBean);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Rolls the page back and stops the spinner. Unlike initData, it leaves
                        // the error view hidden, so rows already shown stay visible.
                        --page;
                        loading = false;
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onComplete() {
                        loading = false;
                        refreshLayout.setRefreshing(false);
                    }

                    public void handleResponse(RecommendedBean response) {
                        // Status 1 means success. Any other status, or a null response, rolls the
                        // page back without appending.
                        if (response != null && response.getStatus() == 1) {
                            adapter.appendItems(response.getData());
                        } else {
                            --page;
                        }
                        loading = false;
                    }
                });
    }

    @Override
    public void initData() {
        // Starts paging again from page 1. The refresh spinner is stopped in onComplete or
        // onError.
        loading = true;
        page = 1;
        RetrofitClient.getInstance().newGsonApi().getRecommendedList(4, PAGE_SIZE, page, EZFMApplication
                .getInstance().getTempData().getSession())
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object recommendedBean) {
                        handleResponse((RecommendedBean) recommendedBean);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed first load shows the base class's network error view. Its retry
                        // path, onNetRetry, calls initData again.
                        setNetErrorVisible(true);
                        loading = false;
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onComplete() {
                        loading = false;
                        refreshLayout.setRefreshing(false);
                    }

                    public void handleResponse(RecommendedBean response) {
                        if (response != null && response.getStatus() == 1) {
                            setNetErrorVisible(false);
                            // Replaces the adapter's items instead of appending, dropping any
                            // pages loaded earlier.
                            adapter.setItems(response.getData());
                        } else {
                            setNetErrorVisible(true);
                        }
                        loading = false;
                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(String messageEvent) {
        // Playback changes only repaint the rows. Like and unlike refetch page 1 and replace the
        // list.
        if ("start".equals(messageEvent)) {
            adapter.notifyDataSetChanged();
        } else if ("pause".equals(messageEvent)) {
            adapter.notifyDataSetChanged();
        } else if ("stop".equals(messageEvent)) {
            adapter.notifyDataSetChanged();
        } else if ("like".equals(messageEvent)) {
            initData();
        } else if ("unlike".equals(messageEvent)) {
            initData();
        }
    }

    @Override
    protected void onNetRetry() {
        super.onNetRetry();
        initData();
    }

    @Override
    public boolean hasToolbar() {
        return false;
    }

    @Override
    public int getResId() {
        return R.layout.fragment_more_channel;
    }

    @Override
    public void onResume() {
        super.onResume();
        // adapter is null until initContent has run.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
