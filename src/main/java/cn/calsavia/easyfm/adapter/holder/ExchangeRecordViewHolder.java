/*
 * Shows one past redemption with its time, points, name and image, plus a status line and a button
 * whose wording depends on the reward type. Types 0, 1 and 2 each pick their own pair of status
 * texts and button label. The button opens a dialog listing the record's codes and is enabled only
 * once the status is 1.
 */
package cn.calsavia.easyfm.adapter.holder;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.dialog.CodeListDialog;
import cn.calsavia.easyfm.entity.ExchangeRecord;
import cn.calsavia.easyfm.utils.ImageLoaderUtils;

import java.util.Arrays;

public class ExchangeRecordViewHolder extends RecyclerView.ViewHolder {

    private ImageView goodsImage;
    private TextView titleText, scoreText,timeText,statusText;
    private Button codeButton;

    private ExchangeRecordViewHolder(View itemView) {
        super(itemView);
        timeText=itemView.findViewById(R.id.text_exchange_time);
        statusText=itemView.findViewById(R.id.text_status);
        titleText = itemView.findViewById(R.id.tv_goods_title);
        scoreText = (TextView) itemView.findViewById(R.id.tv_score);
        goodsImage = itemView.findViewById(R.id.iv_goods);
        codeButton = itemView.findViewById(R.id.button_view_code);
    }

    public static ExchangeRecordViewHolder create(View itemView) {
        return new ExchangeRecordViewHolder(itemView);
    }

    public void bind(final ExchangeRecord data) {

        timeText.setText(data.getTime());
        scoreText.setText(scoreText.getContext().getString(R.string.label_score_with,data.getScore()));
        titleText.setText(data.getName());

        ImageLoaderUtils.loadCircleImage(data.getImageUrl(), goodsImage);
        // Only types 0, 1 and 2 are handled; any other type leaves the status and button texts as
        // they were set before.
        if(data.getType()==0){
            // Within each type, status 0 picks the pending text and every other status the
            // completed one.
            statusText.setText(data.getStatus()==0?statusText.getContext().getString(R.string.to_be_delivered):statusText.getContext().getString(R.string.in_transportation));
            codeButton.setText(codeButton.getContext().getString(R.string.view_tracking_number));
        }else if(data.getType()==1){
            statusText.setText(data.getStatus()==0?statusText.getContext().getString(R.string.redemption_code_not_sent):statusText.getContext().getString(R.string.redemption_code_sent));
            codeButton.setText(codeButton.getContext().getString(R.string.view_redemption_code));
        }else if(data.getType()==2){
            statusText.setText(data.getStatus()==0?statusText.getContext().getString(R.string.waiting_to_be_checked):statusText.getContext().getString(R.string.checked));
            codeButton.setText(codeButton.getContext().getString(R.string.admittance_Notice));
        }

        codeButton.setOnClickListener(v -> {
            // A fresh dialog is built on every tap, using the button's context.
            CodeListDialog codeListDialog = new CodeListDialog(codeButton.getContext());
            // The stored codes are one comma-separated string; for example, "A1,B2" becomes a list
            // of two entries for the dialog.
            String[] codelist = data.getCode().split(",");
            codeListDialog.showCodeList(data.getType(), data.getName(), Arrays.asList(codelist));
            codeListDialog.show();
        });
        // Set after the listener, so the listener is in place but taps only reach it when status
        // is 1.
        codeButton.setEnabled(data.getStatus()==1);
    }


}
