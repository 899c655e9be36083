/*
 * Runs the points shop against the stub server. A signed-out visitor can still open a goods page.
 * A signed-in listener earns points by checking in, redeems a bag through GoodsActivity and
 * PurchaseActivity, and then sees the record, the spent points and the lower stock. Screens
 * supplies the waits, row lookups, typing and clicking, and builds each activity that a screen
 * starts.
 */
package cn.calsavia.easyfm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.constants.EventNames;
import cn.calsavia.easyfm.listener.StringCallback;
import stubserver.StubServerRule;

@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest {
    @ClassRule
    public static final StubServerRule stub = new StubServerRule();

    @Test
    public void aSignedOutListenerSeesTheGoods() throws Exception {
        // Logged out explicitly, because the application instance and its temp data carry over
        // from other tests.
        EZFMApplication.getInstance().getTempData().logout();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsActivity.class).putExtra("goodsId", "801");
        GoodsActivity goods = Robolectric.buildActivity(GoodsActivity.class, intent).setup().get();
        TextView name = goods.findViewById(R.id.text_view_goods_name);
        // The name arrives from the stub after its request returns, so it is polled rather than
        // read once.
        Screens.waitUntil(() -> "EasyFM 帆布袋".equals(name.getText().toString()));
    }

    @Test
    public void redeemingTakesThePointsAndIsRecorded() throws Exception {
        EZFMApplication app = EZFMApplication.getInstance();
        // Logs in, fetches the missions, and waits until the map holds the sign mission before
        // completing it.
        app.getTempData().login("redeem-session");
        app.loadMissions("");
        Screens.waitUntil(() -> app.getTempData().getMissionsMap().containsKey(EventNames.sign));
        // A one-element array lets the anonymous callback store its message; either outcome fills
        // it, because the wait only needs the call to end.
        String[] checkedIn = new String[1];
        app.completeMission(EventNames.sign, new StringCallback() {
            @Override
            public void onSuccess(String message) {
                checkedIn[0] = message;
            }

            @Override
            public void onFail(String message) {
                checkedIn[0] = message;
            }
        });
        Screens.waitUntil(() -> checkedIn[0] != null);

        // The shop: the header with 10 points, then the goods; the bag costs 10.
        ExchangeActivity shop = Robolectric.buildActivity(ExchangeActivity.class).setup().get();
        RecyclerView list = shop.findViewById(R.id.xrv_exchange);
        // Row 0 is the header with the score; its view is fetched once and polled until it shows
        // 10 points.
        TextView score = Screens.row(list, 0).findViewById(R.id.text_view_score);
        Screens.waitUntil(() -> "10积分".equals(score.getText().toString()));
        // Row 1 is the bag; Screens.next builds the GoodsActivity that this click started.
        Screens.row(list, 1).findViewById(R.id.click_view).performClick();
        GoodsActivity goods = Screens.next(shop, GoodsActivity.class);
        Button exchange = goods.findViewById(R.id.button_exchange);
        TextView stock = goods.findViewById(R.id.text_view_stock);
        // The stock reads 5 before the exchange, and the button shows the exchange-now label while
        // the points cover the 10-point price.
        Screens.waitUntil(() -> goods.getString(R.string.label_goods_stock_, "5").equals(stock.getText().toString()));
        assertEquals(goods.getString(R.string.label_exchange_now), exchange.getText().toString());
        // Exchange, then confirm in what it opens, lead on to the purchase form.
        Screens.click(goods, R.id.button_exchange);
        Screens.click(goods, R.id.button_confirm);

        PurchaseActivity purchase = Screens.next(goods, PurchaseActivity.class);
        Screens.type(purchase, R.id.editText_consignee, "张三");
        Screens.type(purchase, R.id.editText_contact, "13800138000");
        Screens.type(purchase, R.id.editText_address, "北京市朝阳区一号");
        // Next moves past the address form and confirm sends the order; success shows as the
        // success view turning visible.
        Screens.click(purchase, R.id.button_next);
        Screens.click(purchase, R.id.button_confirm_purchase);
        Screens.waitUntil(() -> purchase.findViewById(R.id.view_purchase_success).getVisibility() == View.VISIBLE);

        // The record lists the bag in the first colour, the points are gone and the stock is lower.
        Screens.row(list, 0).findViewById(R.id.button_exchange_history).performClick();
        // The record page opens from the shop's header, which still holds the same list.
        ExchangeRecordActivity records = Screens.next(shop, ExchangeRecordActivity.class);
        TextView title = Screens.row(records.findViewById(R.id.recyclerView), 1).findViewById(R.id.tv_goods_title);
        assertEquals("EasyFM 帆布袋（白色）", title.getText().toString());
        // A fresh activity from the same intent reloads the goods: with the points spent the
        // button shows the insufficient label and is disabled, and the stock has gone from 5 to 4.
        GoodsActivity again = Robolectric.buildActivity(GoodsActivity.class, goods.getIntent()).setup().get();
        Button none = again.findViewById(R.id.button_exchange);
        Screens.waitUntil(() -> again.getString(R.string.insufficient).equals(none.getText().toString()));
        assertFalse(none.isEnabled());
        assertEquals(again.getString(R.string.label_goods_stock_, "4"), ((TextView) again.findViewById(R.id.text_view_stock)).getText().toString());
    }
}
