/*
 * Renders one redeemable goods card: image, name, points price, optional struck-through original
 * price, stock label and an ended marker. The constructor looks up all views once and sets the
 * strike-through styling, and bind fills them from an exchange entity. The public clickView lets
 * the adapter attach its own tap handling.
 */
package cn.calsavia.easyfm.adapter.holder;

import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.entity.ExchangeEntity;
import cn.calsavia.easyfm.utils.ImageLoaderUtils;

public class ExchangeGoodsViewHolder extends RecyclerView.ViewHolder {

    private ImageView goodsImage,finishTag;
    private TextView titleText, scoreText,oldScoreText,stockText;
    /**
     * Left public so the owning adapter can set the click listener itself; bind never touches it.
     */
    public LinearLayout clickView;

    private ExchangeGoodsViewHolder(View itemView) {
        super(itemView);
        clickView = itemView.findViewById(R.id.click_view);
        goodsImage = itemView.findViewById(R.id.iv_goods);
        titleText = itemView.findViewById(R.id.tv_goods_title);
        scoreText = itemView.findViewById(R.id.tv_score);
        oldScoreText = itemView.findViewById(R.id.tv_score_old);
        // Applied once here because the holder's views are reused, so every later bind keeps the
        // strike-through on the old price.
        oldScoreText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG );
        stockText=itemView.findViewById(R.id.textView_stock);
        finishTag=itemView.findViewById(R.id.tip_finish);
    }

    public static ExchangeGoodsViewHolder create(View itemView) {
        return new ExchangeGoodsViewHolder(itemView);
    }

    public void bind(final ExchangeEntity data) {

        ImageLoaderUtils.loadImage(data.getPicUrl(), goodsImage);
        titleText.setText(data.getName());
        // A discount score of 0 means no discount; for example, need 500 and discount 400 shows
        // 400 with 500 struck through, while discount 0 shows 500 alone.
        if(data.getDiscountScore()==0){
            scoreText.setText(EZFMApplication.getInstance().getString(R.string.label_score_with,data.getNeedScore()));
            oldScoreText.setVisibility(View.GONE);
        }else {
            scoreText.setText(EZFMApplication.getInstance().getString(R.string.label_score_with,data.getDiscountScore()));
            oldScoreText.setText(EZFMApplication.getInstance().getString(R.string.label_score_with,data.getNeedScore()));
            oldScoreText.setVisibility(View.VISIBLE);
        }
        // Any stock above zero shows the count; zero or less shows the sold-out text.
        stockText.setText(data.getStock()>0?stockText.getContext().getString(R.string.label_stock_with,data.getStock()):stockText.getContext().getString(R.string.sold_out));
        // Status 1 is treated as still available with white text and no ended tag; any other
        // status shows the tag and greys the title and stock.
        if(data.getStatus()==1){
            finishTag.setVisibility(View.GONE);
            titleText.setTextColor(ContextCompat.getColor(titleText.getContext(),R.color.white));
            stockText.setTextColor(ContextCompat.getColor(titleText.getContext(),R.color.white));
        }else {
            finishTag.setVisibility(View.VISIBLE);
            titleText.setTextColor(ContextCompat.getColor(titleText.getContext(),R.color.textColorCCC));
            stockText.setTextColor(ContextCompat.getColor(titleText.getContext(),R.color.textColorCCC));
        }
    }


}
