package com.ethanhua.skeleton;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

/**
 * Stand-in for the Skeleton library's ViewSkeletonScreen (the library is not served). show() puts
 * a placeholder layout in the bound view's place in its parent, with a band of the shimmer colour
 * sweeping over it at the given angle; hide() puts the bound view back. A view without a parent is
 * left as it is.
 */
public class ViewSkeletonScreen implements SkeletonScreen {
    private final View actualView;
    private final int skeletonLayoutRes;
    private final int shimmerColor;
    private final int shimmerAngle;
    private ShimmerLayout skeletonView;

    private ViewSkeletonScreen(Builder builder) {
        actualView = builder.view;
        skeletonLayoutRes = builder.skeletonLayoutRes;
        shimmerColor = builder.shimmerColor;
        shimmerAngle = builder.shimmerAngle;
    }

    @Override
    public void show() {
        ViewGroup parent = (ViewGroup) actualView.getParent();
        if (parent == null || skeletonView != null) {
            return;
        }
        skeletonView = new ShimmerLayout(actualView.getContext(), shimmerColor, shimmerAngle);
        LayoutInflater.from(actualView.getContext()).inflate(skeletonLayoutRes, skeletonView, true);
        int index = parent.indexOfChild(actualView);
        ViewGroup.LayoutParams params = actualView.getLayoutParams();
        parent.removeView(actualView);
        parent.addView(skeletonView, index, params);
        skeletonView.startShimmer();
    }

    @Override
    public void hide() {
        if (skeletonView == null) {
            return;
        }
        skeletonView.stopShimmer();
        ViewGroup parent = (ViewGroup) skeletonView.getParent();
        if (parent != null) {
            int index = parent.indexOfChild(skeletonView);
            parent.removeView(skeletonView);
            parent.addView(actualView, index, skeletonView.getLayoutParams());
        }
        skeletonView = null;
    }

    public static class Builder {
        private final View view;
        private int skeletonLayoutRes;
        private int shimmerColor;
        private int shimmerAngle = 20;

        public Builder(View view) {
            this.view = view;
            shimmerColor = Color.argb(0x80, 0xff, 0xff, 0xff);
        }

        public Builder load(int skeletonLayoutRes) {
            this.skeletonLayoutRes = skeletonLayoutRes;
            return this;
        }

        public Builder color(int shimmerColorRes) {
            this.shimmerColor = ContextCompat.getColor(view.getContext(), shimmerColorRes);
            return this;
        }

        public Builder angle(int shimmerAngle) {
            this.shimmerAngle = shimmerAngle;
            return this;
        }

        public ViewSkeletonScreen show() {
            ViewSkeletonScreen screen = new ViewSkeletonScreen(this);
            screen.show();
            return screen;
        }
    }

    private static class ShimmerLayout extends FrameLayout {
        private final int color;
        private final int angle;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private ValueAnimator animator;
        private float progress;

        ShimmerLayout(Context context, int color, int angle) {
            super(context);
            this.color = color;
            this.angle = angle;
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
            setWillNotDraw(false);
        }

        void startShimmer() {
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(1000);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.addUpdateListener(a -> {
                progress = (float) a.getAnimatedValue();
                invalidate();
            });
            animator.start();
        }

        void stopShimmer() {
            if (animator != null) {
                animator.cancel();
                animator = null;
            }
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            stopShimmer();
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            if (getWidth() == 0 || getHeight() == 0) {
                super.dispatchDraw(canvas);
                return;
            }
            int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
            super.dispatchDraw(canvas);
            float band = getWidth() / 3f;
            float x = -band + (getWidth() + 2 * band) * progress;
            double radians = Math.toRadians(angle);
            float dx = (float) (Math.cos(radians) * band);
            float dy = (float) (Math.sin(radians) * band);
            int clear = color & 0x00ffffff;
            paint.setShader(new LinearGradient(x - dx / 2, -dy / 2, x + dx / 2, dy / 2,
                    new int[]{clear, color, clear}, null, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
            canvas.restoreToCount(layer);
        }
    }
}
