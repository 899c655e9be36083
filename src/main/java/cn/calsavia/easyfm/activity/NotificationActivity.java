/*
 * Shows a paged notification list with pull-to-refresh and load-more. initView builds the adapter
 * and layout manager, wires both callbacks, and ends with refresh() to start the first load. Both
 * paths request pageSize items for pageNum from the network and handle the reply on the main
 * thread. refreshList resets to page 1 and replaces the adapter's items, while load-more advances
 * pageNum first and appends. pageNum is the state the two paths share, and load-more undoes its
 * increment whenever a page is not accepted, so the next attempt asks for the same page again.
 */
package cn.calsavia.easyfm.activity;

import androidx.recyclerview.widget.LinearLayoutManager;

import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.adapter.NotificationAdapter;
import cn.calsavia.easyfm.entity.NotificationBean;
import cn.calsavia.easyfm.http.RetrofitClient;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class NotificationActivity extends BaseActivity {

    XRecyclerView recyclerView;

    private NotificationAdapter adapter;
    /**
     * pageNum is 1-based: refreshList sets it to 1 and each load-more increments it before
     * sending.
     */
    private int pageSize = 20;
    private int pageNum = 1;

    @Override
    public String getTitleText() {
        // Index 3 of the setting string array is the title; NotificationInfoActivity uses the same
        // entry.
        return getResources().getStringArray(R.array.setting)[3];
    }

    @Override
    public void initView() {
        recyclerView = findViewById(R.id.xrv_info);
        adapter = new NotificationAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener(){

            @Override
            public void onRefresh() {
                refreshList();
            }

            @Override
            public void onLoadMore() {
                // Incremented before the request so the call asks for the next page; after a
                // refresh it goes from 1 to 2.
                pageNum++;
                // subscribeOn acts on the upstream request wherever it sits in the chain, so the
                // call runs on io and the callbacks on the main thread.
                RetrofitClient.getInstance().newGsonApi().getNotificationList(pageSize,pageNum)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(new Observer<NotificationBean>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(NotificationBean notificationBean) {
                                if(notificationBean!=null){
                                    // Only status "1" appends; any other status, or a null body,
                                    // rolls pageNum back so a retry asks for the same page.
                                    if("1".equals(notificationBean.getStatus())){
                                        adapter.appendItems(notificationBean.getData());
                                    }else {
                                        pageNum--;
                                    }
                                }else {
                                    pageNum--;
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // A failed page is rolled back too, e.g. 3 back to 2, so the next
                                // load-more asks for page 3 again.
                                pageNum--;
                                // loadMoreComplete is posted after one second on both error and completion, so
                                // it follows every load-more request whatever the outcome.
                                recyclerView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        recyclerView.loadMoreComplete();
                                    }
                                },1000);
                            }

                            @Override
                            public void onComplete() {
                                recyclerView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        recyclerView.loadMoreComplete();
                                    }
                                },1000);
                            }
                        });
            }
        });
        recyclerView.refresh();
    }

    public void refreshList() {
        // Resetting before the call means a later load-more starts again from page 2, however far
        // earlier appends had gone.
        pageNum = 1;
        RetrofitClient.getInstance().newGsonApi().getNotificationList(pageSize,pageNum)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<NotificationBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(NotificationBean notificationBean) {
                        if(notificationBean!=null){
                            // Only status "1" replaces the list; otherwise the current items stay
                            // and no page state changes, since pageNum is already 1.
                            if("1".equals(notificationBean.getStatus())){
                                adapter.setItems(notificationBean.getData());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // refreshComplete is posted after one second on both error and completion, so it
                        // follows every refresh whatever the outcome.
                        recyclerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                recyclerView.refreshComplete();
                            }
                        },1000);
                    }

                    @Override
                    public void onComplete() {
                        recyclerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                recyclerView.refreshComplete();
                            }
                        },1000);
                    }
                });
    }

    @Override
    public void initData() {

    }

    @Override
    public boolean isNavigationBack() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_notification;
    }
}
