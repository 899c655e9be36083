/*
 * Shows one row per code string, reading from the list passed to the constructor by reference.
 * Nothing here calls notify, so the caller must announce any change it makes to that list.
 */
package cn.calsavia.easyfm.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.adapter.holder.CodeViewHolder;

import java.util.List;

public class CodeAdapter extends RecyclerView.Adapter {

    private List<String> codes;

    public CodeAdapter(List<String> codes) {
        this.codes = codes;
    }

@Override
public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createCodeHolder(parent, viewType);
        }

@Override
public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createCodeHolder builds every holder.
        bindCode((CodeViewHolder) holder, position);
        }

@Override
public int getItemCount() {
        return codes.size();
        }

    /**
     * viewType is ignored because there is only one row kind.
     */
    public CodeViewHolder createCodeHolder(@NonNull ViewGroup parent, int viewType) {
        return CodeViewHolder.create(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_code, parent, false));
    }

    public void bindCode(CodeViewHolder holder, int position) {
        holder.setCode(codes.get(position));
    }
}
