/*
 * Bottom comment box: an EditText with post and cancel buttons that hands non-empty text to a
 * PostListener. The window and views are built in the constructor, so setListener and showKeyboard
 * work right after construction. Posting and cancelling both clear the field, so a reused instance
 * opens empty.
 */
package cn.calsavia.easyfm.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;

import java.util.Objects;

public class PostCommentDialog extends Dialog {

    private EditText commentEdit;
    /**
     * Optional; while null, pressing post does nothing and the dialog stays open.
     */
    private PostListener listener;

    public PostCommentDialog(@NonNull Context context) {
        this(context, R.style.DialogTheme);
    }

    private PostCommentDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        // Must precede the setContentView call at the end of initView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initView();
        setCanceledOnTouchOutside(true);
    }

    public void setListener(PostListener listener) {
        this.listener = listener;
    }

    private void initView() {
        View popupView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_post, null);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams windowManagerParams = window.getAttributes();
            window.setGravity(Gravity.BOTTOM);
            View parent = window.getDecorView();
            // Clearing the decor padding and the window background lets the width set below be the
            // real on-screen width instead of being inset by the default dialog frame.
            parent.setPadding(0, 0, 0, 0);
            window.setBackgroundDrawable(null);
            // Width comes from the application's shared temp data rather than MATCH_PARENT.
            windowManagerParams.width = EZFMApplication.getInstance().getTempData().getWidth();
            windowManagerParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            windowManagerParams.horizontalMargin = 0.0f;
            windowManagerParams.verticalMargin = 0.0f;
            window.setAttributes(windowManagerParams);
            window.setWindowAnimations(android.R.style.Animation_InputMethod);
            commentEdit = popupView.findViewById(R.id.commentContentET);
            commentEdit.setOnFocusChangeListener(this::onFocusChanged);
            popupView.findViewById(R.id.postButton).setOnClickListener(this::onPostClicked);
            popupView.findViewById(R.id.cancelButton).setOnClickListener(this::onCancelClicked);
        }
        // Runs after the window branch, so the layout is attached even when getWindow returns
        // null, though its buttons then have no handlers.
        setContentView(popupView);
    }

    /**
     * Forces the soft keyboard up whenever the edit field gains focus.
     */
    private void onFocusChanged(View v, boolean hasFocus) {
        if (hasFocus) {
            InputMethodManager imm = (InputMethodManager) Objects.requireNonNull(v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
            imm.showSoftInput(commentEdit, InputMethodManager.SHOW_FORCED);
        }
    }

    private void onPostClicked(View v) {
        // Blank input is rejected without feedback; the listener gets the text before the field is
        // cleared.
        if (listener != null && !TextUtils.isEmpty(commentEdit.getText().toString())) {
            listener.onPost(commentEdit.getText().toString());
            dismiss();
            commentEdit.setText("");
        }
    }

    private void onCancelClicked(View v) {
        commentEdit.setText("");
        dismiss();
    }

    public void showKeyboard() {
        if (commentEdit != null) {
            // Making the field focusable first lets requestFocus succeed, which also triggers
            // onFocusChanged.
            commentEdit.setFocusable(true);
            commentEdit.setFocusableInTouchMode(true);
            commentEdit.requestFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        }
    }

    public interface PostListener {
        void onPost(String comment);
    }

}
