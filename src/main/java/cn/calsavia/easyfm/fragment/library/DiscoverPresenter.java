/*
 * Fills the discover screen's lane list, first from an in-memory cache entry and then from a
 * network request. bindView creates the RecyclerView adapter and wires the search button, so it
 * must run before initData, whose results all land in that adapter. initData starts a background
 * cache read that posts to the main thread, then enqueues a Retrofit call for one category. Each
 * successful source goes through populateLanes, which turns the response into an ordered list of
 * lanes and hides the network error view. A fresh response also replaces the "discover" cache
 * entry that the next cache read will find.
 */
package cn.calsavia.easyfm.fragment.library;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.adapter.LaneListAdapter;
import cn.calsavia.easyfm.activity.MainActivity;
import cn.calsavia.easyfm.entity.DefaultResponse;
import cn.calsavia.easyfm.entity.LaneEntity;
import cn.calsavia.easyfm.entity.LaneInfoEntity;
import cn.calsavia.easyfm.entity.CategoryEntity;
import cn.calsavia.easyfm.fragment.BaseTabFragment;
import cn.calsavia.easyfm.fragment.SearchFragment;
import cn.calsavia.easyfm.http.RetrofitClient;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DiscoverPresenter extends FragmentPresenter {

    /**
     * Created in bindView and filled only by populateLanes, so bindView must run before any data
     * arrives.
     */
    private LaneListAdapter adapter;
    private MainActivity activity;
    private BaseTabFragment fragment;

    public DiscoverPresenter(MainActivity activity, BaseTabFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public void bindView(View fragmentView) {
        RecyclerView recyclerView = fragmentView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.setAdapter(adapter = new LaneListAdapter(activity));
        LinearLayout buttonSearch = fragmentView.findViewById(R.id.button_search);

        buttonSearch.setOnClickListener(v -> onSearchClick(v));
    }

    private void onSearchClick(View v) {
        activity.showFragment(SearchFragment.newInstance(""));
    }

    public void initData() {
        // Cached lanes are requested first so the list can show something before the network
        // replies; the cache read itself runs off the main thread.
        loadCachedData();
        List<CategoryEntity> categoryEntities = EZFMApplication.getInstance().getTempData().getCategoryEntities();
        // The loop has no break, so the last category of type 2 wins, and with none the fallback
        // 12 is used. Example: types [0, 2, 2] with ids [5, 7, 9] give 9. The category list must
        // not be null here.
        long categoryId = 12;
        for (int i = 0; i < categoryEntities.size(); i++) {
            if (categoryEntities.get(i).getType() == 2) {
                categoryId = categoryEntities.get(i).getId();
            }
        }
        // Retrofit's enqueue runs the request in the background and on Android calls back on the
        // main thread, which the view updates in the callback depend on.
        Call<DefaultResponse<LaneEntity>> data = RetrofitClient.getInstance().newGsonApi().getClassificationDetail(String.valueOf(categoryId), EZFMApplication.getInstance().getTempData().getSession());
        data.enqueue(new Callback<DefaultResponse<LaneEntity>>() {
            @Override
            public void onResponse(Call<DefaultResponse<LaneEntity>> call, Response<DefaultResponse<LaneEntity>> response) {
                // An empty body or missing data is handled the same way as a transport failure.
                if (response.body() == null || response.body().getData() == null) {
                    fragment.showNetError(true);
                    return;
                }
                populateLanes(response.body().getData());
                // The cache is written after the list is drawn, so the next cache read shows this
                // response.
                EZFMApplication.getInstance().getTempData().getCache().put("discover", response.body().getData());
            }

            @Override
            public void onFailure(Call<DefaultResponse<LaneEntity>> call, Throwable t) {
                fragment.showNetError(true);
            }
        });
    }

    private void loadCachedData() {
        // The read happens on a new thread and the result is delivered on the main thread, where
        // populateLanes touches views.
        Observable.create(emitter -> loadFromCache(emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(Object o) {
                        onLanes((LaneEntity) o);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }

                    public void onLanes(LaneEntity laneEntity) {
                        populateLanes(laneEntity);
                    }
                });
    }

    /**
     * Emits at most one item. The cached entry is emitted only when it is a LaneEntity, so a
     * missing or differently typed value just completes with nothing drawn.
     */
    private static void loadFromCache(ObservableEmitter emitter) {
        Object discover = EZFMApplication.getInstance().getTempData().getCache().get("discover");
        if (discover instanceof LaneEntity) {
            emitter.onNext((LaneEntity) discover);
        }
        emitter.onComplete();
    }

    /**
     * Builds lanes in a fixed order: a head lane of recommendations (one row, style 1), the
     * server's own lanes unchanged, a titled Shows lane (rows 0, style 2), then an ad lane only
     * when the advert has a non-empty URL. Null or empty sections are skipped. Example: 3
     * recommendations, 2 lanes, no programs and no advert give 3 entries.
     */
    private void populateLanes(LaneEntity response) {
        List<LaneInfoEntity> laneData = new ArrayList<>();
        if (response.getRecommend() != null && response.getRecommend().size() > 0) {
            LaneInfoEntity recommendLane = new LaneInfoEntity();
            recommendLane.setRows(1);
            recommendLane.setStyle(1);
            recommendLane.setHead(true);
            recommendLane.setData(response.getRecommend());
            laneData.add(recommendLane);
        }
        if (response.getLanes() != null && response.getLanes().size() > 0) {
            laneData.addAll(response.getLanes());
        }
        if (response.getPrograms() != null && response.getPrograms().size() > 0) {
            LaneInfoEntity recommendLane = new LaneInfoEntity();
            recommendLane.setRows(0);
            recommendLane.setStyle(2);
            recommendLane.setTitle("Shows");
            recommendLane.setData(response.getPrograms());
            laneData.add(recommendLane);
        }
        if (response.getAdvert() != null && !TextUtils.isEmpty(response.getAdvert().getAdInfoUrl())) {
            LaneInfoEntity recommendLane = new LaneInfoEntity();
            recommendLane.setAdEntity(response.getAdvert());
            laneData.add(recommendLane);
        }
        adapter.setLanes(laneData);
        // Reached for both cached and network data, so any successful draw hides the error view.
        fragment.showNetError(false);
    }

}
