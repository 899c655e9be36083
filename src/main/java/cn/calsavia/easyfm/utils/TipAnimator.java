/*
 * Shows a tip view with the tip_show animation. 2000 ms later it hides the view with tip_hide and
 * View.GONE. Each call posts its own hide.
 */
package cn.calsavia.easyfm.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import cn.calsavia.easyfm.R;

public class TipAnimator {

    public static void showTip(View tvTip) {
        tvTip.setAnimation(AnimationUtils.loadAnimation(tvTip.getContext(), R.anim.tip_show));
        tvTip.setVisibility(View.VISIBLE);
        //2秒后进行动画的隐藏
        tvTip.postDelayed(() -> hideTip(tvTip),2000);
    }
    /**
     * 用于隐藏弹窗的动画
     */
    private static void hideTip(View tvTip) {
        Animation hiddenAction = AnimationUtils.loadAnimation(tvTip.getContext(), R.anim.tip_hide);
        tvTip.clearAnimation();
        tvTip.setAnimation(hiddenAction);
        tvTip.setVisibility(View.GONE);
    }
}
