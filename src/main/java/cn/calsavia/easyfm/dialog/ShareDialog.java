/*
 * Bottom sheet of share targets. Each target button reports a fixed integer to the ShareListener
 * and then dismisses, and the cancel button only dismisses. Views are wired in the constructor, so
 * the listener can be set any time before the user taps.
 */
package cn.calsavia.easyfm.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import cn.calsavia.easyfm.R;

/**
 * Dialog to open sharing options.
 */
public class ShareDialog extends Dialog {

    /**
     * Optional; while null, target buttons still close the dialog without reporting anything.
     */
    private ShareListener listener;

    public ShareDialog(@NonNull Context context) {
        this(context, R.style.DialogTheme);
    }

    private ShareDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        // Required before setContentView, which initView calls first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initView();
        setCanceledOnTouchOutside(true);
    }

    public void setListener(ShareListener listener) {
        this.listener = listener;
    }

    private void initView() {
        View popupView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_share, null);
        setContentView(popupView);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams windowManagerParams = window.getAttributes();
            window.setGravity(Gravity.BOTTOM);
            // Docks a full-width, content-height window to the bottom, requests a blurred
            // background and animates it like the soft keyboard.
            window.addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
            windowManagerParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            windowManagerParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(windowManagerParams);
            window.setWindowAnimations(android.R.style.Animation_InputMethod);
            // Ids follow these buttons: 0 to 4 for the five platform buttons in the order wired
            // here, 5 for copy link; the receiver has to use the same numbering.
            popupView.findViewById(R.id.button_share_weibo).setOnClickListener(this::onWeiboClicked);
            popupView.findViewById(R.id.button_share_wechat).setOnClickListener(this::onWechatClicked);
            popupView.findViewById(R.id.button_share_moment).setOnClickListener(this::onMomentClicked);
            popupView.findViewById(R.id.button_share_qq).setOnClickListener(this::onQqClicked);
            popupView.findViewById(R.id.button_share_qzone).setOnClickListener(this::onQzoneClicked);
            popupView.findViewById(R.id.button_copy_link).setOnClickListener(this::onCopyLinkClicked);
            popupView.findViewById(R.id.button_cancel).setOnClickListener(this::onCancelClicked);
        }
    }

    /**
     * The callback runs before dismiss, so it is made while the dialog is still showing.
     */
    private void onWeiboClicked(View v) {
        if (listener != null) {
            listener.onShare(0);
        }
        dismiss();
    }

    private void onWechatClicked(View v) {
        if (listener != null) {
            listener.onShare(1);
        }
        dismiss();
    }

    private void onMomentClicked(View v) {
        if (listener != null) {
            listener.onShare(2);
        }
        dismiss();
    }

    private void onQqClicked(View v) {
        if (listener != null) {
            listener.onShare(3);
        }
        dismiss();
    }

    private void onQzoneClicked(View v) {
        if (listener != null) {
            listener.onShare(4);
        }
        dismiss();
    }

    private void onCopyLinkClicked(View v) {
        if (listener != null) {
            listener.onShare(5);
        }
        dismiss();
    }

    /**
     * No callback, so the listener cannot tell cancel apart from a tap outside the dialog.
     */
    private void onCancelClicked(View v) {
        dismiss();
    }

    public interface ShareListener {
        void onShare(int id);
    }

}
