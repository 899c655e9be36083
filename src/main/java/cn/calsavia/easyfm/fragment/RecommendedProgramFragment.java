/*
 * Shows editor-recommended programs in a two-column staggered grid, loading 20 per page through an
 * RxJava request bound to the fragment lifecycle. Swipe-to-refresh restarts from page 1, and
 * scrolling until the last item is laid out asks for the next page. pageNum and loading are shared
 * by the scroll listener and the observer. loading blocks a new request while one is in flight,
 * and every observer outcome clears it and stops the refresh spinner. Page 1 replaces the grid
 * together with its recommend section, and later pages are appended.
 */
package cn.calsavia.easyfm.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.adapter.RecommendedGridAdapter;
import cn.calsavia.easyfm.entity.RecommendedBeanNew;
import cn.calsavia.easyfm.http.RetrofitClient;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

// 新所有节目 —— 编辑推荐
public class RecommendedProgramFragment extends BaseFragment {
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecommendedGridAdapter adapter;
    /**
     * 1-based page to request next; the scroll listener advances it and onError steps it back.
     */
    private int pageNum = 1;
    /**
     * True from the start of initData until the observer reports a result, error or completion.
     */
    private boolean loading = false;

    public RecommendedProgramFragment() {
    }

    public static RecommendedProgramFragment newInstance() {
        return new RecommendedProgramFragment();
    }

    @Override
    public void initContent(View rootView) {
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        swipeRefreshLayout = rootView.findViewById(R.id.refreshLayout);
        //设置刷新时动画的颜色
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_purple,
                android.R.color.holo_orange_light, android.R.color.holo_green_light, android.R.color.holo_red_light);
        adapter = new RecommendedGridAdapter(activity);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager layoutManger = recyclerView.getLayoutManager();
                // Nothing is laid out yet, so there is no last child to read.
                if (layoutManger == null || layoutManger.getChildCount() <= 0) {
                    return;
                }
                int itemCount = layoutManger.getItemCount();
                int lastVisibleItemPosition = ((RecyclerView.LayoutParams) layoutManger.getChildAt(layoutManger.getChildCount() - 1).getLayoutParams()).getViewLayoutPosition();
                // Loads more only when the last attached child is the final item, no request is
                // running, and the grid holds more than 4 items. For example, with 20 items the
                // last child must be at position 19.
                if (lastVisibleItemPosition == itemCount - 1 && !loading && adapter.getItemCount() > 4) {
                    pageNum++;
                    initData();
                }
            }
        });
        swipeRefreshLayout.setOnRefreshListener(this::reloadFromStart);
    }

    private void reloadFromStart() {
        pageNum = 1;
        initData();
    }

    @Override
    public void initData() {
        // Set before the request so scroll events during the call don't start a second one.
        loading = true;
        RetrofitClient.getInstance().newGsonApi().getRecommendation(20, pageNum)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Object value) {
                onResult((RecommendedBeanNew) value);
            }

            public void onResult(RecommendedBeanNew bean) {
                // A body with any other status is ignored, but pageNum stays advanced, so the next
                // scroll asks for the page after it.
                if (bean != null && "100200".equals(bean.getStatus())) {
                    if (bean.getData() != null) {
                        if (pageNum == 1) {
                            adapter.setData(bean.getData(), bean.getRecommend());
                        } else {
                            adapter.addItems(bean.getData());
                        }
                    }
                }
                loading = false;
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(Throwable throwable) {
                // A failed request after page 1 steps pageNum back, so the next scroll asks for the
                // same page again.
                if (pageNum > 1) {
                    pageNum--;
                }
                swipeRefreshLayout.setRefreshing(false);
                loading = false;
            }

            @Override
            public void onComplete() {
                swipeRefreshLayout.setRefreshing(false);
                loading = false;
            }
        });
    }

    @Override
    protected void onNetRetry() {
        // Retries the page pageNum currently points at.
        super.onNetRetry();
        initData();
    }

    @Override
    public boolean hasToolbar() {
        return false;
    }

    @Override
    public int getResId() {
        return R.layout.fragment_new_all_program;
    }
}
