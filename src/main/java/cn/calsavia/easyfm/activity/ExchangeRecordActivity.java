/*
 * Lists the user's past reward redemptions, newest handling as below. initData signs a map of
 * session id, app name and today's yyyyMMdd date, then requests the records through the backup
 * string API. From the JSON reply's data object, "count" goes to the adapter as its record type,
 * and "records" is parsed with Gson into ExchangeRecord objects. The records are shown in reverse
 * of the server's order. An empty-state layout appears when there are no records or the request
 * fails. Unlike the exchange screen, there is no login check before the request.
 */
package cn.calsavia.easyfm.activity;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.adapter.ExchangeRecordAdapter;
import cn.calsavia.easyfm.entity.ExchangeRecord;
import cn.calsavia.easyfm.http.RetrofitClient;

import com.mitano.security.SecurityUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ExchangeRecordActivity extends BaseActivity {

    private ExchangeRecordAdapter recordAdapter;
    private LinearLayout emptyLayout;

    @Override
    public boolean isNavigationBack() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_exchange_record;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.redemption_history);
    }

    @Override
    public void initView() {
        emptyLayout = findViewById(R.id.ll_no_exchange);
        RecyclerView recordList = findViewById(R.id.recyclerView);
        recordList.setLayoutManager(new LinearLayoutManager(this));
        recordAdapter = new ExchangeRecordAdapter();
        recordList.setAdapter(recordAdapter);
    }

    @Override
    public void initData() {
        Map<String, String> params = new HashMap<>();
        params.put("sessionId", EZFMApplication.getInstance().getTempData().getSession());
        params.put("app", "ezfm");
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        String currentTime =df.format(System.currentTimeMillis());
        params.put("date", currentTime);
        // Signed after all three entries are in the map, so the signature covers session, app and
        // date.
        params.put("sign", SecurityUtil.getSignForCredit(this, params));
        RetrofitClient.getInstance().newStringBackupApi().getExchangeMyList(
            EZFMApplication.getInstance().getTempData().getSession(),
            "ezfm",
            currentTime,
            params.get("sign")).enqueue(new Callback<String>(){
                @Override
                public void onResponse(Call<String> call,Response<String> response) {
                    try {
                        JSONObject result = new JSONObject(response.body());
                        JSONObject data = result.optJSONObject("data");
                        // The count is passed to the adapter as its record type rather than shown
                        // as a number.
                        recordAdapter.setRecordType(data.optInt("count"));
                        Type type = new TypeToken<List<ExchangeRecord>>() {
                        }.getType();
                        // A reply that is missing data or holds malformed records throws inside
                        // the try. The exception is only printed, and the empty layout keeps
                        // whatever visibility it had.
                        List<ExchangeRecord> list = new Gson().fromJson(data.optString("records"), type);
                        if (list.size() > 0) {
                            emptyLayout.setVisibility(View.GONE);
                            // Reverses the list in place: a server order of A, B, C is shown as C,
                            // B, A.
                            Collections.reverse(list);
                            recordAdapter.setRecords(list);
                        } else
                            emptyLayout.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<String> call,Throwable t) {
                    // A failed request shows the empty state, the same as a successful reply with
                    // no records.
                    emptyLayout.setVisibility(View.VISIBLE);

                }
            });
    }
}
