/*
 * Holds the name, info, icon, click target, red dot and root view of a settings row as public
 * fields, which the adapter fills in and wires up.
 */
package cn.calsavia.easyfm.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.R;

public class SettingViewHolder extends RecyclerView.ViewHolder {

    public TextView nameText,infoText;
    /**
     * The red dot is exposed as a plain view so the adapter can show or hide it.
     */
    public View clickView,redPoint;
    public ImageView iconImage;
    public View rootView;

    public SettingViewHolder(View itemView) {
        super(itemView);
        this.rootView = itemView;
        nameText = itemView.findViewById(R.id.tv_setting_name);
        infoText = itemView.findViewById(R.id.tv_setting_info);
        clickView = itemView.findViewById(R.id.click_view);
        iconImage = itemView.findViewById(R.id.imageView_icon);
        redPoint = itemView.findViewById(R.id.iv_setting_red_point);
    }
}
