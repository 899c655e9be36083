/*
 * Runs a keyword search screen that also keeps a search history. initData rebuilds the history
 * list from a preference string and shows it; onDestroyView writes it back in the same bracketed,
 * comma-joined form. Pressing the keyboard's search action calls search(), which queries the API
 * off the main thread and fills the result list when the response arrives. The same action moves
 * the query to the front of the history. The records list is shared with the history adapter and
 * is changed in place, with notifyDataSetChanged after each change. Emptying the input switches
 * back to the history view.
 */
package cn.calsavia.easyfm.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.adapter.SearchHistoryAdapter;
import cn.calsavia.easyfm.adapter.SearchResultAdapter;
import cn.calsavia.easyfm.entity.RecommendedBean;
import cn.calsavia.easyfm.http.RetrofitClient;
import cn.calsavia.easyfm.utils.KeyboardUtils2;
import cn.calsavia.easyfm.utils.PreferenceUtils;
import cn.calsavia.easyfm.utils.ToastUtils;
import cn.calsavia.easyfm.view.MyClearEditText;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The fragment is its own text watcher, click listener and editor-action listener, so the input
 * box and the info label both call back into it.
 */
public class SearchFragment extends BaseFragment implements TextWatcher, View.OnClickListener, TextView.OnEditorActionListener {

    private MyClearEditText searchInput;
    private RecyclerView resultList;
    private SearchResultAdapter resultAdapter;
    private RecyclerView recordList;
    private TextView infoText;
    private SearchHistoryAdapter recordAdapter;
    /**
     * Newest query first: onEditorAction inserts at index 0, and when there are exactly 8 entries
     * it drops the last one first.
     */
    private List<String> records = new ArrayList<>();
    /**
     * Set from the arguments in onCreate; when it is non-empty, initData starts a search with it
     * straight away.
     */
    private String keyword;
    private ProgressBar progressBar;

    /**
     * The value is stored under "keyword", the same key onCreate reads back.
     */
    public static SearchFragment newInstance(String param1) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putString("keyword", param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            keyword = getArguments().getString("keyword");
        }
    }

    @Override
    public int getResId() {
        return R.layout.fragment_search;
    }

    @Override
    public void initContent(View mContentView) {
        searchInput = mContentView.findViewById(R.id.et_search);
        resultList = mContentView.findViewById(R.id.rv_search);
        recordList = mContentView.findViewById(R.id.rv_search_record);
        infoText = mContentView.findViewById(R.id.tv_search_info);
        progressBar = mContentView.findViewById(R.id.pb_searching);
    }
    @Override
    protected String getTitle() {
        return getString(R.string.label_search);
    }
    /**
     * searchInput is assigned only in initContent, so this must not be called before the view
     * content is set up.
     */
    public void setText(String keyword) {
        searchInput.setText(keyword);
    }
    @Override
    public void initData() {
        String recordStr = PreferenceUtils.getString2(activity, "search");
        if (!TextUtils.isEmpty(recordStr)) {
            try {
                // Strips the first and last characters (the brackets that List.toString writes)
                // and splits on commas, so "[jazz,news]" gives ["jazz","news"]. A one-character
                // string makes substring throw; the catch then leaves records unchanged.
                String[] split = recordStr.substring(1, recordStr.length() - 1).split(",");
                records.clear();
                Collections.addAll(records, split);
                // The label text also acts as state: onClick clears the history only while it
                // reads clear_record.
                infoText.setText(R.string.clear_record);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            infoText.setText(R.string.no_record);
        }
        infoText.setOnClickListener(this);
        resultAdapter = new SearchResultAdapter();
        resultList.setAdapter(resultAdapter);
        resultList.setLayoutManager(new LinearLayoutManager(activity));
        recordAdapter = new SearchHistoryAdapter(this);
        searchInput.setOnEditorActionListener(this);
        searchInput.addTextChangedListener(this);
        recordAdapter.setItems(records);
        recordList.setAdapter(recordAdapter);
        recordList.setLayoutManager(new LinearLayoutManager(activity));
        // A keyword passed in through newInstance is searched as soon as the view is ready.
        if (!TextUtils.isEmpty(keyword)) {
            search(keyword);
        }
    }



    @Override
    public boolean hasToolbar() {
        return true;
    }

    @Override
    protected boolean useTitle() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // toString gives "[a, b]". Replacing ", " with "," stores "[a,b]", the form initData
        // splits. An empty history is stored as "", which makes initData show no_record.
        if (records.size() > 0) {
            String recordStr = records.toString();
            recordStr = recordStr.replace(", ", ",");
            PreferenceUtils.putString2(activity, "search", recordStr);
        } else {
            PreferenceUtils.putString2(activity, "search", "");
        }
        super.onDestroyView();
    }


    /**
     * 搜索框的实时监听事件
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        if (charSequence == null) {
            return;
        }
        // This only warns: input past 19 characters is neither cut nor rejected.
        if (charSequence.length() > 19){
            ToastUtils.showToast(activity, getString(R.string.to_long));
        }
        // When the input is cleared, results are dropped and the history is shown again. The label
        // is reset to match whether any records remain.
        if (charSequence.length() == 0) {
            resultAdapter.clear();
            resultList.setVisibility(View.GONE);
            recordList.setVisibility(View.VISIBLE);
            if (records.size() > 0) {
                infoText.setText(getString(R.string.clear_record));
            } else {
                infoText.setText(getString(R.string.no_record));
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_search_info:
                // The text comparison means a click while no_record is showing does nothing.
                if (getString(R.string.clear_record).equals(infoText.getText().toString())) {
                    records.clear();
                    recordAdapter.notifyDataSetChanged();
                    infoText.setText(getString(R.string.no_record));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        KeyboardUtils2.hideKeyboard(activity);
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // The history is hidden even when the input is empty and no search follows.
            recordList.setVisibility(View.GONE);
            if (TextUtils.isEmpty(textView.getText().toString())) {
                ToastUtils.showToast(activity, getString(R.string.search_cannot_null));
                return false;
            }
            // Commas are removed from the query sent to the API, but the history entry below keeps
            // the raw text.
            search(textView.getText().toString().replace(",", ""));
            // With 8 entries, the oldest is dropped before the insert, so 8 becomes 7 and then 8
            // again. If the query was already present, its earlier copy is also removed, which
            // leaves 7 entries after the insert.
            if (records.size() == 8) {
                records.remove(7);
            }
            if (records.contains(textView.getText().toString())) {
                records.remove(textView.getText().toString());
            }
            records.add(0, textView.getText().toString());
            recordAdapter.notifyDataSetChanged();
        }
        // Returning false lets the editor's default action handling run as well.
        return false;
    }

    /**
     * The progress bar shown here is hidden in onError or onComplete, not in onNext.
     */
    public void search(String key) {
        if (KeyboardUtils2.isKeyboardActive(activity)) {
            KeyboardUtils2.hideKeyboard(activity);
        }
        progressBar.setVisibility(View.VISIBLE);
        // The request runs on the io scheduler and results are delivered on the main thread. The
        // lifecycle binding from the base class ends the stream with the fragment.
        RetrofitClient.getInstance().newGsonApi().searchProgram(key)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindToLifecycle())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Observer<RecommendedBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(RecommendedBean value) {
                        handleSearchResult(value);
                    }
                    // The isAdded check skips view updates when the response arrives after the
                    // fragment has been detached.
                    public void handleSearchResult(RecommendedBean value) {
                        if (!isAdded()) {
                            return;
                        }
                        // Only status 1 with a non-empty data list fills the results; a null body,
                        // any other status or a null data list shows search_nothing.
                        if (value != null && value.getStatus() == 1) {
                            // A null data list leaves the result list's visibility as it was,
                            // unlike the empty-list case below.
                            if (value.getData() == null) {
                                infoText.setText(R.string.search_nothing);
                                return;
                            }
                            if (value.getData().size() == 0) {
                                resultList.setVisibility(View.GONE);
                                infoText.setText(R.string.search_nothing);
                            } else {
                                resultList.setVisibility(View.VISIBLE);
                                resultAdapter.setItems(value.getData());
                            }
                        } else {
                            infoText.setText(R.string.search_nothing);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors show search_nothing in the same way as an empty result.
                        if (!isAdded()) {
                            return;
                        }
                        progressBar.setVisibility(View.GONE);
                        infoText.setText(R.string.search_nothing);
                    }

                    @Override
                    public void onComplete() {
                        if (!isAdded()) {
                            return;
                        }
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }


}
