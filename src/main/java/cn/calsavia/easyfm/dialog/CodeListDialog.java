/*
 * Bottom sheet that lists codes or shows a single notice. The private constructor inflates and
 * positions the layout and binds views at construction, not in onCreate, so showCodeList can fill
 * the heading and list before or after show(). The category argument chooses the heading string
 * and whether a RecyclerView backed by a CodeAdapter or a single text line carries the content.
 */
package cn.calsavia.easyfm.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.adapter.CodeAdapter;

import java.util.List;

public class CodeListDialog extends Dialog {

    private TextView titleText, dialogTitleText;
    private RecyclerView recyclerView;

    public CodeListDialog(@NonNull Context context) {
        this(context, R.style.DialogTheme);
    }

    private CodeListDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        // Must run before the setContentView call in initView, as the platform requires for window
        // features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initView();
        setCanceledOnTouchOutside(true);
    }

    private void initView() {
        View popupView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_view_code, null);
        setContentView(popupView);
        Window window = getWindow();
        // Views are looked up only inside this branch, so the fields stay null when no window
        // exists.
        if (window != null) {
            WindowManager.LayoutParams windowManagerParams = window.getAttributes();
            // Docks a full-width, content-height window to the bottom, blurs what is behind it and
            // slides it in with the input-method animation.
            window.setGravity(Gravity.BOTTOM);
            window.addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
            windowManagerParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            windowManagerParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(windowManagerParams);
            window.setWindowAnimations(android.R.style.Animation_InputMethod);
            titleText = popupView.findViewById(R.id.text_title);
            recyclerView = popupView.findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            dialogTitleText = popupView.findViewById(R.id.text_dialog_title);
            popupView.findViewById(R.id.button_cancel).setOnClickListener(this::onCancelClicked);
        }
    }

    private void onCancelClicked(View v) {
        dismiss();
    }

    // category: 0 tracking numbers, 1 redemption codes, 2 admittance notice (first entry only)
    public void showCodeList(int category, String title, List<String> content) {
        // Categories 0 and 1 differ only in the heading string; each builds a fresh adapter over
        // content. A category other than 0, 1 or 2 leaves every view as it was.
        if (category == 0) {
            dialogTitleText.setText(getContext().getString(R.string.tracking_number));
            titleText.setText(title);
            CodeAdapter adapter = new CodeAdapter(content);
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.VISIBLE);
        } else if (category == 1) {
            dialogTitleText.setText(getContext().getString(R.string.redemption_code));
            titleText.setText(title);
            CodeAdapter adapter = new CodeAdapter(content);
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.VISIBLE);
        } else if (category == 2) {
            dialogTitleText.setText(getContext().getString(R.string.admittance_Notice));
            // Categories 0 and 1 set the list back to VISIBLE.
            recyclerView.setVisibility(View.GONE);
            // Only the first entry is shown, so content must be non-empty here or get(0) throws
            // IndexOutOfBoundsException; the title argument is ignored in this category.
            titleText.setText(content.get(0));
        }
    }

}
