/*
 * Sizes and binds one tile in a lane grid. The constructor fixes the tile width once, from the
 * width kept in the application's temp data, the rows value and the style. The image area gets the
 * same width, or 4 dp less, and two thirds of that width as its height. With one row the title
 * shows in the bottom container on the image, and otherwise as text below it. bindData only sets
 * text and the image, so a holder's size never changes after creation.
 */
package cn.calsavia.easyfm.adapter.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.entity.LaneDataEntity;
import cn.calsavia.easyfm.listener.ItemClickListener;
import cn.calsavia.easyfm.utils.DisplayUtils;
import cn.calsavia.easyfm.utils.ImageLoaderUtils;

public class LaneViewHolder3 extends RecyclerView.ViewHolder {

    private ImageView image;
    private TextView title;
    private RelativeLayout imageContainer;
    private FrameLayout bottomInfoContainer;
    private TextView imageTitle;

    private LaneViewHolder3(View view, int rows, int style, ItemClickListener listener) {
        super(view);
        image = view.findViewById(R.id.imageView);
        title = view.findViewById(R.id.textView);
        imageContainer = view.findViewById(R.id.imageContainer);
        bottomInfoContainer = view.findViewById(R.id.bottomInfoContainer);
        imageTitle = view.findViewById(R.id.textViewImage);

        LinearLayout linearLayout = view.findViewById(R.id.click_view);
        ViewGroup.LayoutParams layoutParams = linearLayout.getLayoutParams();
        // Style 0 uses the full, half or third width with no gap. Other styles subtract a dp2px
        // margin of 12, 6 or 4. For example, a width of 1080 with rows=2 and dp2px(6)=18 gives
        // 540-18=522. The text size is set only for one or two rows; otherwise the layout's size
        // stays.
        if (style == 0) {
            if (rows == 1) {
                layoutParams.width = EZFMApplication.getInstance().getTempData().getWidth();
                title.setTextSize(14);
            } else if (rows == 2) {
                layoutParams.width = EZFMApplication.getInstance().getTempData().getWidth() / 2;
                title.setTextSize(13);
            } else {
                // Every rows value other than 1 or 2, including 3, gets a third of the width.
                layoutParams.width = (int) (EZFMApplication.getInstance().getTempData().getWidth()/ 3);
            }
        } else {
            if (rows == 1) {
                layoutParams.width = EZFMApplication.getInstance().getTempData().getWidth() - DisplayUtils.dp2px(image.getContext(), 12);
                title.setTextSize(14);
            } else if (rows == 2) {
                layoutParams.width = (int) (EZFMApplication.getInstance().getTempData().getWidth() / 2) - DisplayUtils.dp2px(image.getContext(), 6);
                title.setTextSize(13);
            } else {
                layoutParams.width = (int) (EZFMApplication.getInstance().getTempData().getWidth() / 3) - DisplayUtils.dp2px(image.getContext(), 4);
            }
        }
        // Only one of the two title views is shown, chosen by rows, so a single-row tile places
        // its title on the image.
        bottomInfoContainer.setVisibility(rows == 1? View.VISIBLE:View.GONE);
        title.setVisibility(rows == 1? View.GONE:View.VISIBLE);
        linearLayout.setLayoutParams(layoutParams);

        ViewGroup.LayoutParams layoutParams1 = imageContainer.getLayoutParams();
        if (style == 0) {
            layoutParams1.width = layoutParams.width;
        } else {
            layoutParams1.width = layoutParams.width - DisplayUtils.dp2px(imageContainer.getContext(), 4);
        }
        // The division happens before the multiplication, so the height is truncated. A width of
        // 100 gives 33*2=66, and 522 gives 174*2=348.
        layoutParams1.height = layoutParams1.width / 3 * 2;
        imageContainer.setLayoutParams(layoutParams1);

        // With a null listener the tile has no click handler at all.
        if (listener != null) {
            linearLayout.setOnClickListener(v ->onItemClick(listener, v));
        }
    }

    private void onItemClick(ItemClickListener listener, View v) {
        // getAdapterPosition can be -1 when the item was removed before the click arrived. It is
        // passed on unchanged.
        listener.onClick(v, getAdapterPosition());
    }

    public static LaneViewHolder3 create(View view, int rows, int style, ItemClickListener listener) {
        return new LaneViewHolder3(view, rows, style, listener);
    }

    /**
     * Both title views get the text, because which one is visible was fixed in the constructor.
     */
    public void bindData(LaneDataEntity laneDataEntity) {
        title.setText(laneDataEntity.getTitle());
        imageTitle.setText(laneDataEntity.getTitle());
        ImageLoaderUtils.loadImage(laneDataEntity.getPicurl(), image);
    }
}
