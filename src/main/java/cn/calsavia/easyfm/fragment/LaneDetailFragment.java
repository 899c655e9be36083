/*
 * Shows the lanes for one id in a vertical list, covered by a shimmering skeleton until the
 * request ends. onCreate reads the title and id from the arguments, initContent builds the adapter
 * and shows the skeleton, and initData sends the id with the current session through Retrofit's
 * async enqueue. The skeleton is hidden in both the response and failure callbacks, and only a
 * non-empty list of lanes reaches the adapter.
 */
package cn.calsavia.easyfm.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.adapter.LaneAdapter;
import cn.calsavia.easyfm.entity.DefaultResponse;
import cn.calsavia.easyfm.entity.LaneDetailResponse;
import cn.calsavia.easyfm.http.RetrofitClient;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LaneDetailFragment extends BaseFragment {

    private String title;
    private com.ethanhua.skeleton.SkeletonScreen skeletonScreen;
    private LaneDetailResponse laneDetail;
    private LaneAdapter adapter;
    private String id;
    private List<String> images;

    public LaneDetailFragment() {
        // Required empty public constructor
    }

    /**
     * The title is shown in the toolbar through getTitle; the id selects which lanes are fetched.
     */
    public static LaneDetailFragment newInstance(String title, String id) {
        LaneDetailFragment fragment = new LaneDetailFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString("title");
            id = getArguments().getString("id");
        }
    }

    @Override
    public void initContent(View view) {
        FrameLayout mFrameLayout = view.findViewById(R.id.whole_view);

        RecyclerView mRecyclerView = view.findViewById(R.id.recyclerView);
        // Nested scrolling is off so the list scrolls with its container.
        mRecyclerView.setNestedScrollingEnabled(false);
        adapter = new LaneAdapter(activity);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mRecyclerView.setAdapter(adapter);

        // The skeleton covers the whole view from the moment the view is built; initData's
        // callbacks are the only places it is hidden.
        skeletonScreen = com.ethanhua.skeleton.Skeleton.bind(mFrameLayout)
                .load(R.layout.skeleton_playback)
                .color(R.color.shimmer_color)
                .angle(30)
                .show();
    }

    @Override
    protected String getTitle() {
        return title;
    }

    @Override
    public void initData() {
        // The session comes from the application's temp data and is sent with the id on each
        // request.
        RetrofitClient.getInstance()
                .newGsonApi()
                .getLaneDetail(id, EZFMApplication.getInstance().getTempData().getSession())
                .enqueue(new Callback<DefaultResponse<LaneDetailResponse>>() {
                    @Override
                    public void onResponse(Call<DefaultResponse<LaneDetailResponse>> call, Response<DefaultResponse<LaneDetailResponse>> response) {
                        if (response.body() != null) {
                            if (response.body().getData() != null) {
                                laneDetail = response.body().getData();
                                // A null or empty list leaves the adapter unchanged, so whatever
                                // it showed before stays.
                                if (laneDetail.getData() != null && laneDetail.getData().size() > 0) {
                                    adapter.setLanes(laneDetail.getData());
                                }
                            }
                        }
                        // Runs for any response, including error codes where the body is null.
                        skeletonScreen.hide();
                    }

                    @Override
                    public void onFailure(Call<DefaultResponse<LaneDetailResponse>> call, Throwable t) {
                        skeletonScreen.hide();
                    }
                });
    }

    @Override
    public int getResId() {
        return R.layout.fragment_lane_detail;
    }

    @Override
    public boolean hasToolbar() {
        return true;
    }

    @Override
    protected boolean useTitle() {
        return true;
    }
}
