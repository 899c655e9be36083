/*
 * Shows the agreement text with one clickable, accent-colored span that opens CommonWebView on a
 * fixed URL, and records acceptance when the confirm button is pressed. onCreate inflates the
 * layout, builds the styled text in initView and then makes the dialog non-cancelable, so the
 * confirm button's handler is the only path in this class that closes it.
 */
package cn.calsavia.easyfm.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.activity.CommonWebView;
import cn.calsavia.easyfm.utils.PreferenceUtils;

import java.util.Locale;

/**
 * Dialog to show user agreement to EZFM.
 */
public class AgreementDialog extends Dialog {

    /**
     * Uses the AlertDialogStyle theme; the cancelable constructor instead leaves the theme to the
     * platform default.
     */
    public AgreementDialog(@NonNull Context context) {
        this(context, R.style.AlertDialogStyle);
    }

    public AgreementDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public AgreementDialog(@NonNull Context context, boolean cancelable,
                           @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_agreement);
        initView();
        // Back presses are ignored from here on, so the user cannot leave without agreeing.
        setCancelable(false);
    }

    private void initView() {
        findViewById(R.id.button_confirm).setOnClickListener(this::onAgreeClicked);
        TextView content = findViewById(R.id.textView);
        SpannableStringBuilder SS = new SpannableStringBuilder();
        SS.append(getContext().getString(R.string.agreement_detail));

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                Intent intent = new Intent(getContext(), CommonWebView.class);
                intent.putExtra("url", "http://radio.example/general/privacy01");
                getContext().startActivity(intent);
            }
        };
        // Position of the privacy link inside the localized agreement text
        int start = 45;
        int end = 56;
        // The offsets are character indices into agreement_detail with an exclusive end; any
        // language other than "zh" switches to 211..227, so changing either string resource means
        // changing its pair here, and an end past the text length makes setSpan throw
        // IndexOutOfBoundsException.
        String language = Locale.getDefault().getLanguage();
        if (!language.equals("zh")) {
            start = 211;
            end = 227;
        }
        SS.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SS.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.colorAccent)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        content.setText(SS);
    }

    private void onAgreeClicked(View view) {
        // Stores true under "KEY_AGREEMENT" before dismissing; nothing in this class writes false.
        PreferenceUtils.putBoolean2(getContext(), "KEY_AGREEMENT", true);
        dismiss();
    }


}
