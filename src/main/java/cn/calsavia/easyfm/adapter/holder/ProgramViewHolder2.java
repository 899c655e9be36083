/*
 * Holds a program tile whose image is sized for a two-column grid from the screen width in the
 * application's shared temporary data. Sizing is done once in the constructor; the image and title
 * fields are public and the adapter fills them.
 */
package cn.calsavia.easyfm.adapter.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.utils.DisplayUtils;

public class ProgramViewHolder2 extends RecyclerView.ViewHolder {

    public ImageView programImage;
    public TextView titleText;


    private ProgramViewHolder2(View itemView) {
        super(itemView);
        programImage =  itemView.findViewById(R.id.iv_program);
        titleText = itemView.findViewById(R.id.tv_program_title);

        // Two columns, image ratio 3:2
        ViewGroup.LayoutParams layoutParams = programImage.getLayoutParams();
        int width = EZFMApplication.getInstance().getTempData().getWidth();
        // A width of 0 leaves the layout's own size in place.
        if (width != 0) {
            // Half the screen minus 20dp, with height two thirds of that; for example, 1080 pixels
            // at 3x density gives 540 - 60 = 480 wide and 480 / 3 * 2 = 320 high, using integer
            // division.
            layoutParams.width = width / 2 - DisplayUtils.dp2px(programImage.getContext(), 20);
            layoutParams.height = layoutParams.width / 3 * 2;
            programImage.setLayoutParams(layoutParams);
        }

    }

    public static ProgramViewHolder2 create(View itemView) {
        return new ProgramViewHolder2(itemView);
    }

}
