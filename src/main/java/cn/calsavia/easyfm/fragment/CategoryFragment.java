/*
 * Shows the content of one category. newInstance stores the category name and id in the arguments,
 * and onCreate reads them back. initContent sets up the lane list, the pull-to-refresh spinner and
 * a skeleton placeholder. initData runs on first load and on every pull-to-refresh: it requests
 * the category detail with the current session and turns the response into an ordered list of
 * lanes for LaneListAdapter. Success and failure both stop the spinner and hide the skeleton.
 */
package cn.calsavia.easyfm.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.adapter.LaneListAdapter;
import cn.calsavia.easyfm.entity.DefaultResponse;
import cn.calsavia.easyfm.entity.LaneEntity;
import cn.calsavia.easyfm.entity.LaneInfoEntity;
import cn.calsavia.easyfm.http.RetrofitClient;

import com.ethanhua.skeleton.Skeleton;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CategoryFragment extends BaseFragment {

    /**
     * Argument keys shared by newInstance, which writes them, and onCreate, which reads them.
     */
    private static final String CATEGORY_NAME_KEY = "category_name";
    private static final String CATEGORY_ID_KEY = "category_id";

    private String categoryName;
    private String categoryId;
    private LaneListAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout wholeView;
    private com.ethanhua.skeleton.SkeletonScreen skeletonScreen;

    /**
     * Build the fragment through this factory so that the name and id survive fragment recreation
     * through the arguments bundle.
     */
    public static CategoryFragment newInstance(String categoryName, String categoryId) {
        CategoryFragment fragment = new CategoryFragment();
        Bundle bundle = new Bundle();
        bundle.putString(CATEGORY_NAME_KEY, categoryName);
        bundle.putString(CATEGORY_ID_KEY, categoryId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getResId() {
        return R.layout.fragment_category;
    }

    @Override
    public boolean hasToolbar() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields stay null, and initData then requests the detail with a
        // null category id.
        if (getArguments() != null) {
            categoryName = getArguments().getString(CATEGORY_NAME_KEY);
            categoryId = getArguments().getString(CATEGORY_ID_KEY);
        }
    }

    @Override
    public void initContent(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_light,
                android.R.color.holo_purple,
                android.R.color.holo_orange_light,
                android.R.color.holo_green_light,
                android.R.color.holo_red_light);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new LaneListAdapter(activity);
        recyclerView.setAdapter(adapter);
        // A pull gesture reruns the whole request, and its result replaces the adapter's lanes
        // instead of adding to them.
        swipeRefreshLayout.setOnRefreshListener(this::initData);

        wholeView = view.findViewById(R.id.whole_view);
        // The placeholder covers wholeView until the first response or failure reaches initData's
        // callback.
        skeletonScreen = Skeleton.bind(wholeView)
                .load(R.layout.skeleton_category)//模板布局
                .color(R.color.shimmer_color)//閃動顔色
                .angle(30)
                .show();
    }

    @Override
    public void initData() {
        // The spinner is turned on before the request so that both callbacks can turn it off.
        swipeRefreshLayout.setRefreshing(true);
        RetrofitClient.getInstance().newGsonApi()
                .getClassificationDetail(categoryId, EZFMApplication.getInstance().getTempData().getSession())
                .enqueue(new Callback<DefaultResponse<LaneEntity>>() {
                    @Override
                    public void onResponse(Call<DefaultResponse<LaneEntity>> call, Response<DefaultResponse<LaneEntity>> response) {
                        // With no body or no data, the error view is shown and the lanes already
                        // in the adapter are left as they are.
                        if (response.body() == null || response.body().getData() == null) {
                            setNetErrorVisible(true);
                        } else {
                            // Lanes are built in a fixed order: the recommended head lane, then
                            // the server's own lanes, then one lane for all programs, then an ad
                            // lane.
                            List<LaneInfoEntity> lanes = new ArrayList<>();
                            boolean haveHot = false;
                            // A non-empty recommend list becomes a single head lane with one row
                            // and style 1.
                            if (response.body().getData().getRecommend() != null && response.body().getData().getRecommend().size() > 0) {
                                haveHot = true;
                                LaneInfoEntity item = new LaneInfoEntity();
                                item.setRows(1);
                                item.setStyle(1);
                                item.setHead(true);
                                item.setData(response.body().getData().getRecommend());
                                lanes.add(item);
                            }

                            boolean haveOther = false;
                            // Server lanes are added unchanged. haveOther records that at least
                            // one was present.
                            if (response.body().getData().getLanes() != null && response.body().getData().getLanes().size() > 0) {
                                haveOther = true;
                                lanes.addAll(response.body().getData().getLanes());
                            }

                            // The programs lane uses rows 0 and style 2. With a recommend list or
                            // server lanes it gets the fixed heading; otherwise it is the only
                            // content lane and takes the category name, e.g. programs alone gives
                            // a lane titled with categoryName.
                            if (response.body().getData().getPrograms() != null && response.body().getData().getPrograms().size() > 0) {
                                LaneInfoEntity item = new LaneInfoEntity();
                                item.setRows(0);
                                item.setStyle(2);
                                if (haveHot || haveOther) {
                                    item.setTitle("所有栏目");
                                } else {
                                    item.setTitle(categoryName);
                                }
                                item.setData(response.body().getData().getPrograms());
                                lanes.add(item);
                            }

                            // An ad lane is added only when the advert exists and has a non-empty
                            // info URL. That lane carries nothing but the ad entity.
                            if (response.body().getData().getAdvert() != null && !TextUtils.isEmpty(response.body().getData().getAdvert().getAdInfoUrl())) {
                                LaneInfoEntity item = new LaneInfoEntity();
                                item.setAdEntity(response.body().getData().getAdvert());
                                lanes.add(item);
                            }

                            // This is the only place where the error view is hidden, so it stays
                            // up until a request succeeds with data.
                            adapter.setLanes(lanes);
                            setNetErrorVisible(false);
                        }
                        swipeRefreshLayout.setRefreshing(false);
                        skeletonScreen.hide();
                    }

                    @Override
                    public void onFailure(Call<DefaultResponse<LaneEntity>> call, Throwable t) {
                        setNetErrorVisible(true);
                        swipeRefreshLayout.setRefreshing(false);
                        skeletonScreen.hide();
                    }
                });
    }

    /**
     * Only the change to hidden triggers cancelDelayedInit. Becoming visible is left entirely to
     * the superclass.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            cancelDelayedInit();
        }
    }
}
