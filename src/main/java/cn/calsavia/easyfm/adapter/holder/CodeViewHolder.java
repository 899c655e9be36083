/*
 * Shows one code string in a row and copies it to the clipboard on tap, with a toast confirming
 * the copy.
 */
package cn.calsavia.easyfm.adapter.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.utils.ClipboardHelper;
import cn.calsavia.easyfm.utils.ToastUtils;

public class CodeViewHolder extends RecyclerView.ViewHolder {
    private TextView codeView;

    private CodeViewHolder(View view) {
        super(view);
        codeView = view.findViewById(R.id.text_code);
    }

    public static CodeViewHolder create(View view) {
        return new CodeViewHolder(view);
    }

    public void setCode(String code) {
        codeView.setText(code);
        // The handler reads the view's text at tap time, so it copies whatever setCode set last.
        codeView.setOnClickListener(v -> copyCode(v));
    }

    private void copyCode(View v) {
        ClipboardHelper.copyToClipboard(v.getContext(), codeView.getText().toString());
        ToastUtils.showToast(v.getContext(), "内容已经复制到剪贴板");
    }
}
