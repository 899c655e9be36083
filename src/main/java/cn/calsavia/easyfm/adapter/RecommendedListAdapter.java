/*
 * Renders recommended or more-channel program rows in a RecyclerView, with channelType deciding
 * which icons, image heights and click targets apply. bindItem fills the title, info and length
 * text and picks a category icon for recommended rows. It shows a stop or play icon depending on
 * whether the main activity's audio service reports the row's stream as current. It then sizes the
 * program image from the width stored in the application's temp data, loads the image and attaches
 * a click listener. Clicks open either the media URL in CommonWebView or an OnAirFragment2 in the
 * main activity; channelType is compared on every bind and click.
 */
package cn.calsavia.easyfm.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.activity.CommonWebView;
import cn.calsavia.easyfm.activity.MainActivity;
import cn.calsavia.easyfm.adapter.holder.RecommendedItemHolder;
import cn.calsavia.easyfm.entity.RecommendedDetailBean;
import cn.calsavia.easyfm.fragment.OnAirFragment2;
import cn.calsavia.easyfm.utils.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

public class RecommendedListAdapter extends RecyclerView.Adapter {

    /**
     * Compared against channelType with equals; any other value, including MORE_CHANNEL_TYPE or
     * null, takes the more-channel branches.
     */
    public static final String RECOMMENDED_TYPE = "recommende";
    public static final String MORE_CHANNEL_TYPE = "morechannal";

    /**
     * Read on every bind and click; null behaves like the more-channel type because each
     * comparison calls equals on the constant.
     */
    private String channelType;
    private List<RecommendedDetailBean> items = new ArrayList<>();
    private MainActivity mainActivity;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((RecommendedItemHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void setChannelType(String channelType){
        this.channelType = channelType;
    }

    /**
     * Notifies only the inserted range; e.g. with 10 rows and 5 appended, positions 10 to 14 are
     * reported as inserted.
     */
    public void appendItems(List<RecommendedDetailBean> items){
        int size = this.items.size();
        this.items.addAll(items);
        notifyItemRangeInserted(size, items.size());
    }

    /**
     * Keeps the caller's list reference, so a later appendItems adds into that same list.
     */
    public void setItems(List<RecommendedDetailBean> items){
        this.items = items;
        notifyDataSetChanged();
    }

    public RecommendedListAdapter(){

    }

    public RecommendedListAdapter(MainActivity mainActivity){
        this.mainActivity = mainActivity;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public RecommendedItemHolder createHolder(final ViewGroup parent, int viewType) {
        return new RecommendedItemHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_recommended_item, parent, false));
    }

    public void bindItem(RecommendedItemHolder holder, final int position) {
        holder.titleText.setText(items.get(position).getTitle());
        // TextUtils.isEmpty treats null as empty, so missing info hides the info line and leaves
        // no blank gap.
        if (TextUtils.isEmpty(items.get(position).getInfo())) {
            holder.infoText.setVisibility(View.GONE);
        } else {
            holder.infoText.setVisibility(View.VISIBLE);
            holder.infoText.setText(items.get(position).getInfo());
        }
        // Length is shown only when both the length and the program id are present; e.g. a row
        // with a length but no program id hides the time.
        if(TextUtils.isEmpty(items.get(position).getLength())){
            holder.timeText.setVisibility(View.GONE);
        } else {
            if(TextUtils.isEmpty(items.get(position).getProgramId())) {
                holder.timeText.setVisibility(View.GONE);
            } else {
                holder.timeText.setVisibility(View.VISIBLE);
                holder.timeText.setText(items.get(position).getLength());
            }
        }
        // Recommended rows hide the play/stop image and show a category icon instead, with the ad
        // icon for rows that have no program id. A category id outside 0 to 5 sets no icon, so the
        // row keeps whatever background the recycled view had.
        if(RECOMMENDED_TYPE.equals(channelType)){
            holder.moreImage.setVisibility(View.GONE);
            if(TextUtils.isEmpty(items.get(position).getProgramId())){
                holder.categoryImage.setBackgroundResource(R.mipmap.icon_ad);
            } else {
                //0:电台 1:视频 2:新闻类 3:活动类 4:推广类 5：其他
                switch(items.get(position).getCategoryId()){
                    case "0":
                        holder.categoryImage.setBackgroundResource(R.mipmap.icon_radio);
                        break;
                    case "1":
                        holder.categoryImage.setBackgroundResource(R.mipmap.icon_video);
                        break;
                    case "2":
                        holder.categoryImage.setBackgroundResource(R.mipmap.icon_text);
                        break;
                    case "3":
                        holder.categoryImage.setBackgroundResource(R.mipmap.icon_active);
                        break;
                    case "4":
                        holder.categoryImage.setBackgroundResource(R.mipmap.icon_extend);
                        break;
                    case "5":
                        holder.categoryImage.setBackgroundResource(R.mipmap.icon_other);
                        break;
                }
            }
        } else {
            holder.moreImage.setVisibility(View.VISIBLE);
        }
        // Runs for both channel types, although recommended rows have moreImage hidden; the
        // program id is passed for both of the last two arguments.
        if(mainActivity.getAudioService() != null && mainActivity.getAudioService().isCurrentStream(items.get(position).getMediaUrl(),
                items.get(position).getProgramId(), items.get(position).getProgramId())) {
            holder.moreImage.setImageResource(R.mipmap.icon_stop);
        } else {
            holder.moreImage.setImageResource(R.mipmap.icon_play);
        }
        // Default size is the full temp-data width with a two-thirds height, dividing first in
        // integer math; e.g. width 1080 gives 360 * 2 = 720, and width 100 gives 33 * 2 = 66.
        ViewGroup.LayoutParams imageLayoutParams = holder.programImage.getLayoutParams();
        imageLayoutParams.width = EZFMApplication.getInstance().getTempData().getWidth();
        imageLayoutParams.height = imageLayoutParams.width / 3 * 2;
        holder.programImage.setLayoutParams(imageLayoutParams);

        // Recommended rows without a program id get a banner one third as tall, e.g. 1080 wide
        // gives 360; the else branch sets the same two-thirds size as above.
        if(RECOMMENDED_TYPE.equals(channelType)){
            if(TextUtils.isEmpty(items.get(position).getProgramId())){
                imageLayoutParams.width = EZFMApplication.getInstance().getTempData().getWidth();
                imageLayoutParams.height = imageLayoutParams.width / 3;
                holder.programImage.setLayoutParams(imageLayoutParams);
            } else {
                imageLayoutParams.width = EZFMApplication.getInstance().getTempData().getWidth();
                imageLayoutParams.height = imageLayoutParams.width / 3 * 2;
                holder.programImage.setLayoutParams(imageLayoutParams);
            }
        }
        ImageLoaderUtils.loadImage(items.get(position).getProgramUrl(), holder.programImage);

        // The lambda captures the position from bind time and looks up items.get(position) only
        // when clicked.
        View.OnClickListener listener = view -> {
            if(RECOMMENDED_TYPE.equals(channelType)){
                // In recommended mode, rows without a program id or with category "3" open the
                // media URL in the web view; the others open OnAirFragment2 with type "3", tagged
                // "onAir" plus the program id.
                if(TextUtils.isEmpty(items.get(position).getProgramId()) || "3".equals(items.get(position).getCategoryId())){
                    Intent intent = new Intent(mainActivity, CommonWebView.class);
                    intent.putExtra("url", items.get(position).getMediaUrl());
                    mainActivity.startActivity(intent);
                } else {
                    OnAirFragment2 fragment = OnAirFragment2.newInstance("3", items.get(position).getProgramId(),
                            "1", "from_recommended");
                    mainActivity.showFragment(fragment, "onAir" + items.get(position).getProgramId());
                }
            } else {
                // More-channel rows always open OnAirFragment2 with type "4" and a null third
                // argument.
                OnAirFragment2 fragment = OnAirFragment2.newInstance("4", items.get(position).getProgramId(),
                        null, "from_more");
                mainActivity.showFragment(fragment, "onAir" + items.get(position).getProgramId());
            }
        };
        holder.clickView.setOnClickListener(listener);
    }
}
