/*
 * Binds a program card, from either an Episode or a recommended bean, to a cover image, title,
 * detail, date and tag view. The constructor sizes the cover once from the width held in the
 * application's temp data and wires the click area to an optional listener, so the bind methods
 * only set content. Both binds hide the detail line when its text is empty. bindProgram always
 * hides the tag, while bindRecommended picks a tag from the bean's ad flag or category id.
 */
package cn.calsavia.easyfm.adapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.entity.Episode;
import cn.calsavia.easyfm.entity.RecommendedDetailBean;
import cn.calsavia.easyfm.listener.ItemClickListener;
import cn.calsavia.easyfm.utils.DisplayUtils;
import cn.calsavia.easyfm.utils.ImageLoaderUtils;

public class ProgramCardHolder extends RecyclerView.ViewHolder {

	private ImageView coverImage;
	private TextView titleText;
	private TextView detailText;
	private TextView tagText;
	private TextView dateText;

	private ProgramCardHolder(View itemView, ItemClickListener listener) {
		super(itemView);
		coverImage = itemView.findViewById(R.id.image_view);
		titleText = itemView.findViewById(R.id.text_view_title);
		detailText = itemView.findViewById(R.id.text_view_detail);
		tagText = itemView.findViewById(R.id.text_view_tag);
		dateText = itemView.findViewById(R.id.text_view_date);

		// Cover height is two thirds of half the stored width less 6dp, and the integer division
		// runs before the multiply. For a width of 1080 with 6dp = 18px, (540 - 18) / 3 * 2 = 174
		// * 2 = 348px. The cast needs the cover's parent to be a LinearLayout.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) coverImage.getLayoutParams();
		lp.height = (EZFMApplication.getInstance().getTempData().getWidth() / 2
				- DisplayUtils.dp2px(itemView.getContext(), 6.0F)) / 3 * 2;
		coverImage.setLayoutParams(lp);

		// With a null listener no handler is set on the click view, so the card does not report
		// taps.
		if (listener != null) {
			itemView.findViewById(R.id.click_view).setOnClickListener(view -> onItemClick(listener, itemView, view));
		}
	}

	private void onItemClick(ItemClickListener listener, View itemView, View view) {
		// The position is read at click time, so it follows moves in the adapter. It can be
		// RecyclerView.NO_POSITION if the holder is no longer bound.
		listener.onClick(itemView, getAdapterPosition());
	}

	public static ProgramCardHolder create(View itemView, ItemClickListener listener) {
		return new ProgramCardHolder(itemView, listener);
	}

	public void bindProgram(Episode episode) {
		ImageLoaderUtils.loadImage(episode.getPicUrl(), coverImage);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText(episode.getTitle());
		if (TextUtils.isEmpty(episode.getSubTitle())) {
			detailText.setVisibility(View.GONE);
		} else {
			detailText.setVisibility(View.VISIBLE);
			detailText.setText(episode.getSubTitle());
		}
		// A null or empty show time leaves only the show date. Otherwise the date and time are
		// joined with a bar, as "date | time".
		if (TextUtils.isEmpty(episode.getShowTime())) {
			dateText.setText(episode.getShowDate());
		} else {
			dateText.setText(String.format("%s | %s", episode.getShowDate(), episode.getShowTime()));
		}
		tagText.setVisibility(View.GONE);
	}

	public void bindRecommended(RecommendedDetailBean bean) {
		ImageLoaderUtils.loadImage(bean.getProgramUrl(), coverImage);
		titleText.setText(bean.getTitle());

		if (TextUtils.isEmpty(bean.getInfo())) {
			detailText.setVisibility(View.GONE);
		} else {
			detailText.setVisibility(View.VISIBLE);
			detailText.setText(bean.getInfo());
		}

		dateText.setText(bean.getDate());

		// Ads show the fixed ad label only when the sign equals isAD, and other ads hide the tag.
		// Non-ads map the category id string to a fixed label, with 200 and 201 sharing one, and
		// any id not listed hides the tag.
		if (bean.isAdvertisement()) {
			if ("isAD".equals(bean.getSign())) {
				tagText.setVisibility(View.VISIBLE);
				tagText.setText("广告");
			} else {
				tagText.setVisibility(View.GONE);
			}
		} else {
			switch (bean.getCategoryId()) {
				case "0":
					tagText.setVisibility(View.VISIBLE);
					tagText.setText("音频");
					break;
				case "1":
					tagText.setVisibility(View.VISIBLE);
					tagText.setText("视频");
					break;
				case "2":
					tagText.setVisibility(View.VISIBLE);
					tagText.setText("资讯");
					break;
				case "3":
					tagText.setVisibility(View.VISIBLE);
					tagText.setText("活动");
					break;
				case "4":
					tagText.setVisibility(View.VISIBLE);
					tagText.setText("推广");
					break;
				case "5":
					tagText.setVisibility(View.VISIBLE);
					tagText.setText("其他");
					break;
				case "9":
					tagText.setVisibility(View.VISIBLE);
					tagText.setText("直播");
					break;
				case "10":
					tagText.setVisibility(View.VISIBLE);
					tagText.setText("图集");
					break;
				case "100":
					tagText.setVisibility(View.VISIBLE);
					tagText.setText("EZFM栏目");
					break;
				case "101":
					tagText.setVisibility(View.VISIBLE);
					tagText.setText("EZFM节目");
					break;
				case "102":
					tagText.setVisibility(View.VISIBLE);
					tagText.setText("EZFM精选");
					break;
				case "200":
				case "201":
					tagText.setVisibility(View.VISIBLE);
					tagText.setText("其他节目");
					break;
				case "202":
					tagText.setVisibility(View.VISIBLE);
					tagText.setText("其他精选");
					break;
				case "300":
					tagText.setVisibility(View.VISIBLE);
					tagText.setText("更多栏目");
					break;
				case "400":
					tagText.setVisibility(View.VISIBLE);
					tagText.setText("商品");
					break;
				default:
					tagText.setVisibility(View.GONE);
					break;
			}
		}

	}

}
