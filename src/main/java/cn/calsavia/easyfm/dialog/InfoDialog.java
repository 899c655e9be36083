/*
 * Titled message dialog with a close icon. Title and message are kept by the chained setters and
 * copied into the views once in onCreate, so they must be set before the first show; setText
 * instead writes straight to the bound view afterwards.
 */
package cn.calsavia.easyfm.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.calsavia.easyfm.R;

public class InfoDialog extends Dialog {

    private TextView infoView;
    private String title, msg;
    /**
     * Set only by the boolean constructor; false otherwise, which leaves the initial message
     * non-selectable.
     */
    private boolean selectable;

    public InfoDialog(@NonNull Context context) {
        this(context, R.style.AlertDialogStyle);
    }

    public InfoDialog(@NonNull Context context, boolean selectable) {
        this(context, R.style.AlertDialogStyle);
        this.selectable = selectable;
    }

    public InfoDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public InfoDialog(@NonNull Context context, boolean cancelable,
                      @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public InfoDialog setDialogTitle(String title) {
        this.title = title;
        return this;
    }

    public InfoDialog setMessage(String msg) {
        this.msg = msg;
        return this;
    }

    /**
     * Renders msg as HTML and always makes it selectable; before onCreate has bound infoView the
     * call does nothing.
     */
    public void setText(String msg) {
        if (infoView != null) {
            infoView.setText(Html.fromHtml(msg));
            infoView.setTextIsSelectable(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_info);
        initView();
    }

    private void initView() {
        TextView titleText = findViewById(R.id.tv_dialog_title);
        infoView = findViewById(R.id.tv_dialog_info);
        ImageView closeButton = findViewById(R.id.iv_close_big);

        // Null or empty values keep whatever text the layout defines.
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
        if (!TextUtils.isEmpty(msg)) {
            // Shown as plain text here, unlike setText, which renders HTML.
            infoView.setText(msg);
            if (selectable) {
                infoView.setTextIsSelectable(true);
            }
        }

        closeButton.setOnClickListener(this::onCloseClicked);
    }

    private void onCloseClicked(View v) {
        dismiss();
    }

    public void setRichText(Spanned spannedMessage) {
    }

}
