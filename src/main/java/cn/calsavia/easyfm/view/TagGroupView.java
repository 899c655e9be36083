/*
 * Shows a scrolling two-level menu of tags in one vertical LinearLayout, which setTagEntities
 * rebuilds from scratch. Each top-level tag gets a title. Below it comes either a four-column grid
 * of its children (depth below 3) or, for each child, a section with the child's icon on the left
 * and a three-column grid of its sub tags on the right. Sections with more than 6 sub tags start
 * collapsed, with expand and collapse buttons that showGroup and hideGroup handle by section
 * index. Tapping a tag cell passes its Tag to the listener, which must be set before
 * setTagEntities.
 */
package cn.calsavia.easyfm.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.entity.Tag;
import cn.calsavia.easyfm.utils.DisplayUtils;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class TagGroupView extends ScrollView {

    /**
     * The list last passed to setTagEntities; bindExpandButtons walks it again to pair each
     * section with its tag.
     */
    private List<Tag> tagEntities;
    //主内容器
    private LinearLayout tagContainer;

    /**
     * Read only while cells are built: cells built while it is null get no click listener at all.
     */
    private OnTagClickListener onTagClickListener;
    // 点击事件的接口
    public interface OnTagClickListener {
        /**
         * 点击标签
         */
        void onTagClick(Tag tagEntity);
    }

    /**
     * 设置监听
     */
    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        // Takes effect at the next setTagEntities; cells already built keep whatever listener they
        // were built with.
        this.onTagClickListener = onTagClickListener;
    }

    public TagGroupView(Context context) {
        this(context, null);
    }

    public TagGroupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        tagContainer = new LinearLayout(context);
        tagContainer.setOrientation(LinearLayout.VERTICAL);
        addView(tagContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // These three lists are filled in build order and cleared on each setTagEntities. Index i
        // in each is meant to refer to the same section.
        expandCollapseViews = new ArrayList<>();
        groupRows = new ArrayList<>();
        groupDividers = new ArrayList<>();
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    /**
     * 设置标签
     */
    public void setTagEntities(List<Tag> tagEntities) {
        // Views and all three index lists are cleared together so section numbering restarts at 0;
        // a leftover entry would shift every new section's index, and the toggles would open the
        // wrong rows.
        tagContainer.removeAllViews();
        expandCollapseViews.clear();
        groupRows.clear();
        groupDividers.clear();
        this.tagEntities = tagEntities;
        // A null or empty list leaves the container empty and binds no toggles.
        if (tagEntities != null && tagEntities.size() > 0) {
            for (Tag tagEntity : tagEntities) {
                // 创建大分组标题
                addTitleView(tagEntity);
                // Depth below 3 lays the tag's children out as one flat 4-column grid; depth 3 or
                // more turns each child into a section with its own sub-tag grid.
                if (tagEntity.getDepth() < 3) {
                    // 创建网格类标签
                    addGridTags(tagEntity.getChildren());
                }else {
                    if (tagEntity.getChildren() != null && tagEntity.getChildren().size() > 0) {
                        // 创建带子标签的分组
                        for (Tag tag : tagEntity.getChildren()) {
                            addTagSection(tag);
                        }
                    }
                }
            }
            // bindExpandButtons must run first: it fills expandCollapseViews, which
            // bindToggleClicks reads, and both need groupRows and groupDividers complete for every
            // section.
            bindExpandButtons();
            bindToggleClicks();
        }
    }


    /**
     * Full-width header in white 16sp text with 15dp padding on all sides, added before the tag's
     * grid or sections so it sits above them.
     */
    private void addTitleView(Tag tagEntity) {
        TextView tvTitle = new TextView(getContext());
        LinearLayout.LayoutParams layoutTitleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int paddingStartEnd = DisplayUtils.dp2px(getContext(), 15.0f);
        int paddingTopBottom = DisplayUtils.dp2px(getContext(), 15.0f);
        tvTitle.setPadding(paddingStartEnd, paddingTopBottom, paddingStartEnd, paddingTopBottom);

        tvTitle.setText(tagEntity.getName());
        tvTitle.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
        tvTitle.setTextSize(16.0f);
        tagContainer.addView(tvTitle, layoutTitleParams);
    }

    /**
     * Each cell is a dark background container holding a clickable vertical layout with the icon
     * above the name; cells past the end of the list keep only the background.
     */
    private void addGridTags(List<Tag> tags) {
        // 每行放4列的 layout
        LinearLayout layoutRow = null;
        // 每列上面放1个标签的布局
        LinearLayout layoutTag = null;
        // 每列的背景容器
        LinearLayout tagContentContainer = null;
        int tagIndex = 0;
        // There are size / 4 + 1 rows, so 5 tags give 2 rows (3 blank cells) and 8 tags give 3
        // rows, the last one entirely blank.
        for (int rows = 0; rows < (tags.size() / 4 + 1); rows++) {
            layoutRow = new LinearLayout(getContext());
            layoutRow.setOrientation(LinearLayout.HORIZONTAL);
            tagContainer.addView(layoutRow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            for (int cols = 0; cols < 4; cols++) {
                tagContentContainer = new LinearLayout(getContext());
                tagContentContainer.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
                // Zero width with weight 0.25 splits the row evenly into four cells, and 0.5dp
                // margins on every side leave a 1dp gap between neighbouring cells.
                LinearLayout.LayoutParams tagHolderParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.25f);
                int marginTagHolder = DisplayUtils.dp2px(getContext(), 0.5f);
                tagHolderParams.setMargins(marginTagHolder, marginTagHolder, marginTagHolder, marginTagHolder);
                layoutRow.addView(tagContentContainer,tagHolderParams);

                // tagIndex counts cells, not tags, so on the last row it runs past the list and
                // those cells get no content.
                if (tagIndex < tags.size()){
                    layoutTag = new LinearLayout(getContext());
                    layoutTag.setOrientation(LinearLayout.VERTICAL);
                    layoutTag.setGravity(Gravity.CENTER);
                    layoutTag.setFocusable(true);
                    layoutTag.setClickable(true);
                    TypedValue outValue = new TypedValue();
                    // Resolves the theme's selectable item background so a pressed cell shows the
                    // standard touch feedback.
                    getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                    layoutTag.setBackgroundResource(outValue.resourceId);

                    if(onTagClickListener != null) {
                        // The lambda cannot capture tagIndex, which keeps changing, so this cell's
                        // tag is fixed in a final local here.
                        final Tag tag = tags.get(tagIndex);
                        layoutTag.setOnClickListener(v -> onGridTagClick(tag, v));
                    }

                    int tagHolderPadding = DisplayUtils.dp2px(getContext(), 15.0f);
                    layoutTag.setPadding(tagHolderPadding, tagHolderPadding, tagHolderPadding, tagHolderPadding);
                    tagContentContainer.addView(layoutTag, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

                    ImageView imageView = new ImageView(getContext());
                    int imageSize = DisplayUtils.dp2px(getContext(), 27.0f);
                    layoutTag.addView(imageView, new LinearLayout.LayoutParams(imageSize, imageSize));
                    // Loading through the application instance ties the request to the app's
                    // lifetime rather than this view's screen; the refresh placeholder shows until
                    // the icon arrives.
                    Glide.with(EZFMApplication.getInstance()).load(tags.get(tagIndex).getIcon()).placeholder(R.mipmap.ez_refresh).into(imageView);
                    // The tag's color string tints the icon. Color.parseColor throws
                    // IllegalArgumentException on text it cannot parse, which aborts the whole
                    // rebuild.
                    imageView.setColorFilter(Color.parseColor(tags.get(tagIndex).getColor()));

                    TextView textView = new TextView(getContext());
                    textView.setTextSize(14);
                    textView.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
                    textView.setText(tags.get(tagIndex).getName());
                    LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                    lparams.setMargins(0, DisplayUtils.dp2px(getContext(), 3.0f), 0, 0);
                    layoutTag.addView(textView, lparams);
                }
                tagIndex++;
            }
        }
    }

    /**
     * Attached only when a listener was set at build time.
     */
    private void onGridTagClick(Tag gridTag, View v) {
        onTagClickListener.onTagClick(gridTag);
    }

    /**
     * Builds one horizontal row, 5dp above the next section: a quarter-width cell with the tag's
     * icon and name on the left, and a three-quarter-width column for its sub-tag grid on the
     * right.
     */
    private void addTagSection(Tag tagEntity) {
        // 左侧分组标签，右侧子标签
        LinearLayout layoutParent = new LinearLayout(getContext());
        LinearLayout.LayoutParams LayoutTagsSectionParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LayoutTagsSectionParams.setMargins(0, 0, 0, DisplayUtils.dp2px(getContext(), 5.0f));
        tagContainer.addView(layoutParent, LayoutTagsSectionParams);

        LinearLayout tagContentContainer = new LinearLayout(getContext());
        tagContentContainer.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
        LinearLayout.LayoutParams tagHolderParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.25f);
        // 子标签超过2行，底部要空出来
        if (tagEntity.getChildren() != null && (float)(tagEntity.getChildren().size() / 3f) > 2) {
            // Null children skip the gap. The test holds only for more than 6 children (7 / 3
            // ≈ 2.33), the case where sub tags collapse; showGroup removes this 0.5dp gap again.
            tagHolderParams.setMargins(0, 0, 0, DisplayUtils.dp2px(getContext(), 0.5f));
        }
        layoutParent.addView(tagContentContainer,tagHolderParams);
        // Recorded, as groupRows is, only for sections with children, so showGroup finds both at
        // the same position.
        if (tagEntity.getChildren() != null && tagEntity.getChildren().size() > 0) {
            groupDividers.add(tagContentContainer);
        }

        LinearLayout layoutTag = new LinearLayout(getContext());
        layoutTag.setOrientation(LinearLayout.VERTICAL);
        layoutTag.setGravity(Gravity.CENTER);
        layoutTag.setFocusable(true);
        layoutTag.setClickable(true);
        TypedValue outValue = new TypedValue();
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        layoutTag.setBackgroundResource(outValue.resourceId);

        if(onTagClickListener != null) {
            final Tag tag = tagEntity;
            layoutTag.setOnClickListener(v -> onSectionTagClick(tag, v));
        }

        int tagHolderPadding = DisplayUtils.dp2px(getContext(), 15.0f);
                        // Only horizontal padding is set: the cell fills the section row's height,
                        // which the sub-tag column sets, and gravity centres the icon and name in
                        // it.
                        layoutTag.setPadding(tagHolderPadding, 0, tagHolderPadding, 0);
        tagContentContainer.addView(layoutTag, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        ImageView imageView = new ImageView(getContext());
        int imageSize = DisplayUtils.dp2px(getContext(), 27.0f);
        layoutTag.addView(imageView, new LinearLayout.LayoutParams(imageSize, imageSize));
        Glide.with(EZFMApplication.getInstance()).load(tagEntity.getIcon()).placeholder(R.mipmap.ez_refresh).into(imageView);
        imageView.setColorFilter(Color.parseColor(tagEntity.getColor()));

        TextView textView = new TextView(getContext());
        textView.setTextSize(14);
        textView.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
        textView.setText(tagEntity.getName());
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        lparams.setMargins(0, DisplayUtils.dp2px(getContext(), 3.0f), 0, 0);
        layoutTag.addView(textView, lparams);

        LinearLayout layoutSubItem = new LinearLayout(getContext());
        layoutSubItem.setOrientation(LinearLayout.VERTICAL);
        layoutParent.addView(layoutSubItem, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,0.75f));
        // A section without sub tags keeps an empty right column and adds nothing to groupRows,
        // matching the groupDividers entry it skipped.
        if (tagEntity.getChildren() != null && tagEntity.getChildren().size() > 0) {
            // 显示子标签
            addSubTags(tagEntity.getName(), tagEntity.getChildren(), layoutSubItem);
        }
    }

    private void onSectionTagClick(Tag tagEntity, View v) {
        onTagClickListener.onTagClick(tagEntity);
    }

    /**
     * For each section, either an empty list or the expand and collapse buttons in that order;
     * showGroup and hideGroup read them as get(0) and get(1).
     */
    private List<List<FrameLayout>> expandCollapseViews;
    /**
     * For each section, its sub-tag rows from top to bottom; row 1 gets the expand button, and
     * rows from index 2 on are the ones shown and hidden.
     */
    private List<List<LinearLayout>> groupRows;
    /**
     * For each section, the left cell whose 0.5dp bottom margin showGroup removes.
     */
    private List<LinearLayout> groupDividers;

    /**
     * Lays sub tags out three to a row inside parent and adds exactly one groupRows entry, which
     * must line up with one groupDividers entry. There are size / 3 + 1 rows, so 7 tags give rows
     * of 3, 3 and 1, and 6 tags give a third, empty row.
     */
    public void addSubTags(String groupName, List<Tag> tags, LinearLayout parent) {
        List<LinearLayout> rowSection = new ArrayList<>();

        // 每行放3列的 layout
        LinearLayout layoutRow = null;
        // 每列上面放1个标签的布局
        FrameLayout layoutTag = null;
        int tagIndex = 0;
        for (int rows = 0; rows < (tags.size() / 3 + 1); rows++) {
            layoutRow = new LinearLayout(getContext());
            layoutRow.setOrientation(LinearLayout.HORIZONTAL);
            parent.addView(layoutRow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // Labels each row with the group name followed by its row index, e.g. row 1 of group
            // "Rock" gets "Rock1".
            layoutRow.setTag(groupName + rows);
            rowSection.add(layoutRow);

            for (int cols = 0; cols < 3; cols++) {
                if (tagIndex < tags.size()){
                    FrameLayout tagContentContainer = new FrameLayout(getContext());
                    tagContentContainer.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
                    LinearLayout.LayoutParams tagHolderParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
                    int marginTagHolder = DisplayUtils.dp2px(getContext(), 0.5f);
                    // First-row cells have no top margin; later rows keep a 0.5dp gap above, and
                    // every cell has 0.5dp on its left.
                    if (rows == 0) {
                        tagHolderParams.setMargins(marginTagHolder, 0, 0, 0);
                    } else {
                        tagHolderParams.setMargins(marginTagHolder, marginTagHolder, 0, 0);
                    }
                    layoutRow.addView(tagContentContainer,tagHolderParams);

                    FrameLayout tagLayout = new FrameLayout(getContext());
                    // The 23dp top and bottom padding sets the cell height around the single-line
                    // name.
                    int tagHolderPadding = DisplayUtils.dp2px(getContext(), 23.0f);
                    tagLayout.setPadding(0, tagHolderPadding, 0, tagHolderPadding);

                    TypedValue outValue = new TypedValue();
                    getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                    tagLayout.setBackgroundResource(outValue.resourceId);
                    tagLayout.setFocusable(true);
                    tagLayout.setClickable(true);
                    if(onTagClickListener != null) {
                        final Tag tag = tags.get(tagIndex);
                        tagLayout.setOnClickListener(v -> onSubTagClick(tag, v));
                    }
                    tagContentContainer.addView(tagLayout, new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    // The sub tag's name is kept as the clickable layout's view tag.
                    tagLayout.setTag(tags.get(tagIndex).getName());

                    TextView tv = new TextView(getContext());
                    tv.setText(tags.get(tagIndex).getName());
                    tv.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                    tv.setTextSize(14.0f);

                    tv.setMaxLines(1);
                    FrameLayout.LayoutParams layoutTagParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    layoutTagParams.gravity = Gravity.CENTER;
                    tagLayout.addView(tv, layoutTagParams);

                    // With more than 6 sub tags, cells from index 6 on start hidden; for 8 sub
                    // tags that is the two real cells in row 2, until showGroup runs.
                    if (tagIndex >= 6 && tags.size() > 6) {
                        tagContentContainer.setVisibility(View.GONE);
                    }
                    tagIndex++;
                }
            }

            // Rows with one or two real cells are padded with blank cells to three so cell widths
            // stay equal. Only the extra last row can be empty; it stays empty here, and
            // padRowWithCollapse pads it for sections with more than 6 sub tags.
            if (parent.getChildCount() == 0) {
                addFillerCell(layoutRow);
                addFillerCell(layoutRow);
                addFillerCell(layoutRow);
            } else if (layoutRow.getChildCount() == 1) {
                addFillerCell(layoutRow);
                addFillerCell(layoutRow);
            } else if (layoutRow.getChildCount() == 2) {
                addFillerCell(layoutRow);
            }
        }
        groupRows.add(rowSection);
    }

    private void onSubTagClick(Tag tagEntity, View v) {
        onTagClickListener.onTagClick(tagEntity);
    }

    /**
     * For each recorded section with more than 6 sub tags, this covers the third cell of row 1
     * with an expand button and puts a collapse button in the last row. Section i is matched with
     * the i-th section child that has sub tags, in the same order addSubTags recorded them.
     */
    private void bindExpandButtons() {
        // Rebuilds the list of section tags that have sub tags, in the order setTagEntities passed
        // them to addSubTags, so children.get(i) belongs to groupRows.get(i).
        List<Tag> children = new ArrayList<>();
        for (Tag tagEntity : tagEntities) {
            if (tagEntity.getDepth() >= 3 && tagEntity.getChildren() != null) {
                for (Tag child : tagEntity.getChildren()) {
                    if (child.getChildren() != null && child.getChildren().size() > 0) {
                        children.add(child);
                    }
                }
            }
        }
        if (groupRows != null && groupRows.size() > 0) {
            for (int i = 0; i < groupRows.size(); i++) {
                List<FrameLayout> groups = new ArrayList<>();
                FrameLayout expand;
                FrameLayout collapse;
                if (i < children.size()) {
                    // Sections with 6 or fewer sub tags get no buttons and keep an empty entry.
                    if (children.get(i) != null && children.get(i).getChildren() != null && children.get(i).getChildren().size() > 6) {
                        // 为第二行最后一个添加展开 layout
                        LinearLayout rowLayout = groupRows.get(i).get(1);
                        if (rowLayout.getChildAt(2) != null) {
                            expand = createExpandButton((FrameLayout)rowLayout.getChildAt(2));
                            if (expand != null) {
                                expand.setTag("expand" + i);
                                groups.add(expand);
                            }
                        }

                        // 为最后一行补齐后添加收缩 layout
                        collapse = padRowWithCollapse(groupRows.get(i).get(groupRows.get(i).size() - 1));
                        if (collapse != null) {
                            collapse.setTag("collapse" + i);
                            groups.add(collapse);
                        }
                    }
                }
                // Added even when empty so index i here stays aligned with groupRows and
                // groupDividers.
                expandCollapseViews.add(groups);
            }
        }
    }
    // 展开的点击view
    private FrameLayout createExpandButton(FrameLayout layoutTagHolder) {
        // The button fills the cell, and its background matches the cells, so only the down arrow
        // shows, inset by 17dp.
        FrameLayout expand = new FrameLayout(getContext());
        int expandHolderPadding = DisplayUtils.dp2px(getContext(), 17.0f);
        expand.setPadding(expandHolderPadding, expandHolderPadding, expandHolderPadding, expandHolderPadding);
        expand.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
        expand.setFocusable(true);
        expand.setClickable(true);
        layoutTagHolder.addView(expand, new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        ImageView ivExpand = new ImageView(getContext());
        ivExpand.setImageResource(R.mipmap.icon_arrow_down);
        FrameLayout.LayoutParams layoutExpandIvParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        layoutExpandIvParams.gravity = Gravity.CENTER;
        expand.addView(ivExpand, layoutExpandIvParams);
        return expand;
    }
    /**
     * Brings the row up to three cells and puts the collapse button in the third; an empty row
     * gets three blank cells. Returns null whenever the row does not end up with exactly three
     * cells.
     */
    private FrameLayout padRowWithCollapse(LinearLayout rowLayout) {
        if (rowLayout.getChildCount() == 0) {
            addFillerCell(rowLayout);
            addFillerCell(rowLayout);
            addFillerCell(rowLayout);
            return createCollapseButton(rowLayout);
        } else if (rowLayout.getChildCount() == 1) {
            addFillerCell(rowLayout);
            return createCollapseButton(rowLayout);
        } else {
            return createCollapseButton(rowLayout);
        }
    }
    /**
     * A blank cell with the same background, weight and margins as a real sub-tag cell below row
     * 0, so padded rows line up.
     */
    private void addFillerCell(LinearLayout rowLayout) {
        FrameLayout tagContentContainer = new FrameLayout(getContext());
        tagContentContainer.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
        LinearLayout.LayoutParams tagHolderParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        int marginTagHolder = DisplayUtils.dp2px(getContext(), 0.5f);
        tagHolderParams.setMargins(marginTagHolder, marginTagHolder, 0, 0);
        rowLayout.addView(tagContentContainer,tagHolderParams);
    }
    // 收缩的点击view
    private FrameLayout createCollapseButton(LinearLayout rowLayout) {
        // Works only on a row of exactly three cells and uses the third. Any other count returns
        // null, and that section then gets no toggle listeners.
        if (rowLayout.getChildCount() == 3) {
            FrameLayout tagHolder = (FrameLayout) rowLayout.getChildAt(2);

            FrameLayout collapse = new FrameLayout(getContext());
            int collapseHolderPadding = DisplayUtils.dp2px(getContext(), 17.0f);
            collapse.setPadding(collapseHolderPadding, collapseHolderPadding, collapseHolderPadding, collapseHolderPadding);
            TypedValue outValue = new TypedValue();
            getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            collapse.setBackgroundResource(outValue.resourceId);
            collapse.setFocusable(true);
            collapse.setClickable(true);
            tagHolder.addView(collapse, new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            ImageView ivCollapse = new ImageView(getContext());
            ivCollapse.setImageResource(R.mipmap.icon_arrow_up);
            FrameLayout.LayoutParams layoutCollapseIvParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            layoutCollapseIvParams.gravity = Gravity.CENTER;
            int paddingSize = DisplayUtils.dp2px(getContext(), 0.5f);
            layoutCollapseIvParams.setMargins(0, paddingSize, 0, paddingSize);
            collapse.addView(ivCollapse, layoutCollapseIvParams);
            // The cell holding the collapse button starts hidden. showGroup's loop over rows from
            // index 2 shows it with the rest of the last row, and hideGroup hides it the same way.
            tagHolder.setVisibility(View.GONE);
            return collapse;
        }

        return null;
    }
    private void bindToggleClicks() {
        if (expandCollapseViews != null && expandCollapseViews.size() > 0) {
            for (int i = 0; i < expandCollapseViews.size(); i++) {
                // Only entries holding both buttons get listeners. pos is a per-iteration copy of
                // i because the lambdas cannot capture the loop variable.
                if (expandCollapseViews.get(i).size() == 2
                        && expandCollapseViews.get(i).get(0) != null
                        && expandCollapseViews.get(i).get(1) != null) {
                    int pos = i;
                    expandCollapseViews.get(i).get(0).setOnClickListener(v -> showGroup(pos, v));
                    expandCollapseViews.get(i).get(1).setOnClickListener(v -> hideGroup(pos, v));
                }
            }
        }
    }
    /**
     * Expanding hides the expand button, which uncovers sub tag 5, and shows the collapse button.
     * It drops the left cell's 0.5dp bottom gap and shows every cell, blank ones included, in rows
     * from index 2 on. For 8 sub tags this reveals sub tags 6 and 7 and the collapse cell.
     */
    private void showGroup(int childPos, View v) {
        expandCollapseViews.get(childPos).get(0).setVisibility(View.GONE);
        expandCollapseViews.get(childPos).get(1).setVisibility(View.VISIBLE);

        if (groupDividers != null && groupDividers.size() > 0 && childPos < groupDividers.size() && groupDividers.get(childPos) != null) {
            // 动态改变div的边距
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) groupDividers.get(childPos).getLayoutParams();
            layoutParams.setMargins(0,0,0,0);
            groupDividers.get(childPos).setLayoutParams(layoutParams);
        }

        for (int i = 2; i < groupRows.get(childPos).size(); i++) {
            for (int k = 0; k < groupRows.get(childPos).get(i).getChildCount(); k++) {
                groupRows.get(childPos).get(i).getChildAt(k).setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Collapsing brings the expand button back over sub tag 5 and hides every cell in rows from
     * index 2 on, including the collapse button's cell.
     */
    private void hideGroup(int childPos, View v) {
        expandCollapseViews.get(childPos).get(0).setVisibility(View.VISIBLE);
        expandCollapseViews.get(childPos).get(1).setVisibility(View.GONE);
        for (int i = 2; i < groupRows.get(childPos).size(); i++) {
            for (int k = 0; k < groupRows.get(childPos).get(i).getChildCount(); k++) {
                groupRows.get(childPos).get(i).getChildAt(k).setVisibility(View.GONE);
            }
        }
    }
}
