/*
 * Binds a program row: a title and a time label that is hidden when there is no time.
 */
package cn.calsavia.easyfm.adapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.R;

public class ProgramViewHolder3 extends RecyclerView.ViewHolder {

    private TextView title;
    private TextView time;

    private ProgramViewHolder3(View view) {
        super(view);
        title = view.findViewById(R.id.tv_program);
        time = (TextView) view.findViewById(R.id.text_view_time);
    }

    public static ProgramViewHolder3 create(View view) {
        return new ProgramViewHolder3(view);
    }

    public void bindProgram(String t, String time) {
        title.setText(t);
        // Null or empty time hides the label. Otherwise it is set visible again, because a
        // recycled holder may have hidden it.
        if (!TextUtils.isEmpty(time)) {
            this.time.setText(time);
            this.time.setVisibility(View.VISIBLE);
        } else {
            this.time.setVisibility(View.GONE);
        }
    }
}
