/*
 * Builds a horizontally paged carousel inside one RecyclerView row and sends taps on its pages to
 * screens of the hosting MainActivity. Both bind methods inflate one page per data item and size
 * it from the screen width held in the application's temp data. Each page gets a click listener
 * that captures the list and the index, and each bind installs a fresh ViewPagerAdapter, so the
 * previous pages are replaced entirely. Lane items are dispatched by their type string, and
 * recommended items by an advertisement flag and a category id. Every path ends in
 * activity.showFragment or startActivity, using the activity fixed by the constructor.
 */
package cn.calsavia.easyfm.adapter.holder;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.activity.CommonWebView;
import cn.calsavia.easyfm.activity.GoodsActivity;
import cn.calsavia.easyfm.activity.MainActivity;
import cn.calsavia.easyfm.adapter.ViewPagerAdapter;
import cn.calsavia.easyfm.constants.EventNames;
import cn.calsavia.easyfm.entity.LaneDataEntity;
import cn.calsavia.easyfm.entity.LaneInfoEntity;
import cn.calsavia.easyfm.entity.RecommendedDetailBean;
import cn.calsavia.easyfm.fragment.LaneDetailFragment;
import cn.calsavia.easyfm.fragment.MoreFragment;
import cn.calsavia.easyfm.fragment.OnAirFragment2;
import cn.calsavia.easyfm.utils.ImageLoaderUtils;
import cn.calsavia.easyfm.view.transformer.PageTransformer;

import java.util.ArrayList;
import java.util.List;

/**
 * Holder for one carousel row; the constructor is private, so instances come only from create.
 */
public class LaneViewHolder extends RecyclerView.ViewHolder {

    private ViewPager viewPager;
    private TextView titleView;
    private TextView moreButton;
    private LinearLayout titleLayout;
    private View divider;

    /**
     * Host used by every click handler to show fragments and start activities; it is set once in
     * the constructor and never changed.
     */
    private MainActivity activity;

    private LaneViewHolder(View itemView, MainActivity activity) {
        super(itemView);
        viewPager = itemView.findViewById(R.id.viewPager);
        titleView = itemView.findViewById(R.id.text_title);
        divider = itemView.findViewById(R.id.divide);
        titleLayout = itemView.findViewById(R.id.view_title);
        moreButton = itemView.findViewById(R.id.button_more);
        // The pager is as wide as the screen and two thirds as tall. The integer division runs
        // first, so a width of 1080 gives 360 * 2 = 720, and a width of 1000 gives 333 * 2 = 666.
        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        params.width = EZFMApplication.getInstance().getTempData().getWidth();
        params.height = params.width / 3 * 2;
        viewPager.setLayoutParams(params);
        // A negative page margin of a tenth of the width pulls adjacent pages toward each other so
        // they overlap; with a width of 1080 the margin is -108 px.
        viewPager.setPageMargin(-(int) (EZFMApplication.getInstance().getTempData().getWidth() * 0.1f));
        // The true argument asks ViewPager to draw pages in reverse order, and PageTransformer is
        // applied to each page as the pager scrolls.
        viewPager.setPageTransformer(true,new PageTransformer());

        this.activity = activity;
    }

    /**
     * Sole factory; the activity passed here receives every navigation triggered from this row.
     */
    public static LaneViewHolder create(View itemView, MainActivity activity) {
        return new LaneViewHolder(itemView, activity);
    }

    /**
     * Rebuilds the whole carousel from one lane, then sets the title row and the more button.
     * Passing showTitle as false hides both the title layout and the divider.
     */
    public void bindLane(LaneInfoEntity data, boolean showTitle) {
        List<LaneDataEntity> dataList = data.getData();
        // Lanes with a detail screen show only their first three items here, so a list of five
        // keeps indices 0 to 2. subList returns a view over the lane's own list rather than a
        // copy.
        if (data.getHasDetail() == 1 && dataList.size() > 3) {
            dataList = dataList.subList(0, 3);
        }


        // All pages are collected first so the adapter is built once with the complete list.
        final List<View> viewList = new ArrayList<View>();
        for (int i = 0; i < dataList.size(); i++) {

            View v = LayoutInflater.from(viewPager.getContext()).inflate(R.layout.view_recommend, viewPager, false);
            FrameLayout container = v.findViewById(R.id.container);
            // Each page's outer frame gets the same width and two-thirds height as the pager, so
            // one page fills the pager exactly.
            ViewGroup.LayoutParams parentParam = container.getLayoutParams();
            parentParam.width = EZFMApplication.getInstance().getTempData().getWidth();
            parentParam.height = parentParam.width / 3 * 2;
            container.setLayoutParams(parentParam);
            RelativeLayout subContainer = v.findViewById(R.id.subContainer);
            FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) subContainer.getLayoutParams();
            // The inner card is inset by five percent of the screen width on every side, which is
            // 54 px when the width is 1080.
            int margin = (int) (EZFMApplication.getInstance().getTempData().getWidth() * 0.05f);
            param.leftMargin = margin;
            param.bottomMargin = margin;
            param.rightMargin = margin;
            param.topMargin = margin;
            subContainer.setLayoutParams(param);


            TextView programTitleView = v.findViewById(R.id.textView);
            programTitleView.setText(dataList.get(i).getTitle());
            ImageView thumbnailView = v.findViewById(R.id.imageView);
            // These effectively final copies let the lambda capture the current index and the
            // possibly trimmed list; the click later reads the item at that index.
            int finalI = i;
            List<LaneDataEntity> finalDataList = dataList;
            v.findViewById(R.id.click_view).setOnClickListener(view -> onLaneItemClick(finalDataList, finalI, view));
            ImageLoaderUtils.loadImage(dataList.get(i).getPicurl(), thumbnailView);

            v.setTag(i);
            viewList.add(v);

        }

        // Keeps every page alive off screen, so with three pages the limit is 2 and no page is
        // destroyed while swiping. With a single page the limit is 0, and ViewPager raises any
        // value below 1 to its default of 1.
        viewPager.setOffscreenPageLimit(dataList.size() - 1);

        // A new adapter per bind discards whatever pages this recycled holder showed before.
        ViewPagerAdapter temp = new ViewPagerAdapter(viewList);
        viewPager.setAdapter(temp);

        if (showTitle) {
            titleLayout.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            titleView.setText(data.getTitle());
        } else {
            titleLayout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }

        // The more button is shown and given a listener only for lanes with hasDetail 1, the same
        // lanes that are capped at three pages above.
        if (data.getHasDetail() == 1) {
            moreButton.setVisibility(View.VISIBLE);
            moreButton.setOnClickListener(v -> onMoreClick(data, v));
        } else {
            moreButton.setVisibility(View.GONE);
        }

    }

    /**
     * Maps a lane item's type to a destination. The types ezfm and other open a MoreFragment list,
     * and lane opens LaneDetailFragment. The two history types, more and recommend open
     * OnAirFragment2 tagged onAir plus the item id, so id 42 gives onAir42. Unknown types do
     * nothing.
     */
    private void onLaneItemClick(List<LaneDataEntity> finalDataList, int finalI, View v) {

        if (finalDataList.get(finalI) == null) {
            return;
        }

        // Switching on a String throws NullPointerException when the value is null, so every
        // non-null item that reaches here needs a non-null type.
        switch (finalDataList.get(finalI).getType()) {
            case "ezfm":
                activity.showFragment(MoreFragment.newInstance("history", finalDataList.get(finalI).getTitle(), finalDataList.get(finalI).getId()));
                break;
            case "other":
                activity.showFragment(MoreFragment.newInstance("ezfm_rec_history", finalDataList.get(finalI).getTitle(), finalDataList.get(finalI).getId()));
                break;
            case "ezfmHistory":
                activity.showFragment(OnAirFragment2.newInstance("1", finalDataList.get(finalI).getId(), "1", "from_his"),
                        "onAir" + finalDataList.get(finalI).getId());
                break;
            case "otherHistory":
                activity.showFragment(OnAirFragment2.newInstance("5", finalDataList.get(finalI).getId(), "1", "from_rec_his"),
                        "onAir" + finalDataList.get(finalI).getId());
                break;
            case "more":
                activity.showFragment(OnAirFragment2.newInstance("4", finalDataList.get(finalI).getId(), null, "from_more"),
                        "onAir" + finalDataList.get(finalI).getId());
                break;
            case "lane":
                activity.showFragment(LaneDetailFragment.newInstance(finalDataList.get(finalI).getTitle(), finalDataList.get(finalI).getId()));
                break;
            case "recommend":
                activity.showFragment(OnAirFragment2.newInstance("3", finalDataList.get(finalI).getId(), "1", "from_recommended"),
                        "onAir" + finalDataList.get(finalI).getId());
                break;
            default:

                break;
        }

    }

    /**
     * Opens the full lane using the lane's own title and id.
     */
    private void onMoreClick(LaneInfoEntity data, View v) {
        activity.showFragment(LaneDetailFragment.newInstance(data.getTitle(), data.getId()));
    }


    /**
     * Builds pages the same way as bindLane, but over recommended items with no three-item cap. It
     * always hides the title row and divider, and leaves the more button as the previous bind set
     * it.
     */
    public void bindRecommended(List<RecommendedDetailBean> data) {


        final List<View> viewList = new ArrayList<View>();
        for (int i = 0; i < data.size(); i++) {

            View v = LayoutInflater.from(viewPager.getContext()).inflate(R.layout.view_recommend, viewPager, false);
            FrameLayout container = v.findViewById(R.id.container);
            ViewGroup.LayoutParams parentParam = container.getLayoutParams();
            parentParam.width = EZFMApplication.getInstance().getTempData().getWidth();
            parentParam.height = parentParam.width / 3 * 2;
            container.setLayoutParams(parentParam);
            RelativeLayout subContainer = v.findViewById(R.id.subContainer);
            FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) subContainer.getLayoutParams();
            int margin = (int) (EZFMApplication.getInstance().getTempData().getWidth() * 0.05f);
            param.leftMargin = margin;
            param.bottomMargin = margin;
            param.rightMargin = margin;
            param.topMargin = margin;
            subContainer.setLayoutParams(param);
            TextView programTitleView = v.findViewById(R.id.textView);
            programTitleView.setText(data.get(i).getTitle());
            ImageView thumbnailView = v.findViewById(R.id.imageView);
            int finalI = i;
            // No trimming happens here, so the click handler reads the caller's own list at the
            // captured index.
            List<RecommendedDetailBean> finalDataList = data;
            v.findViewById(R.id.click_view).setOnClickListener(view -> onRecommendedItemClick(finalDataList, finalI, view));
            // The thumbnail comes from getProgramUrl rather than from a picture field.
            ImageLoaderUtils.loadImage(data.get(i).getProgramUrl(), thumbnailView);

            v.setTag(i);
            viewList.add(v);

        }

        // Same offscreen rule as bindLane: every page is retained.
        viewPager.setOffscreenPageLimit(data.size() - 1);
        ViewPagerAdapter temp = new ViewPagerAdapter(viewList);
        viewPager.setAdapter(temp);

        titleLayout.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);

    }


    /**
     * Handles a tap on a recommended page and ignores a null item. Every listed category in the
     * switch below reports EventNames.readRecommendEvent to the application before navigating; the
     * default branch does not.
     */
    private void onRecommendedItemClick(List<RecommendedDetailBean> data, int finalI, View v) {

        if (data.get(finalI) == null) {
            return;
        }

        // Base for the fragment tag; the OnAirFragment2 branches append the program id and pass
        // the result, so program 7 gives onAir7.
        String onAirTag = "onAir";
        // Advertisements and categories "3" and "20" open their media URL in a web view
        if (!data.get(finalI).isAdvertisement()
                && !"3".equals(data.get(finalI).getCategoryId())
                && !"20".equals(data.get(finalI).getCategoryId())) {
            // Every listed category identifies its target by program id; only the default branch
            // uses getId.
            final String programId = data.get(finalI).getProgramId();

            // Categories 100 and 200 open MoreFragment lists. Categories 101, 201, 202, 102 and
            // 300 open OnAirFragment2 with differing first and last arguments, and 400 opens
            // GoodsActivity with the program id as goodsId. A null category id passes the checks
            // above but throws here, because a String switch rejects null.
            switch (data.get(finalI).getCategoryId()) {
                case "100":
                    EZFMApplication.getInstance().completeMission(EventNames.readRecommendEvent, null);
                    onAirTag += programId;
                    activity.showFragment(MoreFragment.newInstance("history", data.get(finalI).getTitle(), programId));
                    break;
                case "200":
                    EZFMApplication.getInstance().completeMission(EventNames.readRecommendEvent, null);
                    onAirTag += programId;
                    activity.showFragment(MoreFragment.newInstance("ezfm_rec_history", data.get(finalI).getTitle(), programId));
                    break;
                case "101":
                    EZFMApplication.getInstance().completeMission(EventNames.readRecommendEvent, null);
                    onAirTag += programId;
                    activity.showFragment(OnAirFragment2.newInstance("1", programId, "1", "from_his"), onAirTag);
                    break;
                case "201":
                    EZFMApplication.getInstance().completeMission(EventNames.readRecommendEvent, null);
                    onAirTag += programId;
                    activity.showFragment(OnAirFragment2.newInstance("5", programId, "1", "from_rec_his"), onAirTag);
                    break;
                case "202":
                    EZFMApplication.getInstance().completeMission(EventNames.readRecommendEvent, null);
                    onAirTag += programId;
                    activity.showFragment(OnAirFragment2.newInstance("6", programId, "1", "from_rec_sel"), onAirTag);
                    break;
                case "102":
                    EZFMApplication.getInstance().completeMission(EventNames.readRecommendEvent, null);
                    onAirTag += programId;
                    activity.showFragment(OnAirFragment2.newInstance("2", programId, "1", "from_selection"), onAirTag);
                    break;
                case "300":
                    EZFMApplication.getInstance().completeMission(EventNames.readRecommendEvent, null);
                    onAirTag += programId;
                    // Same shape as the other OnAirFragment2 branches but with null as the third
                    // argument; getProgramId returns the same value already held in programId.
                    activity.showFragment(OnAirFragment2.newInstance("4",  data.get(finalI).getProgramId(), null, "from_recommended"), onAirTag);
                    break;
                case "400":
                    EZFMApplication.getInstance().completeMission(EventNames.readRecommendEvent, null);
                    Intent intent = new Intent(activity, GoodsActivity.class);
                    intent.putExtra("goodsId", programId);
                    activity.startActivity(intent);
                    break;
                // Unlisted categories open OnAirFragment2 with the item's own id, while the tag is
                // still built from the program id.
                default:
                    onAirTag += programId;
                    activity.showFragment(OnAirFragment2.newInstance("3", data.get(finalI).getId(), "1", "from_recommended"), onAirTag);
                    break;
            }
        } else {
            // The web view receives the item's media URL under the url extra.
            Intent intent = new Intent(activity, CommonWebView.class);
            intent.putExtra("url", data.get(finalI).getMediaUrl());
            activity.startActivity(intent);
        }

    }


}
