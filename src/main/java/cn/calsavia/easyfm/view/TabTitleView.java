/*
 * A SimplePagerTitleView with only a context constructor; all of its title behaviour comes from
 * the base class.
 */
package cn.calsavia.easyfm.view;

import android.content.Context;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * A tab title in the magic indicators: text in the normal colour, in the selected colour while its
 * page is selected.
 */
public class TabTitleView extends SimplePagerTitleView {

    public TabTitleView(Context context) {
        super(context);
    }
}
