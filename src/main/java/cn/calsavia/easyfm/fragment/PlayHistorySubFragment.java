/*
 * Lists the play history for one media type and lets the user clear it. The type comes from the
 * "pos" argument set by newInstance and is read in onCreate. onViewCreated wires a HistoryAdapter
 * and its delete callback to the RecyclerView, then starts initData. initData reads the DAO on an
 * IO thread and hands the result to showHistory on the main thread. The list and the empty view
 * are toggled so that only one of them is visible at a time.
 */
package cn.calsavia.easyfm.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.adapter.HistoryAdapter;
import cn.calsavia.easyfm.dao.HistoryDao;
import cn.calsavia.easyfm.entity.HistoryEntity;
import cn.calsavia.easyfm.http.RetrofitClient;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PlayHistorySubFragment extends Fragment {

    /**
     * Media type for this page, read from the arguments; it is also given to the adapter and sent
     * with the server-side delete.
     */
    private int position;// 分类
    private RecyclerView recyclerView;
    private RelativeLayout emptyView;
    private HistoryAdapter adapter;
    private HistoryDao historyDao;

    public interface OnDeleteListener {
        void onDelete();
    }

    /**
     * 删除历史记录
     */
    private OnDeleteListener deleteListener = new OnDeleteListener() {
        @Override
        public void onDelete() {
            // The page switches to its empty state at once, without waiting for the server. The
            // remote delete is sent only for a logged-in user, with that user's session and this
            // page's media type, and both its response and its failure are ignored.
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            if (EZFMApplication.getInstance().getTempData().isLogin()) {
                RetrofitClient.getInstance().newGsonApi()
                        .deleteHistory(EZFMApplication.getInstance().getTempData().getSession(), position)
                        .enqueue(new Callback<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {

                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable t) {

                            }
                        });
            }
        }
    };

    public static PlayHistorySubFragment newInstance(int position) {
        PlayHistorySubFragment fragment = new PlayHistorySubFragment();
        Bundle args = new Bundle();
        args.putInt("pos", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is used without a null check, so the fragment has to be created through
        // newInstance.
        position = getArguments().getInt("pos");
        historyDao = new HistoryDao(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_play_history_sub, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.recyclerView);
        emptyView = view.findViewById(R.id.view_no_data);
        // The adapter gets the same media type and calls deleteListener when history is deleted
        // from it.
        adapter = new HistoryAdapter(position);
        adapter.setDeleteCallback(deleteListener);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        initData();
    }

    private void initData() {

        // The DAO read runs on Schedulers.io(), and showHistory is observed on the main thread
        // because it changes view visibility.
        Observable.fromCallable((Callable<List>) this::loadHistory)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showHistory);
    }

    private List loadHistory() {
        List<HistoryEntity> entityList = historyDao.getByMediaType(position);
        // Reverses the DAO's order in place, so the last entry the DAO returns is shown first.
        Collections.reverse(entityList);
        return entityList;
    }

    /**
     * 显示历史记录
     *
     * @param list List
     */
    private void showHistory(List list) {
        // A non-empty list replaces the adapter's items and shows the RecyclerView; an empty one
        // shows only the empty view and leaves the adapter untouched.
        if (list.size() > 0) {
            adapter.setItems(list);
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

}
