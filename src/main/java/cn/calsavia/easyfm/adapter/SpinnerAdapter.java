/*
 * ArrayAdapter of programs for a spinner that shows each program's title, with item_spinner for
 * the closed spinner and item_spinner_drop for the open list. Both views reuse convertView and
 * keep the TextView in a ViewHolder set as the view's tag, so findViewById runs only when a row is
 * first inflated. The resource passed to the constructor goes to ArrayAdapter, but both overrides
 * inflate their own layouts.
 */
package cn.calsavia.easyfm.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.entity.Program;

public class SpinnerAdapter extends ArrayAdapter<Program> {

    public SpinnerAdapter(Context context, int resource) {
        super(context, resource);
    }

    /**
     * Cached as the row view's tag so a recycled row finds its TextView without a lookup.
     */
    class ViewHolder {
        TextView textView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_spinner, parent, false);
            holder = new ViewHolder();
            holder.textView = convertView.findViewById(R.id.textView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A null item or an empty title leaves the TextView's current text as it is. On a reused
        // view, that is the text of the row it last showed.
        if (getItem(position) != null && !TextUtils.isEmpty(getItem(position).getTitle())) {
            holder.textView.setText(getItem(position).getTitle());
        }

        return convertView;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_spinner_drop, parent, false);
            holder = new ViewHolder();
            holder.textView = convertView.findViewById(R.id.textView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The same null or empty-title rule applies to the drop-down rows.
        if (getItem(position) != null && !TextUtils.isEmpty(getItem(position).getTitle())) {
            holder.textView.setText(getItem(position).getTitle());
        }

        return convertView;
    }
}
