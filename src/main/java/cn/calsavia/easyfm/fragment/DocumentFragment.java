/*
 * Shows the text of a program's document after a login-gated request to a credit endpoint.
 * initData waits 250 ms and calls requestCredit, which sends signed parameters. If the reply
 * carries plain content, it is shown as paragraphs in a RecyclerView and the saved scroll position
 * is restored. If it carries speech JSON instead, the text is shown as one spannable string whose
 * current segment is highlighted and scrolled into view as playback progress arrives through a
 * listener registered on the activity. The list's first visible item is tracked while scrolling
 * and saved per document id in onDestroy. The left toolbar button copies whichever text is shown.
 */
package cn.calsavia.easyfm.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.adapter.DocumentAdapter;
import cn.calsavia.easyfm.constants.EventNames;
import cn.calsavia.easyfm.dao.DocumentScrollPosDao;
import cn.calsavia.easyfm.entity.CreditResponse;
import cn.calsavia.easyfm.entity.DocumentScrollPosEntity;
import cn.calsavia.easyfm.entity.ParagraphEntity;
import cn.calsavia.easyfm.entity.SpeechContent;
import cn.calsavia.easyfm.http.RetrofitClient;
import cn.calsavia.easyfm.listener.ProgressListener;
import cn.calsavia.easyfm.utils.ClipboardHelper;
import cn.calsavia.easyfm.utils.DisplayUtils;
import cn.calsavia.easyfm.utils.StringUtils;
import cn.calsavia.easyfm.utils.ToastUtils;

import com.mitano.security.SecurityUtil;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 文稿显示
 */
public class DocumentFragment extends BaseFragment {

    /**
     * Paragraphs parsed from plain content. The list is empty until showContent runs, and
     * onLeftAction joins it when no speech text exists.
     */
    private List<ParagraphEntity> dataList;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private DocumentAdapter adapter;
    private TextView titleView;
    private NestedScrollView scrollView;
    private TextView contentText;
    /**
     * Timed speech segments from the JSON reply. The field stays null until showHtmlContent parses
     * them, and highlightByTime reads them.
     */
    private List<SpeechContent> paragraphs;
    private Spannable spannableContent;
    /**
     * All transcripts concatenated with <br> turned into newlines. highlightByTime finds segment
     * positions in this string, and copying prefers it over dataList.
     */
    private String plainText;
    private ProgressBar progressBar;
    private DocumentScrollPosDao positionDao;
    /**
     * Top edge and adapter position of the first visible list item. Updated on each scroll state
     * change, seeded by restoreScroll, and persisted in onDestroy.
     */
    private int scrollOffset = 0;
    private int scrollPosition = 0;
    private static final String TYPE_KEY = "type";
    private static final String ID_KEY = "id";
    private static final String TITLE_KEY = "title";
    private static final String SUB_TITLE_KEY = "subTitle";
    private String type;
    private String id;
    private String title;
    private String subTitle;
    private int start = 0;
    /**
     * Index of the segment currently highlighted. It starts at 0 because showHtmlContent
     * highlights the first segment up front.
     */
    private int highlightIndex = 0;
    /**
     * One span instance is reused. Calling setSpan again with the same object moves it, so only
     * one range is white at any time.
     */
    private ForegroundColorSpan highlightSpan = new ForegroundColorSpan(0xffffffff);
    private View rootView;

    /**
     * Pixel geometry used by scrollToLine to turn a text line number into a scroll offset.
     * Computed once in onCreate.
     */
    private int topPadding = 0;
    private int lineHeight = 0;

    public DocumentFragment() {
        // Playback progress is forwarded to highlightByTime. The listener is registered on the
        // activity only once speech content is shown.
        timeListener = (duration, currentTime) -> highlightByTime(duration, currentTime);
    }

    public static DocumentFragment newInstance(String type, String id, String title, String subTitle) {
        DocumentFragment fragment = new DocumentFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TYPE_KEY, type);
        bundle.putString(ID_KEY, id);
        bundle.putString(TITLE_KEY, title);
        bundle.putString(SUB_TITLE_KEY, subTitle);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getResId() {
        return R.layout.fragment_document;
    }

    @Override
    public boolean hasToolbar() {
        return true;
    }

    @Override
    public boolean hasMenuButton() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getString(TYPE_KEY);
            // A missing or empty type falls back to "1".
            if (TextUtils.isEmpty(type)) {
                type = "1";
            }
            id = getArguments().getString(ID_KEY);
            title = getArguments().getString(TITLE_KEY);
            subTitle = getArguments().getString(SUB_TITLE_KEY);
        } else {
            // With no arguments the fragment backs out, but onCreate still goes on to create the
            // DAO and the sizes.
            activity.onBackPressed();
        }
        positionDao = new DocumentScrollPosDao(activity);
        // topPadding is 20 sp plus 15 dp. lineHeight is 14 sp times 1.6, truncated: if sp2px gives
        // 42 px, lineHeight is 67.
        topPadding = DisplayUtils.sp2px(activity, 20.0F) + DisplayUtils.dp2px(activity, 15.0F);
        lineHeight = (int) (DisplayUtils.sp2px(activity, 14.0F) * 1.6);
    }

    @Override
    public void initData() {
        // The request is delayed 250 ms on a Handler bound to the calling thread's looper.
        Handler handler = new Handler();
        handler.postDelayed(this::requestCredit, 250);
    }

    @Override
    public void initContent(View view) {
        rootView = view;
        scrollView = view.findViewById(R.id.dynamicContentView);
        contentText = view.findViewById(R.id.contentText);
        titleView = view.findViewById(R.id.text_view_title);
        recyclerView = view.findViewById(R.id.recyclerView);
        progressBar = view.findViewById(R.id.progressBar);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DocumentAdapter();
        recyclerView.setAdapter(adapter);
        titleView.setText(title);
        adapter.setHeader(title, subTitle);
        dataList = new ArrayList<>();
        setLeftButtonVisible(true);

        // remember the first visible item so the position can be restored later
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (layoutManager != null) {
                    View topView = layoutManager.getChildAt(0);
                    if (topView != null) {
                        scrollOffset = topView.getTop();
                        scrollPosition = layoutManager.getPosition(topView);
                    }
                }
            }
        });
    }

    @Override
    public void onLeftAction() {
        super.onLeftAction();
        // Speech text wins when present. Otherwise every paragraph is joined with a trailing
        // newline, so an empty dataList copies an empty string.
        if (TextUtils.isEmpty(plainText)) {
            StringBuilder content = new StringBuilder();
            for (ParagraphEntity p : dataList) {
                content.append(p.getParagraph()).append("\n");
            }
            ClipboardHelper.copyToClipboard(activity, content.toString());
        } else {
            ClipboardHelper.copyToClipboard(activity, plainText);
        }
        Snackbar.make(rootView, R.string.content_copied, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Not logged in means going straight back. Otherwise "oth" is mapped to "1", and the five
     * values are put in a map that is signed while the same values are also passed as separate
     * arguments, so the map and the arguments must stay in step. The date uses the yyyyMMdd
     * pattern.
     */
    private void requestCredit() {
        if (EZFMApplication.getInstance().getTempData().isLogin()) {
            if (type.equals("oth")) {
                type = "1";
            }
            Map<String, String> array = new HashMap<>();
            array.put("sessionId", EZFMApplication.getInstance().getTempData().getSession());
            array.put("app", "ezfm");
            array.put("category", type);
            array.put("programId", id);
            String date = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(System.currentTimeMillis());
            array.put("date", date);
            RetrofitClient.getInstance().newGsonBackupApi()
                    .doReadDocumentTask(EZFMApplication.getInstance().getTempData().getSession(),
                            "ezfm", type, id, date, SecurityUtil.getSignForCredit(activity, array))
                    .enqueue(new Callback<CreditResponse>() {
                        @Override
                        public void onResponse(Call<CreditResponse> call, Response<CreditResponse> response) {
                            if (response.body() != null) {
                                // A body without data means the document may not be read: the
                                // server message is toasted and the fragment is popped from the
                                // back stack.
                                if (response.body().getData() == null) {
                                    ToastUtils.showToast(activity, response.body().getMsg());
                                    getFragmentManager().popBackStack();
                                } else {
                                    // The mission tip appears only when a non-zero credit was
                                    // awarded.
                                    if (response.body().getData().getCredit() != 0) {
                                        EZFMApplication.getInstance().getTempData()
                                                .showMissionFinishTip(EventNames.readDocumentEvent, response.body().getData().getCredit());
                                    }
                                    // Plain content takes precedence over speech JSON. If both are
                                    // empty, nothing is shown beyond hiding the progress bar.
                                    if (!TextUtils.isEmpty(response.body().getData().getContent())) {
                                        showContent(response.body().getData().getContent());
                                    } else if (!TextUtils.isEmpty(response.body().getData().getSpeechJson())) {
                                        showHtmlContent(response.body().getData().getSpeechJson());
                                    }
                                }
                            }
                            // The progress bar is hidden for every response, including one with a
                            // null body.
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onFailure(Call<CreditResponse> call, Throwable t) {
                            progressBar.setVisibility(View.GONE);
                            Snackbar.make(rootView, R.string.net_error, Snackbar.LENGTH_SHORT).show();
                        }
                    });
        } else {
            activity.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A non-null recyclerView means initContent ran. The scroll state is saved under the
        // document id even when the speech view was shown, in which case it holds whatever the
        // list last recorded.
        if (recyclerView != null) {
            DocumentScrollPosEntity entity = new DocumentScrollPosEntity();
            entity.setDocumentId(id);
            entity.setOffset(scrollOffset);
            entity.setPosition(scrollPosition);
            positionDao.save(entity);
        }
        // The activity's progress listener is cleared so that playback stops calling into this
        // destroyed fragment.
        activity.clearProgressListener();
    }

    /**
     * The fields are set first so that an exit without further scrolling saves the restored values
     * again. The scroll is delayed 200 ms and then posted to the list so that the items from
     * setItems are laid out before the jump.
     */
    private void restoreScroll(int offset, int position) {
        scrollOffset = offset;
        scrollPosition = position;
        new Handler().postDelayed(() -> scrollToPosition(position, offset), 200);
    }

    private void scrollToPosition(int position, int offset) {
        recyclerView.post(() -> scrollToOffset(position, offset));
    }


    private void scrollToOffset(int position, int offset) {
        layoutManager.scrollToPositionWithOffset(position, offset);
    }

    private void scrollToLine(int line) {
        scrollView.smoothScrollTo(0, topPadding + line * lineHeight);
    }

    private void showContent(String content) {
        scrollView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        dataList = StringUtils.parseParagraphs(content);
        adapter.setItems(dataList, false);
        DocumentScrollPosEntity entity = positionDao.findByDocumentId(id);
        // A position is restored only when both position and offset are non-zero, so a saved state
        // with offset 0 is skipped.
        if (entity != null && entity.getPosition() != 0 && entity.getOffset() != 0) {
            restoreScroll(entity.getOffset(), entity.getPosition());
        }
    }

    private void showHtmlContent(String content) {
        scrollView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        try {
            // Any exception, such as malformed JSON or an empty list at get(0), is caught and
            // printed, leaving the view switched to the text pane.
            java.lang.reflect.Type type = new TypeToken<List<SpeechContent>>() {
            }.getType();
            paragraphs = new Gson().fromJson(content, type);
            SpannableStringBuilder builder = new SpannableStringBuilder();
            for (int i = 0; i < paragraphs.size(); i++) {
                // Segments are appended with no separator. Only <br> markers become line breaks.
                builder.append(paragraphs.get(i).getTranscript().replace("<br>", "\n"));
            }
            plainText = builder.toString();
            contentText.setText(builder, TextView.BufferType.SPANNABLE);

            // 设置Spannable
            spannableContent = (Spannable) contentText.getText();
            // The listener is registered after paragraphs, plainText and spannableContent are set,
            // because highlightByTime dereferences all three.
            activity.setProgressListener(timeListener);
            spannableContent.setSpan(highlightSpan, 0, paragraphs.get(0).getTranscript().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ProgressListener timeListener;

    /**
     * Scans every segment for the one where beginTime ≤ currentTime < endTime. For example, with
     * segments [0,5000) and [5000,9000) and currentTime 6200, i is 1. Work is done only when the
     * matching index differs from highlightIndex. The range comes from the first occurrence of the
     * transcript in plainText, so repeated text resolves to its earliest copy. The view then
     * scrolls to the layout line holding that start offset.
     */
    private void highlightByTime(long duration, long currentTime) {
        for (int i = 0; i < paragraphs.size(); i++) {
            if (currentTime >= paragraphs.get(i).getBeginTime() && currentTime < paragraphs.get(i).getEndTime()) {
                if (highlightIndex != i) {
                    String sub = paragraphs.get(i).getTranscript();
                    sub = sub.replace("<br>", "\n");
                    int start = plainText.indexOf(sub);
                    int end = plainText.indexOf(sub) + sub.length();
                    highlightIndex = i;
                    if (start >= 0 && end > start) {
                        spannableContent.setSpan(highlightSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    scrollToLine(contentText.getLayout().getLineForOffset(start));
                }
            }
        }
    }
}
